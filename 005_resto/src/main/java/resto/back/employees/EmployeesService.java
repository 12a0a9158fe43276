package resto.back.employees;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.employees.dao.EmployeeScheduleItemDao;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.front.CafeSetup;
import resto.front.User;
import resto.index.IntervalCriteria;

/**
 * Employees' time at work.
 */
public final class EmployeesService {

    /**
     * Only static members; the class is never instantiated.
     */
    private EmployeesService() {
    }

    /**
     * The attendance type an employee's day counts as when nothing else says: the default type of
     * the type of a shift of the employee starting in the period, else the system attendance type
     * (else any type); null when there are no attendance types.
     */
    @Nullable
    public static AttendanceType getDefaultAttendanceTypeFor(@NotNull Date dateFrom, @NotNull Date dateTo, @NotNull User employee) {
        // Shifts are matched by their start within the period. The first one, in the order
        // returned, whose schedule type carries a default attendance type decides.
        for (EmployeeScheduleItem item : RestoServiceLocator.get(EmployeeScheduleItemDao.class)
                .getAllByDateFrom(employee, IntervalCriteria.betweenIncludingLower(dateFrom, dateTo))) {
            if (item.getScheduleType() != null && item.getScheduleType().getDefaultAttendanceType() != null) {
                return item.getScheduleType().getDefaultAttendanceType();
            }
        }
        // Deleted types are skipped. The first system type in list order wins, else the first type
        // of all.
        List<AttendanceType> types = RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(AttendanceType.class);
        for (AttendanceType type : types) {
            if (type.getSystem()) {
                return type;
            }
        }
        // Null only when no attendance type that is not deleted exists.
        return types.isEmpty() ? null : types.get(0);
    }

    /** Takes the way the salaries are counted into the settings of the restaurant. */
    public static void updateSalarySettings(@NotNull SalarySettings salarySettings) {
        CafeSetup.getCafe().setSalarySettings(salarySettings);
    }
}
