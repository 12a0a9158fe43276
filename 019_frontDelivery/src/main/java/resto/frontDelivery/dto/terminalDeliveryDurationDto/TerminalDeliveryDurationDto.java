/*
 * Holds two read-only Long durations, one for courier delivery and one for self-service. The class
 * sets neither, so both start null and readers must allow for null.
 */
package resto.frontDelivery.dto.terminalDeliveryDurationDto;

import resto.db.DataClass;

@DataClass
public class TerminalDeliveryDurationDto {

    private Long courierDeliveryTime = null;

    private Long selfServiceDeliveryTime = null;

    public Long getCourierDeliveryTime() {
        return courierDeliveryTime;
    }

    public Long getSelfServiceDeliveryTime() {
        return selfServiceDeliveryTime;
    }

}
