/*
 * Holds the outcome of choosing a delivery terminal for an order. A success carries the terminal,
 * the restriction item, the duration, the location and the reject cause SUCCESS. A problem carries
 * the problem text and the caller's reject cause, and may also carry the terminal the problem
 * concerns. The private constructor is reached only through the three static factories, so the
 * restriction item is set only by createSuccess. Callers check hasProblem first, then read either
 * the terminal and restriction item or the problem and reject cause.
 */
package resto.frontDelivery.dto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.delivery.terminal.DeliveryTerminal;
import resto.front.delivery.DeliveryRestrictionItem;
import resto.frontDelivery.dto.order.OrderLocationDto;

/**
 * The outcome of choosing a delivery terminal for an external order by the delivery restrictions:
 * the terminal and the restriction item chosen, or the problem (and the terminal that it is of,
 * when there is one). Instances come only from createSuccess or createProblem.
 */
public class AutoAssignResult {
    @Nullable
    private final String problem;
    /**
     * The only mutable field. createSuccess sets it, the first createProblem leaves it null, and
     * the second createProblem may carry a terminal.
     */
    @Nullable
    private DeliveryTerminal deliveryTerminal;
    /**
     * Every factory passes this through, including the problem factories.
     */
    private final long deliveryDurationInMinutes;
    @Nullable
    private final OrderLocationDto location;
    @Nullable
    private final DeliveryRestrictionItem deliveryRestrictionItem;
    /**
     * createSuccess sets this to SUCCESS; the problem factories store whatever cause the caller
     * gives.
     */
    @NotNull
    private final CheckDeliveryAutoAssignResult rejectCause;

    private AutoAssignResult(@Nullable String problem, @Nullable DeliveryTerminal deliveryTerminal, long deliveryDurationInMinutes,
                             @Nullable OrderLocationDto location, @Nullable DeliveryRestrictionItem deliveryRestrictionItem,
                             @NotNull CheckDeliveryAutoAssignResult rejectCause) {
        this.problem = problem;
        this.deliveryTerminal = deliveryTerminal;
        this.deliveryDurationInMinutes = deliveryDurationInMinutes;
        this.location = location;
        this.deliveryRestrictionItem = deliveryRestrictionItem;
        this.rejectCause = rejectCause;
    }

    @NotNull
    public static AutoAssignResult createSuccess(@NotNull DeliveryTerminal deliveryTerminal, long deliveryDurationInMinutes,
                                                 @NotNull DeliveryRestrictionItem deliveryRestrictionItem, @Nullable OrderLocationDto location) {
        // Passing a null problem is what makes hasProblem return false for this result.
        return new AutoAssignResult(null, deliveryTerminal, deliveryDurationInMinutes, location, deliveryRestrictionItem,
                CheckDeliveryAutoAssignResult.SUCCESS);
    }

    @NotNull
    public static AutoAssignResult createProblem(@NotNull String problem, long deliveryDurationInMinutes, @Nullable OrderLocationDto location,
                                                 @NotNull CheckDeliveryAutoAssignResult rejectCause) {
        // Overload for a problem that is not tied to a terminal; both the terminal and the
        // restriction item stay null.
        return new AutoAssignResult(problem, null, deliveryDurationInMinutes, location, null, rejectCause);
    }

    @NotNull
    public static AutoAssignResult createProblem(@NotNull String problem, @Nullable DeliveryTerminal deliveryTerminal,
                                                 long deliveryDurationInMinutes, @Nullable OrderLocationDto location,
                                                 @NotNull CheckDeliveryAutoAssignResult rejectCause) {
        // Keeps the terminal but never a restriction item, so getDeliveryRestrictionItem returns
        // null for every problem result.
        return new AutoAssignResult(problem, deliveryTerminal, deliveryDurationInMinutes, location, null, rejectCause);
    }

    public boolean hasProblem() {
        // Only the problem text decides this; the reject cause is not consulted.
        return problem != null;
    }

    @Nullable
    public String getProblem() {
        return problem;
    }

    @Nullable
    public DeliveryTerminal getDeliveryTerminal() {
        return deliveryTerminal;
    }

    /**
     * Replaces the terminal after construction without touching problem, so hasProblem gives the
     * same answer before and after.
     */
    public void setDeliveryTerminal(@Nullable DeliveryTerminal deliveryTerminal) {
        this.deliveryTerminal = deliveryTerminal;
    }

    public long getDeliveryDurationInMinutes() {
        return deliveryDurationInMinutes;
    }

    @Nullable
    public OrderLocationDto getLocation() {
        return location;
    }

    @Nullable
    public DeliveryRestrictionItem getDeliveryRestrictionItem() {
        return deliveryRestrictionItem;
    }

    @NotNull
    public CheckDeliveryAutoAssignResult getRejectCause() {
        return rejectCause;
    }
}
