package resto.utils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable pair of two values, either of which may be null. Equal when both parts are equal.
 */
public class Pair<First, Second> {

    @Nullable
    private final First first;

    @Nullable
    private final Second second;

    public Pair(@Nullable First first, @Nullable Second second) {
        // The values are kept as given; if a mutable value is changed later, the pair's equality
        // and hash change with it.
        this.first = first;
        this.second = second;
    }

    @NotNull
    public static <First, Second> Pair<First, Second> create(@Nullable First first, @Nullable Second second) {
        return new Pair<>(first, second);
    }

    @Nullable
    public First getFirst() {
        return first;
    }

    @Nullable
    public Second getSecond() {
        return second;
    }

    /**
     * Same as getFirst, but a null first value throws IllegalStateException.
     */
    @NotNull
    public First getFirstStrict() {
        if (first == null) {
            // The message shows the pair by toString, e.g. "(null, 5)".
            throw Exceptions.illegalState("The first value of the pair is null: %s", this);
        }
        return first;
    }

    /**
     * Same as getSecond, but a null second value throws IllegalStateException.
     */
    @NotNull
    public Second getSecondStrict() {
        if (second == null) {
            throw Exceptions.illegalState("The second value of the pair is null: %s", this);
        }
        return second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Classes must match exactly, so a Pair never equals a ComparablePair or SymmetricPair
        // holding the same values.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Pair<?, ?> that = (Pair<?, ?>) o;
        return Objects.equals(first, that.first) && Objects.equals(second, that.second);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null parts.
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        // A null value prints as "null", the same as the string "null".
        return "(" + first + ", " + second + ")";
    }
}
