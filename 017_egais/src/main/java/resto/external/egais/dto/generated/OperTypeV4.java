/*
 * Same two constants as the other production report versions; only the namespace of the XML type
 * differs. value() gives the text to write, and fromValue checks each constant in turn, so
 * "OperConversion" gives OPER_CONVERSION.
 */
package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Kind of a production report, version 4.
 */
@XmlType(name = "OperType", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v4")
@XmlEnum
public enum OperTypeV4 {

    @XmlEnumValue("OperProduction")
    OPER_PRODUCTION("OperProduction"),
    @XmlEnumValue("OperConversion")
    OPER_CONVERSION("OperConversion");
    /**
     * The XML text of this constant, set once in the constructor and equal to its XmlEnumValue
     * annotation.
     */
    private final String value;

    OperTypeV4(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive; an unknown value throws IllegalArgumentException.
     */
    public static OperTypeV4 fromValue(String v) {
        for (OperTypeV4 c: OperTypeV4.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
