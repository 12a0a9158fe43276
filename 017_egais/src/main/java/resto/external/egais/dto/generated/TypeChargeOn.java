/*
 * Maps each allowed XML text for a shop charge-on reason to a constant and back. value() gives the
 * text written on marshalling, and fromValue scans the constants for an exact match.
 */
package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Reason of a charge-on to the shop balance.
 */
@XmlType(name = "TypeChargeOn", namespace = "http://fsrar.ru/WEGAIS/ActChargeOnShop_v2")
@XmlEnum
public enum TypeChargeOn {

    @XmlEnumValue("Пересортица")
    ПЕРЕСОРТИЦА("Пересортица"),
    @XmlEnumValue("Излишки")
    ИЗЛИШКИ("Излишки"),
    @XmlEnumValue("Продукция, полученная до 01.01.2016")
    ПРОДУКЦИЯ_ПОЛУЧЕННАЯ_ДО_01_01_2016("Продукция, полученная до 01.01.2016"),
    /**
     * The XML text of this constant contains an underscore itself, so it must be kept exactly as
     * the schema spells it.
     */
    @XmlEnumValue("Производство_Сливы")
    ПРОИЗВОДСТВО_СЛИВЫ("Производство_Сливы");
    private final String value;

    TypeChargeOn(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive; an unknown value throws IllegalArgumentException.
     */
    public static TypeChargeOn fromValue(String v) {
        for (TypeChargeOn c: TypeChargeOn.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Also reached for null, because equals(null) is false for every constant, so
        // fromValue(null) throws with a null message.
        throw new IllegalArgumentException(v);
    }

}
