/*
 * Keeps data in a TreeSet ordered by key, then by id, and answers key-range queries with probe
 * objects (StubEntry) that carry only a key and sort just before or just after every real element
 * with that key. Because the id breaks ties, distinct elements with equal keys coexist, while two
 * elements whose key and id both compare equal count as one. Range results and getElements pass
 * through CollectionsUtil.createSnapshot, except the fully open search, which returns an
 * unmodifiable view of the live set.
 */
package resto.index;

import com.google.common.base.Function;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Comparator;
import java.util.NavigableSet;
import java.util.SortedSet;
import java.util.TreeSet;

import resto.utils.collect.CollectionsUtil;

public class TreeKeyedSortedSet<TData, TId, TKey extends Comparable<? super TKey>> implements KeyedSortedSet<TData, TKey> {
    private final NavigableSet<TData> elements;

    public TreeKeyedSortedSet(Function<? super TData, ? extends TId> idFunction, Comparator<? super TId> idComparator, final Function<? super TData, ? extends TKey> keyFunction, final Comparator<? super TKey> keyComparator) {
        // Comparator used by the tree: a StubEntry supplies its key directly instead of through
        // keyFunction, and on equal keys its compareResult decides, negated when the stub is the
        // second argument so the order stays antisymmetric.
        Comparator<TData> entryComparator = (o1, o2) -> {
            TKey key1;
            if (o1 instanceof StubEntry) {
                key1 = (TKey) ((StubEntry)o1).key;
            } else {
                key1 = keyFunction.apply(o1);
            }

            TKey key2;
            if (o2 instanceof StubEntry) {
                key2 = (TKey) ((StubEntry)o2).key;
            } else {
                key2 = keyFunction.apply(o2);
            }

            int r = keyComparator.compare(key1, key2);
            if (r != 0) {
                return r;
            } else if (o1 instanceof StubEntry) {
                return ((StubEntry)o1).compareResult;
            } else if (o2 instanceof StubEntry) {
                return -((StubEntry)o2).compareResult;
            } else {
                // Two real elements with equal keys are ordered by id.
                TId id1 = idFunction.apply(o1);
                TId id2 = idFunction.apply(o2);
                return idComparator.compare(id1, id2);
            }
        };
        this.elements = newSortedSet(entryComparator);
    }

    public static <TData> NavigableSet<TData> newSortedSet(Comparator<TData> comparator) {
        return Sets.newTreeSet(comparator);
    }

    public boolean add(TData data) {
        return this.elements.add(data);
    }

    public boolean remove(TData data) {
        return this.elements.remove(data);
    }

    public int size() {
        return this.elements.size();
    }

    public SortedSet<TData> getElements() {
        return CollectionsUtil.createSnapshot(this.elements);
    }

    public SortedSet<TData> searchRange(IntervalCriteria<TKey> keyCriteria) {
        return this.searchRangeUnchecked(keyCriteria);
    }

    private SortedSet<TData> searchRangeUnchecked(IntervalCriteria<TKey> intervalCriteria) {
        TKey keyFrom = intervalCriteria.getFrom();
        TKey keyTo = intervalCriteria.getTo();
        // With no bounds the live set is returned read-only, so it reflects later adds and
        // removes.
        if (keyFrom == null && keyTo == null) {
            return Collections.unmodifiableSortedSet(this.elements);
        } else if (IntervalCriteria.isEmpty(intervalCriteria)) {
            return Collections.unmodifiableSortedSet(new TreeSet());
        } else {
            // A strict lower bound gets compareResult 1, placing the probe after every element
            // with that key so they are skipped; an inclusive one gets -1, placing it before them
            // so they are kept.
            TData entryFrom = keyFrom != null ? (TData)new StubEntry(keyFrom, intervalCriteria.isStrictFrom() ? 1 : -1) : null;
            // The upper probe mirrors this: strict gives -1 so the range stops before equal keys,
            // inclusive gives 1 so they are included. Example: keys 1, 2, 2, 3 with [2,3) yield
            // the two 2s.
            TData entryTo = keyTo != null ? (TData)new StubEntry(keyTo, intervalCriteria.isStrictTo() ? -1 : 1) : null;
            SortedSet result;
            if (keyFrom == null) {
                result = CollectionsUtil.createSnapshot(this.elements.headSet(entryTo));
            } else if (keyTo == null) {
                result = CollectionsUtil.createSnapshot(this.elements.tailSet(entryFrom));
            } else {
                result = CollectionsUtil.createSnapshot(this.elements.subSet(entryFrom, entryTo));
            }

            return result;
        }
    }

    public TData first() {
        // Guarded because TreeSet.first throws NoSuchElementException on an empty set; last is
        // guarded the same way.
        return this.elements.isEmpty() ? null : this.elements.first();
    }

    public TData last() {
        return this.elements.isEmpty() ? null : this.elements.last();
    }

    public void clear() {
        this.elements.clear();
    }

    public String toString() {
        return this.elements.toString();
    }



    public boolean isEmpty() {
        return this.size() == 0;
    }

    /**
     * Probe passed to the tree only as a range bound, never stored; compareResult is the sign it
     * reports against any element with the same key.
     */
    private static final class StubEntry<TKey> {
        private final TKey key;
        private final int compareResult;

        private StubEntry(TKey key, int compareResult) {
            this.key = key;
            this.compareResult = compareResult;
        }

        public TKey getKey() {
            return this.key;
        }

        public int getCompareResult() {
            return this.compareResult;
        }
    }
}
