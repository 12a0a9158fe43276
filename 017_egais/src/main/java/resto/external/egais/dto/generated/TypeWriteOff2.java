/*
 * Maps the write-off reasons of the first act version to XML text and back. It shares its XmlType
 * name with TypeWriteOff and is told apart only by namespace. It lacks the two reasons that
 * TypeWriteOff adds after Реализация.
 */
package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Reason of a write-off in the first version of the act.
 */
@XmlType(name = "TypeWriteOff", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff")
@XmlEnum
public enum TypeWriteOff2 {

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
    /**
     * This is the last constant of this version. values() returns the constants in this
     * declaration order, which is also the order fromValue tries them.
     */
    @XmlEnumValue("Реализация")
    РЕАЛИЗАЦИЯ("Реализация");
    private final String value;

    TypeWriteOff2(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive; an unknown value throws IllegalArgumentException.
     */
    public static TypeWriteOff2 fromValue(String v) {
        for (TypeWriteOff2 c: TypeWriteOff2.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // A text valid only in TypeWriteOff, such as Приготовление, ends here. So does null.
        throw new IllegalArgumentException(v);
    }

}
