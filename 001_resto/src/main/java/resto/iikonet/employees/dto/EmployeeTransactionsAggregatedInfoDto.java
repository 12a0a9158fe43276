/*
 * Carries already computed money totals for one employee, for a period or for one workplace. These
 * include tariff accruals, incentives, dish and order receipt sums, bonuses, payouts, penalties,
 * deductions, the non-cashless part and the amount to pay. The class neither computes nor
 * cross-checks these values. For example, totalSum is stored exactly as passed and is not derived
 * from the other fields.
 */
package resto.iikonet.employees.dto;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

/**
 * ДТО с подсчитанной информацией о суммах оплаты сотруднику за период,
 * либо по конкретному рабочему месту.
 */
public class EmployeeTransactionsAggregatedInfoDto {

    /**
     * Сумма начислений по тарифу.
     */
    private BigDecimal schedulePayments = BigDecimal.ZERO;

    /**
     * Сумма стимулирования.
     */
    private BigDecimal incentiveSum = BigDecimal.ZERO;
    /**
     * Сумма по чекам с блюдами.
     */
    @NotNull
    private BigDecimal dishReceiptsSum = BigDecimal.ZERO;
    /**
     * Сумма по вр чекам.
     */
    @NotNull
    private BigDecimal orderReceiptsSum = BigDecimal.ZERO;
    /**
     * Сумма бонусов.
     */
    private BigDecimal bonusesSum = BigDecimal.ZERO;
    /**
     * Сумма выплат
     */
    private BigDecimal addictionsSum = BigDecimal.ZERO;
    /**
     * Сумма штрафов.
     */
    private BigDecimal penaltySum = BigDecimal.ZERO;
    /**
     * Сумма удержаний.
     */
    private BigDecimal deductionSum = BigDecimal.ZERO;
    /**
     * Сумма НЕ безналичных выплат.
     */
    private BigDecimal cashSum = BigDecimal.ZERO;
    /**
     * Сумма к выплате.
     */
    private BigDecimal totalSum = BigDecimal.ZERO;

    public EmployeeTransactionsAggregatedInfoDto(
            BigDecimal schedulePayments,
            BigDecimal incentiveSum,
            @NotNull BigDecimal dishReceiptsSum,
            @NotNull BigDecimal orderReceiptsSum,
            BigDecimal bonusesSum,
            BigDecimal addictionsSum,
            BigDecimal penaltySum,
            BigDecimal deductionSum,
            BigDecimal cashSum,
            BigDecimal totalSum)
    {
        this.schedulePayments = schedulePayments;
        this.incentiveSum = incentiveSum;
        this.dishReceiptsSum = dishReceiptsSum;
        this.orderReceiptsSum = orderReceiptsSum;
        this.bonusesSum = bonusesSum;
        this.addictionsSum = addictionsSum;
        this.penaltySum = penaltySum;
        this.deductionSum = deductionSum;
        this.cashSum = cashSum;
        this.totalSum = totalSum;
    }

    public BigDecimal getSchedulePayments() {
        return this.schedulePayments;
    }

    public BigDecimal getIncentiveSum() {
        return this.incentiveSum;
    }

    /**
     * Returns the stored object. BigDecimal is immutable, so callers cannot change the total
     * through it.
     */
    @NotNull
    public BigDecimal getDishReceiptsSum() {
        return this.dishReceiptsSum;
    }

    @NotNull
    public BigDecimal getOrderReceiptsSum() {
        return this.orderReceiptsSum;
    }

    public BigDecimal getBonusesSum() {
        return this.bonusesSum;
    }

    public BigDecimal getAddictionsSum() {
        return this.addictionsSum;
    }

    public BigDecimal getPenaltySum() {
        return this.penaltySum;
    }

    public BigDecimal getDeductionSum() {
        return this.deductionSum;
    }

    public BigDecimal getCashSum() {
        return this.cashSum;
    }

    public BigDecimal getTotalSum() {
        return this.totalSum;
    }

}
