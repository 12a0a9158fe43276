/*
 * Represents a span of time between two optional Date bounds, read as the half-open range [from,
 * to); a null bound means the span is unbounded on that side. The start is fixed at construction,
 * while the end can be replaced through setTo. The private four-date isIntersects is the core
 * overlap test behind the instance and static checks, and intersect uses it before building the
 * overlap from the later start and the earlier end. The other methods format the bounds, measure
 * the length once assertIsClosed confirms both bounds are set, and convert the span to
 * IntervalCriteria or Joda intervals.
 */
package resto.utils;

import com.google.common.base.Objects;

import java.text.DateFormat;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.lang3.time.FastDateFormat;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;
import org.joda.time.ReadableInterval;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.index.IntervalCriteria;
import resto.utils.log4j.RestoLogger;

/**
 * Временной интервал
 */
@DataClassEntityField
public class DateInterval {
    private final static RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Equal intervals, including two nulls, give 0, and a null interval sorts first. Otherwise
     * intervals are ordered by start with null starts first, then by end with null ends last, so
     * for equal starts the open-ended [a, -) sorts after [a, b).
     */
    public static final Comparator<DateInterval> DATE_INTERVAL_COMPARATOR = (o1, o2) -> {
        if (Objects.equal(o1, o2)) {
            return 0;
        }
        if (o1 == null) {
            return -1;
        } else if (o2 == null) {
            return 1;
        }
        int result = DateUtils.DATE_NULL_FIRST_ORDERING.compare(o1.getDateFrom(), o2.getDateFrom());
        if (result == 0) {
            result = DateUtils.DATE_NULL_LAST_ORDERING.compare(o1.getDateTo(), o2.getDateTo());
        }
        return result;
    };

    /**
     * Время начала интервала
     */
    @Nullable
    private final Date from;

    /**
     * Время конца интервала
     */
    @Nullable
    private Date to;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected DateInterval() {
        from = null;
        to = null;
    }

    /**
     * A Joda interval always has both ends, so an interval built this way is closed.
     */
    public DateInterval(ReadableInterval jodaInterval) {
        from = jodaInterval.getStart().toDate();
        to = jodaInterval.getEnd().toDate();
    }

    /**
     * Последнее время должно быть установлено позже первого
     *
     */
    public DateInterval(@Nullable Date dateFrom, @Nullable Date dateTo) {
        to = DateUtils.copyDate(dateTo);
        from = DateUtils.copyDate(dateFrom);
    }

    public DateInterval(DateInfo dateFrom, DateInfo dateTo) {
        this(dateFrom.toDate(), dateTo.toDate());
    }

    public DateInterval(DateInterval eventInteraval) {
        this(eventInteraval.getDateFrom(), eventInteraval.getDateTo());
    }

    /**
    * Если время начала не было установлено, возвращается null
    */
    @Nullable
    public Date getDateFrom() {
        // Returns the stored Date instance itself, so mutating the result changes this interval.
        return from;
    }

    /**
    * Если время конца не было установлено, возвращается null
    */
    @Nullable
    public Date getDateTo() {
        return to;
    }

    @NotNull
    public Date getDateFromStrict() {
        // For callers that need a bounded start; a null start fails with the given message instead
        // of returning null.
        return Util.requireNonNull(from, "The \"from\" date field has been expected not to contain a null value.");
    }

    @NotNull
    public Date getDateToStrict() {
        return Util.requireNonNull(to, "The \"to\" date field has been expected not to contain a null value.");
    }

    /**
     * Copies argument.
     */
    public void setTo(@Nullable Date to) {
        this.to = DateUtils.copyDate(to);
    }

    /**
     * Проверяет пересечение этого и указанного интервала
     */
    public boolean isIntersects(DateInterval b) {
        return isIntersects(this, b);
    }

    /**
     * Проверяет пересечение этого интервала и интервала ограниченного <code>otherFrom</code> и <code>otherTo</code>.
     */
    public boolean isIntersects(Date otherFrom, Date otherTo) {
        return isIntersects(from, to, otherFrom, otherTo);
    }

    /**
     * Возвращает пересечение этого и указанного интервала.
     */
    @Nullable
    public DateInterval intersect(DateInterval b) {
        return intersect(this, b);
    }

    /**
     * Проверяет пересечение двух временных интервалов [from;to), заданных дата-временными границами.
     * Граница null означает, что интервал с этой стороны не ограничен.
     * Интервалы, задающие нулевое по длине множество дат, не пересекаются друг с другом и интервалами положительной длины.
     */
    private static boolean isIntersects(@Nullable Date from1, @Nullable Date to1, @Nullable Date from2, @Nullable Date to2) {
        // A null-first max ignores a null start unless both starts are null, and a null-last min
        // ignores a null end unless both ends are null. Example: for [10:00, 12:00) and [12:00,
        // 13:00), fromMax and toMin are both 12:00, and 12:00 < 12:00 is false, so touching
        // intervals do not intersect.
        Date fromMax = DateUtils.DATE_NULL_FIRST_ORDERING.max(from1, from2);
        Date toMin = DateUtils.DATE_NULL_LAST_ORDERING.min(to1, to2);
        return fromMax == null || toMin == null || DateUtils.DATE_COMPARATOR.compare(fromMax, toMin) < 0;
    }

    public static boolean isIntersects(DateInterval a, DateInterval b) {
        return isIntersects(a.getDateFrom(), a.getDateTo(), b.getDateFrom(), b.getDateTo());
    }

    /**
     * See {@link #isIntersects} for more details.
     */
    public static boolean isIntersectsInclusive(DateInterval a, DateInterval b) {
        Date fromMax = DateUtils.DATE_NULL_FIRST_ORDERING.max(a.getDateFrom(), b.getDateFrom());
        Date toMin = DateUtils.DATE_NULL_LAST_ORDERING.min(a.getDateTo(), b.getDateTo());
        // The only difference from isIntersects is <= instead of <, so [10:00, 12:00) and [12:00,
        // 13:00) count as intersecting here, and so does a zero-length interval that touches
        // another.
        return fromMax == null || toMin == null || DateUtils.DATE_COMPARATOR.compare(fromMax, toMin) <= 0;
    }

    /**
     * Intersects two intervals specified by <code>from</code> and <code>to</code> dates.
     * See {@link #isIntersects} for definition of intersection of two intervals.
     * Returns null when the intervals do not intersect.
     */
    @SuppressWarnings("ConstantConditions")
    @Nullable
    public static DateInterval intersect(DateInterval a, DateInterval b) {
        // Checking first guarantees the result's start is before its end, or that the result is
        // unbounded on one side.
        if (!isIntersects(a, b)) {
            return null;
        }
        DateInterval result = new DateInterval(DateUtils.DATE_NULL_FIRST_ORDERING.max(a.getDateFrom(), b.getDateFrom()),
            DateUtils.DATE_NULL_LAST_ORDERING.min(a.getDateTo(), b.getDateTo()));
        // The guard avoids building the String.format message when trace logging is off.
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("return intersection %s of %s and %s", result, a, b));
        }
        return result;
    }

    /**
    * Создает строку вида "от DATE до DATE"
    */
    public String formatLong(DateFormat format, String fromStr, String toStr) {
        StringBuilder b = new StringBuilder();

        // Example: with only a start the result is "fromStr DATE", with both bounds "fromStr D1
        // toStr D2", and with neither bound an empty string.
        if (from != null) {
            b.append(fromStr);
            b.append(" ");
            b.append(format.format(from));
        }
        if (to != null) {
            if (from != null) {
                b.append(" ");
            }
            b.append(toStr);
            b.append(" ");
            b.append(format.format(to));
        }

        return b.toString();
    }

    /**
    * Создает строку вида "DATE-DATE"
    */
    public String formatShort(FastDateFormat format, String separator) {
        StringBuilder b = new StringBuilder();

        if (from != null) {
            b.append(format.format(from));
        }
        // The separator is always appended, so an unbounded end leaves it trailing, as in
        // "01.01-", and an interval with no bounds yields just the separator.
        b.append(separator);
        if (to != null) {
            b.append(format.format(to));
        }

        return b.toString();
    }

    public boolean isValid() {
        return from.before(to);
    }

    public long getLengthMillis() {
        assertIsClosed();
        // The constructors do not check the order of the bounds, so an interval whose end precedes
        // its start gives a negative length.
        return to.getTime() - from.getTime();
    }

    public int getLengthMinutes() {
        assertIsClosed();
        // DateTime measures the real elapsed minutes in the default time zone, dropping any
        // partial minute.
        return Minutes.minutesBetween(new DateTime(from), new DateTime(to)).getMinutes();
    }

    public long getLengthMinutesForLocalTimes() {
        assertIsClosed();
        // LocalDateTime compares wall-clock fields, so across a daylight-saving change this
        // differs from getLengthMinutes by the size of the shift, for example 60 minutes.
        return Minutes.minutesBetween(new LocalDateTime(from), new LocalDateTime(to)).getMinutes();
    }

    public void assertIsClosed() throws IllegalStateException {
        // The end is checked first, so an interval with both bounds null is reported as
        // right-opened.
        if (to == null) {
            throw Exceptions.illegalState("Interval is right-opened while expected closed: %s", this);
        }
        if (from == null) {
            throw Exceptions.illegalState("Interval is left-opened while expected closed: %s", this);
        }
    }

    public IntervalCriteria<Date> toBetweenInclusiveCriteria() {
        return IntervalCriteria.betweenInclusive(from, to);
    }

    /**
     * @return interval [from, to)
     */
    public IntervalCriteria<Date> toBetweenIncludingLower() {
        // This is the only criteria conversion that matches the class's own [from, to) meaning.
        return IntervalCriteria.betweenIncludingLower(from, to);
    }

    public IntervalCriteria<Date> toBetweenExclusive() {
        return IntervalCriteria.betweenExclusive(from, to);
    }

    public org.joda.time.Interval toInterval() {
        // Both bounds must be set, since getTime is called on each, and Joda rejects an end that
        // comes before the start.
        return new org.joda.time.Interval(getDateFrom().getTime(), getDateTo().getTime());
    }

    public static DateInterval from(org.joda.time.Interval i) {
        // Goes through the (Date, Date) constructor, the same result as the ReadableInterval
        // constructor.
        return new DateInterval(i.getStart().toDate(), i.getEnd().toDate());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DateInterval)) return false;
        DateInterval that = (DateInterval) o;
        // Bounds are compared by their millisecond value, and a null bound equals only a null
        // bound; hashCode uses the same two fields.
        return Objects.equal(from, that.from) &&
            Objects.equal(to, that.to);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(from, to);
    }

    @Override
    public String toString() {
        // An unbounded side prints as "-", for example "[-, T)".
        return String.format(
            "[%s, %s)",
            from == null ? "-" : DateUtils.TIMESTAMP_FORMAT.format(from),
            to == null ? "-" : DateUtils.TIMESTAMP_FORMAT.format(to)
        );
    }
}
