/*
 * Forms one row of a personal report, joining an employee name and business date with that
 * employee's attendance entries and aggregated money totals.
 */
package resto.iikonet.employees.dto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class PersonalReportRowDto {

    /**
     * Имя сотрудника.
     */
    @Nullable
    private String name;

    /**
     * Бизнес-дата.
     */
    @Nullable
    private Date bizDate;

    /**
     * Посещения сотрудника за период.
     */
    private List<AttendanceInfoForPeriodDto> attendancesInfo = new ArrayList<>();

    /**
     * Информация о выплатах.
     */
    @Nullable
    public EmployeeTransactionsAggregatedInfoDto moneyInfo;

    /**
     * Stores the given list reference as is, so the list returned by getAttendancesInfo is the
     * caller's own list. Changes made through either reference show up in the row. The empty
     * ArrayList initial value is always replaced, so passing null leaves the field null.
     */
    public PersonalReportRowDto(
            @Nullable String name,
            @Nullable Date bizDate,
            List<AttendanceInfoForPeriodDto> attendancesInfo,
            @Nullable EmployeeTransactionsAggregatedInfoDto moneyInfo)
    {
        this.name = name;
        this.bizDate = bizDate;
        this.attendancesInfo = attendancesInfo;
        this.moneyInfo = moneyInfo;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public Date getBizDate() {
        return bizDate;
    }

    public List<AttendanceInfoForPeriodDto> getAttendancesInfo() {
        return attendancesInfo;
    }

    /**
     * moneyInfo is also a public field, so it can be reassigned directly, and this getter then
     * returns the new value.
     */
    @Nullable
    public EmployeeTransactionsAggregatedInfoDto getMoneyInfo() {
        return moneyInfo;
    }
}
