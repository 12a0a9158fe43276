/*
 * Maps the two production report kinds, version 3, to and from their XML text. value() gives the
 * string that is written out, and fromValue checks each constant in turn; for example,
 * "OperProduction" gives OPER_PRODUCTION.
 */
package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Kind of a production report, version 3.
 */
@XmlType(name = "OperType", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v3")
@XmlEnum
public enum OperTypeV3 {

    @XmlEnumValue("OperProduction")
    OPER_PRODUCTION("OperProduction"),
    @XmlEnumValue("OperConversion")
    OPER_CONVERSION("OperConversion");
    /**
     * The XML text of this constant, set once in the constructor and equal to its XmlEnumValue.
     */
    private final String value;

    OperTypeV3(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive; an unknown value throws IllegalArgumentException.
     */
    public static OperTypeV3 fromValue(String v) {
        for (OperTypeV3 c: OperTypeV3.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
