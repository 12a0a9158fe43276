/*
 * Wraps a PriceListItemDao and answers price-list queries by date: the record for each key in
 * force at a date, that map filtered by departments, products and menu inclusion, or one
 * department's records taken at the start of each day, month or year period. Every query goes
 * through getAllByDate, so each call fetches the full map for one date and filters it in memory.
 * getProductsPriceByPeriod repeats that fetch once per period. Instances come from the service
 * locator through getInstance, or are built directly around a DAO.
 */
package resto.chain.menu.dao;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

import resto.back.reports.DateDetalization;
import resto.back.store.Product;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.menu.PriceListItem;
import resto.chain.menu.PriceListItemKey;
import resto.core.RestoServiceLocator;
import resto.utils.DateUtils;

/**
 * Price list (menu) of the departments in time, over the price list records.
 */
public class PriceListTable {

    /**
     * The class's only state; each query reads through it, and this class keeps no cache of its
     * own.
     */
    @NotNull
    private final PriceListItemDao itemDao;

    public PriceListTable(@NotNull PriceListItemDao itemDao) {
        this.itemDao = itemDao;
    }

    @NotNull
    public static PriceListTable getInstance() {
        // Returns the instance registered with the service locator; the constructor is for
        // building one around a given DAO.
        return RestoServiceLocator.get(PriceListTable.class);
    }

    /**
     * Records in force at the date, one for each key.
     */
    @NotNull
    public Map<PriceListItemKey, PriceListItem> getAllByDate(@NotNull Date date) {
        return itemDao.getAllByDate(date);
    }

    public void processAllByDate(@NotNull Date date, @NotNull Consumer<Map<PriceListItemKey, PriceListItem>> processor) {
        // Passes the consumer straight to the DAO, whereas getAllByDate returns the map to the
        // caller.
        itemDao.processAllByDate(date, processor);
    }

    /**
     * Records in force at the date for the given departments and products.
     *
     * @param onlyIncludedInMenu leave out the records that take the product off the menu
     */
    @NotNull
    public Map<PriceListItemKey, PriceListItem> getPriceListItemsBy(@NotNull Date date,
                                                                    @NotNull Collection<? extends DepartmentEntity> departments,
                                                                    @NotNull Collection<Product> products,
                                                                    boolean onlyIncludedInMenu) {
        // A LinkedHashMap keeps the kept entries in the order the DAO's map iterates them.
        Map<PriceListItemKey, PriceListItem> result = new LinkedHashMap<>();
        getAllByDate(date).forEach((key, item) -> {
            // A record is kept only if both its department and its product are in the given
            // collections, so an empty collection yields an empty result. When onlyIncludedInMenu
            // is false, the included flag is not checked. Each contains call costs whatever the
            // passed collection type costs, for example linear time for a List.
            if (departments.contains(key.getDepartment()) && products.contains(key.getProduct())
                    && (!onlyIncludedInMenu || item.isIncluded())) {
                result.put(key, item);
            }
        });
        return result;
    }

    /**
     * Records of the department in force at the start of each period of the detalization from
     * dateFrom (inclusive) to dateTo (exclusive), by the period start; the whole interval is one
     * period for {@link DateDetalization#TOTAL_ONLY}.
     */
    @NotNull
    public Map<Date, Set<PriceListItem>> getProductsPriceByPeriod(@NotNull Date dateFrom, @NotNull Date dateTo,
                                                                  @NotNull DateDetalization detalization,
                                                                  @NotNull DepartmentEntity department) {
        Map<Date, Set<PriceListItem>> result = new LinkedHashMap<>();
        // For example, MONTH from 15 Mar to 10 May truncates the start to 1 Mar, then steps to 1
        // Apr and 1 May, and stops at 1 Jun, which is not before 10 May. The keys are 1 Mar, 1 Apr
        // and 1 May.
        Date periodStart = detalization == DateDetalization.TOTAL_ONLY ? dateFrom : truncate(dateFrom, detalization);
        // A do-while yields at least one period even when dateFrom is not before dateTo.
        do {
            Set<PriceListItem> items = new HashSet<>();
            // Truncation can move the first start before dateFrom, so that period reads records at
            // dateFrom while still keyed by the truncated start. In the example above, the 1 Mar
            // entry holds the records in force on 15 Mar.
            for (PriceListItem item : getAllByDate(periodStart.before(dateFrom) ? dateFrom : periodStart).values()) {
                if (item.getDepartment().equals(department)) {
                    items.add(item);
                }
            }
            result.put(periodStart, items);
            // TOTAL_ONLY stops after a single entry keyed by dateFrom, before next is called,
            // because next throws for that value.
            if (detalization == DateDetalization.TOTAL_ONLY) {
                break;
            }
            periodStart = next(periodStart, detalization);
        } while (periodStart.before(dateTo));
        return result;
    }

    @NotNull
    private static Date truncate(@NotNull Date date, @NotNull DateDetalization detalization) {
        // Calendar.getInstance uses the default time zone and locale, so period boundaries follow
        // the server's zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtils.truncateToDay(date));
        // DAY keeps only the day truncation, MONTH moves to day 1, and YEAR moves to 1 January.
        // Any value other than MONTH or YEAR gets only the day truncation.
        if (detalization == DateDetalization.MONTH || detalization == DateDetalization.YEAR) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        if (detalization == DateDetalization.YEAR) {
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
        }
        return calendar.getTime();
    }

    @NotNull
    private static Date next(@NotNull Date periodStart, @NotNull DateDetalization detalization) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(periodStart);
        switch (detalization) {
            case DAY:
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                break;
            case MONTH:
                // Adding one month to a start on day 1 stays on day 1, so later periods remain
                // aligned to month starts.
                calendar.add(Calendar.MONTH, 1);
                break;
            case YEAR:
                calendar.add(Calendar.YEAR, 1);
                break;
            default:
                // Only DAY, MONTH and YEAR can step; any other value ends the loop with this
                // exception.
                throw new IllegalArgumentException(String.valueOf(detalization));
        }
        return calendar.getTime();
    }
}
