package resto.chain.menu.dao;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

import resto.back.timetable.TimeTableItem;
import resto.chain.menu.PriceListItem;
import resto.chain.menu.PriceListItemKey;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.HibernateUtil;

import static resto.db.hibernate.HibernateUtil.and;

/**
 * Reads the price list records from the database.
 */
public class PriceListItemDao {

    /**
     * Records in force at the date, one for each key: the latest started one, an unscheduled
     * record before a scheduled one of the same start.
     */
    @NotNull
    public Map<PriceListItemKey, PriceListItem> getAllByDate(@NotNull Date date) {
        ComparableProperty<Date> dateFromProperty = TimeTableItem.getDateFromProperty(PriceListItem.class);
        // Takes the records in force at the date, that is from <= date < to. They are ordered by
        // start ascending.
        List<PriceListItem> items = HibernateUtil.fetchAll(PriceListItem.class,
                and(dateFromProperty.lessOrEquals(date), PriceListItem.DATE_TO.greaterThan(date)),
                dateFromProperty, true);
        Map<PriceListItemKey, PriceListItem> result = new HashMap<>();
        // ordered by start, so a later record replaces an earlier one of the same key
        for (PriceListItem item : items) {
            PriceListItem previous = result.get(item.getKey());
            // On an equal start, the earlier record stays unless it is scheduled. For example,
            // with an unscheduled and a scheduled record both from the 1st, the unscheduled one
            // wins in either order. Between two unscheduled records, the first fetched one stays.
            if (previous == null || !item.getDateFrom().equals(previous.getDateFrom()) || previous.isScheduled()) {
                result.put(item.getKey(), item);
            }
        }
        return result;
    }

    /**
     * Passes the records in force at the date (see {@link #getAllByDate}) to the processor.
     */
    public void processAllByDate(@NotNull Date date, @NotNull Consumer<Map<PriceListItemKey, PriceListItem>> processor) {
        // The map is built once and handed to the processor on the caller's thread.
        processor.accept(getAllByDate(date));
    }
}
