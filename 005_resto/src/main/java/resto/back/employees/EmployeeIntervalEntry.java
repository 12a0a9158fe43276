/*
 * Supplies the mapped base shared by scheduled shifts and attendance entries: the employee, an
 * optional department and role, and the start and end dates. Subclasses pass all of these through
 * the protected constructor and add their own fields. No setters exist here, so these values
 * change only through construction or loading. The static functions and the ordering let
 * collections of either kind be grouped by department or employee and sorted by start.
 * getDateInterval gives the interval that subclasses intersect when counting worked minutes.
 */
package resto.back.employees;

import java.util.Date;

import javax.persistence.MappedSuperclass;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.db.CachedEntity;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.front.Role;
import resto.front.User;
import resto.utils.DateInterval;

/**
 * An interval of an employee's time at a department in a role: a scheduled shift or an attendance
 * entry.
 */
@MappedSuperclass
@AccessType("field")
public abstract class EmployeeIntervalEntry extends CachedEntity {

    /** Raw, so that it applies to collections of any kind of entries. */
    @SuppressWarnings("rawtypes")
    public static final Function FUNCTION_DEPARTMENT = (Function<EmployeeIntervalEntry, DepartmentEntity>) EmployeeIntervalEntry::getDepartment;

    /**
     * A Guava function for grouping or indexing entries by their employee.
     */
    public static final Function<EmployeeIntervalEntry, User> FUNCTION_EMPLOYEE = EmployeeIntervalEntry::getEmployee;

    /**
     * Sorts entries by start date, earliest first. nullsFirst puts an entry with a null dateFrom
     * ahead of the rest instead of failing.
     */
    public static final Ordering<EmployeeIntervalEntry> ORDERING_DATE_FROM =
            Ordering.natural().nullsFirst().onResultOf(EmployeeIntervalEntry::getDateFrom);

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private User employee;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private DepartmentEntity department;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private Role role;

    /** Когда начинается. */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date dateFrom;

    /** Когда заканчивается. */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date dateTo;

    /**
     * This constructor leaves the required fields null for loading to fill, so the getters return
     * null until then despite their not-null annotations.
     */
    protected EmployeeIntervalEntry() {
        employee = null;
        dateFrom = null;
        dateTo = null;
    }

    protected EmployeeIntervalEntry(Guid id, @org.jetbrains.annotations.NotNull User employee,
                                    @Nullable DepartmentEntity department, @Nullable Role role,
                                    @org.jetbrains.annotations.NotNull Date dateFrom,
                                    @org.jetbrains.annotations.NotNull Date dateTo) {
        super(id);
        this.employee = employee;
        this.department = department;
        this.role = role;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }

    @org.jetbrains.annotations.NotNull
    public User getEmployee() {
        return employee;
    }

    @Nullable
    public DepartmentEntity getDepartment() {
        return department;
    }

    @Nullable
    public Role getRole() {
        return role;
    }

    /** The entry's own role, or else the employee's main role; null if neither is set. */
    @Nullable
    public Role getEffectiveRole() {
        return role != null ? role : employee.getMainRole();
    }

    @org.jetbrains.annotations.NotNull
    public Date getDateFrom() {
        return dateFrom;
    }

    @org.jetbrains.annotations.NotNull
    public Date getDateTo() {
        return dateTo;
    }

    @org.jetbrains.annotations.NotNull
    public DateInterval getDateInterval() {
        // Each call builds a new interval from the current dates.
        return new DateInterval(dateFrom, dateTo);
    }

    @Override
    public int getItemsCount() {
        // Every interval entry, shift or attendance, reports zero here.
        return 0;
    }
}
