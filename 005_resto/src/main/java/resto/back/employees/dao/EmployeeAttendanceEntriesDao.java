package resto.back.employees.dao;

import resto.replication.Replicatable;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.employees.EmployeeAttendanceEntry;
import resto.chain.corporation.DepartmentEntity;
import resto.db.hibernate.Property;
import resto.db.hibernate.RestrictionUtils;
import resto.front.User;
import resto.index.IntervalCriteria;

/**
 * Reads employees' attendance entries.
 */
public class EmployeeAttendanceEntriesDao extends EmployeeDataDao<EmployeeAttendanceEntry> {

    /**
     * Every query in this class keeps only entries with confirmed set to true.
     */
    private static final Property<Boolean> CONFIRMED = new Property<>("confirmed");

    public EmployeeAttendanceEntriesDao() {
        super(EmployeeAttendanceEntry.class);
    }

    /** Confirmed entries of the department (of any department for null) that overlap the interval. */
    @NotNull
    public Collection<EmployeeAttendanceEntry> getConfirmedThatIntersectsCopy(@Nullable DepartmentEntity department,
                                                                             @NotNull IntervalCriteria<Date> interval) {
        return list(CONFIRMED.isEqualTo(true), department(department), intersects(interval));
    }

    /** The employee's confirmed entries at the department (at any for null) that overlap the interval. */
    @NotNull
    public List<EmployeeAttendanceEntry> getConfirmedThatIntersectsCopy(@NotNull User employee,
                                                                             @NotNull IntervalCriteria<Date> interval,
                                                                             @Nullable DepartmentEntity department) {
        return list(CONFIRMED.isEqualTo(true), EMPLOYEE.isEqualTo(employee), department(department), intersects(interval));
    }

    /** Confirmed entries changed at or after the revision. */
    @NotNull
    public List<EmployeeAttendanceEntry> getConfirmedAttendancesByRevision(int revision) {
        return list(CONFIRMED.isEqualTo(true), Replicatable.REVISION_PROPERTY.greaterOrEquals(revision));
    }

    /**
     * The least revision of the confirmed entries that end at or after the date (or are still
     * open); {@link Integer#MAX_VALUE} when there are none.
     */
    public int getMinConfirmedRevisionByDate(@NotNull Date date) {
        // Starts at MAX_VALUE, so it stays there when nothing matches, and any real revision is
        // smaller.
        int result = Integer.MAX_VALUE;
        // All confirmed entries are loaded; the date test runs in memory, not in the query.
        for (EmployeeAttendanceEntry entry : list(CONFIRMED.isEqualTo(true))) {
            // A null dateTo means the entry is still open, and it always counts. An end exactly at
            // the date counts too: for date 10:00, an end of 10:00 is kept and 9:59 is not.
            if (entry.getDateTo() == null || !entry.getDateTo().before(date)) {
                result = Math.min(result, entry.getRevision());
            }
        }
        return result;
    }

    @NotNull
    private static Criterion department(@Nullable DepartmentEntity department) {
        // TRUE_CRITERION drops the department test, so null matches every department, not only
        // entries without one.
        return department == null ? RestrictionUtils.TRUE_CRITERION : DEPARTMENT.isEqualTo(department);
    }
}
