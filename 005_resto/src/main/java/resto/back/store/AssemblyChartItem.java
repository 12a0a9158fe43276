package resto.back.store;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultNull;
import resto.db.Guid;

import static resto.utils.DecimalUtils.MATH_AMOUNT_STRATEGY;

/**
 * Item of an assembly chart. It may be limited to one size of the dish and to some departments.
 */
@DataClassEntityField
public class AssemblyChartItem extends AbstractProductChartItem {

    /** Size of the dish the item is for; null for all sizes. */
    @DefaultNull
    @Nullable
    private ProductSize productSizeSpecification;

    /** Departments the item is for; null for all departments. */
    @DefaultNull
    @Nullable
    private StoreSpecification storeSpecification;

    @ConstructorWithoutArgs
    protected AssemblyChartItem() {
    }

    public AssemblyChartItem(Guid id, @org.jetbrains.annotations.NotNull Product product, @Nullable ProductSize productSizeSpecification,
                             @org.jetbrains.annotations.NotNull BigDecimal amountIn,
                             @org.jetbrains.annotations.NotNull BigDecimal amountMiddle,
                             @org.jetbrains.annotations.NotNull BigDecimal amountOut) {
        super(id, product, amountIn, amountMiddle, amountOut);
        this.productSizeSpecification = productSizeSpecification;
    }

    @Nullable
    public ProductSize getProductSizeSpecification() {
        return productSizeSpecification;
    }

    @Nullable
    public StoreSpecification getStoreSpecification() {
        return storeSpecification;
    }

    public void setStoreSpecification(@Nullable StoreSpecification storeSpecification) {
        this.storeSpecification = storeSpecification;
    }

    /**
     * Gross amount as weight: the amount in the product's main unit times the unit weight.
     */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmountInWeight() {
        return MATH_AMOUNT_STRATEGY.multiply(getAmountIn(), getProduct().getUnitWeight());
    }
}
