/*
 * Binds the ConfirmRepealWB schema's ConclusionType, which ConfirmRepealWB.Header uses for
 * IsConfirm, to Accepted and Rejected constants. fromValue reverses value().
 */
package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ConclusionType", namespace = "http://fsrar.ru/WEGAIS/ConfirmRepealWB")
@XmlEnum
public enum ConclusionType3 {

    @XmlEnumValue("Accepted")
    ACCEPTED("Accepted"),
    @XmlEnumValue("Rejected")
    REJECTED("Rejected");
    private final String value;

    ConclusionType3(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static ConclusionType3 fromValue(String v) {
        // The loop does a linear scan over both constants with String.equals. Any other text,
        // including null, ends in an IllegalArgumentException that carries the input.
        for (ConclusionType3 c: ConclusionType3.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
