/*
 * Reports the outcome of checking whether an order may be created. The private constructor is
 * reached only through two factories. createAllow sets allowed to true with the restriction and
 * service product and no problem. createProblem sets allowed to false with the problem text and
 * reject cause and no restriction or product. Both factories carry the delivery duration in
 * minutes.
 */
package resto.iikonet.orders;

import org.jetbrains.annotations.Nullable;

import resto.frontDelivery.dto.CheckDeliveryAutoAssignResult;
import resto.iikonet.deliverySettings.deliveryRestrictions.DeliveryRestrictionItemInfo;
import resto.iikonet.orders.validators.DeliveryServiceProductInfo;

/**
 * Whether an order can be made: allowed (with the delivery restriction that serves it and the
 * product of the delivery service to add), or the problem and its cause; and how long the delivery
 * takes.
 */
public class OrderCheckCreationResult {

    /**
     * True exactly for results made by createAllow. The restriction and service product can be set
     * only on that side, and problem and rejectCause only on the other.
     */
    private final boolean allowed;
    @Nullable
    private final String problem;
    @Nullable
    private final CheckDeliveryAutoAssignResult rejectCause;
    @Nullable
    private final DeliveryRestrictionItemInfo deliveryRestriction;
    @Nullable
    private final DeliveryServiceProductInfo deliveryServiceProduct;
    /**
     * Kept in both outcomes, so a rejected check still carries a duration.
     */
    private final long deliveryDurationInMinutes;

    private OrderCheckCreationResult(boolean allowed, @Nullable String problem, @Nullable CheckDeliveryAutoAssignResult rejectCause,
                                     @Nullable DeliveryRestrictionItemInfo deliveryRestriction,
                                     @Nullable DeliveryServiceProductInfo deliveryServiceProduct, long deliveryDurationInMinutes) {
        this.allowed = allowed;
        this.problem = problem;
        this.rejectCause = rejectCause;
        this.deliveryRestriction = deliveryRestriction;
        this.deliveryServiceProduct = deliveryServiceProduct;
        this.deliveryDurationInMinutes = deliveryDurationInMinutes;
    }

    public static OrderCheckCreationResult createAllow(@Nullable DeliveryRestrictionItemInfo deliveryRestriction,
                                                       @Nullable DeliveryServiceProductInfo deliveryServiceProduct,
                                                       long deliveryDurationInMinutes) {
        return new OrderCheckCreationResult(true, null, null, deliveryRestriction, deliveryServiceProduct, deliveryDurationInMinutes);
    }

    /**
     * The problem and rejectCause may both be null, and the result is still allowed false.
     */
    public static OrderCheckCreationResult createProblem(@Nullable String problem, @Nullable CheckDeliveryAutoAssignResult rejectCause,
                                                         long deliveryDurationInMinutes) {
        return new OrderCheckCreationResult(false, problem, rejectCause, null, null, deliveryDurationInMinutes);
    }
}
