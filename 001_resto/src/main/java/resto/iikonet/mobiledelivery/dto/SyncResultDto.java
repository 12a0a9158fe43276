/*
 * Holds a sync answer: orders sent in full as MobileDeliveryOrder, orders sent as partial
 * UpdateDeliveryOrderDto updates, ids of conflicting deliveries and an error status.
 */
package resto.iikonet.mobiledelivery.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SyncResultDto {
    /**
     * The three lists start empty rather than null, so a result that sets only an error still
     * returns empty collections. Their getters return the live lists, which lets callers fill them
     * in place.
     */
    private List<MobileDeliveryOrder> fullDescOrders = new ArrayList<>();
    private List<UpdateDeliveryOrderDto> partiallyDescOrders = new ArrayList<>();
    private List<UUID> conflicts = new ArrayList<>();
    /**
     * Unlike the lists, this field has no default and stays null until setError runs.
     */
    private ErrorStatus error;

    public List<MobileDeliveryOrder> getFullDescOrders() {
        return fullDescOrders;
    }

    public void setFullDescOrders(List<MobileDeliveryOrder> fullDescOrders) {
        this.fullDescOrders = fullDescOrders;
    }

    public List<UpdateDeliveryOrderDto> getPartiallyDescOrders() {
        return partiallyDescOrders;
    }

    public void setPartiallyDescOrders(List<UpdateDeliveryOrderDto> partiallyDescOrders) {
        this.partiallyDescOrders = partiallyDescOrders;
    }

    public List<UUID> getConflicts() {
        return conflicts;
    }

    public void setConflicts(List<UUID> conflicts) {
        this.conflicts = conflicts;
    }

    public ErrorStatus getError() {
        return error;
    }

    public void setError(ErrorStatus error) {
        this.error = error;
    }
}
