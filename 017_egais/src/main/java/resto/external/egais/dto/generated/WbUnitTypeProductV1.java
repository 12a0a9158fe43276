/*
 * Binds the schema strings Packed and Unpacked of WbUnitType in the ProductRef namespace; several
 * enums share the XML type name WbUnitType and are told apart only by their namespace.
 */
package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "WbUnitType", namespace = "http://fsrar.ru/WEGAIS/ProductRef")
@XmlEnum
public enum WbUnitTypeProductV1 {

    @XmlEnumValue("Packed")
    PACKED("Packed"),
    @XmlEnumValue("Unpacked")
    UNPACKED("Unpacked");
    private final String value;

    WbUnitTypeProductV1(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * For example, fromValue("Packed") returns PACKED, while "packed" or null equals no stored
     * value and throws IllegalArgumentException.
     */
    public static WbUnitTypeProductV1 fromValue(String v) {
        for (WbUnitTypeProductV1 c: WbUnitTypeProductV1 .values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
