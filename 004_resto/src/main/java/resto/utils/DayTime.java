package resto.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Embeddable;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.NotNull;
import org.joda.time.LocalTime;

import resto.RestoException;
import resto.db.DataClassEntityField;

@DataClassEntityField
@Embeddable
@AccessType("field")
@Deprecated
public class DayTime implements Comparable<DayTime> {

    /**
     * Stores a signed minute count that may exceed one day or be negative; only trimDays and
     * format treat it specially.
     */
    public static final DayTime ZERO = new DayTime(0);
    public static final Pattern MINUTES_SECONDS_PATTERN = Pattern.compile("(\\d{1,2}):(\\d{1,2})");

    /*
    * Minutes from start of the day
    */
    private final int minutes;

    public static final int MINUTES_PER_DAY = 24 * 60;

    protected DayTime() {
        minutes = 0;
    }

    public DayTime(int minutes) {
        this.minutes = minutes;
    }

    public DayTime(int hour, int minute) {
        this.minutes = hour * 60 + minute;
    }

    public DayTime(String mmSS) {
        Matcher matcher = MINUTES_SECONDS_PATTERN.matcher(mmSS);
        if (!matcher.matches()) {
            throw Exceptions.illegalArgument("Invalid daytime string: %s", mmSS);
        }
        // Group 1 is the hours and group 2 the minutes, so "02:30" is 150 minutes.
        this.minutes = Integer.parseInt(matcher.group(1)) * 60 + Integer.parseInt(matcher.group(2));
    }

    public LocalTime toLocalTime() {
        return new LocalTime(getHourOfDay(), getMinutesOfHour());
    }

    /**
     * @return day time in current date
     */
    public static DayTime getDayTime() {
        return getDayTime(new Date());
    }

    /**
     * @param date date to get day time from
     * @return day time from date
     */
    public static DayTime getDayTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        return new DayTime(hours, minutes);
    }

    /**
     * Получение нужного времени даты, путём установки времени суток
     */
    public Date getTimeForDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        // Lenient mode lets hours of 24 or more roll over into the next day.
        calendar.setLenient(true);
        calendar.setTime(date);
        setupTime(calendar);
        return calendar.getTime();
    }

    public void setupTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, getHourOfDay());
        calendar.set(Calendar.MINUTE, getMinutesOfHour());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public Date setupTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        setupTime(calendar);
        return calendar.getTime();
    }

    /**
     * @see #getHourOfDay()
     */
    public int getMinutes() {
        return minutes;
    }

    public int getMinutesOfHour() {
        // Negative values give a negative remainder, e.g. -90 gives -30 minutes and -1 hour.
        return minutes % 60;
    }

    /**
     * @see #getMinutes()
     */
    public int getHourOfDay() {
        return minutes / 60;
    }

    /**
     * Returns true when this day time is after {@code o} day time.
     *
     * @param o day time to compare with.
     */
    public boolean after(DayTime o) {
        return minutes > o.minutes;
    }

    /**
     * Returns true when this day time is before {@code o} day time.
     *
     * @param o day time to compare with.
     */
    public boolean before(DayTime o) {
        return minutes < o.minutes;
    }

    @NotNull
    public DayTime addMinutes(int minutesToAdd) {
        // Returns this for zero; the class is immutable, so sharing is harmless.
        return (minutesToAdd == 0) ? this : new DayTime(minutes + minutesToAdd);
    }

    public DayTime trimDays() {
        // Reduces 1500 to 60; negative values stay negative.
        return new DayTime(minutes % MINUTES_PER_DAY);
    }

    /**
     * Returns day time consisting sum of this day time and argument.
     *
     * @param dayTime day time to append.
     */
    public DayTime add(DayTime dayTime) {
        return addMinutes(dayTime.getMinutes());
    }

    public String format() {
        return format(false);
    }

    public String format(boolean forceSign) {
        return format(":", "", forceSign);
    }

    public String format(String suffixHours, String suffixMinutes) {
        return format(suffixHours, suffixMinutes, false);
    }

    public String format(String suffixHours, String suffixMinutes, boolean forceSign) {
        // Formats the absolute value with a leading minus, so -90 gives "-01:30".
        int m = Math.abs(minutes);
        int hours = m / 60;
        int mins = m % 60;
        return
            (minutes < 0 ? "-" : (forceSign ? "+" : ""))
                + (hours <= 9 ? ("0" + hours) : hours)
                + suffixHours
                + (mins <= 9 ? ("0" + mins) : mins)
                + suffixMinutes;
    }

    public static DayTime parse(String str) {
        // Any single non-digit separates the parts; only hours may be negative, and "-1:30"
        // becomes -60+30 = -30 minutes.
        Matcher matcher = Pattern.compile("(\\-?\\d+)[^\\d](\\d+)").matcher(str);
        if (matcher.matches()) {
            int hours = Integer.parseInt(matcher.group(1));
            int minutes = Integer.parseInt(matcher.group(2));
            return new DayTime(hours, minutes);
        } else {
            throw RestoException.format("Cannot parse day time: %s", str);
        }
    }

    /**
     * Returns millisecond difference {@code a - b}.
     */
    public static long millisDiff(DayTime a, DayTime b) {
        // Both times are placed on the day of epoch zero in the default zone, so values over a day
        // carry into the next day before subtraction.
        return a.getTimeForDate(new Date(0)).getTime() - b.getTimeForDate(new Date(0)).getTime();
    }

    @Override
    public int compareTo(@NotNull DayTime o) {
        if (minutes > o.minutes) {
            return 1;
        } else if (minutes < o.minutes) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DayTime)) return false;
        DayTime dayTime = (DayTime) o;
        return minutes == dayTime.minutes;
    }

    @Override
    public int hashCode() {
        return minutes;
    }

    @Override
    public String toString() {
        return format();
    }
}
