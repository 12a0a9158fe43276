package resto.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.joda.time.LocalDate;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * A calendar day (year, month, day of month) without time of day or time zone. Two instances are
 * equal when they name the same day.
 */
@DataClassEntityField
public class DateInfo {

    private final int year;

    /**
     * 1 for January .. 12 for December.
     */
    private final int month;

    private final int day;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected DateInfo() {
        // Zero month and day are not a valid day; toLocalDate throws for them.
        this.year = 0;
        this.month = 0;
        this.day = 0;
    }

    /**
     * Takes the day on which the date falls in the default time zone; the time of day is dropped.
     */
    public DateInfo(@NotNull Date date) {
        // Calendar.getInstance uses the default time zone, so the same Date can fall on different
        // days on machines in different zones.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        this.year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0; adding 1 stores 1..12.
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /** The day of the year, the month in calendar numbering (0 for January) and the day of month. */
    public DateInfo(int year, int calendarMonth, int day) {
        this.year = year;
        // Passing a 1-based month here shifts the date by one month: 0 gives January, 11 December.
        this.month = calendarMonth + 1;
        this.day = day;
    }

    public DateInfo(@NotNull LocalDate date) {
        this.year = date.getYear();
        this.month = date.getMonthOfYear();
        this.day = date.getDayOfMonth();
    }

    public int getYear() {
        return year;
    }

    /** The month, 1 for January. */
    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    @NotNull
    public LocalDate toLocalDate() {
        // Joda checks the fields: month 0, or day 31 in a 30-day month, throws.
        return new LocalDate(year, month, day);
    }

    /** The day that many days later (earlier for a negative number). */
    @NotNull
    public DateInfo plusDays(int days) {
        return new DateInfo(toLocalDate().plusDays(days));
    }

    /**
     * Start of the day (00:00:00.000) in the default time zone.
     */
    @NotNull
    public Date toDate() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields so the result is exactly midnight. set is lenient, so an
        // out-of-range day rolls into the next month.
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }

    /** The time of the day on this day, in the default time zone. */
    @NotNull
    public Date toDate(@NotNull DayTime time) {
        // plusMinutes adds elapsed time, so 600 minutes is 10:00 on most days but is off by the
        // shift on a day the clock changes before then.
        return toLocalDate().toDateTimeAtStartOfDay().plusMinutes(time.getMinutes()).toDate();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A subclass instance never equals a DateInfo with the same day.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DateInfo that = (DateInfo) o;
        return year == that.year && month == that.month && day == that.day;
    }

    @Override
    public int hashCode() {
        return Objects.hash(year, month, day);
    }

    @Override
    public String toString() {
        // Zero-padded year-month-day, so for years 0..9999 the strings sort in the same order as
        // the days.
        return String.format("%04d-%02d-%02d", year, month, day);
    }
}
