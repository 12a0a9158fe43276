package resto.index;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.utils.collect.ComparatorUtil;

/**
 * Map that can be a value of a report group or a sorted set: maps are compared entry by entry in
 * their iteration order (keys, then values), then by size. Keys and values that are not comparable
 * are compared by their text; null sorts first.
 */
public class ComparableMap<K, V> extends LinkedHashMap<K, V> implements Comparable<ComparableMap<K, V>> {

    /**
     * Raw Comparable, so values of any one class can be passed in.
     */
    private static final Comparator<Comparable> NATURAL_NULLS_FIRST = ComparatorUtil.naturalNullsFirst();

    public ComparableMap() {
    }

    public ComparableMap(@NotNull Map<? extends K, ? extends V> map) {
        super(map);
    }

    @Override
    public int compareTo(@NotNull ComparableMap<K, V> o) {
        Iterator<Map.Entry<K, V>> it1 = entrySet().iterator();
        Iterator<Map.Entry<K, V>> it2 = o.entrySet().iterator();
        while (it1.hasNext() && it2.hasNext()) {
            Map.Entry<K, V> e1 = it1.next();
            Map.Entry<K, V> e2 = it2.next();
            int result = compareValues(e1.getKey(), e2.getKey());
            if (result == 0) {
                result = compareValues(e1.getValue(), e2.getValue());
            }
            if (result != 0) {
                return result;
            }
        }
        // When one map runs out first, the shorter map sorts first: {a=1} before {a=1, b=2}. Maps
        // with the same entries in a different order are equal by equals but do not compare as 0.
        return Integer.compare(size(), o.size());
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(@Nullable Object v1, @Nullable Object v2) {
        // Natural order is used only when both values have exactly the same class. Integer 10
        // against Long 9 falls back to text, so "10" sorts before "9".
        if (v1 instanceof Comparable && v2 instanceof Comparable && v1.getClass() == v2.getClass()) {
            return NATURAL_NULLS_FIRST.compare((Comparable) v1, (Comparable) v2);
        }
        // A null value sorts before any non-null value.
        return NATURAL_NULLS_FIRST.compare(v1 != null ? v1.toString() : null, v2 != null ? v2.toString() : null);
    }
}
