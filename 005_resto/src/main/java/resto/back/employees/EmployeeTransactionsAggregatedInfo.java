package resto.back.employees;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.TransactionWrapper;
import resto.db.DataClass;
import resto.utils.DecimalUtils;

/**
 * Sums of an employee's money over a period (or a shift), from the transactions on the
 * employee's liabilities account: what was earned by the schedule, by incentives and bonuses,
 * what was taken by penalties and deductions, what was paid out, and the total owed. Earnings are
 * positive, penalties, deductions and payouts are kept as positive amounts.
 */
@DataClass
public class EmployeeTransactionsAggregatedInfo {

    private BigDecimal schedulePayments = BigDecimal.ZERO;
    private BigDecimal incentiveSum = BigDecimal.ZERO;
    private BigDecimal dishReceiptsSum = BigDecimal.ZERO;
    private BigDecimal orderReceiptsSum = BigDecimal.ZERO;
    private BigDecimal bonusesSum = BigDecimal.ZERO;
    private BigDecimal addictionsSum = BigDecimal.ZERO;
    private BigDecimal penaltySum = BigDecimal.ZERO;
    private BigDecimal deductionSum = BigDecimal.ZERO;
    private BigDecimal cashSum = BigDecimal.ZERO;
    private BigDecimal totalSum = BigDecimal.ZERO;

    public EmployeeTransactionsAggregatedInfo() {
    }

    /**
     * Only the total is set; every other sum stays zero.
     */
    public EmployeeTransactionsAggregatedInfo(@NotNull BigDecimal totalSum) {
        this.totalSum = totalSum;
    }

    public EmployeeTransactionsAggregatedInfo(@NotNull Collection<TransactionWrapper> transactions,
                                              @Nullable BigDecimal dishReceiptsSum, @Nullable BigDecimal orderReceiptsSum) {
        // The receipts sums do not come from transactions. They are taken as given, with null
        // counted as zero.
        this(transactions.iterator(), dishReceiptsSum);
        this.orderReceiptsSum = DecimalUtils.guardNulls(orderReceiptsSum);
    }

    public EmployeeTransactionsAggregatedInfo(@NotNull Iterator<TransactionWrapper> transactions,
                                              @Nullable BigDecimal dishReceiptsSum) {
        this.dishReceiptsSum = DecimalUtils.guardNulls(dishReceiptsSum);
        // The iterator is used up.
        while (transactions.hasNext()) {
            add(transactions.next());
        }
    }

    /** Counts a side on the liabilities account: what goes out of it is owed to the employee. */
    private void add(@NotNull TransactionWrapper transaction) {
        // Sums are signed as on the liabilities account. Negating makes money owed to the employee
        // positive, so a sum of -100 for a tariff hour adds 100.
        BigDecimal owed = transaction.getSum().negate();
        switch (transaction.getType()) {
            case TARIFF_HOUR:
                schedulePayments = schedulePayments.add(owed);
                break;
            case TARIFF_PERCENT:
            case INCENTIVE_PAYMENT:
                incentiveSum = incentiveSum.add(owed);
                break;
            case BONUS:
                bonusesSum = bonusesSum.add(owed);
                break;
            // A penalty reduces what is owed, so owed is negative here; subtracting keeps it
            // positive, so owed -50 gives penaltySum 50.
            case PENALTY:
                penaltySum = penaltySum.subtract(owed);
                break;
            case CASH_SHORTAGE:
                deductionSum = deductionSum.subtract(owed);
                break;
            // Payouts also come in negative and are kept as positive amounts.
            case EMPLOYEE_PAYMENT:
            case ADVANCE:
                cashSum = cashSum.subtract(owed);
                break;
            // Other types are split by sign: positive goes to other earnings, negative goes to
            // deductions as a positive amount.
            default:
                if (owed.signum() >= 0) {
                    addictionsSum = addictionsSum.add(owed);
                } else {
                    deductionSum = deductionSum.subtract(owed);
                }
        }
        // The total takes every type with its sign, so it is earnings less penalties, deductions
        // and payouts.
        totalSum = totalSum.add(owed);
    }

    /** Adds the sums of the other info to these. */
    public void addFrom(@Nullable EmployeeTransactionsAggregatedInfo other) {
        // Null adds nothing.
        if (other == null) {
            return;
        }
        schedulePayments = schedulePayments.add(other.schedulePayments);
        incentiveSum = incentiveSum.add(other.incentiveSum);
        dishReceiptsSum = dishReceiptsSum.add(other.dishReceiptsSum);
        orderReceiptsSum = orderReceiptsSum.add(other.orderReceiptsSum);
        bonusesSum = bonusesSum.add(other.bonusesSum);
        addictionsSum = addictionsSum.add(other.addictionsSum);
        penaltySum = penaltySum.add(other.penaltySum);
        deductionSum = deductionSum.add(other.deductionSum);
        cashSum = cashSum.add(other.cashSum);
        totalSum = totalSum.add(other.totalSum);
    }

    public BigDecimal getSchedulePayments() {
        return schedulePayments;
    }

    /**
     * Changes this sum without touching the total; keeping the two in step is left to the caller.
     */
    public void setSchedulePayments(@NotNull BigDecimal schedulePayments) {
        this.schedulePayments = schedulePayments;
    }

    public BigDecimal getIncentiveSum() {
        return incentiveSum;
    }

    public BigDecimal getDishReceiptsSum() {
        return dishReceiptsSum;
    }

    public BigDecimal getOrderReceiptsSum() {
        return orderReceiptsSum;
    }

    public BigDecimal getBonusesSum() {
        return bonusesSum;
    }

    /** Earnings other than schedule, incentive, bonus and cash payments. */
    public BigDecimal getAddictionsSum() {
        return addictionsSum;
    }

    public BigDecimal getPenaltySum() {
        return penaltySum;
    }

    /** Shortages and other deductions but penalties. */
    public BigDecimal getDeductionSum() {
        return deductionSum;
    }

    /** Bonuses and other earnings. */
    public BigDecimal getTotalAddictionsSum() {
        return bonusesSum.add(addictionsSum);
    }

    /** Penalties and other deductions. */
    public BigDecimal getTotalDeductionSum() {
        return penaltySum.add(deductionSum);
    }

    public BigDecimal getCashSum() {
        return cashSum;
    }

    public BigDecimal getTotalSum() {
        return totalSum;
    }

    public void setTotalSum(@NotNull BigDecimal totalSum) {
        this.totalSum = totalSum;
    }
}
