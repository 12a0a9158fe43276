/*
 * Holds Packed and Unpacked of WbUnitType for the TTNSingle_v2 namespace, so XML text in that
 * namespace converts to and from these two constants.
 */
package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "WbUnitType", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v2")
@XmlEnum
public enum WbUnitTypeV2 {

    @XmlEnumValue("Packed")
    PACKED("Packed"),
    @XmlEnumValue("Unpacked")
    UNPACKED("Unpacked");
    private final String value;

    WbUnitTypeV2(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Returns the first constant whose stored text equals the argument; a mismatch, such as
     * "PACKED" or null, throws IllegalArgumentException.
     */
    public static WbUnitTypeV2 fromValue(String v) {
        for (WbUnitTypeV2 c: WbUnitTypeV2 .values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
