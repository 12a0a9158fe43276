package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Conclusion of a Ticket, both of its receipt result and of its operation result.
 */
@XmlType(name = "ConclusionType", namespace = "http://fsrar.ru/WEGAIS/Ticket")
@XmlEnum
public enum ConclusionType {

    /**
     * The XmlEnumValue text is the XML form and matches value(). Renaming a constant leaves the
     * wire value unchanged; changing the string does not.
     */
    @XmlEnumValue("Accepted")
    ACCEPTED("Accepted"),
    @XmlEnumValue("Rejected")
    REJECTED("Rejected");
    private final String value;

    ConclusionType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive; an unknown value throws IllegalArgumentException.
     */
    public static ConclusionType fromValue(String v) {
        for (ConclusionType c: ConclusionType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
