package resto.back.employees.dao;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.employees.EmployeeIntervalEntry;
import resto.chain.corporation.DepartmentEntity;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.Property;
import resto.db.hibernate.RestrictionUtils;
import resto.db.hibernate.TypedCriteria;
import resto.front.User;
import resto.index.IntervalCriteria;

/**
 * Reads employees' shifts or attendance entries from the database, ordered by start. Needs an
 * open Hibernate session.
 */
public abstract class EmployeeDataDao<T extends EmployeeIntervalEntry> {

    /**
     * These names must match the mapped field names of the entry classes, or the queries fail.
     */
    protected static final Property<User> EMPLOYEE = new Property<>("employee");
    protected static final Property<DepartmentEntity> DEPARTMENT = new Property<>("department");
    protected static final ComparableProperty<Date> DATE_FROM = new ComparableProperty<>("dateFrom");
    protected static final ComparableProperty<Date> DATE_TO = new ComparableProperty<>("dateTo");

    @NotNull
    private final Class<T> entryClass;

    protected EmployeeDataDao(@NotNull Class<T> entryClass) {
        this.entryClass = entryClass;
    }

    /** The employee's entries that start within the interval. */
    @NotNull
    public Collection<T> getAllByDateFrom(@NotNull User employee, @NotNull IntervalCriteria<Date> interval) {
        // Only the start is tested, so an entry that began before the interval and runs into it is
        // not returned.
        return list(EMPLOYEE.isEqualTo(employee), DATE_FROM.satisfies(interval, false));
    }

    /** Entries that overlap the interval. */
    @NotNull
    public Collection<T> getAllThatIntersects(@NotNull IntervalCriteria<Date> interval) {
        return list(intersects(interval));
    }

    /** The employee's entries that overlap the interval. */
    @NotNull
    public Collection<T> getAllThatIntersects(@NotNull User employee, @NotNull IntervalCriteria<Date> interval) {
        return list(EMPLOYEE.isEqualTo(employee), intersects(interval));
    }

    /** Entries of the department (of any department for null) that overlap the interval. */
    @NotNull
    public Collection<T> getAllThatIntersectsCopy(@Nullable DepartmentEntity department, @NotNull IntervalCriteria<Date> interval) {
        // Null drops the department test entirely, so entries of all departments are returned.
        return list(department == null ? RestrictionUtils.TRUE_CRITERION : DEPARTMENT.isEqualTo(department), intersects(interval));
    }

    /** An entry overlaps the interval when it starts before the interval's end and ends after its start. */
    @NotNull
    protected static Criterion intersects(@NotNull IntervalCriteria<Date> interval) {
        // Two open-ended halves, each keeping the interval's strictness. For an interval 11–14, an
        // entry 9–12 matches. An entry 9–11 does not match when the start 11 is strict.
        return Restrictions.and(
                DATE_FROM.satisfies(new IntervalCriteria<>(null, false, interval.getTo(), interval.isStrictTo()), false),
                DATE_TO.satisfies(new IntervalCriteria<>(interval.getFrom(), interval.isStrictFrom(), null, false)));
    }

    @NotNull
    protected List<T> list(@NotNull Criterion... criteria) {
        // Every list is ordered by dateFrom and runs in the current Hibernate session.
        return TypedCriteria.forClass(entryClass).addAll(criteria).addOrder(DATE_FROM, true).list();
    }
}
