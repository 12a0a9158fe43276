/*
 * Maps the vehicle kinds of a version 4 waybill to their lowercase XML text and back through
 * value() and fromValue.
 */
package resto.external.egais.dto.generated;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Kind of the vehicle named in a version 4 waybill.
 */
@XmlType(name = "WbCTransportType", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
@XmlEnum
public enum WbCTransportType {

    @XmlEnumValue("car")
    CAR("car"),
    @XmlEnumValue("ship")
    SHIP("ship"),
    @XmlEnumValue("railway")
    RAILWAY("railway"),
    @XmlEnumValue("aircraft")
    AIRCRAFT("aircraft"),
    /**
     * Catch-all kind, but fromValue does not fall back to it: an unlisted text throws instead.
     */
    @XmlEnumValue("other")
    OTHER("other");
    private final String value;

    WbCTransportType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive; an unknown value throws IllegalArgumentException.
     */
    public static WbCTransportType fromValue(String v) {
        // Exact, case-sensitive scan, so "Car" or " car" does not match CAR and throws.
        for (WbCTransportType c: WbCTransportType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
