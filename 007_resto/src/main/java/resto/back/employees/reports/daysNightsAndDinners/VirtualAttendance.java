/*
 * Holds one span of an employee's attendance in a department, with its attendance type, day/night
 * tag, owning VirtualScheduleItem and a sorted set of included intervals. Setting either date
 * stores a copy and recomputes duration in milliseconds as end minus start, or -1 when either date
 * is null. Merging can later set duration to the sum of several intervals, so it need not match
 * the two dates. Unpaid time is apportioned from the schedule by this piece's share of the
 * schedule's stored pieces.
 */
package resto.back.employees.reports.daysNightsAndDinners;

import com.google.common.collect.Ordering;

import java.util.Collection;
import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;

import resto.back.employees.AttendanceType;
import resto.back.employees.reports.daysNightsAndDinners.comparator.DateIntervalComparator;
import resto.chain.corporation.DepartmentEntity;
import resto.front.User;
import resto.utils.DateInterval;
import resto.utils.DateUtils;

/**
 * Виртуальная явка
 */
public class VirtualAttendance {

    private Date dateFrom;
    private Date dateTo;
    /**
     * Ordered by DateIntervalComparator; merging rebuilds the set through the same factory, so it
     * keeps this ordering.
     */
    private SortedSet<DateInterval> includedIntervals = createTreeSetForIncludedIntervals();
    private long duration;
    private VirtualAttendanceType dayNightType;
    private AttendanceType attendanceType;
    private VirtualScheduleItem virtualScheduleItem;
    private User employee;
    private DepartmentEntity department;

    public static SortedSet<DateInterval> createTreeSetForIncludedIntervals() {
        return new TreeSet<>(new DateIntervalComparator());
    }

    public void setVirtualScheduleItem(VirtualScheduleItem virtualScheduleItem) {
        this.virtualScheduleItem = virtualScheduleItem;
    }

    /**
     * Requires a schedule item to be set; otherwise it throws NullPointerException.
     */
    public String getScheduleName() {
        return virtualScheduleItem.getName();
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = DateUtils.copyDate(dateFrom);
        recomputeDuration();
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = DateUtils.copyDate(dateTo);
        recomputeDuration();
    }

    public VirtualAttendanceType getDayNightTypeType() {
        return dayNightType;
    }

    public void setDayNightTypeType(VirtualAttendanceType dayNightType) {
        this.dayNightType = dayNightType;
    }

    public long getDuration() {
        return duration;
    }

    public User getEmployee() {
        return employee;
    }

    public void setEmployee(User employee) {
        this.employee = employee;
    }

    /**
     * Takes milliseconds. Fields are not zero-padded and hours wrap at 24: 3,723,000 ms gives
     * "1:2:3", and 25 hours gives "1:0:0".
     */
    public static String getDurationString(double duration) {
        int seconds = (((int) (duration / 1000)) % 60);
        int minutes = ((int) ((duration / (1000 * 60)) % 60));
        int hours = ((int) ((duration / (1000 * 60 * 60)) % 24));
        return String.format("%d:%d:%d", hours, minutes, seconds);
    }
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public AttendanceType getAttendanceType() {
        return attendanceType;
    }

    public void setAttendanceType(AttendanceType attendanceType) {
        this.attendanceType = attendanceType;
    }

    public DepartmentEntity getDepartment() {
        return department;
    }

    public void setDepartment(DepartmentEntity department) {
        this.department = department;
    }

    public SortedSet<DateInterval> getIncludedIntervals() {
        return includedIntervals;
    }

    public void setIncludedIntervals(SortedSet<DateInterval> includedIntervals) {
        this.includedIntervals = includedIntervals;
    }

    private void recomputeDuration() {
        if (dateTo != null && dateFrom != null) {
            duration = this.dateTo.getTime() - this.dateFrom.getTime();
        } else {
            duration = -1;
        }
    }

    /**
     * Returns milliseconds: this piece's duration over the total duration of the schedule's stored
     * pieces, times the schedule's unpaid minutes × 60,000. Example: a 2 h piece, an 8 h total and
     * 30 unpaid minutes give 0.25 × 1,800,000 = 450,000 ms. With no schedule or a zero total it
     * returns 0.
     */
    public double getNonPaidMinutes() {
        if (virtualScheduleItem == null) {
            return 0;
        } else {
            Collection<VirtualAttendance> firstNight = virtualScheduleItem.getFirstNight().values();
            Collection<VirtualAttendance> day = virtualScheduleItem.getDay().values();
            long firstNightDuration = 0;
            long dayDuration = 0;
            long secondNightDuration = 0;
            for (VirtualAttendance attendance : firstNight) {
                firstNightDuration += attendance.getDuration();
            }
            for (VirtualAttendance attendance : day) {
                dayDuration += attendance.getDuration();
            }
            long scheduleDuration = firstNightDuration + dayDuration + secondNightDuration;
            return scheduleDuration == 0 ? 0 : ((double) getDuration() / (scheduleDuration)) * (virtualScheduleItem.getNonPaidMinutes() * 60 * 1000);
        }
    }

    /**
     * Both terms are in milliseconds.
     */
    public double getDurationMinusNonPaidMinutes() {
        return getDuration() - getNonPaidMinutes();
    }

    /**
     * Keeps the start. The new end is the earlier of newDateTo and the current end, so the copy
     * never reaches past this attendance.
     */
    public VirtualAttendance clone(Date newDateTo, VirtualAttendanceType newType) {
        return clone(dateFrom, Ordering.natural().min(new Date(newDateTo.getTime()), dateTo), newType);
    }

    /**
     * The copy has a single included interval and a duration taken from the new dates; this
     * object's merged intervals are not carried over.
     */
    public VirtualAttendance clone(Date newDateFrom, Date newDateTo, VirtualAttendanceType newType) {
        VirtualAttendance attendance = new VirtualAttendance();
        attendance.setDateFrom(newDateFrom);
        attendance.setDateTo(newDateTo);
        attendance.getIncludedIntervals().add(new DateInterval(newDateFrom, newDateTo));
        attendance.setDayNightTypeType(newType);
        attendance.setAttendanceType(this.getAttendanceType());
        attendance.setVirtualScheduleItem(virtualScheduleItem);
        attendance.setEmployee(employee);
        attendance.setDepartment(department);
        return attendance;
    }
}
