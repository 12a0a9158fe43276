package resto.back.store;

/**
 * Direction of a nutrition value recalculation along the assembly charts.
 */
public enum NutritionValueRecalcStrategy {
    /** The ingredients are recalculated first, then the product itself. */
    RECALC_INGREDIENTS,
    /** The product is recalculated, then every product that uses it. */
    RECALC_USAGES
}
