package resto.back.reports.op1;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.db.DataClass;

/**
 * A dish of an assembly chart history item with its sale price at that date.
 */
@DataClass
public class DishCriterion {

    /**
     * Null only for instances made by the no-arg constructor.
     */
    private Product product;
    @Nullable
    private BigDecimal price;

    protected DishCriterion() {
    }

    public DishCriterion(@NotNull Product product, @Nullable BigDecimal price) {
        this.product = product;
        this.price = price;
    }

    @Nullable
    public BigDecimal getPrice() {
        return price;
    }
}
