/*
 * Maps the two beer-type strings of the CommonEnum namespace to constants; each constant stores
 * its XML text, which value() returns and fromValue() looks up.
 */
package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "TypesBeerType", namespace = "http://fsrar.ru/WEGAIS/CommonEnum")
@XmlEnum
public enum TypesBeerType {

    @XmlEnumValue("светлое")
    СВЕТЛОЕ("светлое"),
    @XmlEnumValue("темное")
    ТЕМНОЕ("темное");
    private final String value;

    TypesBeerType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants with a case-sensitive equals. An input differing only in case, or null,
     * ends in IllegalArgumentException carrying that input.
     */
    public static TypesBeerType fromValue(String v) {
        for (TypesBeerType c: TypesBeerType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
