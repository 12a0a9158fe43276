/*
 * Lists the three answers a response can give for a single line. Each answer is bound to the exact
 * XML text named in its XmlEnumValue, and value() and fromValue convert between the constant and
 * that text.
 */
package resto.edi.transfer.parser.dto;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "OrderResponseItemStatusDTO")
@XmlEnum
public enum OrderResponseItemStatusDTO {

    @XmlEnumValue("Changed")
    CHANGED("Changed"),
    @XmlEnumValue("Accepted")
    ACCEPTED("Accepted"),
    @XmlEnumValue("Rejected")
    REJECTED("Rejected");
    private final String value;

    OrderResponseItemStatusDTO(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants in declaration order and compares text case-sensitively.
     * fromValue("Rejected") returns REJECTED, while "rejected" or null matches nothing and throws
     * IllegalArgumentException.
     */
    public static OrderResponseItemStatusDTO fromValue(String v) {
        for (OrderResponseItemStatusDTO c : OrderResponseItemStatusDTO.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
