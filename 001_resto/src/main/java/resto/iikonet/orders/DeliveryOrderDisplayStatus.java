/*
 * Derives one display status for a delivery order from its stored delivery status and, for new
 * orders, from the cooking state of its items. Each value has a numeric rank that isBefore
 * compares, and isClosed groups the two final values. getDeliveryOrderDisplayStatus is the single
 * place that chooses a value.
 */
package resto.iikonet.orders;

import com.google.common.collect.Lists;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import resto.delivery.order.DeliveryOrder;
import resto.delivery.order.DeliveryOrderItem;
import resto.delivery.order.DeliveryOrderItemStatus;
import resto.front.delivery.DeliveryStatus;
import resto.localization.enums.LocalizableName;
import resto.utils.exceptions.EnumNotImplementedException;

public enum DeliveryOrderDisplayStatus implements Comparable<DeliveryOrderDisplayStatus>, LocalizableName {

    UNCONFIRMED(1),
    NEW(2),
    COOKING_STARTED(4),
    COOKING_COMPLETED(5),
    WAITING(6),
    ON_WAY(7),
    DELIVERED(9),
    CLOSED(11),
    CANCELED(12);

    /**
     * Rank used by isBefore. The numbers have gaps (1, 2, 4, 5, …), so only their relative order
     * matters.
     */
    private final int order;

    DeliveryOrderDisplayStatus(int order) {
        this.order = order;
    }

    /**
     * Builds a new mutable list in rank order on each call, so callers may change it without
     * affecting the enum.
     */
    public static Collection<DeliveryOrderDisplayStatus> getValues() {
        return Lists.newArrayList(
            UNCONFIRMED, NEW, COOKING_STARTED, COOKING_COMPLETED, WAITING, ON_WAY, DELIVERED, CLOSED, CANCELED
        );
    }

    /**
     * Compares ranks rather than ordinals. For example, NEW (2) is before ON_WAY (7), and no
     * status is before itself.
     */
    public boolean isBefore(@NotNull DeliveryOrderDisplayStatus displayStatus) {
        return getOrder() < displayStatus.getOrder();
    }

    public boolean isClosed() {
        return this == CLOSED || this == CANCELED;
    }


    public static DeliveryOrderDisplayStatus getDeliveryOrderDisplayStatus(@NotNull final DeliveryOrder order) {
        if (order.getDeliveryStatus() == DeliveryStatus.UNCONFIRMED) {
            return UNCONFIRMED;
        }
        if (order.getDeliveryStatus() == DeliveryStatus.NEW) {
            // Completed starts true and is cleared by any live item that is not yet done. It stays
            // true only when each non-deleted item is COOKING_COMPLETED or SERVED.
            boolean isCookingStarted = false;
            boolean isCookingCompleted = true;

            // An order with no items stays NEW rather than counting as completed. If every item is
            // deleted, the loop skips them all and the order counts as completed.
            if(order.getItems().isEmpty()) {
                isCookingCompleted = false;
            }
            else {
                for (DeliveryOrderItem orderItem : order.getItems()) {
                    if (orderItem.isDeleted()) { continue; }
                    // A single item that is started, completed or served is enough to mark the
                    // whole order as started.
                    if (orderItem.getStatus() == DeliveryOrderItemStatus.COOKING_STARTED || orderItem.getStatus() == DeliveryOrderItemStatus.COOKING_COMPLETED
                        || orderItem.getStatus() == DeliveryOrderItemStatus.SERVED) {
                        isCookingStarted = true;
                    }
                    if ((orderItem.getStatus() != DeliveryOrderItemStatus.COOKING_COMPLETED) && (orderItem.getStatus() != DeliveryOrderItemStatus.SERVED)) {
                        isCookingCompleted = false;
                    }
                }
            }
            // Completed is checked first. Two SERVED items give COOKING_COMPLETED, while one
            // SERVED item and one not started give COOKING_STARTED.
            if (isCookingCompleted) {
                return COOKING_COMPLETED;
            }
            if (isCookingStarted) {
                return COOKING_STARTED;
            }
            return NEW;
        }
        if (order.getDeliveryStatus() == DeliveryStatus.WAITING) {
            return WAITING;
        }
        if (order.getDeliveryStatus() == DeliveryStatus.ON_WAY) {
            return ON_WAY;
        }
        if (order.getDeliveryStatus() == DeliveryStatus.DELIVERED) {
            return DELIVERED;
        }
        if (order.getDeliveryStatus() == DeliveryStatus.CLOSED) {
            return CLOSED;
        }
        if (order.getDeliveryStatus() == DeliveryStatus.CANCELLED) {
            return CANCELED;
        }
        // Any delivery status not matched above throws instead of falling back to a default.
        throw new EnumNotImplementedException(order.getDeliveryStatus());
    }

    public int getOrder() {
        return order;
    }
}
