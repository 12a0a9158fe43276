package resto.index;

import com.google.common.base.Function;

import java.util.Collections;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jetbrains.annotations.Nullable;

import resto.utils.collect.ComparatorUtil;

/**
 * Holds at most one element per key, ordered by key (nulls first). Adding an element whose key is
 * already taken by another element is refused; removing needs the element (by equals) that holds the key.
 */
public class UniqueKeyedSortedSet<TData, TKey extends Comparable<? super TKey>> implements KeyedSortedSet<TData, TKey> {
    private final Function<? super TData, ? extends TKey> keyFunction;
    /**
     * The comparator puts nulls first, so a null key is allowed in the TreeMap.
     */
    private final TreeMap<TKey, TData> elements = new TreeMap<>(ComparatorUtil.<TKey>naturalNullsFirst());

    public UniqueKeyedSortedSet(Function<? super TData, ? extends TKey> keyFunction) {
        this.keyFunction = keyFunction;
    }

    /**
     * @return false if the key is already taken, by this element or another one
     */
    @Override
    public boolean add(TData data) {
        TKey key = keyFunction.apply(data);
        // The key is checked first rather than using put, so an element already holding the key is
        // never replaced.
        if (elements.containsKey(key)) {
            return false;
        }
        elements.put(key, data);
        return true;
    }

    @Override
    public boolean remove(TData data) {
        TKey key = keyFunction.apply(data);
        // The element holding the key must equal the one given. Another element with the same key
        // leaves the stored one in place.
        if (elements.containsKey(key) && Objects.equals(elements.get(key), data)) {
            elements.remove(key);
            return true;
        }
        return false;
    }

    @Override
    public int size() {
        return elements.size();
    }

    /**
     * A snapshot in key order.
     */
    @Override
    public SortedSet<TData> getElements() {
        return toSortedSet(elements);
    }

    /**
     * A snapshot of the elements whose keys lie in the interval; null bounds are open.
     */
    @Override
    public SortedSet<TData> searchRange(IntervalCriteria<TKey> keyCriteria) {
        TKey from = keyCriteria.getFrom();
        TKey to = keyCriteria.getTo();
        // An empty interval is detected only when both bounds are given, such as from 5 to 3; with
        // one bound the open side is not limited.
        if (from != null && to != null && IntervalCriteria.isEmpty(keyCriteria)) {
            return Collections.emptySortedSet();
        }
        NavigableMap<TKey, TData> range = elements;
        if (from != null) {
            // A bound is inclusive unless it is marked strict.
            range = range.tailMap(from, !keyCriteria.isStrictFrom());
        }
        if (to != null) {
            range = range.headMap(to, !keyCriteria.isStrictTo());
        }
        return toSortedSet(range);
    }

    @Nullable
    @Override
    public TData first() {
        // Returns null when the set is empty.
        return elements.isEmpty() ? null : elements.firstEntry().getValue();
    }

    @Nullable
    @Override
    public TData last() {
        return elements.isEmpty() ? null : elements.lastEntry().getValue();
    }

    @Override
    public void clear() {
        elements.clear();
    }

    @Override
    public boolean isEmpty() {
        return elements.isEmpty();
    }

    @Override
    public String toString() {
        return elements.values().toString();
    }

    /**
     * Copies the values into a set ordered by their keys.
     */
    private SortedSet<TData> toSortedSet(SortedMap<TKey, TData> map) {
        // The copy orders and compares elements by key alone, so its contains is true for any
        // element whose key is present.
        SortedSet<TData> result = new TreeSet<>(
                (o1, o2) -> ComparatorUtil.<TKey>naturalNullsFirst().compare(keyFunction.apply(o1), keyFunction.apply(o2)));
        result.addAll(map.values());
        return Collections.unmodifiableSortedSet(result);
    }
}
