/*
 * Presents each role of a payment strategy as a PayrollCalculationInfo, holding the strategy and
 * one role. The period and schedule type are read from the strategy on each call rather than
 * copied. extractFrom is the only way to build items, since the constructor is private.
 */
package resto.back.employees.payroll;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.employees.PaymentStrategy;
import resto.front.Role;

/**
 * A role of a stored payment strategy.
 */
public class PayrollCalculationInfoImpl implements PayrollCalculationInfo {

    @NotNull
    private final PaymentStrategy strategy;
    @NotNull
    private final Role role;

    private PayrollCalculationInfoImpl(@NotNull PaymentStrategy strategy, @NotNull Role role) {
        this.strategy = strategy;
        this.role = role;
    }

    /** One item for each role of the strategy. */
    @NotNull
    public static List<PayrollCalculationInfo> extractFrom(@NotNull PaymentStrategy strategy) {
        List<PayrollCalculationInfo> result = new ArrayList<>();
        // Roles come in the strategy's own iteration order; a strategy with no roles gives an
        // empty list.
        for (Role role : strategy.getRoles()) {
            result.add(new PayrollCalculationInfoImpl(strategy, role));
        }
        return result;
    }

    @Override
    @NotNull
    public Role getRole() {
        return role;
    }

    @Override
    @Nullable
    public RoleScheduleType getScheduleType() {
        return strategy.getScheduleType(role);
    }

    @Override
    @NotNull
    public Date getDateFrom() {
        // All items from one strategy share its period, so they differ only by role and schedule
        // type.
        return strategy.getDateFrom();
    }

    @Override
    @NotNull
    public Date getDateTo() {
        return strategy.getDateTo();
    }
}
