package resto.iikonet.orders;

import java.util.UUID;

/**
 * Assigns a courier to an order.
 */
public class AssignCourierRequest {
    /**
     * Both ids are null until filled; nothing here checks them.
     */
    private UUID orderId;
    private UUID courierId;

    public UUID getOrderId() {
        return orderId;
    }

    public UUID getCourierId() {
        return courierId;
    }
}
