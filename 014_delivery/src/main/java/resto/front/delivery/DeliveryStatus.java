package resto.front.delivery;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import resto.db.DataClassEntityField;

/**
 * Status of a delivery order, in the order an order passes through them. Stored by ordinal.
 */
@DataClassEntityField
public enum DeliveryStatus {
    /**
     * Stored by ordinal, so new statuses go only at the end and none may be reordered, or stored
     * orders change status.
     */
    UNCONFIRMED,
    NEW,
    WAITING,
    ON_WAY,
    DELIVERED,
    CLOSED,
    CANCELLED;

    /** Statuses after which an order is not worked on any more. */
    public static final Set<DeliveryStatus> CLOSED_STATUSES = Collections.unmodifiableSet(EnumSet.of(CLOSED, CANCELLED));
}
