package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Whether a claim for excise stamps is processed automatically.
 * No code reads or writes it; the schema values are not listed, so any value reads as null.
 */
@XmlType(name = "ReportUseAutoProcessType", namespace = "http://fsrar.ru/WEGAIS/ClaimIssueFSM")
@XmlEnum
public enum ReportUseAutoProcessType {

    /**
     * The lone semicolon closes an empty constant list; the field and methods below need it, and
     * the constructor is never called.
     */
    ;
    private final String value;

    ReportUseAutoProcessType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive; an unknown value throws IllegalArgumentException.
     */
    public static ReportUseAutoProcessType fromValue(String v) {
        // values() is empty, so the loop never runs and every argument, null included, throws.
        for (ReportUseAutoProcessType c: ReportUseAutoProcessType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
