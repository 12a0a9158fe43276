/*
 * Read side of an index that groups data under hash keys and filters each group by a comparable
 * search key held within an IntervalCriteria.
 */
package resto.index;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IndexedDao<TData, THashKey, TSearchKey extends Comparable<? super TSearchKey>> {
    Set<THashKey> getKeySet();

    @NotNull
    Collection<TData> searchRange(THashKey key, IntervalCriteria<? extends TSearchKey> criteria);

    @NotNull
    Map<THashKey, Collection<TData>> searchRange(@NotNull Collection<THashKey> keys, @Nullable IntervalCriteria<? extends TSearchKey> criteria);

    @NotNull
    Collection<TData> getAll(THashKey key);

    Collection<TData> getAll(Collection<THashKey> keys);

    Collection<TData> searchRangeUnion(IntervalCriteria<? extends TSearchKey> criteria);



}
