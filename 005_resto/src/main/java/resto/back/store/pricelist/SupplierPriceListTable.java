package resto.back.store.pricelist;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.EntityManager;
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
            if (!priceList.isDeleted() && priceList.getSupplier().equals(supplier)
                    && !date.before(priceList.getDateFrom()) && date.before(priceList.getDateTo())
                    && (result == null || priceList.getDateFrom().after(result.getDateFrom()))) {
                result = priceList;
            }
        }
        return result;
    }
}
