/*
 * Describes a range over comparable values whose two sides are each bounded, inclusive or strict,
 * or open when the value is null, and supplies range algebra on it: factories for common shapes,
 * intersection with an emptiness test, point membership, complements and merging of lists.
 * Membership is built on the rest: contains asks whether the range intersects the single-point
 * range [v, v]. The constructor stores every open side as strict, so equals and hashCode treat all
 * open sides alike whatever flag was passed in.
 */
package resto.index;

import com.google.common.base.Predicate;
import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.utils.DateUtils;

public class IntervalCriteria<T> {
    /**
     * Lower bound; null means no lower limit.
     */
    private final T from;
    /**
     * True when the lower value itself is excluded; always true when from is null.
     */
    private final boolean strictFrom;
    /**
     * Upper bound; null means no upper limit, and strictTo is then always true.
     */
    private final T to;
    private final boolean strictTo;

    /**
     * Single-value range [value, value], which contains relies on.
     */
    public static <T extends Comparable<? super T>> IntervalCriteria<T> point(T value) {
        return betweenInclusive(value, value);
    }

    /**
     * greaterThan(5) gives (5, ...), greaterOrEqualsThan(5) gives [5, ...).
     */
    public static <T extends Comparable<? super T>> IntervalCriteria<T> greaterThan(T value) {
        return greaterThan(value, true);
    }

    public static <T extends Comparable<? super T>> IntervalCriteria<T> greaterOrEqualsThan(T value) {
        return greaterThan(value, false);
    }

    public static <T extends Comparable<? super T>> IntervalCriteria<T> greaterThan(T value, boolean strict) {
        return new IntervalCriteria(value, strict, (Comparable)null, true);
    }

    /**
     * lessThan(5) gives (..., 5), lessOrEqualsThan(5) gives (..., 5].
     */
    public static <T extends Comparable<? super T>> IntervalCriteria<T> lessThan(T value) {
        return lessThan(value, true);
    }

    public static <T extends Comparable<? super T>> IntervalCriteria<T> lessOrEqualsThan(T value) {
        return lessThan(value, false);
    }

    public static <T extends Comparable<? super T>> IntervalCriteria<T> lessThan(T value, boolean strict) {
        return new IntervalCriteria((Comparable)null, true, value, strict);
    }

    /**
     * The four between factories differ only in which ends are included; a null argument leaves
     * that side open.
     */
    public static <T extends Comparable<? super T>> IntervalCriteria<T> betweenInclusive(@Nullable T from, @Nullable T to) {
        return new IntervalCriteria(from, false, to, false);
    }

    public static <T extends Comparable<? super T>> IntervalCriteria<T> betweenExclusive(@Nullable T from, @Nullable T to) {
        return new IntervalCriteria(from, true, to, true);
    }

    public static <T extends Comparable<? super T>> IntervalCriteria<T> betweenIncludingLower(@Nullable T from, @Nullable T to) {
        return new IntervalCriteria(from, false, to, true);
    }

    public static <T extends Comparable<? super T>> IntervalCriteria<T> betweenIncludingHigher(@Nullable T from, @Nullable T to) {
        return new IntervalCriteria(from, true, to, false);
    }

    /**
     * Fully open range; contains returns true for any value.
     */
    public static <T extends Comparable<? super T>> IntervalCriteria<T> all() {
        return new IntervalCriteria((Comparable)null, true, (Comparable)null, true);
    }

    /**
     * Sorts the list in place by lower bound and folds overlapping or touching intervals into one.
     * Lists with fewer than two entries come back unchanged, and so does null. Merged bounds keep
     * the strictness of the bound they come from, and are inclusive if either input includes the
     * value; [1,3] and [2,5] give [1,5], while (1,3) and (3,5) stay apart. A null bound in the
     * list fails during comparison.
     */
    public static <T extends Comparable<? super T>> List<IntervalCriteria<T>> merge(List<IntervalCriteria<T>> intervals) {
        if (intervals != null && intervals.size() > 1) {
            // Sorting by lower bound means prev.from never exceeds curr.from, so each step only
            // has to compare prev's upper end with curr.
            Collections.sort(intervals, Comparator.comparing(o -> (Comparable) o.from));
            ArrayList<IntervalCriteria<T>> result = new ArrayList();
            IntervalCriteria<T> prev = (IntervalCriteria)intervals.get(0);

            for(int i = 1; i < intervals.size(); ++i) {
                IntervalCriteria<T> curr = (IntervalCriteria)intervals.get(i);
                // gap > 0 means the two overlap; gap == 0 means they touch at one value, and they
                // merge unless both exclude it.
                int gap = prev.to.compareTo(curr.from);
                if (gap > 0 || gap == 0 && !(prev.strictTo && curr.strictFrom)) {
                    int upper = prev.to.compareTo(curr.to);
                    // The merged range keeps prev.from; it stays strict only if prev excludes it
                    // and curr does not start inclusively at the same value. Example: (1,4] and
                    // [1,2] give [1,4].
                    boolean strictFrom = prev.strictFrom && (curr.strictFrom || prev.from.compareTo(curr.from) != 0);
                    // The upper end comes from whichever range reaches further; on an equal upper
                    // value it is strict only if both are.
                    boolean strictTo = upper > 0 ? prev.strictTo : upper < 0 ? curr.strictTo : prev.strictTo && curr.strictTo;
                    IntervalCriteria<T> merged = new IntervalCriteria(prev.from, strictFrom, (Comparable)Ordering.natural().max(prev.to, curr.to), strictTo);
                    prev = merged;
                } else {
                    // A real gap: prev is complete and curr starts the next run.
                    result.add(prev);
                    prev = curr;
                }
            }

            // The last run is never emitted inside the loop, so it is added here.
            result.add(prev);
            return result;
        } else {
            return intervals;
        }
    }

    public static <T extends Comparable<? super T>> Predicate<T> asPredicate(IntervalCriteria<T> criteria) {
        // Each test goes through contains, building a point range and an intersection per value.
        return (value) -> {
            return contains(criteria, value);
        };
    }

    public IntervalCriteria(@Nullable T from, boolean strictFrom, @Nullable T to, boolean strictTo) {
        this.from = from;
        // An open side is stored as strict whatever the caller passes, so a null bound with either
        // flag yields the same range.
        this.strictFrom = from == null || strictFrom;
        this.to = to;
        this.strictTo = to == null || strictTo;
    }

    public IntervalCriteria(IntervalCriteria<T> other) {
        // Copies the already normalized flags unchanged.
        this.from = other.getFrom();
        this.strictFrom = other.isStrictFrom();
        this.to = other.getTo();
        this.strictTo = other.isStrictTo();
    }

    public T getFrom() {
        return this.from;
    }

    public boolean isStrictFrom() {
        return this.strictFrom;
    }

    public T getTo() {
        return this.to;
    }

    public boolean isStrictTo() {
        return this.strictTo;
    }

    /**
     * Everything below this range: the lower value with its inclusion flipped. Example: [3, 7]
     * gives (..., 3) and (3, 7] gives (..., 3].
     */
    public IntervalCriteria<T> leftComplement() {
        if (this.from == null) {
            throw new IllegalArgumentException(String.format("Cannot compute left complement of interval without left bound: %s", this));
        } else {
            return new IntervalCriteria((Comparable)null, false, this.from, !this.strictFrom);
        }
    }

    /**
     * Everything above this range. Example: [3, 7) gives [7, ...) and [3, 7] gives (7, ...).
     */
    public IntervalCriteria<T> rightComplement() {
        if (this.to == null) {
            throw new IllegalArgumentException(String.format("Cannot compute right complement of interval without right bound: %s", this));
        } else {
            return new IntervalCriteria(this.to, !this.strictTo, (Comparable)null, false);
        }
    }

    public static <T extends Comparable<? super T>> boolean contains(@Nullable IntervalCriteria<T> intervalCriteria, T value) {
        // Example: contains([1,5), 5) intersects [1,5) with [5,5], giving [5,5), which isEmpty
        // reports as empty, so the result is false.
        return intersects(intervalCriteria, point(value));
    }

    public static <T extends Comparable<? super T>> boolean isEmpty(IntervalCriteria<T> intervalCriteria) {
        // A range with an open side always holds values, so only fully bounded ranges can be
        // empty. Example: [5,5] is not empty, while [5,5) and [6,2] are.
        if (intervalCriteria.from != null && intervalCriteria.to != null) {
            int r = intervalCriteria.from.compareTo(intervalCriteria.to);
            return r > 0 || r == 0 && (intervalCriteria.strictFrom || intervalCriteria.strictTo);
        } else {
            return false;
        }
    }

    /**
     * Takes the larger lower bound and the smaller upper bound, each with its strictness; [1,5]
     * and (3,9) give (3,5]. On equal bounds, the result is strict if either side is. The result can be empty.
     */
    public static <T extends Comparable<? super T>> IntervalCriteria<T> intersection(@NotNull IntervalCriteria<T> criteria1, @NotNull IntervalCriteria<T> criteria2) {
        if (criteria1 == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "criteria1", "resto/index/IntervalCriteria", "intersection"));
        } else if (criteria2 == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "criteria2", "resto/index/IntervalCriteria", "intersection"));
        } else if (criteria1 == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "criteria1", "resto/index/IntervalCriteria", "intersection"));
        } else if (criteria2 == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "criteria2", "resto/index/IntervalCriteria", "intersection"));
        } else {
            Comparable resultFrom;
            boolean resultStrictFrom;
            // criteria1's lower bound wins when it is set and at least criteria2's; a null side is
            // unbounded and loses to any value.
            if (criteria1.from != null && (criteria2.from == null || criteria1.from.compareTo(criteria2.from) >= 0)) {
                resultFrom = criteria1.from;
                // Equal lower values give a strict bound if either input is strict.
                resultStrictFrom = criteria1.strictFrom || criteria2.from != null && criteria1.from.compareTo(criteria2.from) == 0 && criteria2.strictFrom;
            } else {
                resultFrom = criteria2.from;
                // Reached when criteria2's bound is larger or criteria1 is open; with both open
                // the result stays open.
                resultStrictFrom = criteria2.strictFrom;
            }

            boolean resultStrictTo;
            Comparable resultTo;
            // Mirror image for the upper end: the smaller set bound wins, and an equal value is
            // strict if either side is.
            if (criteria1.to != null && (criteria2.to == null || criteria1.to.compareTo(criteria2.to) <= 0)) {
                resultTo = criteria1.to;
                resultStrictTo = criteria1.strictTo || criteria2.to != null && criteria1.to.compareTo(criteria2.to) == 0 && criteria2.strictTo;
            } else {
                resultTo = criteria2.to;
                resultStrictTo = criteria2.strictTo;
            }

            return new IntervalCriteria(resultFrom, resultStrictFrom, resultTo, resultStrictTo);
        }
    }

    public static <T extends Comparable<? super T>> boolean intersects(@NotNull IntervalCriteria<T> criteria1, @NotNull IntervalCriteria<T> criteria2) {
        if (criteria1 == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "criteria1", "resto/index/IntervalCriteria", "intersects"));
        } else if (criteria2 == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "criteria2", "resto/index/IntervalCriteria", "intersects"));
        } else if (criteria1 == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "criteria1", "resto/index/IntervalCriteria", "intersects"));
        } else if (criteria2 == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "criteria2", "resto/index/IntervalCriteria", "intersects"));
        } else {
            // Touching ranges intersect only when both include the shared value: [1,3] and [3,5]
            // do, [1,3) and [3,5] do not.
            return !isEmpty(intersection(criteria1, criteria2));
        }
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            IntervalCriteria<?> that = (IntervalCriteria)o;
            return Objects.equals(this.strictFrom, that.strictFrom) && Objects.equals(this.strictTo, that.strictTo) && Objects.equals(this.from, that.from) && Objects.equals(this.to, that.to);
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Hashes the same four fields that equals compares.
        return Objects.hash(new Object[]{this.from, this.strictFrom, this.to, this.strictTo});
    }

    public String toString() {
        // Example output: [1, 5) for an inclusive 1 and a strict 5, or (..., 5] when the lower
        // side is open; Date bounds are formatted with DateUtils.TIMESTAMP_FORMAT.
        StringBuilder sb = new StringBuilder();
        if (this.from == null) {
            sb.append("(...");
        } else {
            sb.append(this.strictFrom ? '(' : '[');
            if (this.from instanceof Date) {
                sb.append(DateUtils.TIMESTAMP_FORMAT.format(this.from));
            } else {
                sb.append(this.from);
            }
        }

        sb.append(", ");
        if (this.to == null) {
            sb.append("...)");
        } else {
            if (this.to instanceof Date) {
                sb.append(DateUtils.TIMESTAMP_FORMAT.format(this.to));
            } else {
                sb.append(this.to);
            }

            sb.append(this.strictTo ? ')' : ']');
        }

        return sb.toString();
    }


}
