/*
 * Maps the schema's two Russian text values for this identifying-document type to enum constants;
 * value() returns the XML text and fromValue() turns the text back into a constant.
 */
package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for IdentifyingDocVidType.
 */
@XmlType(name = "IdentifyingDocVidType", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2")
@XmlEnum
public enum IdentifyingDocVidType {

    @XmlEnumValue("технический регламент")
    ТЕХНИЧЕСКИЙ_РЕГЛАМЕНТ("технический регламент"),
    @XmlEnumValue("межгосударственный (национальный) стандарт")
    МЕЖГОСУДАРСТВЕННЫЙ_НАЦИОНАЛЬНЫЙ_СТАНДАРТ("межгосударственный (национальный) стандарт");
    private final String value;

    IdentifyingDocVidType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans values() for an exact, case-sensitive text match. A null argument matches no constant
     * and reaches the IllegalArgumentException.
     */
    public static IdentifyingDocVidType fromValue(String v) {
        for (IdentifyingDocVidType c: IdentifyingDocVidType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
