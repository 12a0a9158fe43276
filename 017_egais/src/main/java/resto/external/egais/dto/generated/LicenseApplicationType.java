/*
 * Maps each kind of license application to the exact XML text that JAXB reads and writes for it,
 * and back again. value() gives the text for a constant, and fromValue looks for the constant
 * whose text matches exactly, case included.
 */
package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LicenseApplicationType", namespace = "http://fsrar.ru/WEGAIS/CommonEnum")
@XmlEnum
public enum LicenseApplicationType {

    @XmlEnumValue("заявление о выдаче")
    ЗАЯВЛЕНИЕ_О_ВЫДАЧЕ("заявление о выдаче"),

    @XmlEnumValue("заявление о продлении")
    ЗАЯВЛЕНИЕ_О_ПРОДЛЕНИИ("заявление о продлении"),

    @XmlEnumValue("заявление о переоформлении")
    ЗАЯВЛЕНИЕ_О_ПЕРЕОФОРМЛЕНИИ("заявление о переоформлении"),

    @XmlEnumValue("заявление о прекращении")
    ЗАЯВЛЕНИЕ_О_ПРЕКРАЩЕНИИ("заявление о прекращении"),

    @XmlEnumValue("заявление о возобновлении")
    ЗАЯВЛЕНИЕ_О_ВОЗОБНОВЛЕНИИ("заявление о возобновлении");

    private final String value;

    LicenseApplicationType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans values() in order. A text with no exact match, null included, throws
     * IllegalArgumentException carrying that text.
     */
    public static LicenseApplicationType fromValue(String v) {
        for (LicenseApplicationType c: LicenseApplicationType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
