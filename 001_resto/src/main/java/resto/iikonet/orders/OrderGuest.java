/*
 * Takes a DeliveryOrderGuest and keeps its id, converted through toUUID, and its name in final
 * fields.
 */
package resto.iikonet.orders;

import java.util.UUID;

import resto.delivery.order.DeliveryOrderGuest;

public class OrderGuest {
    private final UUID id;
    private final String name;

    public OrderGuest(DeliveryOrderGuest deliveryOrderGuest) {
        this.id = deliveryOrderGuest.getId().toUUID();
        this.name = deliveryOrderGuest.getName();
    }
}
