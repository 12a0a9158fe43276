/*
 * Holds the figures for one product sold together with a dish as a modifier: the sale sum, the sum
 * without NDS, the sold amount, the sum without discount, and optionally the cost and cost without
 * NDS. Both constructors fill the same fields. The longer one also sets the cost pair, while the
 * shorter one leaves those two fields null. All values stay mutable through plain setters, and
 * nothing checks for null or sign.
 */
package resto.back.reports.sales.modscollapse;

import java.math.BigDecimal;

import resto.back.store.Product;
import resto.utils.DecimalUtils;

public class ISEModifValue {
    // продукт, который продался вместе с блюдом
    private Product soldWithDish;

    // сумма модификатора для блюда
    private BigDecimal sum;

    // Сумма без НДС
    private BigDecimal sumWithoutNds;

    // Количество на которое продалось
    private BigDecimal amount;

    // Сумма без скидки
    private BigDecimal sumWithoutDiscount;

    //себестоимость
    private BigDecimal cost;

    //себестоимость без НДС
    private BigDecimal costWithoutNds;

    /**
     * Calls the five-argument constructor first, so the shared fields are assigned in one place
     * and only the two cost values are added here.
     */
    public ISEModifValue(Product soldWithDish, BigDecimal sum, BigDecimal sumWithoutNds, BigDecimal amount, BigDecimal sumWithoutDiscount, BigDecimal cost, BigDecimal costWithoutNds) {
        this(soldWithDish, sum, sumWithoutNds, amount, sumWithoutDiscount);
        this.cost = cost;
        this.costWithoutNds = costWithoutNds;
    }

    /**
     * Does not set cost and costWithoutNds, so getCost and getCostWithoutNds return null until
     * their setters are called.
     */
    public ISEModifValue(Product soldWithDish, BigDecimal sum, BigDecimal sumWithoutNds, BigDecimal amount, BigDecimal sumWithoutDiscount) {
        this.soldWithDish = soldWithDish;
        this.sum = sum;
        this.sumWithoutNds = sumWithoutNds;
        this.amount = amount;
        this.sumWithoutDiscount = sumWithoutDiscount;
    }


    public BigDecimal getSum() {
        return sum;
    }

    public void setSum(BigDecimal sum) {
        this.sum = sum;
    }

    public BigDecimal getSumWithoutNds() {
        return sumWithoutNds;
    }

    public void setSumWithoutNds(BigDecimal sumWithoutNds) {
        this.sumWithoutNds = sumWithoutNds;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getSumWithoutDiscount() {
        return sumWithoutDiscount;
    }

    public void setSumWithoutDiscount(BigDecimal sumWithoutDiscount) {
        this.sumWithoutDiscount = sumWithoutDiscount;
    }

    public BigDecimal getCost() {
        return cost;
    }

    public void setCost(BigDecimal cost) {
        this.cost = cost;
    }

    public BigDecimal getCostWithoutNds() {
        return costWithoutNds;
    }

    public void setCostWithoutNds(BigDecimal costWithoutNds) {
        this.costWithoutNds = costWithoutNds;
    }

    public Product getSoldWithDish() {
        return soldWithDish;
    }

    public void setSoldWithDish(Product soldWithDish) {
        this.soldWithDish = soldWithDish;
    }

    @Override
    public String toString() {
        // Prints only the product, sum and amount, with sum and amount passed through
        // DecimalUtils.MATH_MONEY_STRATEGY.round, so the text can show less precision than the
        // stored values hold.
        return String.format(
            "ISEModifValue{soldWithDish=%s, sum=%s, amount=%s}",
            soldWithDish, DecimalUtils.MATH_MONEY_STRATEGY.round(sum), DecimalUtils.MATH_MONEY_STRATEGY.round(amount));
    }
}
