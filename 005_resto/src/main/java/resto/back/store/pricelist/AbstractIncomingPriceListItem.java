package resto.back.store.pricelist;

import java.math.BigDecimal;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultNull;
import resto.db.Guid;

/**
 * Item of an incoming price list: our product, the container it comes in ({@link Guid#EMPTY} for
 * none), its cost price and how far the price of an invoice may deviate from it.
 */
@DataClassEntityField
public abstract class AbstractIncomingPriceListItem {

    /**
     * The Hibernate annotation is for validation and the JetBrains one is for static checks. Both
     * mark the same rule.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Product nativeProduct;

    /**
     * Guid.EMPTY unless set, so lookups by container compare items without one against Guid.EMPTY.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Guid containerId = Guid.EMPTY;

    /**
     * Null means no cost price. The price list checks skip null and report only values below zero.
     */
    @DefaultNull
    @Nullable
    private BigDecimal costPrice;

    /** Allowed deviation of the invoice price from the cost price, percent. */
    @DefaultNull
    @Nullable
    private BigDecimal allowablePriceDeviation;

    /**
     * For loading. nativeProduct stays null until the fields are filled, which is why the checks
     * test it for null.
     */
    @ConstructorWithoutArgs
    protected AbstractIncomingPriceListItem() {
    }

    protected AbstractIncomingPriceListItem(@org.jetbrains.annotations.NotNull Product nativeProduct,
                                            @org.jetbrains.annotations.NotNull Guid containerId, @Nullable BigDecimal costPrice,
                                            @Nullable BigDecimal allowablePriceDeviation) {
        this.nativeProduct = nativeProduct;
        this.containerId = containerId;
        this.costPrice = costPrice;
        this.allowablePriceDeviation = allowablePriceDeviation;
    }

    @org.jetbrains.annotations.NotNull
    public Product getNativeProduct() {
        return nativeProduct;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getContainerId() {
        return containerId;
    }

    @Nullable
    public BigDecimal getCostPrice() {
        return costPrice;
    }

    @Nullable
    public BigDecimal getAllowablePriceDeviation() {
        return allowablePriceDeviation;
    }
}
