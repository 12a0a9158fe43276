/*
 * Pairs a courier's id with the delivery changes it reports. Both fields start null and change
 * only through the setters.
 */
package resto.iikonet.mobiledelivery.dto;

import java.util.List;
import java.util.UUID;

public class SendDeliveryUpdatesDto {
    private UUID courierId;
    /**
     * Each entry holds only the partial fields of UpdateDeliveryOrderDto, not a full order.
     */
    private List<UpdateDeliveryOrderDto> changedDeliveries;

    public UUID getCourierId() {
        return courierId;
    }

    public void setCourierId(UUID courierId) {
        this.courierId = courierId;
    }

    public List<UpdateDeliveryOrderDto> getChangedDeliveries() {
        return changedDeliveries;
    }

    public void setChangedDeliveries(List<UpdateDeliveryOrderDto> changedDeliveries) {
        this.changedDeliveries = changedDeliveries;
    }
}
