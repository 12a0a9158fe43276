/*
 * Lists the four waybill formats; value() gives the string used in XML, and fromValue maps a
 * string back to its constant.
 */
package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Waybill format that an organization asks to receive.
 */
@XmlType(name = "FormatType", namespace = "http://fsrar.ru/WEGAIS/InfoVersionTTN")
@XmlEnum
public enum FormatType {

    /**
     * Constant names insert _V_, so WAY_BILL_V_2 carries the XML string WayBill_v2; only the
     * string is written.
     */
    @XmlEnumValue("WayBill")
    WAY_BILL("WayBill"),
    @XmlEnumValue("WayBill_v2")
    WAY_BILL_V_2("WayBill_v2"),
    @XmlEnumValue("WayBill_v3")
    WAY_BILL_V_3("WayBill_v3"),
    @XmlEnumValue("WayBill_v4")
    WAY_BILL_V_4("WayBill_v4");
    private final String value;

    FormatType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive; an unknown value throws IllegalArgumentException.
     */
    public static FormatType fromValue(String v) {
        for (FormatType c: FormatType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // A null v matches no constant, since equals(null) is false, so the method throws with the
        // message null.
        throw new IllegalArgumentException(v);
    }

}
