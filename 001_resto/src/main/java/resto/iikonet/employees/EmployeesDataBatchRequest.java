/*
 * Mutable request holding a list of function names, an employee id and an optional revision date
 * interval, each replaced through its setter. The function list starts as an empty list rather
 * than null, while the employee id and interval start null. The setter stores the given list by
 * reference.
 */
package resto.iikonet.employees;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

import resto.iikonet.employees.dto.RevisionDateIntervalDto;

public class EmployeesDataBatchRequest {
    private List<String> functions = Lists.newArrayList();
    private UUID employeeId;
    @Nullable
    private RevisionDateIntervalDto interval;

    public List<String> getFunctions() {
        return functions;
    }

    public void setFunctions(List<String> functions) {
        this.functions = functions;
    }

    public UUID getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(UUID employeeId) {
        this.employeeId = employeeId;
    }

    @Nullable
    public RevisionDateIntervalDto getInterval() {
        return interval;
    }

    public void setInterval(@Nullable RevisionDateIntervalDto interval) {
        this.interval = interval;
    }
}
