/*
 * Maps the four waybill directions of the first waybill schema to XML text and back. The constants
 * match those of WbTypeV2 and WbTypeV3; only the namespace differs.
 */
package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Waybill direction, version 1.
 */
@XmlType(name = "WbType", namespace = "http://fsrar.ru/WEGAIS/TTNSingle")
@XmlEnum
public enum WbTypeV1 {

    @XmlEnumValue("WBInvoiceToMe")
    WB_INVOICE_TO_ME("WBInvoiceToMe"),
    @XmlEnumValue("WBReturnToMe")
    WB_RETURN_TO_ME("WBReturnToMe"),
    @XmlEnumValue("WBInvoiceFromMe")
    WB_INVOICE_FROM_ME("WBInvoiceFromMe"),
    @XmlEnumValue("WBReturnFromMe")
    WB_RETURN_FROM_ME("WBReturnFromMe");
    private final String value;

    WbTypeV1(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive; an unknown value throws IllegalArgumentException.
     */
    public static WbTypeV1 fromValue(String v) {
        // Linear scan over four constants. An unknown text, or null, throws
        // IllegalArgumentException, so the caller has to handle a direction this schema lacks,
        // such as WBInternal.
        for (WbTypeV1 c: WbTypeV1.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
