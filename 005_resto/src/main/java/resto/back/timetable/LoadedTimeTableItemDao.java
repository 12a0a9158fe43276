/*
 * Answers the same lookups from entities held by an in-memory entity manager. The constructor
 * registers an index of items with that manager, grouped by key and sorted by dateFrom. Lookups
 * then walk only one key's sorted items instead of querying. getByDate and getNextAfterDate rely
 * on that order to stop early, and getAllByDate calls getByDate once per key present in the index.
 */
package resto.back.timetable;

import com.google.common.base.Predicates;
import com.google.common.collect.Ordering;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.AbstractMemoryEntityManager;
import resto.db.Entity;
import resto.index.DefaultIndexedView;
import resto.index.IndexHashingStrategy;

/**
 * Элементы расписания из загруженных в память сущностей: индекс по ключу, упорядоченный по дате
 * начала.
 *
 * @param <K> тип ключа
 * @param <T> тип элементов
 */
public class LoadedTimeTableItemDao<K, T extends AbstractKeyedTimeTableItem<K>> implements TimeTableItemDao<T> {

    @NotNull
    protected final AbstractMemoryEntityManager entityManager;

    @NotNull
    private final Class<T> itemClass;

    @NotNull
    private final DefaultIndexedView<T, K, Date, ?> itemsByKey;

    public LoadedTimeTableItemDao(@NotNull Class<T> itemClass, @NotNull AbstractMemoryEntityManager entityManager) {
        this.itemClass = itemClass;
        this.entityManager = entityManager;
        // Groups items by getKey with equality hashing, accepts every item, identifies them by id
        // and sorts each group by getDateFrom.
        DefaultIndexedView<T, K, Date, ?> index = new DefaultIndexedView<>(
                itemClass.getSimpleName() + "_timeTableKey",
                AbstractKeyedTimeTableItem::getKey,
                IndexHashingStrategy.EQUALITY,
                Predicates.alwaysTrue(),
                Entity.FUNCTION_ID,
                Ordering.natural().nullsFirst(),
                AbstractKeyedTimeTableItem::getDateFrom,
                Ordering.natural().nullsFirst(),
                false);
        itemsByKey = index;
        // getAll and getAllKeys read only this index, so lookups see exactly what the manager
        // indexes under itemClass.
        entityManager.addIndexedView(itemClass, index);
    }

    @NotNull
    @Override
    public Class<T> getItemClass() {
        return itemClass;
    }

    /** Все элементы ключа, по дате начала. */
    @NotNull
    public Collection<T> getAll(@NotNull K key) {
        return itemsByKey.getAll(key);
    }

    /** Ключи, у которых есть элементы. */
    @NotNull
    public Set<K> getAllKeys() {
        return itemsByKey.getKeySet();
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public T getByDate(@NotNull Object key, @NotNull Date date) {
        // Example: items 1st–5th and 5th–open, date 5th. The first is skipped because its dateTo
        // is not after the 5th. The second has started and is still open, so it is returned.
        T result = null;
        for (T item : getAll((K) key)) {
            // Items come in ascending dateFrom, so once one starts after date, none of the rest
            // can be in force.
            if (item.getDateFrom().after(date)) {
                break;
            }
            // Later matches overwrite earlier ones, so the latest-starting in-force item wins, as
            // in the database dao's descending order.
            if (item.getDateTo().after(date)) {
                result = item;
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public T getNextAfterDate(@NotNull Object key, @NotNull Date date) {
        // The first item in dateFrom order that starts strictly after date; null when the key has
        // none.
        for (T item : getAll((K) key)) {
            if (item.getDateFrom().after(date)) {
                return item;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @NotNull
    @Override
    public <KK> Map<KK, T> getAllByDate(@NotNull Date date) {
        Map<KK, T> result = new HashMap<>();
        for (K key : getAllKeys()) {
            T item = getByDate(key, date);
            // Keys with nothing in force on the date are left out of the map rather than mapped to
            // null.
            if (item != null) {
                result.put((KK) key, item);
            }
        }
        return result;
    }
}
