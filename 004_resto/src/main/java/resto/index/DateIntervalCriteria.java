/*
 * Builds interval criteria over java.util.Date bounds, including from a Joda-Time Interval, whose
 * start and end become an inclusive lower and an exclusive upper bound.
 */
package resto.index;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.Interval;

import resto.utils.DateUtils;

public class DateIntervalCriteria extends IntervalCriteria<Date> {

    public DateIntervalCriteria(@Nullable Date from, boolean strictFrom, @Nullable Date to, boolean strictTo) {
        // Both dates pass through DateUtils.copyDate before the superclass stores them and
        // normalizes the strict flags.
        super(DateUtils.copyDate(from), strictFrom, DateUtils.copyDate(to), strictTo);
    }

    public DateIntervalCriteria(@Nullable Date from, @Nullable Date to) {
        // Defaults to the half-open range [from, to): the lower bound is included and the upper
        // one excluded.
        this(from, false, to, true);
    }

    public DateIntervalCriteria(@NotNull Interval interval) {
        // requireInterval runs first, inside the first argument, so a null interval fails with
        // IllegalArgumentException before any getter is called on it.
        this(requireInterval(interval).getStart() != null ? interval.getStart().toDate() : null, interval.getEnd() != null ? interval.getEnd().toDate() : null);
    }

    private static Interval requireInterval(Interval interval) {
        if (interval == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "interval", "resto/index/DateIntervalCriteria", "<init>"));
        } else {
            return interval;
        }
    }
}
