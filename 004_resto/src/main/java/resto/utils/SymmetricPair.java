package resto.utils;

import com.google.common.base.Function;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.utils.collect.ComparatorUtil;

/**
 * Pair of two values of the same type, for example the FROM and TO sides of a transaction.
 * Ordered by the first value, then by the second; values that are not comparable are compared by
 * their text, and null values sort first.
 */
public class SymmetricPair<T> extends Pair<T, T> implements Comparable<SymmetricPair<T>> {

    /**
     * A raw type, so one comparator serves every T.
     */
    private static final Comparator<Comparable> NATURAL_NULLS_FIRST = ComparatorUtil.naturalNullsFirst();

    public SymmetricPair(@Nullable T first, @Nullable T second) {
        super(first, second);
    }

    /**
     * The same values in the other order.
     */
    @NotNull
    public SymmetricPair<T> swap() {
        // Same values, only the order changes.
        return new SymmetricPair<>(getSecond(), getFirst());
    }

    /**
     * A pair of the function's results for each value; null values are passed to the function too.
     */
    @NotNull
    public <R> SymmetricPair<R> transform(@NotNull Function<? super T, ? extends R> function) {
        // The function also gets null values and must accept them.
        return new SymmetricPair<R>(function.apply(getFirst()), function.apply(getSecond()));
    }

    @Override
    public int compareTo(@NotNull SymmetricPair<T> o) {
        int result = compareValues(getFirst(), o.getFirst());
        return result != 0 ? result : compareValues(getSecond(), o.getSecond());
    }

    @SuppressWarnings("unchecked")
    private static int compareValues(@Nullable Object v1, @Nullable Object v2) {
        // Natural order applies only to values of exactly the same Comparable class. Otherwise,
        // including null or Integer against Long, the texts are compared, so 10 sorts before 9.
        if (v1 instanceof Comparable && v2 instanceof Comparable && v1.getClass() == v2.getClass()) {
            return NATURAL_NULLS_FIRST.compare((Comparable) v1, (Comparable) v2);
        }
        return NATURAL_NULLS_FIRST.compare(v1 != null ? v1.toString() : null, v2 != null ? v2.toString() : null);
    }
}
