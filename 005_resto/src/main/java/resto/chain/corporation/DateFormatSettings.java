package resto.chain.corporation;

import java.util.Date;

import org.hibernate.validator.NotNull;
import org.joda.time.LocalDate;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultNumber;
import resto.utils.time.WeekDays;

/**
 * Настройки календаря корпорации: начало недели, минимум дней в первой неделе года, первый месяц
 * года (0 — январь) и первый день месяца отчётного периода.
 */
@DataClassEntityField
public class DateFormatSettings {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private WeekDays firstDayOfWeek = WeekDays.MONDAY;

    @DefaultNumber(4)
    private int minimalDaysInFirstWeek = 4;

    @DefaultNumber(0)
    private int firstMonthOfYear;

    @DefaultNumber(1)
    private int startOfMonth = 1;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected DateFormatSettings() {
    }

    /**
     * Leaves firstMonthOfYear at 0 and startOfMonth at 1.
     */
    public DateFormatSettings(@org.jetbrains.annotations.NotNull WeekDays firstDayOfWeek, int minimalDaysInFirstWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
        this.minimalDaysInFirstWeek = minimalDaysInFirstWeek;
    }

    @org.jetbrains.annotations.NotNull
    public WeekDays getFirstDayOfWeek() {
        return firstDayOfWeek;
    }

    public int getMinimalDaysInFirstWeek() {
        return minimalDaysInFirstWeek;
    }

    /** Первый месяц года, с которого считаются кварталы: 0 — январь. */
    public int getFirstMonthOfYear() {
        return firstMonthOfYear;
    }

    public int getStartOfMonth() {
        return startOfMonth;
    }

    /** Start of the reporting month of the year and month (0 for January): its first day. */
    @org.jetbrains.annotations.NotNull
    public Date getStartOfMonth(int year, int month) {
        // month is 0-based while LocalDate months are 1-based, hence the +1. For month 0 with
        // startOfMonth 5 this gives the 5th of January. A startOfMonth larger than the month
        // spills into the next month.
        return new LocalDate(year, month + 1, 1).plusDays(startOfMonth - 1).toDate();
    }

    /** Start of the reporting month that holds the date. */
    @org.jetbrains.annotations.NotNull
    public Date getStartOfMonth(@org.jetbrains.annotations.NotNull Date date) {
        // The day is taken in the default time zone.
        LocalDate day = new LocalDate(date);
        LocalDate start = day.withDayOfMonth(1).plusDays(startOfMonth - 1);
        // If the day falls before this month's start, the period began last month. With
        // startOfMonth 10, the 3rd of March maps to the 10th of February and the 15th of March to
        // the 10th of March.
        if (day.isBefore(start)) {
            start = day.minusMonths(1).withDayOfMonth(1).plusDays(startOfMonth - 1);
        }
        return start.toDate();
    }
}
