/*
 * Maps the three WbType XML strings to enum constants so JAXB can read and write them, and
 * fromValue reverses value() by looking up the matching string.
 */
package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "WbType", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
@XmlEnum
public enum RequestAdjustmentWbType {

    @XmlEnumValue("WBInvoiceFromMe")
    WB_INVOICE_FROM_ME("WBInvoiceFromMe"),
    @XmlEnumValue("WBReturnFromMe")
    WB_RETURN_FROM_ME("WBReturnFromMe"),
    @XmlEnumValue("WBInternal")
    WB_INTERNAL("WBInternal");
    private final String value;

    RequestAdjustmentWbType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is an exact, case-sensitive scan of values(); any unmatched string, null included,
     * throws IllegalArgumentException.
     */
    public static RequestAdjustmentWbType fromValue(String v) {
        for (RequestAdjustmentWbType c: RequestAdjustmentWbType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
