package resto.back.timetable;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.EntityManager;
import resto.db.Guid;

/**
 * Расписание с ключом, в котором новый элемент сменяет пересекающиеся с ним элементы: элементы,
 * действующие на его дату начала, заканчиваются на ней, а сам он заканчивается там, где
 * начинается следующий. Какие элементы пересекаются, решают наследники.
 *
 * @param <T> тип элементов
 */
public abstract class ConflictAwareTimeTable<T extends AbstractKeyedTimeTableItem<?>> {

    /** Какие элементы искать при поиске пересечений. */
    public enum SearchMode {
        /** Действующие на дату элементы других документов. */
        CURRENT(false, false),
        /** Действующие на дату элементы, включая элементы того же документа. */
        CURRENT_WITH_SAME_DOCUMENT(true, false),
        /** Следующие за датой элементы других документов. */
        NEXT(false, true);

        private final boolean includeSameDocument;
        private final boolean getNextItems;

        SearchMode(boolean includeSameDocument, boolean getNextItems) {
            this.includeSameDocument = includeSameDocument;
            this.getNextItems = getNextItems;
        }

        public boolean isIncludeSameDocument() {
            return includeSameDocument;
        }

        public boolean isGetNextItems() {
            return getNextItems;
        }
    }

    @NotNull
    protected final TimeTableItemDao<T> itemDao;

    @NotNull
    protected final EntityManager entityManager;

    protected ConflictAwareTimeTable(@NotNull TimeTableItemDao<T> itemDao, @NotNull EntityManager entityManager) {
        this.itemDao = itemDao;
        this.entityManager = entityManager;
    }

    /** Нужно ли искать пересечения для элемента. */
    protected abstract boolean isConflictSearchNeeded(@NotNull T item);

    /**
     * Для каждого из новых элементов с общей датой начала dateFrom находит хранимые элементы,
     * пересекающиеся с ним.
     */
    @NotNull
    protected abstract Map<T, Collection<T>> findConflictingItems(@NotNull SearchMode mode, @NotNull Date dateFrom, @NotNull Collection<T> newItems);

    /** Элементы, действующие на дату, по ключам. */
    @NotNull
    public <K> Map<K, T> getAllByDate(@NotNull Date date) {
        return itemDao.getAllByDate(date);
    }

    /** Элемент ключа, действующий на дату, или null. */
    @Nullable
    public T getByDate(@NotNull Object key, @NotNull Date date) {
        return itemDao.getByDate(key, date);
    }

    /**
     * Сохраняет новый элемент. С пересчётом пересекающиеся элементы, действующие на его дату
     * начала, заканчиваются на ней (начавшиеся в ту же дату удаляются), а новый элемент
     * заканчивается там, где начинается следующий пересекающийся.
     */
    public void insertItem(@NotNull T item, boolean recalculate) {
        // Without recalculation, the item is saved as given and neighbours are not touched.
        if (recalculate && isConflictSearchNeeded(item)) {
            Date dateFrom = item.getDateFrom();
            Collection<T> singleton = Collections.singletonList(item);
            // These include items of the same document in force at the new start.
            for (T current : conflicts(SearchMode.CURRENT_WITH_SAME_DOCUMENT, dateFrom, singleton, item)) {
                // An item started on the same date would be left with an empty period if ended
                // there, so it is removed instead.
                if (current.getDateFrom().equals(dateFrom)) {
                    entityManager.delete(current);
                } else {
                    current.setDateTo(dateFrom);
                }
            }
            for (T next : conflicts(SearchMode.NEXT, dateFrom, singleton, item)) {
                // Of several next items, the earliest start below the item's end wins. For
                // example, with [1, MAX) and next items at 5 and 3, the item ends at 3.
                if (next.getDateFrom().before(item.getDateTo())) {
                    item.setDateTo(next.getDateFrom());
                }
            }
        }
        entityManager.save(item);
    }

    /**
     * Удаляет элемент. С пересчётом элемент того же ключа, который заканчивался на его дате начала,
     * продлевается до его даты окончания.
     */
    public void deleteItem(@NotNull Guid id, boolean recalculate) {
        T item = entityManager.getStrict(itemDao.getItemClass(), id);
        if (recalculate) {
            // One millisecond before the start finds the item in force just before this one.
            T previous = itemDao.getByDate(item.getKey(), new Date(item.getDateFrom().getTime() - 1));
            // Only a direct neighbour ending exactly at this item's start is extended, so the gap
            // is closed without overlap.
            if (previous != null && previous != item && previous.getDateTo().equals(item.getDateFrom())) {
                previous.setDateTo(item.getDateTo());
            }
        }
        // Removed after its neighbour is extended.
        entityManager.delete(item);
    }

    @NotNull
    private Collection<T> conflicts(@NotNull SearchMode mode, @NotNull Date dateFrom, @NotNull Collection<T> newItems, @NotNull T item) {
        // A new item with no conflicts may be absent from the map; null becomes an empty list.
        Collection<T> result = findConflictingItems(mode, dateFrom, newItems).get(item);
        return result == null ? Collections.emptyList() : result;
    }
}
