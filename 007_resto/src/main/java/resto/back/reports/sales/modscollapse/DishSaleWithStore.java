package resto.back.reports.sales.modscollapse;

import org.jetbrains.annotations.Nullable;

import resto.back.reports.sales.DishSale;
import resto.back.store.Store;

/**
 * Sales totals of a product on a day from a store.
 */
public class DishSaleWithStore extends DishSale {

    @Nullable
    private final Store store;

    public DishSaleWithStore(DishSaleKeySalesWithStore key) {
        super(key);
        // Taken from the key, so the totals keep the store they were grouped by; null when the key
        // has none.
        this.store = key.getStore();
    }

    @Nullable
    public Store getStore() {
        return store;
    }
}
