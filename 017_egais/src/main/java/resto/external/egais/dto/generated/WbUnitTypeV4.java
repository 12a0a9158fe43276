/*
 * Holds Packed and Unpacked of WbUnitType for the TTNSingle_v4 namespace, with each constant
 * storing the XML string it reads and writes.
 */
package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "WbUnitType", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
@XmlEnum
public enum WbUnitTypeV4 {

    @XmlEnumValue("Packed")
    PACKED("Packed"),
    @XmlEnumValue("Unpacked")
    UNPACKED("Unpacked");
    private final String value;

    WbUnitTypeV4(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Walks values() in order and stops at the first exact match; unknown text or null ends the
     * loop and throws IllegalArgumentException.
     */
    public static WbUnitTypeV4 fromValue(String v) {
        for (WbUnitTypeV4 c: WbUnitTypeV4 .values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
