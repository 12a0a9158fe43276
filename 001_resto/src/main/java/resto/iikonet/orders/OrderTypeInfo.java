package resto.iikonet.orders;

import java.util.UUID;

/**
 * A type of order: id, name, service type (the name of its OrderServiceType) and revision.
 */
public class OrderTypeInfo {
    private final UUID id;
    private final String name;
    private final String orderServiceType;
    private final int revision;

    public OrderTypeInfo(UUID id, String name, String orderServiceType, int revision) {
        this.id = id;
        this.name = name;
        this.orderServiceType = orderServiceType;
        this.revision = revision;
    }
}
