/*
 * Records one employee attendance interval at a department. It adds to the base interval an
 * optional attendance type, a confirmation flag, the personal session times and a comment. The
 * static properties name fields for criteria queries. The predicate and the status function let
 * collections of entries be filtered by confirmation and split into presence and absence. The type
 * and the confirmation are set only through the constructor. The session and comment setters wrap
 * each change between updating() and update().
 */
package resto.back.employees;

import resto.db.hibernate.Property;
import resto.db.hibernate.ComparableProperty;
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

    public static final ComparableProperty<Date> DATE_FROM = new ComparableProperty<>("dateFrom");
    public static final ComparableProperty<Date> DATE_TO = new ComparableProperty<>("dateTo");
    public static final Property<DepartmentEntity> DEPARTMENT = new Property<>("department");
    public static final ComparableProperty<Date> PERSONAL_SESSION_END = new ComparableProperty<>("personalSessionEnd");

    /**
     * A Guava predicate form of isConfirmed, for filtering collections of entries down to
     * confirmed ones.
     */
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

    /** When the employee opened and closed the personal session of the attendance; null when not known. */
    @DefaultNull
    @Nullable
    private Date personalSessionStart;

    @DefaultNull
    @Nullable
    private Date personalSessionEnd;

    @DefaultNull
    @Nullable
    private String comment;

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
        // The intersection comes back null when no shift is given or when the intervals do not
        // overlap, and both cases give zero. For example, an entry from 09:00 to 18:00 and a shift
        // from 10:00 to 22:00 overlap from 10:00 to 18:00, which is 28,800,000 ms, or 480 minutes.
        DateInterval part = scheduleItem == null ? null : DateInterval.intersect(getDateInterval(), scheduleItem.getDateInterval());
        // Integer division drops partial minutes, so 90 seconds of overlap counts as 1 minute.
        // Unlike the schedule item's method, this one does not subtract unpaid break minutes.
        return part == null ? 0 : part.getLengthMillis() / 60000L;
    }

    @Nullable
    public Date getPersonalSessionStart() {
        return personalSessionStart;
    }

    @Nullable
    public Date getPersonalSessionEnd() {
        return personalSessionEnd;
    }

    /** Sets when the employee opened and closed the personal session (the end null while open). */
    public void setPersonalSession(@Nullable Date start, @Nullable Date end) {
        // updating() before the assignments and update() after them bracket the change, so both
        // dates go through one update.
        updating();
        this.personalSessionStart = start;
        this.personalSessionEnd = end;
        update();
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    public void setComment(@Nullable String comment) {
        // This uses the same updating/update bracket as setPersonalSession, here around the single
        // comment field.
        updating();
        this.comment = comment;
        update();
    }
}
