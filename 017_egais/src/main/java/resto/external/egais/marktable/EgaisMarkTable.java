/*
 * Keeps the time table of EGAIS mark items and finds which stored items each item in a batch of
 * new items overlaps. For a key without a mark, findConflictingItems looks up candidates through
 * LoadedEgaisMarkTableItemsDao by a partial bRegId key. For a key with a mark, it uses the
 * inherited itemDao for the key and for its bound bRegId key. Candidates are then narrowed to
 * those whose date criteria intersect the new item's, and each list is returned under its new
 * item.
 */
package resto.external.egais.marktable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.Validate;
import org.jetbrains.annotations.NotNull;

import resto.back.timetable.ConflictAwareTimeTable;
import resto.back.timetable.TimeTableItemDao;
import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.EntityManager;
import resto.index.IntervalCriteria;

public class EgaisMarkTable extends ConflictAwareTimeTable<EgaisMarkTableItem> {
    public EgaisMarkTable(TimeTableItemDao<EgaisMarkTableItem> itemDao, @NotNull final EntityManager entityManager) {
        super(itemDao, entityManager);
    }

    /**
     * Returning true sends every item, with or without a mark, to findConflictingItems.
     */
    @Override
    protected boolean isConflictSearchNeeded(@NotNull final EgaisMarkTableItem egaisMarkTableItem) {
        // Конфликты ищем для всех записей.
        return true;
    }

    /**
     * Для каждой новой записи находит уже существующие записи, с которыми она пересекается по периоду действия.
     */
    @Override
    @NotNull
    protected Map<EgaisMarkTableItem, Collection<EgaisMarkTableItem>> findConflictingItems(@NotNull final SearchMode mode,
                                                                                           @NotNull final Date dateFrom,
                                                                                           @NotNull final Collection<EgaisMarkTableItem> newItems) {
        // An empty batch gives an empty map at once, before the date is fixed or any lookup runs.
        if (newItems.isEmpty()) return new HashMap<>();

        // The lookup date is derived once from the shared dateFrom and serves every item of the
        // batch, while intervals are still compared using each item's own date criteria.
        final Date dateInPeriod = EgaisMarkTableProcessing.fixDate(dateFrom);
        final Map<EgaisMarkTableItem, Collection<EgaisMarkTableItem>> results = new HashMap<>();
        for (EgaisMarkTableItem newItem : newItems) {
            // All items of a batch must start at the same dateFrom, because one lookup date serves
            // them all; a mismatch throws IllegalArgumentException from Validate and aborts the
            // whole search.
            Validate.isTrue(dateFrom.equals(newItem.getDateFrom()),
                    String.format("newItem.dateFrom %tF %<tT is different from common dateFrom %tF %<tT: %s",
                            newItem.getDateFrom(), dateFrom, newItem));

            final EgaisMarkTableItemKey newKey = newItem.getKey();
            final List<EgaisMarkTableItem> existingItems = new ArrayList<>();

            /** Если марка не задана, ищем записи по частичному ключу. */
            if (newKey.getEgaisMark() == null)
                existingItems.addAll(
                        RestoServiceLocator.get(LoadedEgaisMarkTableItemsDao.class)
                                .getAllBySearchKey(dateInPeriod,
                                        newKey.getPartialBRRegSearchKey(),
                                        mode.isIncludeSameDocument() ? null : newItem.getDocumentId(),
                                        mode.isGetNextItems())
                                 .values()
                                );
            else
                /** проверяем сам ключ и связанный с ним ключ по bRegId. */
                for (final EgaisMarkTableItemKey key : Arrays.asList(newKey, newKey.getBoundBRegKey())) {
                    // In next-items mode the lookup takes the item following dateInPeriod for the
                    // key, otherwise the item in force on that date; either call may return null,
                    // which adds nothing.
                    final EgaisMarkTableItem item = mode.isGetNextItems() ?
                            itemDao.getNextAfterDate(key, dateInPeriod) :
                            itemDao.getByDate(key, dateInPeriod);
                    /** записи того же документа берём, только если режим поиска их включает. */
                    if (item != null &&
                            (mode.isIncludeSameDocument() || !Objects.equals(item.getDocumentId(), newItem.getDocumentId())))
                        existingItems.add(item);
                }

            /** оставляем из найденных записей лишь те, что пересекаются по периодам действия с текущей. */
            Iterator<EgaisMarkTableItem> existingIterator = existingItems.iterator();
            while(existingIterator.hasNext())
                if (!IntervalCriteria.intersects(existingIterator.next().getDateCriteria(), newItem.getDateCriteria()))
                    existingIterator.remove();

            // Each new item gets an entry even when its list ends empty, so callers can look up
            // every item of the batch.
            results.put(newItem, existingItems);
        }
        return results;
    }
}
