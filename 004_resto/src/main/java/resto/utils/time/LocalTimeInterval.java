package resto.utils.time;

import java.time.LocalTime;
import java.util.Comparator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * An interval of time of day, from {@code from} to {@code to}. The end may be before the start,
 * for an interval that passes midnight (e.g. 22:00-06:00).
 * Ordered by start, then by end.
 */
@DataClassEntityField
public class LocalTimeInterval implements Comparable<LocalTimeInterval> {

    /**
     * The start is compared first, so 09:00-18:00 sorts before 22:00-06:00, and 22:00-06:00 sorts
     * before 22:00-07:00.
     */
    private static final Comparator<LocalTimeInterval> COMPARATOR =
            Comparator.comparing((LocalTimeInterval interval) -> interval.from).thenComparing(interval -> interval.to);

    @NotNull
    private final LocalTime from;
    @NotNull
    private final LocalTime to;

    @SuppressWarnings("ConstantConditions")
    @ConstructorWithoutArgs(publicInSharp = true)
    protected LocalTimeInterval() {
        // для десериализации
        this.from = null;
        // The fields stay null in an instance made this way. equals and hashCode cope with that
        // through Objects, but compareTo throws NullPointerException.
        this.to = null;
    }

    private LocalTimeInterval(@NotNull LocalTime from, @NotNull LocalTime to) {
        this.from = from;
        this.to = to;
    }

    /**
     * @param from start in ISO form, e.g. "09:00" or "09:00:30"
     * @param to   end in the same form
     * @throws java.time.format.DateTimeParseException if a time cannot be parsed
     */
    @NotNull
    public static LocalTimeInterval of(@NotNull String from, @NotNull String to) {
        // ISO parsing needs two-digit hours, so "9:00" throws. An interval whose start equals its
        // end is accepted.
        return new LocalTimeInterval(LocalTime.parse(from), LocalTime.parse(to));
    }

    @Override
    public int compareTo(@NotNull LocalTimeInterval o) {
        return COMPARATOR.compare(this, o);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LocalTimeInterval that = (LocalTimeInterval) o;
        return Objects.equals(from, that.from) && Objects.equals(to, that.to);
    }

    @Override
    public int hashCode() {
        return Objects.hash(from, to);
    }

    @Override
    public String toString() {
        // LocalTime prints seconds only when they are not zero, giving "22:00-06:00" but
        // "09:00:30-10:00".
        return from + "-" + to;
    }
}
