package resto.back.employees;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.employees.payroll.RoleScheduleType;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.front.Role;
import resto.front.User;
import resto.utils.DecimalUtils;
import resto.utils.Pair;

/**
 * The employees' payment strategies: which one is in force at a date, and what a scheduled shift
 * costs by it.
 */
public class PaymentTable implements PaymentStrategyProvider {

    /** Not deleted strategies of the employee that overlap the period. */
    @NotNull
    public Collection<PaymentStrategy> getAllByIntersection(@NotNull User employee, @NotNull Date dateFrom, @NotNull Date dateTo) {
        // Period filter first, then employee by equals.
        List<PaymentStrategy> result = new ArrayList<>();
        for (PaymentStrategy strategy : getAllByIntersection(dateFrom, dateTo)) {
            if (strategy.getEmployee().equals(employee)) {
                result.add(strategy);
            }
        }
        return result;
    }

    /** Not deleted strategies that overlap the period. */
    @NotNull
    public Collection<PaymentStrategy> getAllByIntersection(@NotNull Date dateFrom, @NotNull Date dateTo) {
        List<PaymentStrategy> result = new ArrayList<>();
        // Reads every strategy of every employee on each call.
        for (PaymentStrategy strategy : RestoServiceLocator.get(EntityManager.class).getAll(PaymentStrategy.class)) {
            // Overlap with both ends exclusive. A strategy from the 1st to the 10th and a period
            // from the 10th to the 20th do not overlap.
            if (!strategy.isDeleted() && strategy.getDateFrom().before(dateTo) && dateFrom.before(strategy.getDateTo())) {
                result.add(strategy);
            }
        }
        return result;
    }

    /** The strategy in force at the date; of several, the one that started last. */
    @Override
    @Nullable
    public PaymentStrategy getPaymentStrategy(@NotNull User employee, @NotNull Date date) {
        PaymentStrategy result = null;
        for (PaymentStrategy strategy : RestoServiceLocator.get(EntityManager.class).getAll(PaymentStrategy.class)) {
            // Covers dateFrom <= date < dateTo. On equal starts the first one found stays, because
            // after() is strict.
            if (!strategy.isDeleted() && strategy.getEmployee().equals(employee)
                    && !date.before(strategy.getDateFrom()) && date.before(strategy.getDateTo())
                    && (result == null || strategy.getDateFrom().after(result.getDateFrom()))) {
                result = strategy;
            }
        }
        return result;
    }

    /**
     * The same as getPaymentStrategy.
     */
    @Nullable
    public PaymentStrategy getByDate(@NotNull User employee, @NotNull Date date) {
        return getPaymentStrategy(employee, date);
    }

    /**
     * What the shift costs by the hourly rate of its role in the strategy in force at its start:
     * for the minutes the attendance entries cover, or, without entries, for the whole shift less
     * its unpaid minutes. Shifts of roles paid by a fixed salary, or without a rate, cost nothing.
     */
    @NotNull
    public BigDecimal evaluatePaymentFor(@NotNull EmployeeScheduleItem scheduleItem,
                                         @Nullable Collection<EmployeeAttendanceEntry> attendances) {
        Role role = scheduleItem.getEffectiveRole();
        // The strategy at the shift's start prices the whole shift, even if the shift runs past
        // the strategy's end.
        PaymentStrategy strategy = getPaymentStrategy(scheduleItem.getEmployee(), scheduleItem.getDateFrom());
        // Uses the role's fallback schedule type, so a strategy-wide steady salary also makes the
        // shift cost nothing.
        if (role == null || strategy == null || strategy.getScheduleType(role) == RoleScheduleType.STEADY_SALARY) {
            return BigDecimal.ZERO;
        }
        Pair<BigDecimal, BigDecimal> payment = strategy.getPayment(role);
        // A missing or zero hourly rate makes the shift cost nothing.
        if (payment == null || DecimalUtils.isNullOrZero(payment.getFirst())) {
            return BigDecimal.ZERO;
        }
        // Any non-null collection, even an empty one, is used instead of the planned length. The
        // planned minutes never drop below 0 when unpaid minutes exceed the shift.
        long minutes = attendances != null
                ? scheduleItem.getWorkedMinutesFor(attendances)
                : Math.max(0, scheduleItem.getDateInterval().getLengthMinutes() - scheduleItem.getNonPaidMinutes());
        // Rate × minutes / 60, rounded by the money strategy. For example, 300 per hour for 450
        // minutes gives 300 × 450 / 60 = 2250.
        return DecimalUtils.MATH_MONEY_STRATEGY.divide(payment.getFirst().multiply(BigDecimal.valueOf(minutes)), BigDecimal.valueOf(60));
    }

    /** The main role by the strategy in force at the date; null without one. */
    @Nullable
    public static Role getEffectiveMainRole(@NotNull PaymentStrategyProvider provider, @NotNull User employee, @NotNull Date date) {
        PaymentStrategy strategy = provider.getPaymentStrategy(employee, date);
        return strategy == null ? null : strategy.getMainRole();
    }

    /** The main role by the strategy in force at the date, or else the employee's own main role. */
    @Nullable
    public static Role getEffectiveOrDefaultMainRole(@NotNull PaymentStrategyProvider provider, @NotNull User employee, @NotNull Date date) {
        // Falls back to the employee's own main role when no strategy is in force or the strategy
        // has no main role.
        Role role = getEffectiveMainRole(provider, employee, date);
        return role != null ? role : employee.getMainRole();
    }
}
