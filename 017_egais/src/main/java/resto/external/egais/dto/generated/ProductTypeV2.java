package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ProductType.
 * 
 * <p>The following schema fragment specifies the expected content
 * contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="ProductType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="АП"/>
 *     &lt;enumeration value="ССП"/>
 *     &lt;enumeration value="ССНП"/>
 *     &lt;enumeration value="Спирт"/>
 *     &lt;enumeration value="УБП"/>
 *     &lt;enumeration value="ССПП"/>
 *     &lt;enumeration value="СЛС"/>
 *     &lt;enumeration value="ФАРМ"/>
 *     &lt;enumeration value="ЭС"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "ProductType", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2")
@XmlEnum
public enum ProductTypeV2 {

    АП("\u0410\u041f"),
    ССП("\u0421\u0421\u041f"),
    ССНП("\u0421\u0421\u041d\u041f"),
    @XmlEnumValue("\u0421\u043f\u0438\u0440\u0442")
    СПИРТ("\u0421\u043f\u0438\u0440\u0442"),

    /**
     * Constants after СПИРТ exist only in the v2 type list; ProductTypeV1 has no counterpart for
     * them.
     */
    УБП("\u0423\u0411\u041f"),
    ССПП("\u0421\u0421\u041f\u041f"),
    СЛС("\u0421\u041b\u0421"),
    ФАРМ("\u0424\u0410\u0420\u041c"),
    ЭС("\u042d\u0421");
    
    private final String value;

    ProductTypeV2(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the stored value exactly; unknown or null input throws IllegalArgumentException
     * instead of returning null.
     */
    public static ProductTypeV2 fromValue(String v) {
        for (ProductTypeV2 c: ProductTypeV2 .values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
