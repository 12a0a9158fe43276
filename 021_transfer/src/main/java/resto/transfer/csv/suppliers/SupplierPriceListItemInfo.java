package resto.transfer.csv.suppliers;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.back.store.pricelist.SupplierPriceListItem;
import resto.db.Guid;
import resto.transfer.csv.pricelists.IncomingPriceListItemInfo;

/**
 * A row of the supplier price list file, made into an item of the supplier's price list.
 */
public class SupplierPriceListItemInfo extends IncomingPriceListItemInfo {

    /**
     * Null when no product of the supplier is known for the row; the item is then made with a null
     * supplier product.
     */
    @Nullable
    private final Product supplierProduct;

    public SupplierPriceListItemInfo(@NotNull Product nativeProduct, @Nullable Product supplierProduct, @NotNull Guid containerId,
                                     @Nullable BigDecimal costPrice, @Nullable BigDecimal allowablePriceDeviation) {
        super(nativeProduct, containerId, costPrice, allowablePriceDeviation);
        this.supplierProduct = supplierProduct;
    }

    @Nullable
    public Product getSupplierProduct() {
        return supplierProduct;
    }

    /** The item; a price or deviation that nothing gave is 0. */
    @NotNull
    public SupplierPriceListItem toItem() {
        // A missing price or deviation becomes 0, as for independent items.
        return new SupplierPriceListItem(getNativeProduct(), supplierProduct, getContainerId(),
                getCostPrice() == null ? BigDecimal.ZERO : getCostPrice(),
                getAllowablePriceDeviation() == null ? BigDecimal.ZERO : getAllowablePriceDeviation());
    }
}
