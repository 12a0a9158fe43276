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
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "ProductType", namespace = "http://fsrar.ru/WEGAIS/ProductRef")
@XmlEnum
public enum ProductTypeV1 {

    /**
     * Java constant names are Latin while the XML values are Cyrillic; the annotation and the
     * constructor argument must stay identical or marshalling and fromValue disagree.
     */
    @XmlEnumValue("\u0410\u041f")
    AP("\u0410\u041f"),
    @XmlEnumValue("\u0421\u0421\u041f")
    SSP("\u0421\u0421\u041f"),
    @XmlEnumValue("\u0421\u0421\u041d\u041f")
    SSNP("\u0421\u0421\u041d\u041f"),
    @XmlEnumValue("\u0421\u043f\u0438\u0440\u0442")
    SPIRIT("\u0421\u043f\u0438\u0440\u0442");
    private final String value;

    ProductTypeV1(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Linear scan over the constants with an exact, case-sensitive match on the XML value.
     */
    public static ProductTypeV1 fromValue(String v) {
        for (ProductTypeV1 c: ProductTypeV1 .values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Any unknown value, including null, ends here, because c.value.equals(null) is false for
        // every constant.
        throw new IllegalArgumentException(v);
    }

}
