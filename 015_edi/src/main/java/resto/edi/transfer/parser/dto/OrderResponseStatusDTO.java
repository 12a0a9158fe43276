/*
 * Gives the status of a whole order response, mapping each constant to its XML attribute text. It
 * uses the same three strings as the per-line status but is a separate type.
 */
package resto.edi.transfer.parser.dto;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "OrderResponseStatusDTO")
@XmlEnum
public enum OrderResponseStatusDTO {

    @XmlEnumValue("Changed")
    CHANGED("Changed"),
    @XmlEnumValue("Rejected")
    REJECTED("Rejected"),
    @XmlEnumValue("Accepted")
    ACCEPTED("Accepted");
    private final String value;

    OrderResponseStatusDTO(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * A linear, case-sensitive lookup: fromValue("Changed") returns CHANGED. Any other spelling,
     * and null, throws an IllegalArgumentException carrying the input.
     */
    public static OrderResponseStatusDTO fromValue(String v) {
        for (OrderResponseStatusDTO c : OrderResponseStatusDTO.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
