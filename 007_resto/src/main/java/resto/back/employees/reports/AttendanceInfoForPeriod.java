/*
 * Builds one row of an attendance report, pairing an employee's attendance (or only a schedule
 * item when the attendance is absent) with the minutes to count for it. The constructor first
 * copies the attendance interval and checks it against the other attendances of the same period
 * for overlap. It then computes counted minutes, which depend on the role schedule type and on how
 * the schedule item's non-paid minutes are spread over the period's attendances. For roles not
 * paid by time, it also derives late-arrival and early-leaving minutes against the schedule item.
 * The getters expose these values, and zero durations are formatted as null.
 */
package resto.back.employees.reports;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.employees.EmployeeAttendanceEntry;
import resto.back.employees.EmployeeIntervalEntry;
import resto.back.employees.EmployeeScheduleItem;
import resto.back.employees.ScheduleType;
import resto.back.employees.payroll.RoleScheduleType;
import resto.db.DataClass;
import resto.db.Guid;
import resto.front.Role;
import resto.utils.DateInterval;
import resto.utils.DateUtils;
import resto.utils.DayTime;
import resto.utils.Exceptions;
import resto.utils.Util;

@DataClass
public class AttendanceInfoForPeriod {
    /**
     * Stays null when the row has no attendance, which is why the date getters below check it
     * before use.
     */
    private DateInterval interval;
    /**
     * Флаг наличия пересечений основной явки с другой явкой сотрудника
     */
    private boolean hasIntersection = false;
    /**
     * Minutes credited for the attendance: the raw interval length for BYTIME roles, otherwise
     * what is left after the schedule item's non-paid minutes are taken.
     */
    private long countedMinutes = 0;

    private long lateMinutes = 0;
    private long earlyMinutes = 0;
    @Nullable
    private EmployeeAttendanceEntry attendanceEntry;

    @Nullable
    private EmployeeScheduleItem scheduleItem;

    /**
     * No-argument constructor that leaves every reference null and every counter zero.
     */
    protected AttendanceInfoForPeriod() {
    }

    public AttendanceInfoForPeriod(@Nullable EmployeeAttendanceEntry wrappedAttendance,
                                   @NotNull List<EmployeeAttendanceEntry> contextAttendances,
                                   @NotNull List<EmployeeAttendanceEntry> attendancesForLateAndEarlyCalculation,
                                   @Nullable EmployeeScheduleItem scheduleItem,
                                   RoleScheduleType scheduleType)
    {
        // At least one of the two must be present, because getRole and the report columns draw on
        // whichever one exists.
        if (wrappedAttendance == null && scheduleItem == null) {
            throw RestoException.format("The wrapped attendance and the schedule item cannot both be null at the same time.");
        }

        fillInfoFromAttendances(wrappedAttendance, contextAttendances);

        // Must be assigned before calculateCountedMinutes, which reads the field rather than the
        // parameter.
        this.scheduleItem = scheduleItem;

        calculateCountedMinutes(wrappedAttendance, contextAttendances, scheduleType);
        // A non-null interval means a wrapped attendance exists, and for non-BYTIME types
        // calculateCountedMinutes has already thrown when scheduleItem is null, so scheduleItem
        // can be dereferenced safely here.
        if (scheduleType != RoleScheduleType.BYTIME && interval != null &&
            !contextAttendances.isEmpty() && !attendancesForLateAndEarlyCalculation.isEmpty())
        {
            // Опоздание
            Date scheduledDateFrom = scheduleItem.getDateFrom();
            // A missing start maps to MIN_DATE, so an open-started attendance becomes the minimum
            // and blocks the late check unless it is this row's own attendance.
            Date minDateFrom =
                    contextAttendances
                            .stream()
                            .map(att -> Util.guardNull(att.getDateFrom(), DateUtils.MIN_DATE))
                            .min(DateUtils.DATE_NULL_LAST_ORDERING).get();
            Date actualDateFrom =
                    attendancesForLateAndEarlyCalculation
                            .stream()
                            .map(att -> Util.guardNull(att.getDateFrom(), DateUtils.MIN_DATE))
                            .min(DateUtils.DATE_NULL_LAST_ORDERING).get();
            // Lateness is charged only to the attendance that opens the period, so a second visit
            // the same day is never counted as late. For example, a shift planned at 09:00 with a
            // first arrival at 09:15 gives 15 late minutes.
            if (DateUtils.areEqual(interval.getDateFrom(), minDateFrom) && actualDateFrom.after(scheduledDateFrom)) {
                // Если в текущей явке начало интервала позже, чем плановый выход, то опоздал
                lateMinutes = new DateInterval(scheduledDateFrom, actualDateFrom).getLengthMinutes();
            }

            // Ранний уход
            Date scheduledDateTo = scheduleItem.getDateTo();
            Date maxDateTo =
                    contextAttendances
                            .stream()
                            .map(att -> Util.guardNull(att.getDateTo(), DateUtils.MAX_DATE))
                            .max(DateUtils.DATE_NULL_LAST_ORDERING).get();
            Date actualDateTo =
                    attendancesForLateAndEarlyCalculation
                            .stream()
                            .map(att -> Util.guardNull(att.getDateTo(), DateUtils.MAX_DATE))
                            .max(DateUtils.DATE_NULL_LAST_ORDERING).get();
            // The mirror of the late check: only the attendance ending last in the period can
            // carry early-leaving minutes, measured from the latest actual end to the planned end.
            if (DateUtils.areEqual(interval.getDateTo(), maxDateTo) &&  actualDateTo.before(scheduledDateTo)) {
                // Если в текущей явке конец интервала раньше, чем плановое окончание смены, то ушёл раньше
                earlyMinutes = new DateInterval(actualDateTo, scheduledDateTo).getLengthMinutes();
            }

        }
    }

    /**
     * Заполнить информацию данными из явок
     *
     * @param attendance         основная явка
     * @param contextAttendances все явки за интервал
     */
    private void fillInfoFromAttendances(@Nullable EmployeeAttendanceEntry attendance,
                                         @NotNull Collection<EmployeeAttendanceEntry> contextAttendances) {
        // Any null element is rejected up front, because the overlap check below calls
        // getDateInterval on every element.
        if (contextAttendances.contains(null)) {
            throw Exceptions.illegalArgument();
        }

        // With no attendance, interval, attendanceEntry and hasIntersection keep their defaults.
        if (attendance == null) {
            return;
        }

        this.interval = attendance.getDateInterval();
        this.attendanceEntry = attendance;

        // The equality test skips the attendance itself, so only another entry overlapping it sets
        // the flag.
        this.hasIntersection = contextAttendances.stream()
                .anyMatch(att -> !Objects.equals(att, attendance) && att.getDateInterval().isIntersects(attendance.getDateInterval()));
    }


    private void calculateCountedMinutes(@Nullable EmployeeAttendanceEntry wrappedAttendance,
                                         @NotNull List<EmployeeAttendanceEntry> contextAttendances,
                                         RoleScheduleType scheduleType) {
        if (wrappedAttendance == null) {
            countedMinutes = 0;
        } else if (scheduleType == RoleScheduleType.BYTIME){
            countedMinutes = wrappedAttendance.getDateInterval().getLengthMinutesForLocalTimes();
        } else{
            if (scheduleItem == null) {
                throw new IllegalArgumentException("Schedule item cannot be null");
            }
            // With a single own attendance, or with nothing to deduct, the schedule item computes
            // the worked minutes directly and the spreading below is skipped.
            if ((contextAttendances.size() == 1 && contextAttendances.contains(wrappedAttendance)) ||
                    scheduleItem.getNonPaidMinutes() == 0) {
                countedMinutes = scheduleItem.getWorkedMinutesFor(Collections.singleton(wrappedAttendance));
            } else {
                // Неоплачиваемые минуты списываются с явок по порядку их начала
                long nonPaidMinutesToSpread = scheduleItem.getNonPaidMinutes();
                for (EmployeeAttendanceEntry entry : sortedCopyByDateFrom(contextAttendances)) {
                    long workedMinutes = entry.getWorkedMinutesFor(scheduleItem);
                    // Worked example with 30 non-paid minutes and sorted entries A = 20, B = 40, C
                    // = 50 worked minutes: A pays 0 and leaves 10 to deduct, then B pays 30 and
                    // leaves 0.
                    long minutesToPaid = nonPaidMinutesToSpread >= workedMinutes ? 0 : workedMinutes - nonPaidMinutesToSpread;
                    nonPaidMinutesToSpread = nonPaidMinutesToSpread >= workedMinutes ? nonPaidMinutesToSpread - workedMinutes : 0;
                    // Continuing the example, a wrapped B gets 30. A wrapped C is never reached,
                    // because after B the remainder is 0 and C receives its full 50 minutes from
                    // the next branch.
                    if (wrappedAttendance.equals(entry)) {
                        countedMinutes = minutesToPaid;
                        return;
                    } else if (nonPaidMinutesToSpread == 0) {
                        countedMinutes = wrappedAttendance.getWorkedMinutesFor(scheduleItem);
                        return;
                    }
                }
                // Reached only when the wrapped attendance is absent from the context list and
                // non-paid minutes were still left after the last entry.
                throw RestoException.format("Processed attendance not found in the context attendances. " +
                                "Processed attendance: %s, context attendances: %s",
                        wrappedAttendance, contextAttendances);
            }
        }
    }


    public static List<EmployeeAttendanceEntry> sortedCopyByDateFrom(Collection<EmployeeAttendanceEntry> intervalEntries) {
        return EmployeeIntervalEntry.ORDERING_DATE_FROM.sortedCopy(intervalEntries);
    }

    @Nullable
    public ScheduleType getScheduleItemType() {
        return scheduleItem == null ? null : scheduleItem.getScheduleType();
    }

    /**
     * @return Интервал смены
     */
    @Nullable
    public DateInterval getScheduleItemInterval() {
        return scheduleItem == null ? null : scheduleItem.getDateInterval();
    }

    @Nullable
    public EmployeeScheduleItem getScheduleItem() {
        return scheduleItem;
    }

    @Nullable
    public Guid getScheduleItemId() {
        return scheduleItem == null ? null : scheduleItem.getId();
    }

    /**
     * @return Интервал явки
     */
    public DateInterval getAttendanceInterval() {
        return interval;
    }

    public Date getAttendancesDateFrom() {
        return interval == null ? null : interval.getDateFrom();
    }

    public Date getAttendancesDateTo() {
        return interval == null ? null : interval.getDateTo();
    }

    public long getLateMinutes() {
        return lateMinutes;
    }

    public long getEarlyMinutes() {
        return earlyMinutes;
    }

    public String getLateComming() {
        return formatTimeString(lateMinutes);
    }

    public String getEarlyLeaving() {
        return formatTimeString(earlyMinutes);
    }

    @Nullable
    public EmployeeAttendanceEntry getAttendanceEntry() {
        return attendanceEntry;
    }

    @Nullable
    public Guid getAttendanceEntryId() {
        return attendanceEntry == null ? null : attendanceEntry.getId();
    }

    /**
     * The attendance's role takes precedence, and the schedule item's role is used only for rows
     * that have no attendance.
     */
    @Nullable
    public Role getRole() {
        if (attendanceEntry != null) {
            return attendanceEntry.getRole();
        } else if (scheduleItem != null) {
            return scheduleItem.getRole();
        } else {
            return null;
        }
    }

    /**
     * Zero becomes null, so empty report cells show nothing instead of a zero time. The value is
     * narrowed to int before DayTime formats it.
     */
    public static String formatTimeString(long minutes) {
        if (minutes == 0) {
            return null;
        }
        return new DayTime(((int) minutes)).format();
    }


    public String getTimeCounted() {
        return formatTimeString(countedMinutes);
    }

    public boolean hasIntersection() {
        return hasIntersection;
    }

    public long getCountedMinutes() {
        return countedMinutes;
    }

    @Override
    public String toString() {
        return "AttendanceInfoForPeriod{" +
                "scheduleItemType=" + (getScheduleItemType() == null ? null : getScheduleItemType().getName()) +
                ", scheduleItemInterval=" + getScheduleItemInterval() +
                ", interval=" + interval +
                ", countedMinutes=" + countedMinutes +
                ", lateMinutes=" + lateMinutes +
                ", earlyMinutes=" + earlyMinutes +
                '}';
    }
}
