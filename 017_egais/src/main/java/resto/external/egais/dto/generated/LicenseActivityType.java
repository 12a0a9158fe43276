package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Licensed activity named in a licence application.
 * No code reads or writes it; the schema values are not listed, so any value reads as null.
 */
@XmlType(name = "LicenseActivityType", namespace = "http://fsrar.ru/WEGAIS/ApplicationLicenses")
@XmlEnum
public enum LicenseActivityType {

    /**
     * No constants are declared, so the constructor never runs and fromValue throws for every
     * input.
     */
    ;
    private final String value;

    LicenseActivityType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive; an unknown value throws IllegalArgumentException.
     */
    public static LicenseActivityType fromValue(String v) {
        for (LicenseActivityType c: LicenseActivityType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Every call ends here, null input included; a null input gives a null message.
        throw new IllegalArgumentException(v);
    }

}
