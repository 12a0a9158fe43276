package resto.back.store.pricelist;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.db.EntityManager;
import resto.db.Guid;

/**
 * Прайс-листы, не зависящие от поставщика, загруженные в память.
 */
public class IndependentPriceListTable {

    @NotNull
    private final EntityManager entityManager;

    public IndependentPriceListTable(@NotNull EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /**
     * Позиция товара в контейнере в неудалённом прайс-листе, действующем на дату: dateFrom <= date <
     * dateTo (из нескольких берётся начавшийся позже всех). null, если такой нет.
     */
    @Nullable
    public IndependentPriceListItem getItemByDate(@NotNull Date date, @NotNull Product product, @NotNull Guid containerId) {
        IndependentPriceList priceList = null;
        for (IndependentPriceList candidate : entityManager.getAll(IndependentPriceList.class)) {
            // dateFrom is inclusive and dateTo exclusive. Among lists in force, the later start
            // wins. Example: with lists for day 1 to 10 and day 5 to 20, day 4 gives the first,
            // while day 7 and day 10 give the second.
            if (!candidate.isDeleted() && !date.before(candidate.getDateFrom()) && date.before(candidate.getDateTo())
                    && (priceList == null || candidate.getDateFrom().after(priceList.getDateFrom()))) {
                // On equal start dates, the first list met stays, since after() is strict.
                priceList = candidate;
            }
        }
        if (priceList == null) {
            return null;
        }
        // Only the winning list is searched. An older list still in force is not used, even if
        // only it holds the product.
        for (IndependentPriceListItem item : priceList.getItems()) {
            if (item.getNativeProduct().equals(product) && item.getContainerId().equals(containerId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The not deleted price list of the key in force at the date: dateFrom <= date < dateTo (of
     * several, the one that started last); null if there is none. The independent price lists
     * make one time table, of the key {@link IndependentPriceList#KEY_EMPTY}.
     */
    @Nullable
    public IndependentPriceList getByDate(@NotNull Object key, @NotNull Date date) {
        IndependentPriceList priceList = null;
        // Same selection as in getItemByDate.
        for (IndependentPriceList candidate : entityManager.getAll(IndependentPriceList.class)) {
            if (!candidate.isDeleted() && !date.before(candidate.getDateFrom()) && date.before(candidate.getDateTo())
                    && (priceList == null || candidate.getDateFrom().after(priceList.getDateFrom()))) {
                priceList = candidate;
            }
        }
        return priceList;
    }
}
