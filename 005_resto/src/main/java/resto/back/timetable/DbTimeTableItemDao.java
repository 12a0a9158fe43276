/*
 * Answers timetable lookups with criteria queries on the item's table, without loading entities
 * into memory. An item is in force on a date when dateFrom <= date < dateTo. getByDate narrows
 * that to one key and keeps the latest start, getNextAfterDate keeps the earliest start after the
 * date, and getAllByDate maps every in-force item by its key. The dateFrom property is taken from
 * TimeTableItem so that an index on dateFrom is used when the class declares one.
 */
package resto.back.timetable;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.PropertyCriteriaBuilder;
import resto.db.hibernate.TypedCriteria;

/**
 * Элементы расписания из базы данных (режим без загрузки сущностей в память).
 *
 * @param <K> тип ключа
 * @param <T> тип элементов
 */
public class DbTimeTableItemDao<K, T extends AbstractKeyedTimeTableItem<K>> implements TimeTableItemDao<T> {

    /**
     * Built once and shared, because dateTo is always queried as a plain property, while dateFrom
     * depends on the item class.
     */
    private static final ComparableProperty<Date> DATE_TO = new ComparableProperty<>("dateTo");

    @NotNull
    private final Class<T> itemClass;

    /** Условия на ключ элемента. */
    @NotNull
    private final PropertyCriteriaBuilder<K> keyCriteriaBuilder;

    public DbTimeTableItemDao(@NotNull Class<T> itemClass, @NotNull PropertyCriteriaBuilder<K> keyCriteriaBuilder) {
        this.itemClass = itemClass;
        this.keyCriteriaBuilder = keyCriteriaBuilder;
    }

    @NotNull
    @Override
    public Class<T> getItemClass() {
        return itemClass;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public T getByDate(@NotNull Object key, @NotNull Date date) {
        // The key is cast unchecked, so the caller must pass a K. Descending dateFrom with one
        // result keeps the latest start if several items are in force: items open from the 1st and
        // from the 5th give the 5th's item for the 10th.
        List<T> items = inForceAt(date).add(keyCriteriaBuilder.isEqualTo((K) key))
                .addOrder(dateFrom(), false).setMaxResults(1).list();
        return items.isEmpty() ? null : items.get(0);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public T getNextAfterDate(@NotNull Object key, @NotNull Date date) {
        // The comparison is strict, so an item starting exactly at date is not "next".
        List<T> items = TypedCriteria.forClass(itemClass)
                .add(keyCriteriaBuilder.isEqualTo((K) key))
                .add(dateFrom().greaterThan(date))
                .addOrder(dateFrom(), true).setMaxResults(1).list();
        return items.isEmpty() ? null : items.get(0);
    }

    @SuppressWarnings("unchecked")
    @NotNull
    @Override
    public <KK> Map<KK, T> getAllByDate(@NotNull Date date) {
        Map<KK, T> result = new HashMap<>();
        // Ascending order puts the later start last, so if one key has two in-force items, the
        // later one overwrites the earlier in the map.
        for (T item : inForceAt(date).addOrder(dateFrom(), true).list()) {
            result.put((KK) item.getKey(), item);
        }
        return result;
    }

    @NotNull
    private TypedCriteria<T> inForceAt(@NotNull Date date) {
        // The upper bound is exclusive, so an item ending on a date and its successor starting on
        // that date never both match.
        return TypedCriteria.forClass(itemClass)
                .add(dateFrom().lessOrEquals(date))
                .add(DATE_TO.greaterThan(date));
    }

    @NotNull
    private ComparableProperty<Date> dateFrom() {
        return TimeTableItem.getDateFromProperty(itemClass);
    }
}
