package resto.back.store.pricelist;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.front.User;

/**
 * Прайс-листы поставщиков, загруженные в память.
 */
public class SupplierPriceListTable {

    @NotNull
    private final EntityManager entityManager;

    public SupplierPriceListTable(@NotNull EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /**
     * Неудалённый прайс-лист поставщика, действующий на дату: dateFrom <= date < dateTo. Если таких
     * несколько, берётся начавшийся позже всех. null, если такого нет.
     */
    @Nullable
    public SupplierPriceList getByDate(@NotNull User supplier, @NotNull Date date) {
        SupplierPriceList result = null;
        for (SupplierPriceList priceList : entityManager.getAll(SupplierPriceList.class)) {
            // dateFrom is inclusive and dateTo exclusive. Example: lists for day 1 to 10 and day 5
            // to 20 give the second for day 7 and day 10, and the first for day 4. On equal
            // starts, the first one met stays.
            if (!priceList.isDeleted() && priceList.getSupplier().equals(supplier)
                    && !date.before(priceList.getDateFrom()) && date.before(priceList.getDateTo())
                    && (result == null || priceList.getDateFrom().after(result.getDateFrom()))) {
                result = priceList;
            }
        }
        return result;
    }

    /**
     * Позиция товара поставщика в контейнере в его прайс-листе, действующем на дату (как {@link #getByDate}).
     * null, если такой нет.
     */
    @Nullable
    public SupplierPriceListItem getItemByDate(@NotNull Date date, @NotNull Product supplierProduct, @NotNull Guid containerId,
                                               @NotNull User supplier) {
        // Only the winning list is searched, even if an older list in force holds the product.
        SupplierPriceList priceList = getByDate(supplier, date);
        if (priceList == null) {
            return null;
        }
        for (SupplierPriceListItem item : priceList.getItems()) {
            // Calling equals on the argument skips items with no supplier product instead of
            // throwing.
            if (supplierProduct.equals(item.getSupplierProduct()) && item.getContainerId().equals(containerId)) {
                return item;
            }
        }
        return null;
    }

    /** Неудалённые прайс-листы, действующие на дату, по поставщикам (как {@link #getByDate}). */
    @NotNull
    public Map<User, SupplierPriceList> getAllByDate(@NotNull Date date) {
        // Suppliers with no list in force at the date are absent from the map.
        Map<User, SupplierPriceList> result = new HashMap<>();
        for (SupplierPriceList priceList : entityManager.getAll(SupplierPriceList.class)) {
            // The best list found so far for this supplier. Each supplier keeps the one that
            // started last, as in getByDate.
            SupplierPriceList current = result.get(priceList.getSupplier());
            if (!priceList.isDeleted() && !date.before(priceList.getDateFrom()) && date.before(priceList.getDateTo())
                    && (current == null || priceList.getDateFrom().after(current.getDateFrom()))) {
                result.put(priceList.getSupplier(), priceList);
            }
        }
        return result;
    }
}
