package resto.front.delivery;

import java.util.Objects;

import javax.persistence.Embeddable;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClassEntityField;
import resto.db.DefaultBool;
import resto.db.DefaultNull;

/**
 * Problem flag of a delivery order with its description; a new order has none.
 */
@DataClassEntityField
@Embeddable
@AccessType("field")
public class DeliveryProblem {

    /**
     * False by default, so a new order has no problem.
     */
    @DefaultBool(false)
    private boolean hasProblem;

    @DefaultNull
    @Nullable
    private String problem;

    public DeliveryProblem() {
    }

    /**
     * Any pair is taken: a description without the flag, or the flag without one.
     */
    public DeliveryProblem(@Nullable String problem, boolean hasProblem) {
        this.hasProblem = hasProblem;
        this.problem = problem;
    }

    public boolean hasProblem() {
        return hasProblem;
    }

    /** Description of the problem; may be kept after the flag is cleared. */
    @Nullable
    public String getProblem() {
        return problem;
    }

    /** Equal when all the fields are: Hibernate's dirty check compares the embedded values so. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeliveryProblem that = (DeliveryProblem) o;
        // Objects.equals boxes the booleans; the result is the same as ==.
        return Objects.equals(hasProblem, that.hasProblem)
                && Objects.equals(problem, that.problem);
    }

    @Override
    public int hashCode() {
        // The same fields as equals.
        return Objects.hash(hasProblem, problem);
    }
}
