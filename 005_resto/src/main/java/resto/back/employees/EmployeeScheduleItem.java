/*
 * Represents one scheduled shift of an employee, with an optional schedule type that supplies the
 * unpaid break minutes. Its main work is counting how many paid minutes of the shift a set of
 * attendance entries covers. Overlapping attendances are merged, so no minute of the shift counts
 * twice.
 */
package resto.back.employees;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.NonCachingHibernateEntityLoader;
import resto.front.Role;
import resto.front.User;
import resto.utils.DateInterval;

/**
 * Смена сотрудника по расписанию. Отработавшие смены (dateTo раньше даты) удаляются при сжатии базы.
 */
@Entity
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@AccessType("field")
public class EmployeeScheduleItem extends EmployeeIntervalEntry {

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private ScheduleType scheduleType;

    @ConstructorWithoutArgs
    protected EmployeeScheduleItem() {
    }

    public EmployeeScheduleItem(Guid id, @org.jetbrains.annotations.NotNull User employee,
                                @Nullable DepartmentEntity department, @Nullable Role role,
                                @org.jetbrains.annotations.NotNull Date dateFrom,
                                @org.jetbrains.annotations.NotNull Date dateTo,
                                @Nullable ScheduleType scheduleType) {
        super(id, employee, department, role, dateFrom, dateTo);
        this.scheduleType = scheduleType;
    }

    @Nullable
    public ScheduleType getScheduleType() {
        return scheduleType;
    }

    /** Unpaid minutes of the shift (breaks), given by its type. */
    public long getNonPaidMinutes() {
        return scheduleType == null ? 0 : scheduleType.getNonPaidMinutes();
    }

    /**
     * Paid minutes of the shift covered by the attendance entries: the minutes of the shift that
     * any of them covers, less the unpaid minutes, and never below zero.
     */
    public long getWorkedMinutesFor(@org.jetbrains.annotations.NotNull Iterable<EmployeeAttendanceEntry> attendances) {
        DateInterval shift = getDateInterval();
        List<DateInterval> covered = new ArrayList<>();
        for (EmployeeAttendanceEntry attendance : attendances) {
            // Each attendance is clipped to the shift, and null or zero-length overlaps are
            // dropped.
            DateInterval part = DateInterval.intersect(shift, attendance.getDateInterval());
            if (part != null && part.getLengthMillis() > 0) {
                covered.add(part);
            }
        }
        // The single pass below needs the parts in order of start. Then remembering the furthest
        // end reached is enough to skip overlaps.
        covered.sort(DateInterval.DATE_INTERVAL_COMPARATOR);
        long minutes = 0;
        // MIN_VALUE lets the first part count from its own start.
        long coveredUpTo = Long.MIN_VALUE;
        for (DateInterval part : covered) {
            // Raising the start to coveredUpTo drops the overlap already counted. For example,
            // parts 10:00–12:00 and 11:00–13:00 first give 120 minutes, then 11:00 is raised to
            // 12:00 and adds 60, for 180 in all.
            long from = Math.max(part.getDateFrom().getTime(), coveredUpTo);
            long to = part.getDateTo().getTime();
            // A part lying wholly inside one already counted adds nothing and leaves coveredUpTo
            // as it is, so a shorter part never pulls the end back.
            if (to > from) {
                // Each piece is rounded down to whole minutes on its own, so the partial minutes
                // of separate pieces are dropped rather than added up.
                minutes += (to - from) / 60000L;
                coveredUpTo = to;
            }
        }
        // Breaks are taken once from the merged total: 180 covered minutes with a 30-minute break
        // give 150, and a total below the break gives 0.
        return Math.max(0, minutes - getNonPaidMinutes());
    }
}
