/*
 * Mutable response grouping several employee result lists with a server revision number and a list
 * of deleted entity ids. Each list is stored by reference through its setter and starts null, and
 * serverRevision starts at zero. The transaction, attendance, schedule item, news and personal
 * report lists are marked nullable, so readers must check each one before use.
 */
package resto.iikonet.employees;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

import resto.iikonet.employees.dto.EmployeeAttendanceEntryDto;
import resto.iikonet.employees.dto.EmployeeNewsDto;
import resto.iikonet.employees.dto.EmployeeScheduleItemDto;
import resto.iikonet.employees.dto.EmployeeTransactionDto;
import resto.iikonet.employees.dto.PersonalReportRowDto;

public class EmployeesDataBatchResponse {
    /**
     * Its element type is what EmployeesDataConverter.toEmployeeTransactionDto returns. That
     * method returns null for skipped transactions, so whatever builds this list decides whether
     * such nulls are kept out.
     */
    @Nullable
    private List<EmployeeTransactionDto> resultOnEmployeeTransactions;
    @Nullable
    private List<EmployeeAttendanceEntryDto> resultOnEmployeeAttendances;
    @Nullable
    private List<EmployeeScheduleItemDto> resultOnEmployeeScheduleItems;
    @Nullable
    private List<EmployeeNewsDto> employeeNews;
    /**
     * Matches the list type returned by EmployeesDataConverter.convertPersonalReport, so that
     * method's result can be stored here directly.
     */
    @Nullable
    private List<PersonalReportRowDto> personalReportRows;

    /**
     * Not marked nullable, but it starts null and stays null until setDeletedEntities is called.
     */
    private List<UUID> deletedEntities;
    /**
     * Defaults to 0 when never set; the int type gives no way to tell an unset revision from a
     * real zero.
     */
    private int serverRevision;

    @Nullable
    public List<EmployeeTransactionDto> getResultOnEmployeeTransactions() {
        return resultOnEmployeeTransactions;
    }

    public void setResultOnEmployeeTransactions(@Nullable List<EmployeeTransactionDto> resultOnEmployeeTransactions) {
        this.resultOnEmployeeTransactions = resultOnEmployeeTransactions;
    }

    @Nullable
    public List<EmployeeAttendanceEntryDto> getResultOnEmployeeAttendances() {
        return resultOnEmployeeAttendances;
    }

    public void setResultOnEmployeeAttendances(@Nullable List<EmployeeAttendanceEntryDto> resultOnEmployeeAttendances) {
        this.resultOnEmployeeAttendances = resultOnEmployeeAttendances;
    }

    public int getServerRevision() {
        return serverRevision;
    }

    public void setServerRevision(int serverRevision) {
        this.serverRevision = serverRevision;
    }

    @Nullable
    public List<EmployeeNewsDto> getEmployeeNews() {
        return employeeNews;
    }

    public void setEmployeeNews(@Nullable List<EmployeeNewsDto> employeeNews) {
        this.employeeNews = employeeNews;
    }

    @Nullable
    public List<EmployeeScheduleItemDto> getResultOnEmployeeScheduleItems() {
        return resultOnEmployeeScheduleItems;
    }

    public void setResultOnEmployeeScheduleItems(@Nullable List<EmployeeScheduleItemDto> resultOnEmployeeScheduleItems) {
        this.resultOnEmployeeScheduleItems = resultOnEmployeeScheduleItems;
    }

    public List<UUID> getDeletedEntities() {
        return deletedEntities;
    }

    public void setDeletedEntities(List<UUID> deletedEntities) {
        this.deletedEntities = deletedEntities;
    }

    @Nullable
    public List<PersonalReportRowDto> getPersonalReportRows() {
        return personalReportRows;
    }

    public void setPersonalReportRows(@Nullable List<PersonalReportRowDto> personalReportRows) {
        this.personalReportRows = personalReportRows;
    }
}
