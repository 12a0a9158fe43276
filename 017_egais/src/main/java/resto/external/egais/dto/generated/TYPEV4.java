/*
 * Maps the ChequeV4 TYPE enumeration the same way as the ChequeV3 enum; the two share the schema
 * name TYPE and differ only in namespace.
 */
package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "TYPE", namespace = "http://fsrar.ru/WEGAIS/ChequeV4")
@XmlEnum
public enum TYPEV4 {

    /**
     * 
     *         Продажа.
     *       
     * 
     */
    @XmlEnumValue("Продажа")
    ПРОДАЖА("Продажа"),

    /**
     * 
     *         Возврат.
     *       
     * 
     */
    @XmlEnumValue("Возврат")
    ВОЗВРАТ("Возврат");
    private final String value;

    TYPEV4(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive lookup over the constants; a null or unmatched string ends in an
     * IllegalArgumentException that carries that string.
     */
    public static TYPEV4 fromValue(String v) {
        for (TYPEV4 c: TYPEV4 .values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
