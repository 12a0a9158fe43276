/*
 * Holds the data for one row of an internal price list during import: the product that was found
 * or created, the id of one of its containers, and an optional price and allowable deviation. All
 * four values are set in the constructor and each can later be replaced through its setter. The
 * class itself checks none of them, so the not-null and nullable annotations are promises made by
 * callers, not rules it enforces.
 */
package resto.transfer.csv.pricelists;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.db.Guid;

/**
 * Данные, требуемые для импорта в строку внутреннего прайс листа.
 */
public class IncomingPriceListItemInfo {

    /** Найденная или созданная номенклатурная позиция. */
    @NotNull
    private Product nativeProduct;

    /** Идентификатор фасовки найденного продукта. */
    @NotNull
    private Guid containerId;

    /** Отпускная цена. */
    @Nullable
    private BigDecimal costPrice;

    /** Допустимое отклонение цены. */
    @Nullable
    private BigDecimal allowablePriceDeviation;

    /**
     * Stores the arguments as given, with no null checks and no copies, so the caller's Product
     * instance is the one held here.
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

    /**
     * Null means the row supplied no price, not a zero price.
     */
    @Nullable
    public BigDecimal getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(@Nullable BigDecimal costPrice) {
        this.costPrice = costPrice;
    }

    /**
     * Null means the row supplied no deviation value.
     */
    @Nullable
    public BigDecimal getAllowablePriceDeviation() {
        return allowablePriceDeviation;
    }

    public void setAllowablePriceDeviation(@Nullable BigDecimal allowablePriceDeviation) {
        this.allowablePriceDeviation = allowablePriceDeviation;
    }

}
