package resto.iikonet.nomenclature;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.back.store.Product;

/**
 * The prices of the products of the department at the time of an upload, and the revision they
 * are compared with.
 */
public class PriceListSnapshot {

    /**
     * The map is kept as passed, not copied, so later changes by the caller show through getItems.
     */
    @NotNull
    private final Map<Product, IikoNetPriceListSnapshotItem> items;
    /**
     * The revision the items are compared with, taken as given with no range check.
     */
    private final int maxExportedRevision;

    public PriceListSnapshot(@NotNull Map<Product, IikoNetPriceListSnapshotItem> items, int maxExportedRevision) {
        this.items = items;
        this.maxExportedRevision = maxExportedRevision;
    }

    @NotNull
    public Map<Product, IikoNetPriceListSnapshotItem> getItems() {
        return items;
    }

    public int getMaxExportedRevision() {
        return maxExportedRevision;
    }
}
