/*
 * Maps the two production report kinds, version 5, to and from their XML text. value() gives the
 * string to write, and fromValue returns the first constant whose text equals the input; for
 * example, "OperProduction" gives OPER_PRODUCTION.
 */
package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Kind of a production report, version 5.
 */
@XmlType(name = "OperType", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5")
@XmlEnum
public enum OperTypeV5 {

    @XmlEnumValue("OperProduction")
    OPER_PRODUCTION("OperProduction"),
    @XmlEnumValue("OperConversion")
    OPER_CONVERSION("OperConversion");
    /**
     * The XML text of this constant, set once in the constructor and equal to its XmlEnumValue
     * annotation.
     */
    private final String value;

    OperTypeV5(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive; an unknown value throws IllegalArgumentException.
     */
    public static OperTypeV5 fromValue(String v) {
        for (OperTypeV5 c: OperTypeV5.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
