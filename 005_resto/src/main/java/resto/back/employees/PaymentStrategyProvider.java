package resto.back.employees;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.front.User;

/**
 * Gives the payment strategy in force for an employee at a date.
 */
public interface PaymentStrategyProvider {

    /**
     * Null when no strategy of the employee is in force at the date.
     */
    @Nullable
    PaymentStrategy getPaymentStrategy(@NotNull User employee, @NotNull Date date);
}
