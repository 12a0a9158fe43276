/*
 * Sorted collection of data ordered by a key, with range queries on that key through
 * IntervalCriteria; first and last may return null.
 */
package resto.index;

import java.util.SortedSet;

import org.jetbrains.annotations.Nullable;

public interface KeyedSortedSet<TData, TKey extends Comparable<? super TKey>> {

    boolean add(TData data);

    boolean remove(TData data);

    int size();

    SortedSet<TData> getElements();

    SortedSet<TData> searchRange(IntervalCriteria<TKey> keyCriteria);

    @Nullable
    TData first();

    @Nullable
    TData last();

    void clear();

    boolean isEmpty();



}
