package resto.iikonet.orders;

import java.util.UUID;

import resto.front.delivery.DeliveryCancelCause;

/**
 * Why an order was cancelled: the cause's id and name.
 */
public class DeliveryCancelCauseInfo {
    private final UUID id;
    private final String name;

    /**
     * Copies only the id and name; a null cause throws NullPointerException.
     */
    public DeliveryCancelCauseInfo(DeliveryCancelCause cause) {
        this.id = cause.getId().toUUID();
        this.name = cause.getName();
    }
}
