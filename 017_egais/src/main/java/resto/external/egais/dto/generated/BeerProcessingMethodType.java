/*
 * Maps the schema's beer processing method strings to enum constants for JAXB, each constant
 * holding its exact XML text; value() returns that text and fromValue() turns text back into a
 * constant.
 */
package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for BeerProcessingMethodType.
 */
@XmlType(name = "BeerProcessingMethodType", namespace = "http://fsrar.ru/WEGAIS/CommonEnum")
@XmlEnum
public enum BeerProcessingMethodType {

    @XmlEnumValue("непастеризованное")
    НЕПАСТЕРИЗОВАННОЕ("непастеризованное"),
    @XmlEnumValue("пастеризованное")
    ПАСТЕРИЗОВАННОЕ("пастеризованное"),
    @XmlEnumValue("фильтрованное")
    ФИЛЬТРОВАННОЕ("фильтрованное"),
    @XmlEnumValue("нефильтрованное осветленное")
    НЕФИЛЬТРОВАННОЕ_ОСВЕТЛЕННОЕ("нефильтрованное осветленное"),
    @XmlEnumValue("нефильтрованное неосветленное")
    НЕФИЛЬТРОВАННОЕ_НЕОСВЕТЛЕННОЕ("нефильтрованное неосветленное");
    private final String value;

    BeerProcessingMethodType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants with exact, case-sensitive equals; null or unknown text throws
     * IllegalArgumentException holding the input.
     */
    public static BeerProcessingMethodType fromValue(String v) {
        for (BeerProcessingMethodType c : BeerProcessingMethodType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
