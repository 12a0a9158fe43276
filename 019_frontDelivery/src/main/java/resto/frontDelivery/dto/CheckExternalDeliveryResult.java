/*
 * Holds the result of checking an external delivery: either an allowed delivery or a problem with
 * its reject cause. The constructor is private, so results come only from the factories. The allow
 * factories always set no problem and a SUCCESS cause, while createProblem never carries a
 * restriction item. hasProblem tests only the problem text, so a result from createProblem with a
 * null problem reports no problem whatever its reject cause.
 */
package resto.frontDelivery.dto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.front.delivery.DeliveryRestrictionItem;
import resto.frontDelivery.dto.order.OrderLocationDto;

public class CheckExternalDeliveryResult {
    private final String problem;
    private final long deliveryDurationInMinutes;
    @NotNull
    private CheckDeliveryAutoAssignResult rejectCause = CheckDeliveryAutoAssignResult.SUCCESS;
    private final OrderLocationDto location;
    @Nullable
    private final DeliveryRestrictionItem deliveryRestrictionItem;

    private CheckExternalDeliveryResult(@Nullable String problem, long deliveryDurationInMinutes, @Nullable OrderLocationDto location, @Nullable DeliveryRestrictionItem deliveryRestrictionItem, @NotNull CheckDeliveryAutoAssignResult rejectCause) {
        this.problem = problem;
        this.deliveryDurationInMinutes = deliveryDurationInMinutes;
        this.location = location;
        this.deliveryRestrictionItem = deliveryRestrictionItem;
        this.rejectCause = rejectCause;
    }

    public static CheckExternalDeliveryResult createProblem(@Nullable String problem, long deliveryDurationInMinutes, @Nullable OrderLocationDto location, @NotNull CheckDeliveryAutoAssignResult rejectCause) {
        return new CheckExternalDeliveryResult(problem, deliveryDurationInMinutes, location, null, rejectCause);
    }

    public static CheckExternalDeliveryResult allow(long deliveryDurationInMinutes, @Nullable OrderLocationDto location) {
        // Delegates to the three-argument form with no restriction item.
        return allow(deliveryDurationInMinutes, location, null);
    }

    public static CheckExternalDeliveryResult allow(long deliveryDurationInMinutes, @Nullable OrderLocationDto location, @Nullable DeliveryRestrictionItem deliveryRestrictionItem) {
        return new CheckExternalDeliveryResult(null, deliveryDurationInMinutes, location, deliveryRestrictionItem, CheckDeliveryAutoAssignResult.SUCCESS);
    }

    /**
     * Decided by the problem text alone; the reject cause is not consulted.
     */
    public boolean hasProblem() {
        return this.problem != null;
    }

    @Nullable
    public String getProblem() {
        return this.problem;
    }

    @NotNull
    public CheckDeliveryAutoAssignResult getRejectCause() {
        return this.rejectCause;
    }

    public long getDeliveryDurationInMinutes() {
        return this.deliveryDurationInMinutes;
    }

    @Nullable
    public OrderLocationDto getLocation() {
        return this.location;
    }

    @Nullable
    public DeliveryRestrictionItem getDeliveryRestrictionItem() {
        return this.deliveryRestrictionItem;
    }
}
