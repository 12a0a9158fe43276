package resto.back.reports.foodcost;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;

/**
 * Данные фудкост-анализа по товару за период: сколько его списано продажами и на какую
 * себестоимость (по дням), в сколько проданных блюд он входит, их выручка и прибыль.
 */
public class FoodcostAbcAnalysisRecord {

    @NotNull
    private final Guid productId;

    /** Количество разных проданных блюд, в которые входит товар. */
    @NotNull
    private BigDecimal reentrance = BigDecimal.ZERO;

    /** Выручка блюд, в которые входит товар, за вычетом их себестоимости. */
    @NotNull
    private BigDecimal mainDishesProfit = BigDecimal.ZERO;

    /** Выручка блюд, в которые входит товар. */
    @NotNull
    private BigDecimal sum = BigDecimal.ZERO;

    /**
     * TreeMap keeps days ascending; write-offs of the same day are summed under one key.
     */
    @NotNull
    private final Map<Date, BigDecimal> amountMap = new TreeMap<>();

    @NotNull
    private final Map<Date, BigDecimal> salesCostMap = new TreeMap<>();

    public FoodcostAbcAnalysisRecord(@NotNull Guid productId) {
        this.productId = productId;
    }

    @NotNull
    public Guid getProductId() {
        return productId;
    }

    @NotNull
    public BigDecimal getReentrance() {
        return reentrance;
    }

    @NotNull
    public BigDecimal getMainDishesProfit() {
        return mainDishesProfit;
    }

    @NotNull
    public BigDecimal getSum() {
        return sum;
    }

    /** Количество товара, списанное продажами, по дням. */
    @NotNull
    public Map<Date, BigDecimal> getAmountMap() {
        return amountMap;
    }

    /** Себестоимость товара, списанного продажами, по дням. */
    @NotNull
    public Map<Date, BigDecimal> getSalesCostMap() {
        return salesCostMap;
    }

    void addDish(@NotNull BigDecimal dishRevenue, @NotNull BigDecimal dishCost) {
        reentrance = reentrance.add(BigDecimal.ONE);
        sum = sum.add(dishRevenue);
        // Revenue 500 and cost 180 add 500 to sum and 320 to profit.
        mainDishesProfit = mainDishesProfit.add(dishRevenue.subtract(dishCost));
    }

    void addWriteoff(@NotNull Date day, @NotNull BigDecimal amount, @NotNull BigDecimal cost) {
        // Keys must be the start of the day for same-day write-offs to merge; the service passes
        // the date at midnight.
        amountMap.merge(day, amount, BigDecimal::add);
        salesCostMap.merge(day, cost, BigDecimal::add);
    }
}
