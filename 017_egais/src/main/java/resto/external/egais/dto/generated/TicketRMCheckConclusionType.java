/*
 * Binds the ConclusionType enumeration of the TicketRMCheck namespace, which
 * TicketRMCheckType.Header uses as its check result, to two constants whose values are the literal
 * XML strings Accepted and Rejected.
 */
package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ConclusionType", namespace = "http://fsrar.ru/WEGAIS/TicketRMCheck")
@XmlEnum
public enum TicketRMCheckConclusionType {


    /**
     * 
     *               Документ принят
     *             
     * 
     */
    @XmlEnumValue("Accepted")
    ACCEPTED("Accepted"),

    /**
     * 
     *               Документ отвергнут
     *             
     * 
     */
    @XmlEnumValue("Rejected")
    REJECTED("Rejected");
    /**
     * Holds the literal XML text; value() returns it, and fromValue compares input against it.
     */
    private final String value;

    TicketRMCheckConclusionType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Compares case-sensitively, so "accepted" or null falls through to an
     * IllegalArgumentException instead of returning a constant.
     */
    public static TicketRMCheckConclusionType fromValue(String v) {
        for (TicketRMCheckConclusionType c: TicketRMCheckConclusionType .values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
