package resto.transfer.csv.pricelists;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.db.Guid;

/**
 * Mutable holder for one incoming price-list row: the product, the container id, and an optional
 * cost price and allowable price deviation.
 */
public class IncomingPriceListItemInfo {
    @NotNull
    private Product nativeProduct;
    @NotNull
    private Guid containerId;
    @Nullable
    private BigDecimal costPrice;
    @Nullable
    private BigDecimal allowablePriceDeviation;

    /**
     * Stores the arguments as given without checking them; null cost price or deviation means the
     * row did not supply that value.
     */
    public IncomingPriceListItemInfo(@NotNull Product nativeProduct,
                                     @NotNull Guid containerId,
                                     @Nullable BigDecimal costPrice,
                                     @Nullable BigDecimal allowablePriceDeviation) {
        this.nativeProduct = nativeProduct;
        this.containerId = containerId;
        this.costPrice = costPrice;
        this.allowablePriceDeviation = allowablePriceDeviation;
    }

    @NotNull
    public Product getNativeProduct() {
        return nativeProduct;
    }

    public void setNativeProduct(@NotNull Product nativeProduct) {
        this.nativeProduct = nativeProduct;
    }

    @NotNull
    public Guid getContainerId() {
        return containerId;
    }

    public void setContainerId(@NotNull Guid containerId) {
        this.containerId = containerId;
    }

    @Nullable
    public BigDecimal getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(@Nullable BigDecimal costPrice) {
        this.costPrice = costPrice;
    }

    @Nullable
    public BigDecimal getAllowablePriceDeviation() {
        return allowablePriceDeviation;
    }

    public void setAllowablePriceDeviation(@Nullable BigDecimal allowablePriceDeviation) {
        this.allowablePriceDeviation = allowablePriceDeviation;
    }
}
