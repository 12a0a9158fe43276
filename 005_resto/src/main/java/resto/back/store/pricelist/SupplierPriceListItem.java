/*
 * Holds one row of a supplier price list. The constructor passes our product, the container, the
 * cost price and the allowed deviation up to the base item, and keeps only the supplier's product
 * here. SupplierPriceListTable.getItemByDate picks a row by this supplier product and the
 * container id.
 */
package resto.back.store.pricelist;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultNull;
import resto.db.Guid;

/**
 * Item of a supplier's price list: our product, the supplier's product it is delivered as, and
 * the price.
 */
@DataClassEntityField
public class SupplierPriceListItem extends AbstractIncomingPriceListItem {

    /**
     * May be null. getItemByDate calls equals on the searched product with this value as the
     * argument, so a row without a supplier product never matches.
     */
    @DefaultNull
    @Nullable
    private Product supplierProduct;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected SupplierPriceListItem() {
    }

    public SupplierPriceListItem(@NotNull Product nativeProduct, @Nullable Product supplierProduct, @NotNull Guid containerId,
                                 @Nullable BigDecimal costPrice, @Nullable BigDecimal allowablePriceDeviation) {
        super(nativeProduct, containerId, costPrice, allowablePriceDeviation);
        this.supplierProduct = supplierProduct;
    }

    @Nullable
    public Product getSupplierProduct() {
        return supplierProduct;
    }
}
