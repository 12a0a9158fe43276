/*
 * Holds the fields of one delivery push notification: order id, status, receiver, text, sum,
 * comment, order type and source. Any of them may be null. All are final and set by the one
 * constructor, and the class has no getters.
 */
package resto.iikonet.orders;

import java.math.BigDecimal;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

import resto.front.delivery.DeliveryStatus;

public class DeliveryPushMessage {
    @Nullable
    private final UUID orderId;
    @Nullable
    private final DeliveryStatus deliveryStatus;
    @Nullable
    private final String receiver;
    @Nullable
    private final String text;
    @Nullable
    private final BigDecimal sum;
    @Nullable
    private final String comment;
    @Nullable
    private final String orderType;

    @Nullable
    private final String source;

    /**
     * Each parameter goes to its same-named field. The assignment order differs from the parameter
     * order, but no field depends on another, so the order does not matter.
     */
    public DeliveryPushMessage(@Nullable final UUID orderId, @Nullable final DeliveryStatus deliveryStatus,
                               @Nullable final String receiver, @Nullable final String text, @Nullable BigDecimal sum,
                               @Nullable final String comment, @Nullable String orderType, @Nullable String source) {
        this.orderId = orderId;
        this.receiver = receiver;
        this.text = text;
        this.deliveryStatus = deliveryStatus;
        this.sum = sum;
        this.comment = comment;
        this.orderType = orderType;
        this.source = source;
    }
}
