/*
 * Holds an alcohol sales report: the requested date range, the stores it covers with their ids, an
 * optional set of sale document ids and the list of report lines. Every field can be replaced
 * through a setter, and both constructors start the line list empty.
 */
package resto.back.reports.alcohol;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Store;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Entity;
import resto.db.Guid;
import resto.utils.DateUtils;

@DataClass
public class AlcoholSalesReport {
    @NotNull
    private Date dateFrom;

    @NotNull
    private Date dateTo;

    /**
     * Фильтры отчета
     */
    @NotNull
    private Set<Store> stores;
    /**
     * Derived from stores only by the public constructor; setStores and setStoreIds each update
     * their own field alone.
     */
    @NotNull
    private Set<Guid> storeIds;
    /**
     * Neither constructor sets this, so it stays null until setSaleDocumentIds is called.
     */
    @Nullable
    private Set<Guid> saleDocumentIds;

    /**
     * Содержимое отчета
     */
    @org.hibernate.validator.NotNull
    @NotNull
    private List<AlcoholSalesReportItem> items;

    /**
     * Leaves the dates and both store sets null despite their NotNull annotations; only the item
     * list is ready for use.
     */
    @ConstructorWithoutArgs
    protected AlcoholSalesReport() {
        items = Lists.newArrayList();
        dateFrom = null;
        dateTo = null;
        stores = null;
        storeIds = null;
    }

    public AlcoholSalesReport(
            @NotNull Date dateFrom,
            @NotNull Date dateTo,
            @NotNull Set<Store> stores
    ) {
        items = Lists.newArrayList();
        this.dateFrom = DateUtils.copyDate(dateFrom);
        this.dateTo = DateUtils.copyDate(dateTo);
        this.stores = stores;
        // Maps each store to its id and collects them into a set, so stores with ids g1 and g2
        // give {g1, g2}.
        this.storeIds = stores.stream().map(Entity::getId).collect(Collectors.toSet());
    }

    @NotNull
    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(@NotNull Date dateFrom) {
        this.dateFrom = DateUtils.copyDate(dateFrom);
    }

    @NotNull
    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(@NotNull Date dateTo) {
        this.dateTo = DateUtils.copyDate(dateTo);
    }

    @NotNull
    public Set<Store> getStores() {
        return stores;
    }

    public void setStores(@NotNull Set<Store> stores) {
        this.stores = stores;
    }

    @NotNull
    public Set<Guid> getStoreIds() {
        return storeIds;
    }

    public void setStoreIds(@NotNull Set<Guid> storeIds) {
        this.storeIds = storeIds;
    }

    @Nullable
    public Set<Guid> getSaleDocumentIds() {
        return saleDocumentIds;
    }

    public void setSaleDocumentIds(@Nullable Set<Guid> saleDocumentIds) {
        this.saleDocumentIds = saleDocumentIds;
    }

    @NotNull
    public List<AlcoholSalesReportItem> getItems() {
        // Returns the live list, so callers can add lines to it directly.
        return items;
    }

    public void setItems(@NotNull List<AlcoholSalesReportItem> items) {
        // Keeps the given list object itself, not a copy.
        this.items = items;
    }
}
