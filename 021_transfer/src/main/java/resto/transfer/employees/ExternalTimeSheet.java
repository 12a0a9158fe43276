/*
 * Holds employee attendances for export. The public constructor copies the given collection into
 * its own list, and the getter returns that list itself, so callers can add to it.
 */
package resto.transfer.employees;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClass;

/**
 * The attendances of the employees in the exchange format.
 */
@DataClass
public class ExternalTimeSheet {
    private List<ExternalEmployeeAttendance> attendances = Lists.newArrayList();

    protected ExternalTimeSheet() {
    }

    public ExternalTimeSheet(@NotNull Collection<ExternalEmployeeAttendance> attendances) {
        this.attendances.addAll(attendances);
    }

    @NotNull
    public List<ExternalEmployeeAttendance> getAttendances() {
        return attendances;
    }
}
