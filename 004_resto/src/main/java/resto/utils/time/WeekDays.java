/*
 * Maps between this enum, java.util.Calendar day numbers, Joda day numbers and
 * java.time.DayOfWeek. Constants are declared from Sunday so that each ordinal equals the Calendar
 * number minus one, and getBy(LocalDateTime) relies on this for array indexing. The other
 * conversions are explicit switches.
 */
package resto.utils.time;

import java.time.DayOfWeek;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.Set;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDateTime;

import resto.RestoException;
import resto.db.DataClassEntityField;
import resto.localization.enums.LocalizableDescription;
import resto.localization.enums.LocalizableName;
import resto.localization.enums.LocalizableShortName;
import resto.utils.exceptions.EnumNotImplementedException;

/**
 * Дни недели
 * <p/>
 * Порядок объявления начинается с воскресенья: порядковый номер равен {@link #getCalendarNumber()} - 1.
 *
 * @noinspection WeakerAccess
 */
@DataClassEntityField
public enum WeekDays implements LocalizableName, LocalizableShortName, LocalizableDescription {
    /**
     * Declaration order matters: reordering these constants breaks getBy(LocalDateTime) and the
     * ordinal-to-Calendar-number relation.
     */
    SUNDAY(7, 1, "воскресенье", "Вс"),
    MONDAY(1, 2, "понедельник", "Пн"),
    TUESDAY(2, 3, "вторник", "Вт"),
    WEDNESDAY(3, 4, "среда", "Ср"),
    THURSDAY(4, 5, "четверг", "Чт"),
    FRIDAY(5, 6, "пятница", "Пт"),
    SATURDAY(6, 7, "суббота", "Сб");
    /**
     * Holds all seven constants in declaration order, Sunday first.
     */
    public final static Set<WeekDays> EVERYDAY = EnumSet.allOf(WeekDays.class);
    private @CalendarDayOfWeekMagicConstant int calendarNumber;

    WeekDays(int number, @CalendarDayOfWeekMagicConstant int calendarNumber, String name, String shortName) {
        this.calendarNumber = calendarNumber;
    }

    /**
     * Номер дня недели в календаре
     *
     * @return 1..7, где {@link Calendar#SUNDAY } == 1
     */
    public @CalendarDayOfWeekMagicConstant int getCalendarNumber() {
        return calendarNumber;
    }

    /**
     * @param calendarNumber 1..7
     * @return день недели
     * @see #getCalendarNumber()
     * @see Calendar#DAY_OF_WEEK
     */
    public static WeekDays getByCalendarNumber(@CalendarDayOfWeekMagicConstant int calendarNumber) {
        // Matches against Calendar's constants, from 1 for Sunday to 7 for Saturday; 0 or 8 falls
        // through to the exception.
        switch (calendarNumber) {
            case Calendar.SUNDAY:
                return SUNDAY;
            case Calendar.MONDAY:
                return MONDAY;
            case Calendar.TUESDAY:
                return TUESDAY;
            case Calendar.WEDNESDAY:
                return WEDNESDAY;
            case Calendar.THURSDAY:
                return THURSDAY;
            case Calendar.FRIDAY:
                return FRIDAY;
            case Calendar.SATURDAY:
                return SATURDAY;
            default:
                throw RestoException.format(
                        "Calendar does not support day %d, value must be from 1 to 7", calendarNumber
                );
        }
    }

    // в Joda понедельник == 1, воскресенье == 7, поэтому остаток от деления на 7 даёт индекс с воскресенья
    public static WeekDays getBy(LocalDateTime date) {
        // Joda's Sunday is 7, and 7 % 7 = 0 gives SUNDAY, the first constant; Monday is 1 and
        // lands on index 1, MONDAY.
        return values()[date.getDayOfWeek() % DateTimeConstants.DAYS_PER_WEEK];
    }

    public static WeekDays getBy(DayOfWeek dayOfWeek) {
        // The case labels name java.time.DayOfWeek constants, because a switch over an enum uses
        // that enum's names; each case returns the WeekDays constant of the same name.
        switch (dayOfWeek) {
            case MONDAY:    return MONDAY;
            case TUESDAY:   return TUESDAY;
            case WEDNESDAY: return WEDNESDAY;
            case THURSDAY:  return THURSDAY;
            case FRIDAY:    return FRIDAY;
            case SATURDAY:  return SATURDAY;
            case SUNDAY:    return SUNDAY;
            default:
                throw new EnumNotImplementedException(dayOfWeek);
        }
    }

    public static DayOfWeek toDayOfWeek(WeekDays weekDay) {
        // The inverse of getBy(DayOfWeek): maps each constant to the java.time day of the same
        // name.
        switch (weekDay) {
            case MONDAY:    return DayOfWeek.MONDAY;
            case TUESDAY:   return DayOfWeek.TUESDAY;
            case WEDNESDAY: return DayOfWeek.WEDNESDAY;
            case THURSDAY:  return DayOfWeek.THURSDAY;
            case FRIDAY:    return DayOfWeek.FRIDAY;
            case SATURDAY:  return DayOfWeek.SATURDAY;
            case SUNDAY:    return DayOfWeek.SUNDAY;
            default:
                throw new EnumNotImplementedException(weekDay);
        }
    }
}
