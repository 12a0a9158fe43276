package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AcceptType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="AcceptType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Accepted"/>
 *     &lt;enumeration value="Rejected"/>
 *     &lt;enumeration value="Differences"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "AcceptType", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v2")
@XmlEnum
public enum AcceptTypeV2 {

    /**
     * Same names as AcceptTypeV1 but bound to another namespace, so the versions are separate
     * types and cannot be swapped.
     */
    @XmlEnumValue("Accepted")
    ACCEPTED("Accepted"),
    @XmlEnumValue("Rejected")
    REJECTED("Rejected"),
    @XmlEnumValue("Differences")
    DIFFERENCES("Differences");
    private final String value;

    AcceptTypeV2(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Null or an unknown text, including a wrong-case one such as "accepted", throws
     * IllegalArgumentException.
     */
    public static AcceptTypeV2 fromValue(String v) {
        for (AcceptTypeV2 c: AcceptTypeV2 .values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
