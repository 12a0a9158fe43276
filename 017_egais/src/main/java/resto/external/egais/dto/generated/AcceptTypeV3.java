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
@XmlType(name = "AcceptType", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle_v3")
@XmlEnum
public enum AcceptTypeV3 {

    /**
     * This version adds Differences to the values of AcceptTypeV1; the namespace, not the name,
     * sets it apart from V2 and V4.
     */
    @XmlEnumValue("Accepted")
    ACCEPTED("Accepted"),
    @XmlEnumValue("Rejected")
    REJECTED("Rejected"),
    @XmlEnumValue("Differences")
    DIFFERENCES("Differences");
    private final String value;

    AcceptTypeV3(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match against the three values; anything else throws
     * IllegalArgumentException.
     */
    public static AcceptTypeV3 fromValue(String v) {
        for (AcceptTypeV3 c: AcceptTypeV3 .values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
