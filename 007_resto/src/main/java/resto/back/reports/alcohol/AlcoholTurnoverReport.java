package resto.back.reports.alcohol;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.Nullable;

import resto.back.store.Store;
import resto.db.DataClass;

/**
 * Алкогольный оборотный отчет.
 */
@DataClass
public class AlcoholTurnoverReport {
    /**
     * Список складов, по которым рассматривается оборот.
     * 
     * <p>Если равно <code>null</code>, рассматриваются все склады.</p>
     */
    @Nullable
    private final Collection<Store> stores;

    /**
     * Список позиций оборотной ведомости алкогольной продукции.
     */
    private final Collection<AlcoholTurnoverReportItem> items;

    /**
     * No-argument form: stores is null, meaning all stores, and the item list is empty.
     */
    public AlcoholTurnoverReport() {
        this(null, Collections.<AlcoholTurnoverReportItem>emptyList());
    }

    /**
     * Both collections are kept as passed; a null stores marks a report over every store.
     */
    public AlcoholTurnoverReport(@Nullable Collection<Store> stores, Collection<AlcoholTurnoverReportItem> items) {
        this.stores = stores;
        this.items = items;
    }

    public Collection<AlcoholTurnoverReportItem> getItems() {
        return items;
    }

    @Nullable
    public Collection<Store> getStores() {
        return stores;
    }
}
