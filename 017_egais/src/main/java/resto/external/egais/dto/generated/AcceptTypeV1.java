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
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "AcceptType", namespace = "http://fsrar.ru/WEGAIS/ActTTNSingle")
@XmlEnum
public enum AcceptTypeV1 {

    /**
     * The XML text must match exactly, case included; any other value cannot be mapped by JAXB.
     */
    @XmlEnumValue("Accepted")
    ACCEPTED("Accepted"),
    @XmlEnumValue("Rejected")
    REJECTED("Rejected");
    private final String value;

    AcceptTypeV1(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Linear scan over the two constants; null or an unknown string throws
     * IllegalArgumentException rather than returning null.
     */
    public static AcceptTypeV1 fromValue(String v) {
        for (AcceptTypeV1 c: AcceptTypeV1 .values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
