/*
 * Binds the ConfirmTicket schema's ConclusionType to two enum constants for JAXB. value() returns
 * the XML text of a constant, and fromValue turns that text back into the constant.
 */
package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ConclusionType", namespace = "http://fsrar.ru/WEGAIS/ConfirmTicket")
@XmlEnum
public enum ConclusionType2 {

    @XmlEnumValue("Accepted")
    ACCEPTED("Accepted"),
    @XmlEnumValue("Rejected")
    REJECTED("Rejected");
    private final String value;

    ConclusionType2(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static ConclusionType2 fromValue(String v) {
        for (ConclusionType2 c: ConclusionType2.values()) {
            // The match is exact and case-sensitive. So "accepted", " Accepted" or null finds no
            // constant and falls through to the IllegalArgumentException.
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
