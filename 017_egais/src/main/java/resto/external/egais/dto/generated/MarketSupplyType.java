package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for MarketSupplyType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="MarketSupplyType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="для поставки на территории Российской Федерации"/>
 *     &lt;enumeration value="для поставки продукции за пределы территории Российской Федерации – на экспорт"/>
 *     &lt;enumeration value="для поставки на территории Российской Федерации и за пределы территории Российской Федерации – на экспорт"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "MarketSupplyType", namespace = "http://fsrar.ru/WEGAIS/CommonEnum")
@XmlEnum
public enum MarketSupplyType {

    @XmlEnumValue("\u0434\u043b\u044f \u043f\u043e\u0441\u0442\u0430\u0432\u043a\u0438 \u043d\u0430 \u0442\u0435\u0440\u0440\u0438\u0442\u043e\u0440\u0438\u0438 \u0420\u043e\u0441\u0441\u0438\u0439\u0441\u043a\u043e\u0439 \u0424\u0435\u0434\u0435\u0440\u0430\u0446\u0438\u0438")
    ДЛЯ_ПОСТАВКИ_НА_ТЕРРИТОРИИ_РОССИЙСКОЙ_ФЕДЕРАЦИИ("для поставки на территории Российской Федерации"),
    @XmlEnumValue("\u0434\u043b\u044f \u043f\u043e\u0441\u0442\u0430\u0432\u043a\u0438 \u043f\u0440\u043e\u0434\u0443\u043a\u0446\u0438\u0438 \u0437\u0430 \u043f\u0440\u0435\u0434\u0435\u043b\u044b \u0442\u0435\u0440\u0440\u0438\u0442\u043e\u0440\u0438\u0438 \u0420\u043e\u0441\u0441\u0438\u0439\u0441\u043a\u043e\u0439 \u0424\u0435\u0434\u0435\u0440\u0430\u0446\u0438\u0438 \u2013 \u043d\u0430 \u044d\u043a\u0441\u043f\u043e\u0440\u0442")
    ДЛЯ_ПОСТАВКИ_ПРОДУКЦИИ_ЗА_ПРЕДЕЛЫ_ТЕРРИТОРИИ_РОССИЙСКОЙ_ФЕДЕРАЦИИ_НА_ЭКСПОРТ("для поставки продукции за пределы территории Российской Федерации – на экспорт"),
    @XmlEnumValue("\u0434\u043b\u044f \u043f\u043e\u0441\u0442\u0430\u0432\u043a\u0438 \u043d\u0430 \u0442\u0435\u0440\u0440\u0438\u0442\u043e\u0440\u0438\u0438 \u0420\u043e\u0441\u0441\u0438\u0439\u0441\u043a\u043e\u0439 \u0424\u0435\u0434\u0435\u0440\u0430\u0446\u0438\u0438 \u0438 \u0437\u0430 \u043f\u0440\u0435\u0434\u0435\u043b\u044b \u0442\u0435\u0440\u0440\u0438\u0442\u043e\u0440\u0438\u0438 \u0420\u043e\u0441\u0441\u0438\u0439\u0441\u043a\u043e\u0439 \u0424\u0435\u0434\u0435\u0440\u0430\u0446\u0438\u0438 \u2013 \u043d\u0430 \u044d\u043a\u0441\u043f\u043e\u0440\u0442")
    ДЛЯ_ПОСТАВКИ_НА_ТЕРРИТОРИИ_РОССИЙСКОЙ_ФЕДЕРАЦИИ_И_ЗА_ПРЕДЕЛЫ_ТЕРРИТОРИИ_РОССИЙСКОЙ_ФЕДЕРАЦИИ_НА_ЭКСПОРТ("для поставки на территории Российской Федерации и за пределы территории Российской Федерации – на экспорт");
    /**
     * Holds the exact XML text, identical to the XmlEnumValue string; value() and fromValue() rely
     * on the two staying the same.
     */
    private final String value;

    MarketSupplyType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive linear match over all constants. An unknown string throws
     * IllegalArgumentException carrying that string; null also throws, since equals(null) is false
     * for every constant.
     */
    public static MarketSupplyType fromValue(String v) {
        for (MarketSupplyType c: MarketSupplyType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
