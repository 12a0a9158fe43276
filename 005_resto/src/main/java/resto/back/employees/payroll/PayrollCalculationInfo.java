package resto.back.employees.payroll;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.front.Role;

/**
 * One role of a payment strategy: how the role's work is paid for over the strategy's period.
 */
public interface PayrollCalculationInfo {

    @NotNull
    Role getRole();

    @Nullable
    RoleScheduleType getScheduleType();

    @NotNull
    Date getDateFrom();

    /**
     * PayrollCalculation treats this end as exclusive.
     */
    @NotNull
    Date getDateTo();
}
