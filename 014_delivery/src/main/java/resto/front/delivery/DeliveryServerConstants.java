package resto.front.delivery;

import org.jetbrains.annotations.NotNull;

import resto.db.ByValue;
import resto.db.Guid;

/**
 * Values the delivery of the server starts with.
 */
public final class DeliveryServerConstants {

    /** The id of the delivery restrictions of the server. */
    public static final Guid DELIVERY_RESTRICTIONS_ID = Guid.named("DeliveryRestrictions");

    /**
     * Must stay below DELIVERY_RESTRICTIONS_ID: statics are set in order, and the instance's field
     * reads the id, which would still be null above it.
     */
    public static final DeliveryServerConstants INSTANCE = new DeliveryServerConstants();

    /**
     * Built once and shared by every caller, with the fixed DELIVERY_RESTRICTIONS_ID.
     */
    private final ByValue<DeliveryRestrictions> defaultDeliveryRestrictions =
            new ByValue<>(new DeliveryRestrictions(DELIVERY_RESTRICTIONS_ID));

    private DeliveryServerConstants() {
    }

    /**
     * The restrictions of a new database: no zones and no items. Callers clone it before they
     * change or save it.
     */
    @NotNull
    public ByValue<DeliveryRestrictions> getDefaultDeliveryRestrictions() {
        return defaultDeliveryRestrictions;
    }
}
