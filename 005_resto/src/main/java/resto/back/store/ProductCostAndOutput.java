package resto.back.store;

import org.jetbrains.annotations.Nullable;

import resto.utils.math.Decimal;

/**
 * Cost of a unit of a product at a date: the sliding average cost of its balance on the stores,
 * and the cost of a unit made by its assembly chart from the costs of the ingredients.
 */
public class ProductCostAndOutput {

    /**
     * The balance cost divided by its amount. For example, 4 units costing 100 in all give 25.
     */
    @Nullable
    private final Decimal slidingAverageCost;

    @Nullable
    private final Decimal ingredientWiseSlidingCost;

    /**
     * The two costs are stored as given and do not depend on each other; either may be null, so
     * callers check each one.
     */
    public ProductCostAndOutput(@Nullable Decimal slidingAverageCost, @Nullable Decimal ingredientWiseSlidingCost) {
        this.slidingAverageCost = slidingAverageCost;
        this.ingredientWiseSlidingCost = ingredientWiseSlidingCost;
    }

    /** The cost of the balance divided by its amount; null when the product has no balance. */
    @Nullable
    public Decimal getSlidingAverageCost() {
        return slidingAverageCost;
    }

    /** The cost of the ingredients of a unit; null when it was not asked for. */
    @Nullable
    public Decimal getIngredientWiseSlidingCost() {
        return ingredientWiseSlidingCost;
    }
}
