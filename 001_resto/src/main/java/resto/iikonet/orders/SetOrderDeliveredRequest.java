package resto.iikonet.orders;

import java.util.Date;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * A courier marks his order delivered (with the time it was) or no longer delivered.
 */
public class SetOrderDeliveredRequest {
    private UUID orderId;
    private UUID courierId;
    private boolean delivered;
    @Nullable
    private Date actualDeliveryTime;

    public UUID getOrderId() {
        return orderId;
    }

    public UUID getCourierId() {
        return courierId;
    }

    public boolean isDelivered() {
        return delivered;
    }

    @Nullable
    public Date getActualDeliveryTime() {
        return actualDeliveryTime;
    }
}
