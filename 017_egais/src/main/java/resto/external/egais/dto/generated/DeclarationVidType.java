package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Kind of a declaration named in a notice of the start of turnover.
 * No code reads or writes it; the schema values are not listed, so any value reads as null.
 */
@XmlType(name = "DeclarationVidType", namespace = "http://fsrar.ru/WEGAIS/NotificationsBeginningTurnover")
@XmlEnum
public enum DeclarationVidType {

    /**
     * The constant list is empty, but the semicolon is still needed before the field and methods.
     */
    ;
    private final String value;

    DeclarationVidType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive; an unknown value throws IllegalArgumentException.
     */
    public static DeclarationVidType fromValue(String v) {
        // values() is empty, so the loop never runs and every call throws, null included.
        for (DeclarationVidType c: DeclarationVidType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
