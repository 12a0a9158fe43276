package resto.back.employees.payroll;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.employees.EmployeeAttendanceEntry;
import resto.back.employees.EmployeeIntervalEntry;
import resto.back.employees.EmployeeScheduleItem;
import resto.back.employees.PaymentStrategy;
import resto.back.employees.PaymentTable;
import resto.back.employees.dao.EmployeeAttendanceEntriesDao;
import resto.core.RestoServiceLocator;
import resto.front.Role;

/**
 * Links attendance entries to shifts and to the payment settings they are paid by.
 */
public final class PayrollCalculation {

    private PayrollCalculation() {
    }

    /** Confirmed entries of the shift's employee at the shift's department that overlap the shift. */
    @NotNull
    public static Collection<EmployeeAttendanceEntry> getAttendancesFor(@NotNull EmployeeScheduleItem scheduleItem) {
        // Queries the database. Only confirmed entries are returned, and a shift without a
        // department matches entries of every department.
        return RestoServiceLocator.get(EmployeeAttendanceEntriesDao.class).getConfirmedThatIntersectsCopy(
                scheduleItem.getEmployee(), scheduleItem.getDateInterval().toBetweenExclusive(), scheduleItem.getDepartment());
    }

    /** The entries of the shift's employee at the shift's department that overlap the shift. */
    @NotNull
    public static Collection<EmployeeAttendanceEntry> filterAttendances(@NotNull EmployeeScheduleItem scheduleItem,
                                                                       @NotNull Collection<EmployeeAttendanceEntry> attendances) {
        // Unlike getAttendancesFor, this keeps unconfirmed entries too; the input order is kept.
        List<EmployeeAttendanceEntry> result = new ArrayList<>();
        for (EmployeeAttendanceEntry attendance : attendances) {
            // The department is compared with Objects.equals, so a shift without a department
            // matches only entries without one. The query in getAttendancesFor matches all
            // departments in that case.
            if (attendance.getEmployee().equals(scheduleItem.getEmployee())
                    && Objects.equals(attendance.getDepartment(), scheduleItem.getDepartment())
                    && attendance.getDateInterval().isIntersects(scheduleItem.getDateInterval())) {
                result.add(attendance);
            }
        }
        return result;
    }

    /**
     * The entries in the role of the payment settings that start within the settings' period.
     */
    @NotNull
    public static <T extends EmployeeIntervalEntry> List<T> filterIntervalEntries(@NotNull PayrollCalculationInfo info,
                                                                                @NotNull Collection<T> entries) {
        List<T> result = new ArrayList<>();
        for (T entry : entries) {
            // Objects.equals lets an entry without an effective role be tested without error.
            if (Objects.equals(entry.getEffectiveRole(), info.getRole())
                    && !entry.getDateFrom().before(info.getDateFrom()) && entry.getDateFrom().before(info.getDateTo())) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * The payment settings of the entry's role in the strategy in force at the entry's start; null
     * without a strategy, a role, or settings for the role.
     */
    @Nullable
    public static PayrollCalculationInfo getPaymentSettings(@NotNull PaymentTable paymentTable,
                                                            @NotNull EmployeeAttendanceEntry attendance) {
        Role role = attendance.getEffectiveRole();
        // The strategy is chosen at the entry's start, so an entry that runs into the next
        // strategy's period is paid by the earlier one.
        PaymentStrategy strategy = paymentTable.getPaymentStrategy(attendance.getEmployee(), attendance.getDateFrom());
        // Either null ends the search with no settings.
        if (role == null || strategy == null) {
            return null;
        }
        // The first matching role wins if a strategy lists a role twice.
        for (PayrollCalculationInfo info : PayrollCalculationInfoImpl.extractFrom(strategy)) {
            // equals is called on the settings' role; the entry's role is already known to be
            // non-null here.
            if (info.getRole().equals(role)) {
                return info;
            }
        }
        return null;
    }
}
