/*
 * Adds an ordering on top of Pair, so pairs can be sorted or kept in sorted collections, while
 * equality and hashing stay those of Pair.
 */
package resto.utils;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.utils.collect.ComparatorUtil;

/**
 * Pair ordered by the first value, then by the second; null values sort first.
 */
public class ComparablePair<First extends Comparable<? super First>, Second extends Comparable<? super Second>>
        extends Pair<First, Second> implements Comparable<ComparablePair<First, Second>> {

    public ComparablePair(@Nullable First first, @Nullable Second second) {
        super(first, second);
    }

    /**
     * Copies both values of any pair, so a plain Pair can be turned into a comparable one.
     */
    public ComparablePair(@NotNull Pair<First, Second> pair) {
        super(pair.getFirst(), pair.getSecond());
    }

    @Override
    public int compareTo(@NotNull ComparablePair<First, Second> o) {
        Comparator<First> firstComparator = ComparatorUtil.naturalNullsFirst();
        int result = firstComparator.compare(getFirst(), o.getFirst());
        // The second values are compared only when the first values tie, so (1, "b") sorts before
        // (2, "a").
        if (result != 0) {
            return result;
        }
        Comparator<Second> secondComparator = ComparatorUtil.naturalNullsFirst();
        return secondComparator.compare(getSecond(), o.getSecond());
    }
}
