/*
 * Maps Packed and Unpacked of WbUnitType in the ProductRef_v2 namespace to constants, so JAXB
 * writes value() into XML and reads the same strings back through this enum.
 */
package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "WbUnitType", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2")
@XmlEnum
public enum WbUnitTypeProductV2 {

    @XmlEnumValue("Packed")
    PACKED("Packed"),
    @XmlEnumValue("Unpacked")
    UNPACKED("Unpacked");
    private final String value;

    WbUnitTypeProductV2(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans both constants with a case-sensitive equals: "Unpacked" gives UNPACKED, and any other
     * text, including null, throws IllegalArgumentException.
     */
    public static WbUnitTypeProductV2 fromValue(String v) {
        for (WbUnitTypeProductV2 c: WbUnitTypeProductV2 .values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
