/*
 * Holds Packed and Unpacked of WbUnitType for the TTNSingle_v3 namespace, so each constant stands
 * for its XML string through value().
 */
package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "WbUnitType", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3")
@XmlEnum
public enum WbUnitTypeV3 {

    @XmlEnumValue("Packed")
    PACKED("Packed"),
    @XmlEnumValue("Unpacked")
    UNPACKED("Unpacked");
    private final String value;

    WbUnitTypeV3(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Looks for an exact, case-sensitive match; "Packed" returns PACKED, and anything else, null
     * included, throws IllegalArgumentException.
     */
    public static WbUnitTypeV3 fromValue(String v) {
        for (WbUnitTypeV3 c: WbUnitTypeV3 .values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
