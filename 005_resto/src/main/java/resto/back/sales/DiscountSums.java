package resto.back.sales;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.db.Entity;

/**
 * Sums of the discounts of a sale, by the discount they were given by.
 */
public class DiscountSums {

    /**
     * LinkedHashMap keeps discounts in the order first put, and both iteration and toString follow
     * that order. Callers change this map directly.
     */
    @NotNull
    private final Map<Entity, BigDecimal> sums = new LinkedHashMap<>();

    /** The live map of discount sums. */
    @NotNull
    public Map<Entity, BigDecimal> getSums() {
        return sums;
    }

    @Override
    public String toString() {
        return sums.toString();
    }
}
