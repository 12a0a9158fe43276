package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Whether the goods change owner, as answered in a version 4 waybill act.
 */
@XmlType(name = "WbChangeOwnershipType", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v4")
@XmlEnum
public enum WbChangeOwnershipType {

    /**
     * This type lives in the act's namespace, separate from the waybill's ownership type.
     * EgaisTransportOwnership pairs the two.
     */
    @XmlEnumValue("IsChange")
    IS_CHANGE("IsChange"),
    @XmlEnumValue("NotChange")
    NOT_CHANGE("NotChange");
    private final String value;

    WbChangeOwnershipType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive; an unknown value throws IllegalArgumentException.
     */
    public static WbChangeOwnershipType fromValue(String v) {
        for (WbChangeOwnershipType c: WbChangeOwnershipType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // A null argument matches nothing and ends here too, giving an exception with a null
        // message.
        throw new IllegalArgumentException(v);
    }

}
