/*
 * Binds the TYPE enumeration of the ChequeV3 namespace to two Java constants, each holding the
 * exact Cyrillic text that JAXB writes to and reads from the XML.
 */
package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "TYPE", namespace = "http://fsrar.ru/WEGAIS/ChequeV3")
@XmlEnum
public enum TYPEV3 {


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

    TYPEV3(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants in declaration order and compares the stored text exactly and
     * case-sensitively; null or any other string falls through to the throw.
     */
    public static TYPEV3 fromValue(String v) {
        for (TYPEV3 c: TYPEV3 .values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
