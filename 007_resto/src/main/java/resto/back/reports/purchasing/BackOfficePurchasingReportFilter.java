/*
 * Accepts an incoming invoice item only when the supplier of its invoice is in an allowed supplier
 * set and its store is in an allowed store set. It is meant for use as a Guava predicate. A null
 * set turns off its check, so a filter built with two nulls accepts every item.
 */
package resto.back.reports.purchasing;

import com.google.common.base.Predicate;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

import resto.back.store.IncomingInvoiceItem;
import resto.back.store.Store;
import resto.front.User;

/**
 * Фильтр для проводок приходов при формировании "Отчета о закупках"
 */
public class BackOfficePurchasingReportFilter implements Predicate<IncomingInvoiceItem> {

    @Nullable
    private Set<User> suppliers;

    @Nullable
    private Set<Store> stores;

    public BackOfficePurchasingReportFilter(@Nullable Set<User> suppliers, @Nullable Set<Store> stores) {
        this.suppliers = suppliers;
        this.stores = stores;
    }

    private boolean isSupplierSatisfies(@Nullable User supplier) {
        return suppliers == null || suppliers.contains(supplier);
    }

    private boolean isStoreSatisfies(Store store) {
        return stores == null || stores.contains(store);
    }

    @Override
    public boolean apply(@Nullable IncomingInvoiceItem input) {
        // Both checks must pass, and the store check runs only after the supplier check succeeds.
        return isSupplierSatisfies(input.getInvoice().getSupplier())
                && isStoreSatisfies(input.getStore());
    }
}
