/*
 * Holds the two WbUnitType strings, Packed and Unpacked, for the TTNSingle namespace, and each
 * constant carries its XML text in value.
 */
package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "WbUnitType", namespace = "http://fsrar.ru/WEGAIS/TTNSingle")
@XmlEnum
public enum WbUnitTypeV1 {

    @XmlEnumValue("Packed")
    PACKED("Packed"),
    @XmlEnumValue("Unpacked")
    UNPACKED("Unpacked");
    private final String value;

    WbUnitTypeV1(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Compares the argument with each stored string exactly, so an empty string, a different case
     * or null throws IllegalArgumentException.
     */
    public static WbUnitTypeV1 fromValue(String v) {
        for (WbUnitTypeV1 c: WbUnitTypeV1 .values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
