package resto.config;

import com.google.common.collect.Lists;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.db.EntityManager;

/**
 * The constraints of the discounts by payment types.
 */
public final class PaymentConstraintsManager {

    /**
     * Static methods only; no instances are made.
     */
    private PaymentConstraintsManager() {
    }

    /**
     * The constraints, with the deleted ones or not.
     */
    @NotNull
    public static List<PaymentTypeDiscountConstraint> getConstraints(boolean includeDeleted) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // With deleted ones included, a new list is built, so the caller may change it without
        // touching the entity manager's collection.
        return includeDeleted ? Lists.newArrayList(em.getAll(PaymentTypeDiscountConstraint.class))
                : em.getAllNotDeletedCopy(PaymentTypeDiscountConstraint.class);
    }
}
