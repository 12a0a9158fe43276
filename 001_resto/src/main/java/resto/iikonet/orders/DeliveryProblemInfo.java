/*
 * Snapshot of a DeliveryProblem's flag and text, read once in the constructor into final fields.
 * Later changes to the source are not reflected.
 */
package resto.iikonet.orders;

import org.jetbrains.annotations.NotNull;

import resto.front.delivery.DeliveryProblem;

public class DeliveryProblemInfo {
    private final boolean hasProblem;
    @NotNull
    private final String problem;

    public DeliveryProblemInfo(@NotNull DeliveryProblem deliveryProblem) {
        hasProblem = deliveryProblem.hasProblem();
        problem = deliveryProblem.getProblem();
    }

    /**
     * The name follows from the field hasProblem under the bean "is" prefix rule for booleans.
     */
    public boolean isHasProblem() {
        return hasProblem;
    }

    @NotNull
    public String getProblem() {
        return problem;
    }
}
