package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Reason of a write-off, from version 2 of the act on; the shop acts and adjustment requests use it too.
 */
@XmlType(name = "TypeWriteOff", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v2")
@XmlEnum
public enum TypeWriteOff {

    /**
     * Производственные потери and Приготовление have no counterpart in TypeWriteOff2. Looking
     * their text up there with fromValue throws.
     */
    @XmlEnumValue("Пересортица")
    ПЕРЕСОРТИЦА("Пересортица"),
    @XmlEnumValue("Недостача")
    НЕДОСТАЧА("Недостача"),
    @XmlEnumValue("Уценка")
    УЦЕНКА("Уценка"),
    @XmlEnumValue("Порча")
    ПОРЧА("Порча"),
    @XmlEnumValue("Потери")
    ПОТЕРИ("Потери"),
    @XmlEnumValue("Проверки")
    ПРОВЕРКИ("Проверки"),
    @XmlEnumValue("Арест")
    АРЕСТ("Арест"),
    @XmlEnumValue("Иные цели")
    ИНЫЕ_ЦЕЛИ("Иные цели"),
    @XmlEnumValue("Реализация")
    РЕАЛИЗАЦИЯ("Реализация"),
    @XmlEnumValue("Производственные потери")
    ПРОИЗВОДСТВЕННЫЕ_ПОТЕРИ("Производственные потери"),
    @XmlEnumValue("Приготовление")
    ПРИГОТОВЛЕНИЕ("Приготовление");
    private final String value;

    TypeWriteOff(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive; an unknown value throws IllegalArgumentException.
     */
    public static TypeWriteOff fromValue(String v) {
        for (TypeWriteOff c: TypeWriteOff.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // A null argument matches nothing and ends here too, giving an exception with a null
        // message.
        throw new IllegalArgumentException(v);
    }

}
