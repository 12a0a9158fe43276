/*
 * Holds one report row of dish sales: the grouping key inherited from DishSaleKey plus six money
 * and quantity totals. Each total starts at zero, so a row whose totals were never set reads as
 * empty rather than null. Callers build a row from a key, then fill the totals through setters,
 * and nothing here checks that the totals agree with each other. Equality is by identity, so rows
 * with identical keys stay separate objects in sets and maps.
 */
package resto.back.reports.sales;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClass;
import resto.utils.DecimalUtils;

@DataClass
public class DishSale extends DishSaleKey {

    @NotNull
    private BigDecimal sum = BigDecimal.ZERO;

    @NotNull
    private BigDecimal sumWithoutNds = BigDecimal.ZERO;

    @NotNull
    private BigDecimal amount = BigDecimal.ZERO;

    @NotNull
    private BigDecimal sumWithoutDiscount = BigDecimal.ZERO;

    @NotNull
    private BigDecimal cost = BigDecimal.ZERO;

    @NotNull
    private BigDecimal costWithoutNds = BigDecimal.ZERO;

    /**
     * Left empty so the inherited no-argument constructor runs, which leaves the product null and
     * the hash cache unassigned.
     */
    protected DishSale() {
    }

    public DishSale(DishSaleKey key) {
        // Takes the five key fields through DishSaleKey's copy constructor; every total stays at
        // zero until its setter is called.
        super(key);
    }

    public void setSum(@NotNull BigDecimal sum) {
        this.sum = sum;
    }

    public void setSumWithoutNds(@NotNull BigDecimal sumWithoutNds) {
        this.sumWithoutNds = sumWithoutNds;
    }

    public void setAmount(@NotNull BigDecimal amount) {
        this.amount = amount;
    }

    public void setSumWithoutDiscount(@NotNull BigDecimal sumWithoutDiscount) {
        this.sumWithoutDiscount = sumWithoutDiscount;
    }

    public void setCost(@NotNull BigDecimal cost) {
        this.cost = cost;
    }

    public void setCostWithoutNds(@NotNull BigDecimal costWithoutNds) {
        this.costWithoutNds = costWithoutNds;
    }

    @NotNull
    public BigDecimal getSum() {
        return sum;
    }

    @NotNull
    public BigDecimal getSumWithoutNds() {
        return sumWithoutNds;
    }

    @NotNull
    public BigDecimal getAmount() {
        return amount;
    }

    @NotNull
    public BigDecimal getSumWithoutDiscount() {
        return sumWithoutDiscount;
    }

    @NotNull
    public BigDecimal getCost() {
        return cost;
    }

    @NotNull
    public BigDecimal getCostWithoutNds() {
        return costWithoutNds;
    }

    /**
     * Replaces DishSaleKey's value equality: a row equals only itself, even when another row holds
     * the same key fields.
     */
    @Override
    public boolean equals(Object o) {
        //noinspection ObjectEquality
        return this == o;
    }

    /**
     * Matches the identity equals by using the identity hash instead of the key's cached field
     * hash.
     */
    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    public String toString() {
        // Amount and the two sums are rounded with separate strategies only to build the text; the
        // fields themselves are not reassigned.
        return String.format("DishSale{ amount=%s, sumWithoutDiscount=%s, sum=%s, product=%s }",
                DecimalUtils.MATH_AMOUNT_STRATEGY.round(getAmount()),
                DecimalUtils.MATH_MONEY_STRATEGY.round(getSumWithoutDiscount()),
                DecimalUtils.MATH_MONEY_STRATEGY.round(getSum()),
                getProduct());
    }
}
