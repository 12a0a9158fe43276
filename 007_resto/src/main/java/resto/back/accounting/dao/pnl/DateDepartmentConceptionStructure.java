package resto.back.accounting.dao.pnl;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.config.Conception;
import resto.db.DataClass;
import resto.db.PredefinedGuids;

/**
 * Key of profit and loss data: the period (its exclusive end date), the department and the
 * concept; a part that the data is not split by is null.
 */
@DataClass
public class DateDepartmentConceptionStructure {

    @Nullable
    private Date date;
    @Nullable
    private DepartmentEntity department;
    @Nullable
    private Conception conception;

    protected DateDepartmentConceptionStructure() {
    }

    public DateDepartmentConceptionStructure(@Nullable Date date, @Nullable DepartmentEntity department,
                                             @Nullable Conception conception) {
        this.date = date;
        this.department = department;
        this.conception = conception;
    }

    @Nullable
    public Date getDate() {
        return date;
    }

    /**
     * A key stored in a map must not have its date changed, or it will no longer be found.
     */
    public void setDate(@Nullable Date date) {
        this.date = date;
    }

    @Nullable
    public DepartmentEntity getDepartment() {
        return department;
    }

    @Nullable
    public Conception getConception() {
        return conception;
    }

    /** No concept, or the predefined "no concept" entry. */
    public boolean isConceptionEmpty() {
        // Here the predefined entry counts as empty, yet equals still tells it apart from a null
        // concept.
        return conception == null || PredefinedGuids.NO_CONCEPTION.getId().equals(conception.getId());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DateDepartmentConceptionStructure)) {
            return false;
        }
        DateDepartmentConceptionStructure other = (DateDepartmentConceptionStructure) o;
        // Dates compare by milliseconds, so a Timestamp and a Date with the same time are equal
        // keys.
        return Objects.equals(time(date), time(other.date)) && Objects.equals(department, other.department)
                && Objects.equals(conception, other.conception);
    }

    @Override
    public int hashCode() {
        // Hashes the same time value that equals compares, so equal keys hash alike.
        return Objects.hash(time(date), department, conception);
    }

    /** Dates are compared by time: a date read from the database is a Timestamp. */
    @Nullable
    private static Long time(@Nullable Date date) {
        return date == null ? null : date.getTime();
    }

    @Override
    public String toString() {
        return "{" + date + ", " + department + ", " + conception + '}';
    }
}
