/*
 * Lists the two order states, Original and Canceled, as JAXB enum constants tied to their XML
 * text.
 */
package resto.edi.transfer.parser.dto;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "OrderStatusDTO")
@XmlEnum
public enum OrderStatusDTO {

    @XmlEnumValue("Original")
    ORIGINAL("Original"),
    @XmlEnumValue("Canceled")
    CANCELED("Canceled");
    private final String value;

    OrderStatusDTO(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Returns the constant whose text equals v exactly. "Cancelled" with two l's throws
     * IllegalArgumentException, because only "Canceled" is stored.
     */
    public static OrderStatusDTO fromValue(String v) {
        for (OrderStatusDTO c : OrderStatusDTO.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
