package resto.back.store;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.Guid;
import resto.utils.math.MathStrategy;

import static resto.utils.DecimalUtils.MATH_AMOUNT_STRATEGY;

/**
 * Item of an assembly chart. It may be limited to one size of the dish and to some departments.
 */
@Entity
@AccessType("field")
public class AssemblyChartItem extends AbstractProductChartItem {

    /**
     * A Guava function that gives the product of an item.
     */
    public static final com.google.common.base.Function<AssemblyChartItem, Product> ITEM_PRODUCT_FUNCTION = AbstractProductChartItem::getProduct;

    /** The chart the item belongs to. */
    @ManyToOne
    @Nullable
    private AssemblyChart assemblyChart;

    /** Size of the dish the item is for; null for all sizes. */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private ProductSize productSizeSpecification;

    /** Departments the item is for; null for all departments. */
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @Parameter(name = "className", value = "AssemblyChartItem"),
            @Parameter(name = "fieldName", value = "storeSpecification")
    })
    @DefaultNull
    @Nullable
    private StoreSpecification storeSpecification;

    /** Number of packages of the ingredient the amount is given in. */
    @DefaultNumber(0)
    @org.jetbrains.annotations.NotNull
    private BigDecimal packageCount = BigDecimal.ZERO;

    /** Id of the container of the ingredient that is the package; null for none. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid packageTypeId;

    @ConstructorWithoutArgs
    protected AssemblyChartItem() {
    }

    public AssemblyChartItem(Guid id, @org.jetbrains.annotations.NotNull Product product, @Nullable ProductSize productSizeSpecification,
                             @org.jetbrains.annotations.NotNull BigDecimal amountIn,
                             @org.jetbrains.annotations.NotNull BigDecimal amountMiddle,
                             @org.jetbrains.annotations.NotNull BigDecimal amountOut,
                             double sortWeight, @org.jetbrains.annotations.NotNull BigDecimal packageCount,
                             @Nullable StoreSpecification storeSpecification) {
        // The gross, net and output amounts and the sort weight are kept by
        // AbstractProductChartItem.
        super(id, product, amountIn, amountMiddle, amountOut, sortWeight);
        this.productSizeSpecification = productSizeSpecification;
        this.packageCount = packageCount;
        this.storeSpecification = storeSpecification;
    }

    /**
     * Package-private: only AssemblyChart.addItem and removeItem set or clear this link, which
     * keeps it in step with the chart's item list.
     */
    void setAssemblyChart(@Nullable AssemblyChart assemblyChart) {
        this.assemblyChart = assemblyChart;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getPackageCount() {
        return packageCount;
    }

    @Nullable
    public Guid getPackageTypeId() {
        return packageTypeId;
    }

    public void setPackageTypeId(@Nullable Guid packageTypeId) {
        this.packageTypeId = packageTypeId;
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
     * Gross amount for one unit of the assembled product: the gross amount divided by the assembled
     * amount of the chart (as is for an item without a chart).
     */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getBaseAmount(@org.jetbrains.annotations.NotNull MathStrategy<BigDecimal> strategy) {
        // Without a chart, or when the assembled amount is zero, the gross amount is returned as
        // is, so there is no division by zero.
        if (assemblyChart == null || assemblyChart.getAssembledAmount().signum() == 0) {
            return getAmountIn();
        }
        // Example: a gross amount of 0.5 for an assembled amount of 2 gives 0.25 per unit, rounded
        // by the given strategy.
        return strategy.divide(getAmountIn(), assemblyChart.getAssembledAmount());
    }

    /**
     * Gross amount as weight: the amount in the product's main unit times the unit weight.
     */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmountInWeight() {
        return MATH_AMOUNT_STRATEGY.multiply(getAmountIn(), getProduct().getUnitWeight());
    }

    /** The chart of the item. */
    @Nullable
    public AssemblyChart getChart() {
        return assemblyChart;
    }

    /** Net amount as weight: the net amount in the product's main unit times the unit weight. */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmountMiddleWeight() {
        return MATH_AMOUNT_STRATEGY.multiply(getAmountMiddle(), getProduct().getUnitWeight());
    }

    /** Sets the net amount by its weight (the weight itself for a product without a unit weight). */
    public void setAmountMiddleWeight(@org.jetbrains.annotations.NotNull BigDecimal weight) {
        setAmountMiddle(fromWeight(weight));
    }

    /** Output amount as weight: the output amount in the product's main unit times the unit weight. */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmountOutWeight() {
        return MATH_AMOUNT_STRATEGY.multiply(getAmountOut(), getProduct().getUnitWeight());
    }

    /** Sets the output amount by its weight (the weight itself for a product without a unit weight). */
    public void setAmountOutWeight(@org.jetbrains.annotations.NotNull BigDecimal weight) {
        setAmountOut(fromWeight(weight));
    }

    @org.jetbrains.annotations.NotNull
    private BigDecimal fromWeight(@org.jetbrains.annotations.NotNull BigDecimal weight) {
        BigDecimal unitWeight = getProduct().getUnitWeight();
        // A zero unit weight means the amount is already a weight, so it is taken as is. Example:
        // a weight of 0.3 with unit weight 0.15 gives an amount of 2.
        return unitWeight.signum() == 0 ? weight : MATH_AMOUNT_STRATEGY.divide(weight, unitWeight);
    }
}
