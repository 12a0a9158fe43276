/*
 * Turns schedule shifts, attendances and per-day accounting figures of an employee into time-sheet
 * rows for export. The private constructor stamps every row with its journal type, the employee's
 * local id, code and name, a role code and the accounting day. The three interval factories go
 * through ofInterval, which takes the day from the start date and counts whole minutes from start
 * to end. The accounting-sheet factory takes the day and the total minutes ready from the day's
 * attendance info instead.
 */
package resto.transfer.documents.time;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.employees.AttendanceType;
import resto.back.employees.EmployeeAttendanceEntry;
import resto.back.employees.EmployeeIntervalEntry;
import resto.back.employees.EmployeeScheduleItem;
import resto.back.employees.reports.AttendanceInfoForDay;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.front.Role;
import resto.front.User;
import resto.transfer.documents.ExternalDocumentItem;
import resto.utils.DateInfo;

/**
 * An item of the exported time sheet: a schedule, an actual or confirmed attendance or the time of
 * the accounting sheet of an employee on a day.
 */
@DataClass
public class ExternalEmployeeTimeSheetItem extends ExternalDocumentItem {
    /**
     * Tells which factory made the row, and so which optional fields may be set.
     */
    private ExternalTimeJournalType journalType;
    /**
     * The local id written as text; code, name and role code may be null.
     */
    private String employeeId;
    @DefaultNull
    private String employeeCode;
    @DefaultNull
    private String employeeName;
    @DefaultNull
    private String roleCode;
    /**
     * Both bounds stay null on an accounting-sheet row; dateTo may also be null on an interval
     * row.
     */
    @DefaultNull
    private Date dateFrom;
    @DefaultNull
    private Date dateTo;
    /** The day the item counts for. */
    private DateInfo accountingDate;
    /** The minutes worked (or planned, for a schedule). */
    private long minutes;
    /**
     * Set only on a schedule row whose schedule type has a start.
     */
    @DefaultNull
    private ExternalScheduleType scheduleType;
    /**
     * Set only on a confirmed-attendance row whose entry has a type.
     */
    @DefaultNull
    private ExternalAttendanceType attendanceType;

    protected ExternalEmployeeTimeSheetItem() {
    }

    private ExternalEmployeeTimeSheetItem(@NotNull ExternalTimeJournalType journalType, @NotNull User employee, @Nullable Role role,
                                          @NotNull DateInfo accountingDate) {
        this.journalType = journalType;
        this.employeeId = String.valueOf(employee.getLocalId());
        this.employeeCode = employee.getCode();
        this.employeeName = employee.getName();
        // A null role gives a null role code rather than failing.
        this.roleCode = role == null ? null : role.getCode();
        this.accountingDate = accountingDate;
    }

    private static ExternalEmployeeTimeSheetItem ofInterval(@NotNull ExternalTimeJournalType journalType, @NotNull EmployeeIntervalEntry entry,
                                                            @NotNull Date dateFrom, @Nullable Date dateTo) {
        // The accounting day is built from the start date, so an interval that crosses midnight
        // counts for the day it began.
        ExternalEmployeeTimeSheetItem item = new ExternalEmployeeTimeSheetItem(journalType, entry.getEmployee(), entry.getEffectiveRole(),
                new DateInfo(dateFrom));
        item.dateFrom = dateFrom;
        item.dateTo = dateTo;
        // Integer division drops partial minutes: 09:00:00 to 17:30:45 is 30 645 000 ms, which
        // gives 510 minutes; an open end gives 0.
        item.minutes = dateTo == null ? 0 : (dateTo.getTime() - dateFrom.getTime()) / 60_000;
        return item;
    }

    /** The item of a scheduled shift. */
    @NotNull
    public static ExternalEmployeeTimeSheetItem toExternalScheduleItem(@NotNull EmployeeScheduleItem scheduleItem) {
        ExternalEmployeeTimeSheetItem item = ofInterval(ExternalTimeJournalType.SCHEDULE, scheduleItem,
                scheduleItem.getDateFrom(), scheduleItem.getDateTo());
        // Unpaid minutes come off the interval length, e.g. 510 minus a 30-minute break leaves 480
        // planned minutes.
        item.minutes -= scheduleItem.getNonPaidMinutes();
        // A schedule type without a start is not exported.
        if (scheduleItem.getScheduleType() != null && scheduleItem.getScheduleType().getStart() != null) {
            item.scheduleType = ExternalScheduleType.toExternal(scheduleItem.getScheduleType());
        }
        return item;
    }

    /** The item of the confirmed time of an attendance. */
    @NotNull
    public static ExternalEmployeeTimeSheetItem toExternalConfirmedAttedanceItem(@NotNull EmployeeAttendanceEntry entry) {
        ExternalEmployeeTimeSheetItem item = ofInterval(ExternalTimeJournalType.CONFIRMED_ATTEDANCE, entry, entry.getDateFrom(), entry.getDateTo());
        AttendanceType attendanceType = entry.getAttendanceType();
        if (attendanceType != null) {
            item.attendanceType = ExternalAttendanceType.toExternal(attendanceType);
        }
        return item;
    }

    /** The item of the personal session (the actual time) of an attendance. */
    @NotNull
    public static ExternalEmployeeTimeSheetItem toExternalActualAttedanceItem(@NotNull EmployeeAttendanceEntry entry) {
        // Uses the personal session bounds, not the entry's own dates, so this row can differ from
        // the confirmed row of the same entry.
        return ofInterval(ExternalTimeJournalType.ACTUAL_ATTEDANCE, entry, entry.getPersonalSessionStart(), entry.getPersonalSessionEnd());
    }

    /** The item of the time of the employee on a day of the accounting sheet. */
    @NotNull
    public static ExternalEmployeeTimeSheetItem toExternalAccountingSheetItem(@NotNull AttendanceInfoForDay info, @NotNull User employee) {
        // The role is the employee's main role, and dateFrom and dateTo stay null.
        ExternalEmployeeTimeSheetItem item = new ExternalEmployeeTimeSheetItem(ExternalTimeJournalType.ACCOUNTING_SHEET, employee,
                employee.getMainRole(), info.getDate());
        // The minutes are taken as given; nothing is subtracted here, unlike a schedule row.
        item.minutes = info.getTotalMinutes();
        return item;
    }

    @NotNull
    public DateInfo getAccountingDate() {
        return accountingDate;
    }
}
