/*
 * Binds the two Cyrillic schema strings of WbIngredientType in the ProductRef_v2 namespace to
 * constants that repeat those strings in upper case, while value() returns the lower-case text
 * used in XML.
 */
package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "WbIngredientType", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2")
@XmlEnum
public enum WbIngredientType {

    @XmlEnumValue("основной")
    ОСНОВНОЙ("основной"),
    @XmlEnumValue("дополнительный")
    ДОПОЛНИТЕЛЬНЫЙ("дополнительный");
    private final String value;

    WbIngredientType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches only the exact lower-case text, so the upper-case form, any other string or null
     * throws IllegalArgumentException.
     */
    public static WbIngredientType fromValue(String v) {
        for (WbIngredientType c: WbIngredientType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
