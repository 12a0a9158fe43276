package resto.back.reports.alcohol;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.Nullable;

import resto.back.store.Store;
import resto.db.DataClass;

/**
 * Result of a return report: the store filter it was built with (null when no filter was applied)
 * plus the sorted items.
 */
@DataClass
public class AlcoholReturnReport {

    @Nullable
    private final Collection<Store> stores;

    private final Collection<AlcoholReturnReportItem> items;

    public AlcoholReturnReport() {
        // Collections.emptyList is immutable, so adding to the items of a default report throws.
        this(null, Collections.emptyList());
    }

    public AlcoholReturnReport(@Nullable Collection<Store> stores, Collection<AlcoholReturnReportItem> items) {
        this.stores = stores;
        // Both collections are stored as given; later changes by the caller show through.
        this.items = items;
    }

    public Collection<AlcoholReturnReportItem> getItems() {
        return items;
    }

    @Nullable
    public Collection<Store> getStores() {
        return stores;
    }
}
