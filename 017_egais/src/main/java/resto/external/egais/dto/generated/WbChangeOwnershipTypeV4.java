/*
 * Binds the schema strings IsChange and NotChange of WbChangeOwnershipType in the TTNSingle_v4
 * namespace to two constants, so JAXB reads and writes each constant as the exact string it holds.
 */
package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "WbChangeOwnershipType", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
@XmlEnum
public enum WbChangeOwnershipTypeV4 {

    @XmlEnumValue("IsChange")
    IS_CHANGE("IsChange"),
    @XmlEnumValue("NotChange")
    NOT_CHANGE("NotChange");
    private final String value;

    WbChangeOwnershipTypeV4(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Checks the constants in declaration order with a case-sensitive equals, so "ischange", any
     * unknown text or null matches nothing and throws IllegalArgumentException.
     */
    public static WbChangeOwnershipTypeV4 fromValue(String v) {
        for (WbChangeOwnershipTypeV4 c: WbChangeOwnershipTypeV4 .values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
