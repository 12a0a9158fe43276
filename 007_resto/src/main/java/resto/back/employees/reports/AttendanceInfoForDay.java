package resto.back.employees.reports;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.employees.AttendanceType;
import resto.back.employees.EmployeeAttendanceEntry;
import resto.back.employees.EmployeeScheduleItem;
import resto.db.DataClass;
import resto.utils.DateInfo;
import resto.utils.DateInterval;

/**
 * One day of an employee's time sheet: the minutes worked that day, the attendance entries they
 * come from and the attendance types of the day.
 */
@DataClass
public class AttendanceInfoForDay {

    private DateInfo date;
    private long totalMinutes;
    /**
     * Each entry is listed once, but minutes are added on every call, so adding the same entry
     * twice counts its minutes twice.
     */
    private List<EmployeeAttendanceEntry> attendances = new ArrayList<>();
    /**
     * Keeps each type once, in the order first added.
     */
    private Set<AttendanceType> attendanceTypes = new LinkedHashSet<>();

    protected AttendanceInfoForDay() {
    }

    public AttendanceInfoForDay(@NotNull DateInfo date) {
        this.date = date;
    }

    /** A day of the given entries, worked for the given minutes; the types are the entries' own. */
    public AttendanceInfoForDay(@NotNull DateInfo date, long totalMinutes,
                                @NotNull Collection<EmployeeAttendanceEntry> attendances) {
        this.date = date;
        this.totalMinutes = totalMinutes;
        for (EmployeeAttendanceEntry attendance : attendances) {
            // With no default, entries without their own type add no type to the day.
            addAttendance(attendance, null);
        }
    }

    /** A day of the given entries, worked for their whole length. */
    public AttendanceInfoForDay(@NotNull DateInfo date, @NotNull Collection<EmployeeAttendanceEntry> attendances) {
        this.date = date;
        for (EmployeeAttendanceEntry attendance : attendances) {
            // Integer division truncates each entry separately: two 90-second entries give 1 + 1 =
            // 2 minutes, not 3.
            totalMinutes += attendance.getDateInterval().getLengthMillis() / 60000L;
            addAttendance(attendance, null);
        }
    }

    /**
     * Adds the part of the shift that the entries cover; the day gets the types of the entries
     * that meet the shift, or the default type for entries without one.
     */
    public void addAttendancesIntersectionWith(@NotNull EmployeeScheduleItem scheduleItem,
                                               @NotNull Collection<EmployeeAttendanceEntry> attendances,
                                               @Nullable AttendanceType defaultType) {
        List<EmployeeAttendanceEntry> intersecting = new ArrayList<>();
        for (EmployeeAttendanceEntry attendance : attendances) {
            if (attendance.getDateInterval().isIntersects(scheduleItem.getDateInterval())) {
                intersecting.add(attendance);
            }
        }
        // No entry meets the shift: neither minutes nor types are added, and the day may stay
        // empty.
        if (intersecting.isEmpty()) {
            return;
        }
        // The schedule item counts the minutes over all intersecting entries at once, not one
        // entry at a time.
        totalMinutes += scheduleItem.getWorkedMinutesFor(intersecting);
        for (EmployeeAttendanceEntry attendance : intersecting) {
            addAttendance(attendance, defaultType);
        }
    }

    /** Adds the part of the entry within the interval (a day), with its type or else the default one. */
    public void addAttendanceIntersectionWith(@NotNull DateInterval interval, @NotNull EmployeeAttendanceEntry attendance,
                                              @Nullable AttendanceType defaultType) {
        DateInterval part = DateInterval.intersect(interval, attendance.getDateInterval());
        // No overlap, or overlap of zero length: the entry adds neither minutes nor a type.
        if (part == null || part.getLengthMillis() <= 0) {
            return;
        }
        // Truncated to whole minutes for each call.
        totalMinutes += part.getLengthMillis() / 60000L;
        addAttendance(attendance, defaultType);
    }

    private void addAttendance(@NotNull EmployeeAttendanceEntry attendance, @Nullable AttendanceType defaultType) {
        if (!attendances.contains(attendance)) {
            attendances.add(attendance);
        }
        // The entry's own type wins; the default is used only when the entry has none.
        AttendanceType type = attendance.getAttendanceType() != null ? attendance.getAttendanceType() : defaultType;
        if (type != null) {
            attendanceTypes.add(type);
        }
    }

    public DateInfo getDate() {
        return date;
    }

    public long getTotalMinutes() {
        return totalMinutes;
    }

    /** Nothing was added to the day. */
    public boolean isEmpty() {
        // Tests entries, not minutes: a day with entries but zero minutes is not empty.
        return attendances.isEmpty();
    }

    public boolean hasAttendanceTypes() {
        return !attendanceTypes.isEmpty();
    }

    public void setAttendanceTypes(@NotNull Collection<AttendanceType> attendanceTypes) {
        // Replaces the types gathered so far, keeping the given order; later adds go into the new
        // set.
        this.attendanceTypes = new LinkedHashSet<>(attendanceTypes);
    }
}
