package resto.back.reports.op1;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.db.DataClass;

/**
 * An ingredient of an assembly chart history item with its cost price at that date.
 */
@DataClass
public class IngredientCriterion {

    private Product product;
    @Nullable
    private BigDecimal cost;

    /**
     * Leaves both fields null; only the public constructor sets the product, which it requires to
     * be non-null.
     */
    protected IngredientCriterion() {
    }

    public IngredientCriterion(@NotNull Product product, @Nullable BigDecimal cost) {
        this.product = product;
        this.cost = cost;
    }

    /**
     * May be null, since the constructor accepts a null cost.
     */
    @Nullable
    public BigDecimal getCost() {
        return cost;
    }
}
