package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AdditionalDocumentsType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="AdditionalDocumentsType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="технологическая инструкция"/>
 *     &lt;enumeration value="рецептура"/>
 *     &lt;enumeration value="стандарт организации"/>
 *     &lt;enumeration value="международный стандарт страны происхождения"/>
 *     &lt;enumeration value="национальный стандарт страны происхождения"/>
 *     &lt;enumeration value="национальный регламент"/>
 *     &lt;enumeration value="техническая документация"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "AdditionalDocumentsType", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2")
@XmlEnum
public enum AdditionalDocumentsType {

    /**
     * The XML values are exact Russian strings, and the constant names copy them; any spelling
     * change breaks matching with documents.
     */
    @XmlEnumValue("технологическая инструкция")
    ТЕХНОЛОГИЧЕСКАЯ_ИНСТРУКЦИЯ("технологическая инструкция"),
    @XmlEnumValue("рецептура")
    РЕЦЕПТУРА("рецептура"),
    @XmlEnumValue("стандарт организации")
    СТАНДАРТ_ОРГАНИЗАЦИИ("стандарт организации"),
    @XmlEnumValue("международный стандарт страны происхождения")
    МЕЖДУНАРОДНЫЙ_СТАНДАРТ_СТРАНЫ_ПРОИСХОЖДЕНИЯ("международный стандарт страны происхождения"),
    @XmlEnumValue("национальный стандарт страны происхождения")
    НАЦИОНАЛЬНЫЙ_СТАНДАРТ_СТРАНЫ_ПРОИСХОЖДЕНИЯ("национальный стандарт страны происхождения"),
    @XmlEnumValue("национальный регламент")
    НАЦИОНАЛЬНЫЙ_РЕГЛАМЕНТ("национальный регламент"),
    @XmlEnumValue("техническая документация")
    ТЕХНИЧЕСКАЯ_ДОКУМЕНТАЦИЯ("техническая документация");
    /**
     * This is the exact schema string that is used for marshalling and for the lookup in
     * fromValue.
     */
    private final String value;

    AdditionalDocumentsType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive. An unknown value throws IllegalArgumentException
     * carrying that value, and a null value also throws, because equals(null) is always false.
     */
    public static AdditionalDocumentsType fromValue(String v) {
        for (AdditionalDocumentsType c: AdditionalDocumentsType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
