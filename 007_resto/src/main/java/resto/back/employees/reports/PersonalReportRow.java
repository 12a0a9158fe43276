/*
 * Holds one row of the personal report, either a named total built from a sum or a business-day
 * row, with its attendance entries and money totals overall and per attendance. Callers fill the
 * public attendancesInfo list and attendanceMoneyInfos map directly. They then call
 * sortAttendanceInfo to order the list with ATTENDANCE_INFO_COMPARATOR before reading it.
 */
package resto.back.employees.reports;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.employees.EmployeeTransactionsAggregatedInfo;
import resto.db.DataClass;
import resto.utils.DateInterval;

@DataClass
public class PersonalReportRow {
    /**
     * Null entries sort last. Entries of the same schedule item are ordered by attendance
     * interval, and different items with equal schedule intervals fall back to item id. Otherwise
     * an entry without a schedule item is placed by its attendance interval against the other's
     * schedule interval. On a tie the unscheduled entry comes first, so an unplanned attendance
     * whose interval compares equal to a planned shift sorts before it.
     */
    private static final Comparator<AttendanceInfoForPeriod> ATTENDANCE_INFO_COMPARATOR = (o1, o2) -> {
        if (Objects.equals(o1, o2)) {
            return 0;
        }
        if (o1 == null) {
            return 1;
        }
        if (o2 == null) {
            return -1;
        }
        if (Objects.equals(o1.getScheduleItemId(), o2.getScheduleItemId())) {
            return DateInterval.DATE_INTERVAL_COMPARATOR.compare(o1.getAttendanceInterval(), o2.getAttendanceInterval());
        } else if (Objects.equals(o1.getScheduleItemInterval(), o2.getScheduleItemInterval())) {
            return o1.getScheduleItemId().compareTo(o2.getScheduleItemId());
        } else {
            DateInterval interval1;
            DateInterval interval2;
            if (o1.getScheduleItem() == null && o2.getScheduleItem() != null) {
                interval1 = o1.getAttendanceInterval();
                interval2 = o2.getScheduleItemInterval();
            } else if (o1.getScheduleItem() != null && o2.getScheduleItem() == null) {
                interval1 = o1.getScheduleItemInterval();
                interval2 = o2.getAttendanceInterval();
            } else {
                interval1 = o1.getScheduleItemInterval();
                interval2 = o2.getScheduleItemInterval();
            }
            int result = DateInterval.DATE_INTERVAL_COMPARATOR.compare(interval1, interval2);
            if (result == 0) {
                result = o1.getScheduleItem() == null ? -1 : o2.getScheduleItem() == null ? 1 : 0;
            }
            return result;
        }
    };

    @Nullable
    private String name;
    @Nullable
    private Date bizDate;
    public final List<AttendanceInfoForPeriod> attendancesInfo = new ArrayList<>();
    @Nullable
    private EmployeeTransactionsAggregatedInfo moneyInfo;
    public final Map<AttendanceInfoForPeriod, EmployeeTransactionsAggregatedInfo> attendanceMoneyInfos = new HashMap<>();

    protected PersonalReportRow() {
    }

    /**
     * Builds a named total row; bizDate stays null.
     */
    public PersonalReportRow(String name, BigDecimal totalSum) {
        this.name = name;
        this.moneyInfo = new EmployeeTransactionsAggregatedInfo(totalSum);
    }

    public void sortAttendanceInfo() {
        Collections.sort(attendancesInfo, ATTENDANCE_INFO_COMPARATOR);
    }

    /**
     * Copies the date, so later changes to the caller's Date do not move the row. bizDate must be
     * non-null here, and name and moneyInfo start null.
     */
    public PersonalReportRow(Date bizDate) {
        this.bizDate = new Date(bizDate.getTime());
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public Date getBizDate() {
        return bizDate;
    }

    /**
     * A read-only view that still reflects later additions to attendancesInfo and its sorting.
     */
    public List<AttendanceInfoForPeriod> getUnmodifiableAttendancesInfo() {
        return Collections.unmodifiableList(attendancesInfo);
    }

    @Nullable
    public EmployeeTransactionsAggregatedInfo getMoneyInfo() {
        return moneyInfo;
    }

    public void setMoneyInfo(@NotNull EmployeeTransactionsAggregatedInfo moneyInfo) {

        this.moneyInfo = moneyInfo;
    }

    @Override
    public String toString() {
        return String.format("PersonalReportRow{name=%s, bizDate=%s, attendancesInfo=%s, moneyInfo=%s}", name, bizDate, attendancesInfo, moneyInfo);
    }
}
