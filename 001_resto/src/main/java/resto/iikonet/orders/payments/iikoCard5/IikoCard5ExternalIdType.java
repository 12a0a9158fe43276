/*
 * Names the three kinds of identifier a credential can be. In XML each constant is written as its
 * @XmlEnumValue text, for example CARD_TRACK as CardTrack.
 */
package resto.iikonet.orders.payments.iikoCard5;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum(String.class)
public enum IikoCard5ExternalIdType implements Serializable {
    @XmlEnumValue("CardNumber") CARD_NUMBER("CARD_NUMBER"),
    @XmlEnumValue("CardTrack") CARD_TRACK("CARD_TRACK"),
    @XmlEnumValue("Phone") PHONE("PHONE");

    private final String name;

    IikoCard5ExternalIdType(String name) {
        this.name = name;
    }
}
