/*
 * Holds a finished alcohol income report: the store filter it was built for, which may be null,
 * and its items. The protected no-argument constructor gives null stores and an empty item list.
 */
package resto.back.reports.alcohol;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.Nullable;

import resto.back.store.Store;
import resto.db.DataClass;

@DataClass
public class AlcoholIncomeReport {

    @Nullable
    private final Collection<Store> stores;

	private final Collection<AlcoholIncomeReportItem> items;

	@SuppressWarnings("unused")
	protected AlcoholIncomeReport() {
		this(null, Collections.emptyList());
	}

	public AlcoholIncomeReport(@Nullable Collection<Store> stores, Collection<AlcoholIncomeReportItem> items) {
        this.stores = stores;
		this.items = items;
	}

	public Collection<AlcoholIncomeReportItem> getItems() {
		return items;
	}

    @Nullable
    public Collection<Store> getStores() {
        return stores;
    }
}
