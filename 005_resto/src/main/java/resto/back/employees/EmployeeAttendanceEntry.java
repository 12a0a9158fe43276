package resto.back.employees;

import java.util.Date;

import javax.persistence.Entity;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.NonCachingHibernateEntityLoader;
import resto.front.Role;
import resto.front.User;
import resto.utils.DateInterval;

/**
 * Явка сотрудника (отметка прихода и ухода). Явки, закончившиеся раньше даты, удаляются при сжатии базы.
 */
@Entity
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@AccessType("field")
public class EmployeeAttendanceEntry extends EmployeeIntervalEntry {

    public static final Predicate<EmployeeAttendanceEntry> PREDICATE_IS_CONFIRMED = EmployeeAttendanceEntry::isConfirmed;

    /** An entry without a type, or with a presence type, is a presence. */
    public static final Function<EmployeeAttendanceEntry, AttendanceStatus> FUNCTION_STATUS = entry ->
            entry.getAttendanceType() == null || entry.getAttendanceType().getStatus()
                    ? AttendanceStatus.PRESENCE
                    : AttendanceStatus.ABSENCE;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private AttendanceType attendanceType;

    /** Confirmed by a manager; only confirmed entries are paid for. */
    @DefaultBool(false)
    private boolean confirmed;

    @ConstructorWithoutArgs
    protected EmployeeAttendanceEntry() {
    }

    public EmployeeAttendanceEntry(Guid id, @org.jetbrains.annotations.NotNull User employee,
                                   @Nullable DepartmentEntity department, @Nullable Role role,
                                   @org.jetbrains.annotations.NotNull Date dateFrom,
                                   @org.jetbrains.annotations.NotNull Date dateTo,
                                   @Nullable AttendanceType attendanceType, boolean confirmed) {
        super(id, employee, department, role, dateFrom, dateTo);
        this.attendanceType = attendanceType;
        this.confirmed = confirmed;
    }

    @Nullable
    public AttendanceType getAttendanceType() {
        return attendanceType;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /** Minutes of the entry within the scheduled shift. */
    public long getWorkedMinutesFor(@Nullable EmployeeScheduleItem scheduleItem) {
        DateInterval part = scheduleItem == null ? null : DateInterval.intersect(getDateInterval(), scheduleItem.getDateInterval());
        return part == null ? 0 : part.getLengthMillis() / 60000L;
    }
}
