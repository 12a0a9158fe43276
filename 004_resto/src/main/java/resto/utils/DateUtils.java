/*
 * Collects date and time helpers used across the program: fixed format patterns, null-aware
 * comparisons, conversions between java.util.Date, java.time and Joda-Time values, and interval
 * arithmetic. Conversions between Date and local date or date-time values go through the JVM
 * default time zone, so their results depend on that zone. The comparison helpers build on
 * DATE_COMPARATOR and the null-aware orderings made from it in the static block. Day and month
 * boundaries are produced as half-open ranges whose upper end is the start of the following day or
 * month.
 */
package resto.utils;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;

import java.text.DateFormat;
import java.text.ParseException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.apache.commons.lang3.time.FastDateFormat;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Interval;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.Years;

import resto.index.IntervalCriteria;
import resto.localization.RestoLocale;
import resto.validate.ChildValidationInfo;
import resto.validate.ValidationInfo;

public class DateUtils {
    /**
     * Durations are derived from java.time.Duration rather than written as literals; for example
     * NANOS_PER_MILLI is 1,000,000 and MILLIS_PER_DAY is 86,400,000.
     */
    public static final long NANOS_PER_MILLI = Duration.ofMillis(1).toNanos();
    public static final long NANOS_PER_SECOND = Duration.ofSeconds(1).toNanos();
    public static final long NANOS_PER_MINUTE = Duration.ofMinutes(1).toNanos();
    public static final long NANOS_PER_HOUR = Duration.ofHours(1).toNanos();
    public static final long NANOS_PER_DAY = Duration.ofDays(1).toNanos();
    public static final long MILLIS_PER_SECOND = Duration.ofSeconds(1).toMillis();
    public static final long MILLIS_PER_MINUTE = Duration.ofMinutes(1).toMillis();
    public static final long MILLIS_PER_HOUR = Duration.ofHours(1).toMillis();
    public static final long MILLIS_PER_DAY = Duration.ofDays(1).toMillis();

    /**
     * The formats are assigned in the static block below; a FastDateFormat created from a pattern
     * alone uses the JVM default time zone and locale.
     */
    public static final FastDateFormat TIME_FORMAT;
    public static final FastDateFormat DATETIME_FORMAT_WITH_SECONDS;
    public static final FastDateFormat DATETIME_FORMAT;

    public static final FastDateFormat TIMESTAMP_FORMAT;

    public static final FastDateFormat DATETIME_ISO_FORMAT;
    public static final FastDateFormat DATETIME_ISO_FORMAT_TZ;
    @Deprecated
    public static final FastDateFormat DATETIME_ISO_FORMAT_UTC_TZ;
    public static final FastDateFormat DATETIME_ISO_WITHOUT_MILLISECONDS_FORMAT;
    public static final FastDateFormat DATE_FORMAT;
    public static final FastDateFormat DATE_ISO_FORMAT;
    @Deprecated
    public static final FastDateFormat DATE_FORMAT_INVERTED;
    public static final FastDateFormat OLAP_DATE_FORMAT;
    public static final FastDateFormat OLAP_DATE_TIME_FORMAT;
    public static final FastDateFormat FILETIMESTAMP_FORMAT;
    public static final FastDateFormat XS_DATE_FORMAT;
    public static final FastDateFormat XS_DATETIME_FORMAT;

    public static final FastDateFormat CSHARP_TO_LONG_DATE_FORMATTER;

    public static final Function<Date, String> FUNCTION_DATE_FORMAT;
    public static final Date MIN_DATE;
    public static final Date MAX_DATE;
    public static final Date MIN_DATE_WORKAROUND;
    public static final Comparator<Date> DATE_COMPARATOR;
    public static final Ordering<Date> DATE_NULL_FIRST_ORDERING;
    public static final Ordering<Date> DATE_NULL_LAST_ORDERING;

    static {
        TIME_FORMAT = FastDateFormat.getInstance("HH:mm");
        DATETIME_FORMAT_WITH_SECONDS = FastDateFormat.getInstance("dd.MM.yyyy HH:mm:ss");
        DATETIME_FORMAT = FastDateFormat.getInstance("dd.MM.yyyy HH:mm");

        TIMESTAMP_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS");

        DATETIME_ISO_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSS");
        // In FastDateFormat, ZZ prints the zone offset with a colon, such as +03:00.
        DATETIME_ISO_FORMAT_TZ = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        // Unlike the other formats, this one is pinned to UTC, and its trailing Z is a quoted
        // literal, so it prints UTC time followed by the letter Z instead of an offset.
        DATETIME_ISO_FORMAT_UTC_TZ = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC"));
        DATETIME_ISO_WITHOUT_MILLISECONDS_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss");

        DATE_FORMAT = FastDateFormat.getInstance("dd.MM.yyyy");
        DATE_ISO_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd");
        DATE_FORMAT_INVERTED = FastDateFormat.getInstance("yyyy.MM.dd");
        // Same pattern as DATE_FORMAT_INVERTED, kept as a separate constant.
        OLAP_DATE_FORMAT = FastDateFormat.getInstance("yyyy.MM.dd");
        OLAP_DATE_TIME_FORMAT = FastDateFormat.getInstance("yyyy.MM.dd HH:mm");

        FILETIMESTAMP_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd-HHmm");

        XS_DATE_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd");
        XS_DATETIME_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss");

        // A single d prints the day without a leading zero, and MMMMM prints the full month name
        // in the RestoLocale.RU_RU locale.
        CSHARP_TO_LONG_DATE_FORMATTER = FastDateFormat.getInstance("d MMMMM yyyy", RestoLocale.RU_RU.getLocale());

        // Formats a Date as dd.MM.yyyy through DATE_FORMAT, wrapped in the Guava Function type.
        FUNCTION_DATE_FORMAT = DATE_FORMAT::format;
        // Midnight in the default zone at the start of 1900 and of 2500; validateDateInternal
        // checks against these bounds, and findCoveringIntervalSafeNull falls back to them.
        MIN_DATE = new LocalDate(1900, 1, 1).toLocalDateTime(LocalTime.MIDNIGHT).toDate();
        MAX_DATE = new LocalDate(2500, 1, 1).toLocalDateTime(LocalTime.MIDNIGHT).toDate();
        // One month after MIN_DATE; extractRoundMonthCriteria treats any lower bound earlier than
        // this as if it began at MIN_DATE.
        MIN_DATE_WORKAROUND = new LocalDate(1900, 2, 1).toLocalDateTime(LocalTime.MIDNIGHT).toDate();
        // Compares by epoch milliseconds and cannot take null, which is why the two orderings
        // below wrap it with nullsFirst or nullsLast.
        DATE_COMPARATOR = (a, b) -> Long.compare(a.getTime(), b.getTime());
        // Here null sorts before every date, and in the next ordering after every date; the
        // isBefore/isAfter helpers below use the nulls-last form, so a null argument there acts as
        // positive infinity.
        DATE_NULL_FIRST_ORDERING = Ordering.from(DATE_COMPARATOR).nullsFirst();
        DATE_NULL_LAST_ORDERING = Ordering.from(DATE_COMPARATOR).nullsLast();
    }

    /**
     * Возвращает <code>date</code> с установленным значением требуемого поля <code>calendarField</code>
     */
    @Deprecated
    public static Date setField(Date date, int calendarField, int value) {
        // Uses a default-zone Calendar, so fields such as HOUR_OF_DAY mean local wall-clock time;
        // Calendar is lenient by default, so an out-of-range value rolls over, e.g. day 32 of
        // January becomes the 1st of February.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(calendarField, value);
        return calendar.getTime();
    }

    @Deprecated
    public static int getField(Date date, int calendarField) {
        // Reads the field in the default zone and locale; for Calendar.MONTH the result is
        // zero-based, so January is 0.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(calendarField);
    }

    /**
     * Возвращает <tt>true</tt>, если между <code>fromDate</code> и текущим моментом наступило
     * указанное в <code>dayTime</code> время. Дата <code>fromDate</code> не должна быть в будущем.
     */
    public static boolean isTimeOccurred(Date fromDate, DayTime dayTime) {
        // dateX is the instant that dayTime.getTimeForDate returns for the current moment; the
        // result is true when fromDate and now fall on opposite sides of it, e.g. fromDate 08:00,
        // dateX 09:00, now 10:00 gives false != true, so true, while both before or both after
        // gives false.
        Date dateX = dayTime.getTimeForDate(new Date());
        return new Date().before(dateX) != fromDate.before(dateX);
    }

    /**
     * All four helpers compare through DATE_NULL_LAST_ORDERING, so null ranks later than any date
     * and two nulls are equal; isBefore(d, null) and isAfter(null, d) are both true.
     */
    public static boolean isBeforeOrEqual(@Nullable Date a, @Nullable Date b) {
        return DATE_NULL_LAST_ORDERING.compare(a, b) <= 0;
    }

    public static boolean isBefore(@Nullable Date a, @Nullable Date b) {
        return DATE_NULL_LAST_ORDERING.compare(a, b) < 0;
    }

    public static boolean isAfterOrEqual(@Nullable Date a, @Nullable Date b) {
        return DATE_NULL_LAST_ORDERING.compare(a, b) >= 0;
    }

    public static boolean isAfter(@Nullable Date a, @Nullable Date b) {
        return DATE_NULL_LAST_ORDERING.compare(a, b) > 0;
    }

    /**
     * Half-open test [dateFrom, dateTo); a null dateTo leaves the top open, since null ranks after
     * every date.
     */
    public static boolean isBetweenIncludingLower(@Nullable Date date, @Nullable Date dateFrom, @Nullable Date dateTo) {
        return isAfterOrEqual(date, dateFrom) && isBefore(date, dateTo);
    }

    /**
     * A null bound leaves that side unbounded; date itself must not be null, because compareTo is
     * called on it.
     */
    public static boolean isBetweenIncludingLower(@NotNull java.time.LocalDate date,
                                                  @Nullable java.time.LocalDate dateFrom, @Nullable java.time.LocalDate dateTo) {
        return (dateFrom == null || date.compareTo(dateFrom) >= 0)
                && (dateTo == null || date.compareTo(dateTo) < 0);
    }

    /**
     * Проверка, что дата {@code date} не раньше {@code dateFrom} и не позже {@code dateTo}.
     * <br/>
     * Дата {@code dateTo} может быть null, что семантически означает плюс бесконечность (+INF).
     *
     * @deprecated Используйте {@link #isBetweenIncludingLower}
     */
    @Deprecated
    public static boolean isBetweenIncludingBounds(Date date, Date dateFrom, @Nullable Date dateTo) {
        return isAfterOrEqual(date, dateFrom) && isBeforeOrEqual(date, dateTo);
    }

    public static boolean areEqual(@Nullable Date a, @Nullable Date b) {
        // Counts as equal the same object, two nulls, or two non-null dates with identical
        // millisecond values.
        return (a == b) || (a != null && b != null && a.getTime() == b.getTime());
    }

    public static int hashCode(@Nullable Date date) {
        // Consistent with areEqual: equal dates hash alike and null hashes to 0.
        return (date == null) ? 0 : Long.hashCode(date.getTime());
    }

    /**
     * Возвращает минимальную из двух дат.<br>
     * Если даты {@code date1} и {@code date2} равны, то вернется {@code date1}.<br>
     * Идентична следующей реализации за исключением случая, когда даты равны:
     * <pre>
     * return date1.before(date2) ? date1 : date2;
     * </pre>
     */
    @NotNull
    public static Date min(@NotNull Date date1, @NotNull Date date2) {
        if (date1.before(date2)) return date1;
        if (date2.before(date1)) return date2;
        return date1;
    }

    /**
     * @return Возвращает максимальную из двух дат.
     * Если даты {@code date1} и {@code date2} равны, то вернется {@code date1}.<br>
     * Идентична следующей реализации за исключением случая, когда даты равны:
     * <pre>
     * return date1.after(date2) ? date1 : date2;
     * </pre>
     */
    public static Date max(@NotNull Date date1, @NotNull Date date2) {
        if (date1.after(date2)) return date1;
        if (date2.after(date1)) return date2;
        return date1;
    }

    @Nullable
    public static Date parse(String dateString, String dateFormat, @Nullable Date parseErrorDefaultValue) {
        // Any exception, not only ParseException, produces parseErrorDefaultValue, so a null input
        // also lands here.
        try {
            return org.apache.commons.lang3.time.DateUtils.parseDate(
                    dateString,
                    dateFormat);
        } catch (Exception ignored) {
            return parseErrorDefaultValue;
        }
    }

    @NotNull
    public static Date parse(String dateString, String dateFormat) throws ParseException {
        // commons-lang3 parseDate parses leniently in the default zone and locale, so day 31 of
        // February with dd.MM.yyyy rolls over into March; failure raises ParseException.
        return org.apache.commons.lang3.time.DateUtils.parseDate(
                dateString,
                dateFormat);
    }


    //todo подозрительный метод, может привести к ошибкам преобразования из-за локального часового пояса при двух конвертациях Date <-> LocalDate
    public static Date parseIsoDate(Object dstr) {
        // Dispatches on length: exactly 10 characters is read as an ISO date (yyyy-MM-dd) and
        // becomes local midnight, and anything else must be a full ISO local date-time or a
        // DateTimeParseException propagates; dstr must not be null, because toString is called on
        // it.
        String dateStr = dstr.toString();
        if (dateStr.length() == 10) {
            return toDate(java.time.LocalDate.parse(dateStr, DateTimeFormatter.ISO_LOCAL_DATE));
        } else {
            return toDate(LocalDateTime.parse(dateStr, DateTimeFormatter.ISO_LOCAL_DATE_TIME));
        }
    }

    public static Date truncateToDay(Date date) {
        // A Joda LocalDate built from millis uses the default zone, and toDateTimeAtStartOfDay
        // returns the first valid instant of that day, which is later than midnight on a day whose
        // midnight a DST change skips.
        return new LocalDate(date.getTime()).toDateTimeAtStartOfDay().toDate();
    }

    public static int getDaysBetweenTimestamps(LocalDateTime dateTimeFrom, LocalDateTime dateTimeTo) {
        // Counts whole 24-hour spans, truncated toward zero, so 23:00 to 01:00 the next day gives
        // 0 even though the date changed; Math.toIntExact throws ArithmeticException when the
        // count exceeds int range.
        return Math.toIntExact(Duration.between(dateTimeFrom, dateTimeTo).toDays());
    }

    public static int getDaysBetween(Date dateFrom, Date dateTo) {
        // Drops the time of day in the default zone before counting, so 23:00 to 01:00 the next
        // day gives 1, unlike getDaysBetweenTimestamps.
        return getDaysBetween(toLocalDate(dateFrom), toLocalDate(dateTo));
    }

    public static int getDaysBetween(LocalDateTime dateFrom, LocalDateTime dateTo) {
        return getDaysBetween(dateFrom.toLocalDate(), dateTo.toLocalDate());
    }

    /**
     * Returns the number of days between two dates. 0 means dates are equals
     * 1 - second date is one day after first
     */
    public static int getDaysBetween(java.time.LocalDate dayFrom, java.time.LocalDate dayTo) {
        // Both ends are taken at midnight with no zone, so every day is exactly 24 hours and the
        // division is exact; reversed arguments give a negative count.
        LocalDateTime midnightFrom = dayFrom.atStartOfDay();
        LocalDateTime midnightTo = dayTo.atStartOfDay();
        return Math.toIntExact(Duration.between(midnightFrom, midnightTo).toDays());
    }

    public static int getMonthsBetween(@NotNull java.time.LocalDate dateFrom, @NotNull java.time.LocalDate dateTo) {
        // Period splits the difference into years, months and days, and the days are dropped, so
        // the 15th of one month to the 14th of the next gives 0 and to the 15th gives 1; the
        // result is negative when dateTo is earlier.
        Period period = Period.between(dateFrom, dateTo);
        return period.getMonths() + period.getYears() * 12;
    }

    public static int getYearsBetween(Date fromDate, Date toDate) {
        // Joda LocalDate from a Date uses the default zone, and only complete years count, so one
        // day short of the anniversary gives one year less.
        int years = Years.yearsBetween(new LocalDate(fromDate), new LocalDate(toDate)).getYears();
        // Years.yearsBetween is signed already, so the result is negative whenever fromDate is
        // after toDate.
        return years;
    }


    @Nullable
    @Contract("!null -> !null")
    public static Date copyDate(@Nullable Date date) {
        // Returns a new Date object, so the caller can change the copy without touching the
        // argument.
        return date == null ? null : copyDateNotNull(date);
    }

    @NotNull
    public static Date copyDateNotNull(@NotNull Date date) {
        return new Date(date.getTime());
    }

    @NotNull
    public static String format(@NotNull DateFormat dateFormat, @Nullable Date date) {
        // A null date is rendered as the four-letter text null instead of a null reference, which
        // keeps the @NotNull return; the three overloads below do the same.
        return date != null ? dateFormat.format(date) : "null";
    }

    @NotNull
    public static String format(@NotNull FastDateFormat dateFormat, @Nullable Date date) {
        return date != null ? dateFormat.format(date) : "null";
    }

    @NotNull
    public static String format(@NotNull DateFormat dateFormat, @Nullable DateTime date) {
        return date != null ? dateFormat.format(date.toDate()) : "null";
    }

    @NotNull
    public static String format(@NotNull FastDateFormat dateFormat, @Nullable DateTime date) {
        return date != null ? dateFormat.format(date.toDate()) : "null";
    }

    public static String formatNanosAsMillisNeutral(long nanos) {
        // Example: 1,234,567 ns becomes 1.234567 ms and prints as 1.23.
        return formatMillisNeutral(convertNanosToMillis(nanos));
    }

    public static String formatMillisNeutral(double millis) {
        //не используем локаль по умолчанию: с Locale.ROOT дробная часть всегда отделяется точкой
        return String.format(Locale.ROOT, "%.2f", millis);
    }

    public static double convertNanosToMillis(long nanos) {
        // Floating-point division keeps the fraction: 1,500,000 ns gives 1.5.
        return (double) nanos / NANOS_PER_MILLI;
    }

    /**
     * Для фильтрации по дате (по дню).
     * Задает интервал, включающий как dateFrom, так и dateTo.
     */
    public static IntervalCriteria<Date> getBizDaysCriteria(@NotNull Date dateFrom, @NotNull Date dateTo) {
        // Joda LocalDate drops the time of day in the default zone, so any moment within a day
        // selects that whole day.
        return getBizDaysCriteria(new LocalDate(dateFrom), new LocalDate(dateTo));
    }

    /**
     * Для фильтрации по дате (по дню).
     * Задает интервал, включающий как dateFrom, так и dateTo.
     */
    public static IntervalCriteria<Date> getBizDaysCriteria(@NotNull LocalDate dayFrom, @NotNull LocalDate dayTo) {
        // The upper bound is the start of the day after dayTo and is excluded, so all of dayTo is
        // covered; both ends are the first instant of their day in the default zone.
        return IntervalCriteria.betweenIncludingLower(
                dayFrom.toDateTimeAtStartOfDay().toDate(),
                dayTo.plusDays(1).toDateTimeAtStartOfDay().toDate()
        );
    }

    /**
     * Для фильтрации по дате (по дню).
     * Задает интервал, включающий как dateFrom, так и dateTo.
     */
    public static IntervalCriteria<Date> getBizDaysCriteria(@NotNull java.time.LocalDate dayFrom, @NotNull java.time.LocalDate dayTo) {
        // Same half-open shape as the Joda overload, built through toDate, which puts each day at
        // local midnight in the default zone.
        return IntervalCriteria.betweenIncludingLower(
                toDate(dayFrom),
                toDate(dayTo.plusDays(1))
        );
    }

    /**
     * Разбить интервал <code>dateCriteria</code> на две части: интервал, ограниченный датами,
     * являющимися началом ежемесячного периода, и интервал, содержащий остатки «слева» и «справа»
     * (каждый из которых может быть пустым).<br>
     * Первый интервал содержит внутри себя целое количество (N) ежемесячных периодов.
     *
     * @param dateCriteria исходный интервал
     * @return ({@code monthCriteria, [leftComplementCriteria, rightComplementCriteria]}),
     * где {@code monthCriteria} может быть <code>null</code>, а элементы списка
     * {@code [leftComplementCriteria, rightComplementCriteria]} могут опускаться, если они пусты.<br>
     * N = 0 означает, что исходный интервал начинается и завершается в пределах одного месяца.<br>
     * N = 1 означает, что исходный интервал покрывает один целый ежемесячный интервал
     * и, возможно, «огрызки слева и справа».
     */
    //todo после перехода целиком на LocalDate надо убрать эту ужасную магию с MIN_DATE_WORKAROUND
    public static Pair<IntervalCriteria<Date>, List<IntervalCriteria<Date>>> extractRoundMonthCriteria(
            @NotNull IntervalCriteria<Date> dateCriteria) {

        // Lower edge of the whole-month block: null stays open; anything before
        // MIN_DATE_WORKAROUND snaps to MIN_DATE; an inclusive bound already on the first instant
        // of a month is kept; anything else rounds up to the first of the next month, including an
        // exclusive bound on the 1st.
        Date monthFrom =
                (dateCriteria.getFrom() == null) ? null :
                        dateCriteria.getFrom().before(MIN_DATE_WORKAROUND) ? MIN_DATE :
                                (!dateCriteria.isStrictFrom() && isStartOfTheMonth(dateCriteria.getFrom())) ?
                                        dateCriteria.getFrom() :
                                        toFirstDayOfNextMonth(dateCriteria.getFrom());

        // Exclusive upper edge of the block: an exclusive bound on a month start is kept, and any
        // other bound rounds down to the start of its own month; e.g. the 10th of March to the
        // 20th of May gives the block from the 1st of April to the 1st of May, while the 5th to
        // the 25th of one month gives monthTo not after monthFrom, so the input comes back
        // unsplit.
        Date monthTo =
                (dateCriteria.getTo() == null) ? null :
                        (dateCriteria.isStrictTo() && isStartOfTheMonth(dateCriteria.getTo())) ?
                                dateCriteria.getTo() :
                                toStartOfTheMonth(dateCriteria.getTo());

        // Случай, когда весь диапазон находится ВНУТРИ одного месяца
        if (monthFrom != null && monthTo != null && isBeforeOrEqual(monthTo, monthFrom))
            return Pair.create(null, Collections.singletonList(dateCriteria));

        // Reached only when at least one whole month fits or a side is open; monthCriteria
        // includes monthFrom and excludes monthTo.
        IntervalCriteria<Date> monthCriteria = IntervalCriteria.betweenIncludingLower(monthFrom, monthTo);
        List<IntervalCriteria<Date>> complementList = new ArrayList<>();

        // The left remainder is the input before monthFrom; it exists only for a bounded side and
        // is dropped when empty, as when the input starts inclusively on the 1st of a month.
        if (monthFrom != null) {
            IntervalCriteria<Date> leftComplement =
                    IntervalCriteria.intersection(dateCriteria, monthCriteria.leftComplement());
            if (!IntervalCriteria.isEmpty(leftComplement))
                complementList.add(leftComplement);
        }

        // The right remainder is the input from monthTo onward, e.g. the 1st to the 20th of May in
        // the March-to-May example.
        if (monthTo != null) {
            IntervalCriteria<Date> rightComplement =
                    IntervalCriteria.intersection(dateCriteria, monthCriteria.rightComplement());
            if (!IntervalCriteria.isEmpty(rightComplement))
                complementList.add(rightComplement);
        }

        return Pair.create(monthCriteria, complementList);
    }

    @NotNull
    public static Date toStartOfNextMinute(@NotNull Date date) {
        // Adds before truncating, so a value exactly on a minute still moves forward: 10:05:00 and
        // 10:05:59 both give 10:06:00.
        return toDate(toLocalDateTime(date).plusMinutes(1).truncatedTo(ChronoUnit.MINUTES));
    }

    @NotNull
    public static Date toStartOfNextHour(@NotNull Date date) {
        // Same add-then-truncate scheme at hour precision: 10:00 and 10:59 both give 11:00.
        return toDate(toLocalDateTime(date).plusHours(1).truncatedTo(ChronoUnit.HOURS));
    }

    @NotNull
    public static Date toStartOfTheDay(Date date) {
        return new LocalDate(date).toDateTimeAtStartOfDay().toDate();
    }

    @NotNull
    public static Date toStartOfTheNextDay(@NotNull Date date) {
        // Goes through java.time and toDate, so the result is plain local midnight of the next day
        // in the default zone.
        return toDate(toLocalDate(date).plusDays(1));
    }

    public static boolean isStartOfTheDay(Date date) {
        // True only at exactly local midnight down to the nanosecond, so a single nonzero
        // millisecond in the Date makes it false.
        LocalDateTime ldt = toLocalDateTime(date);
        return ldt.getHour() == 0 &&
                ldt.getMinute() == 0 &&
                ldt.getSecond() == 0 &&
                ldt.getNano() == 0;
    }

    @NotNull
    public static Date toStartOfTheMonth(Date date) {
        // Moves to day 1 in Joda, converts to Date, then passes through toStartOfTheDay so the
        // result is the first instant of that day in the default zone.
        return toStartOfTheDay(new LocalDate(date).withDayOfMonth(1).toDate());
    }

    public static boolean isStartOfTheMonth(@NotNull Date date) {
        // Date.equals compares milliseconds, so a date one millisecond after the month start is
        // not a month start.
        return date.equals(toStartOfTheMonth(date));
    }

    @NotNull
    public static Date toFirstDayOfNextMonth(Date date) {
        // commons-lang3 addMonths clamps to the end of a shorter month (the 31st plus one month
        // may become the 30th), and the result is then moved to day 1, so the outcome is the first
        // of the next month either way.
        return toStartOfTheMonth(org.apache.commons.lang3.time.DateUtils.addMonths(date, 1));
    }

    public static Date toEndOfTheDay(Date date) {
        // Returns the first instant of the next day, not the last moment of this one, which fits
        // the exclusive upper bounds of getBizDaysCriteria.
        return new LocalDate(date).plusDays(1).toDateTimeAtStartOfDay().toDate();
    }

    public static LocalDate toEndOfMonth(LocalDate date) {
        // Steps to the next month, sets day 1 and goes back one day, which covers 28-, 29-, 30-
        // and 31-day months alike.
        return date.plusMonths(1).withDayOfMonth(1).minusDays(1);
    }

    public static LocalDate roundToNearestStartOfMonth(LocalDate localDate) {
        LocalDate currentMonth = localDate.withDayOfMonth(1);
        LocalDate nextMonth = currentMonth.plusMonths(1);
        // Keeps the current month start when the days since it are fewer than the days to the next
        // start minus one; in a 30-day month, day 15 gives 14 < 16 - 1, so the current month, and
        // day 16 gives 15 < 15 - 1, false, so the next month.
        boolean thisCurrent = Days.daysBetween(currentMonth, localDate).getDays() <
                Days.daysBetween(localDate, nextMonth).getDays() - 1;
        return thisCurrent ? currentMonth : nextMonth;
    }

    public static int currentYear() {
        return new LocalDate().getYear();
    }

    public static Function<LocalDate, String> localDateFormatFunction() {
        // Pattern dd.MM.yyyy matches DATE_FORMAT; the returned function calls toString on its
        // argument, so it cannot take null.
        return localDateFormatFunction("dd.MM.yyyy");
    }

    private static Function<LocalDate, String> localDateFormatFunction(String pattern) {

        return date -> date.toString(pattern);
    }

    @Nullable
    @Contract("null -> null; !null -> !null")
    public static Date parseXsDateTime(@Nullable String value) {
        // A null value passes through; a malformed one becomes an IllegalArgumentException that
        // wraps the ParseException, and parseXsDate below follows the same scheme.
        if (value == null) return null;
        try {
            synchronized (XS_DATETIME_FORMAT) {
                return XS_DATETIME_FORMAT.parse(value);
            }
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Nullable
    @Contract("null -> null; !null -> !null")
    public static String printXsDateTime(@Nullable Date value) {
        if (value == null) return null;
        synchronized (XS_DATETIME_FORMAT) {
            return XS_DATETIME_FORMAT.format(value);
        }
    }

    @Nullable
    @Contract("!null -> !null")
    public static Date parseXsDate(@Nullable String value) {
        if (value == null) return null;
        try {
            synchronized (XS_DATE_FORMAT) {
                return XS_DATE_FORMAT.parse(value);
            }
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Nullable
    public static String printXsDate(Date value) {
        if (value == null) return null;
        synchronized (XS_DATE_FORMAT) {
            return XS_DATE_FORMAT.format(value);
        }
    }


    public static void validateDateInternal(@NotNull ValidationInfo info, @NotNull String fieldName, @NotNull Date date) {
        // Accepts the closed range [MIN_DATE, MAX_DATE]; a date outside it adds an error through a
        // ChildValidationInfo created with the field name and a "%s: " format.
        if (!isAfterOrEqual(date, MIN_DATE) || !isBeforeOrEqual(date, MAX_DATE)) {
            ChildValidationInfo childInfo = new ChildValidationInfo(info, "%s: ", fieldName);
            // %<tT reuses the previous argument, the actual date, to append its time after its %tF
            // date.
            childInfo.error(String.format(
                    "Date value is out of range. Allowed range: [%tF..%tF], actual value: %tF %<tT", MIN_DATE, MAX_DATE, date));
        }
    }

    @NotNull
    public static Date toDate(@NotNull java.time.LocalDate localDate) {
        // atStartOfDay gives local midnight, and atZone maps it to an instant in the default zone;
        // if midnight falls in a DST gap, java.time moves it forward by the length of the gap.
        Instant instant = localDate.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant();
        return Date.from(instant);
    }

    @NotNull
    public static java.time.LocalDate toLocalDate(@NotNull Date date) {
        // Turns the instant into a default-zone date and discards the time of day.
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    @NotNull
    public static Date toDate(@NotNull LocalDateTime localDateTime) {
        // For a local time that occurs twice in a DST overlap, atZone picks the earlier offset.
        Instant instant = localDateTime.atZone(ZoneId.systemDefault()).toInstant();
        return Date.from(instant);
    }

    @NotNull
    public static Date toDate(@NotNull java.time.LocalDate localDate, @NotNull java.time.LocalTime localTime) {
        LocalDateTime localDateTime = LocalDateTime.of(localDate, localTime);
        return toDate(localDateTime);
    }

    @NotNull
    public static LocalDateTime toLocalDateTime(@NotNull Date date) {
        return toLocalDateTime(date, ZoneId.systemDefault());
    }

    @NotNull
    public static LocalDateTime toLocalDateTime(@NotNull Date date, @NotNull ZoneId zone) {
        return date.toInstant().atZone(zone).toLocalDateTime();
    }

    @NotNull
    public static IntervalCriteria<java.time.LocalDate> toLocalDateCriteria(@NotNull IntervalCriteria<Date> dateCriteria) {
        // Each bound is converted separately and the strict flags are copied unchanged; a null
        // bound stays null, keeping that side open.
        return new IntervalCriteria<>(
                dateCriteria.getFrom() == null ? null : toLocalDate(dateCriteria.getFrom()), dateCriteria.isStrictFrom(),
                dateCriteria.getTo() == null ? null : toLocalDate(dateCriteria.getTo()), dateCriteria.isStrictTo());
    }

    @NotNull
    public static List<Interval> merge(@NotNull List<Interval> intervals) {
        // Sorts a new list by start, then sweeps: each interval not yet absorbed starts a group,
        // and later intervals whose start is not after the running end join it and may extend that
        // end; touching intervals merge because an equal start is not isAfter, so [1,3], [2,5],
        // [6,7] become [1,5], [6,7].
        List<Interval> result = new ArrayList<>();
        if (intervals.isEmpty())
            return result;

        intervals = intervals.stream().sorted((i1, i2) -> i1.getStart().compareTo(i2.getStart())).collect(Collectors.toList());

        // Indices into the sorted list that were folded into an earlier group.
        Set<Integer> alreadyMergedIntervals = new HashSet<>();
        for (int i = 0; i < intervals.size(); i++) {
            if (alreadyMergedIntervals.contains(i)) continue;
            Interval interval = intervals.get(i);
            DateTime to = interval.getEnd();
            for (int j = i + 1; j < intervals.size(); j++) {
                // Indices already absorbed by an earlier interval are skipped as merge partners,
                // and the outer loop skips them as well, so they are not added to the result.
                if (alreadyMergedIntervals.contains(j)) continue;
                Interval otherInterval = intervals.get(j);
                // In sorted order every later interval starts later still, so the inner scan can
                // stop at the first gap.
                if (otherInterval.getStart().isAfter(to)) break;
                alreadyMergedIntervals.add(j);
                if (otherInterval.getEnd().isAfter(to)) {
                    to = otherInterval.getEnd();
                }
            }
            result.add(new Interval(interval.getStart(), to));
        }
        return result;
    }

    public static List<Interval> invertIntervals(Interval baseInterval, List<Interval> intervals) {
        List<Interval> result = new ArrayList<>();
        // Walks the merged, sorted intervals, emitting the gap from the current start to each
        // interval's start and then continuing from that interval's end; base [0,10] with [2,4]
        // and [6,8] gives [0,2], [4,6], [8,10].
        List<Interval> mergedIntervals = merge(intervals);
        DateTime start = baseInterval.getStart();
        for (Interval interval : mergedIntervals) {
            if (interval.getStart().isAfter(start)) {
                result.add(new Interval(start, interval.getStart()));
                start = interval.getEnd();
            } else if (interval.getStart().equals(start)) {
                start = interval.getEnd();
            }
        }
        // A Joda Interval cannot end before it starts; this check also keeps the final gap from
        // being empty.
        if (baseInterval.getEnd().isAfter(start)) {
            result.add(new Interval(start, baseInterval.getEnd()));
        }
        return result;
    }

    /**
     * Находит интервал, покрывающий весь список. Null значения полей воспринимаются как бесконечности
     */
    @NotNull
    public static DateInterval findCoveringIntervalSafeNull(List<DateInterval> intervals) {
        // Each bound passes through Util.guardNull with MIN_DATE or MAX_DATE before taking the
        // minimum or maximum, and an empty list yields the range MIN_DATE to MAX_DATE through
        // orElse.
        Date dateFrom = intervals.stream()
                .map(interval -> Util.guardNull(interval.getDateFrom(), MIN_DATE))
                .min(DATE_NULL_FIRST_ORDERING)
                .orElse(MIN_DATE);
        Date dateTo = intervals.stream()
                .map(interval -> Util.guardNull(interval.getDateTo(), MAX_DATE))
                .max(DATE_NULL_LAST_ORDERING)
                .orElse(MAX_DATE);
        return new DateInterval(dateFrom, dateTo);
    }

    /**
     * Находит интервал, покрывающий весь список. Null значения полей воспринимаются как бесконечности
     */
    @NotNull
    public static DateInterval findCoveringInterval(@NotNull List<? extends WithDateInterval> list) {
        // Pulls each element's DateInterval and defers to findCoveringIntervalSafeNull.
        List<DateInterval> intervals = list.stream().map(WithDateInterval::getDateInterval).collect(Collectors.toList());
        return findCoveringIntervalSafeNull(intervals);
    }

    /**
     * JAXB adapter between a Date and dd.MM.yyyy HH:mm text, so seconds and milliseconds are lost
     * on marshal; null maps to null in both directions.
     */
    public static class DateTimeXmlAdapter extends XmlAdapter<String, Date> {
        @Override
        @Nullable
        public Date unmarshal(String v) throws Exception {
            return v != null ? DateUtils.DATETIME_FORMAT.parse(v) : null;
        }

        @Override
        @Nullable
        public String marshal(Date v) throws Exception {
            return v != null ? DateUtils.DATETIME_FORMAT.format(v) : null;
        }
    }

    /**
     * Same scheme with dd.MM.yyyy, so marshal drops the time of day and unmarshal yields midnight
     * in the default zone.
     */
    public static class DateXmlAdapter extends XmlAdapter<String, Date> {
        @Override
        @Nullable
        public Date unmarshal(String v) throws Exception {
            return v != null ? DateUtils.DATE_FORMAT.parse(v) : null;
        }

        @Override
        @Nullable
        public String marshal(Date v) throws Exception {
            return v != null ? DateUtils.DATE_FORMAT.format(v) : null;
        }
    }
}
