/*
 * Exposes client, supplier and employee summary reports as remote operations. Each public
 * operation fixes the counteragent type and forwards to selectCounteragentSummaryReport, which
 * refuses an empty department list, constructs the report and calls build() before returning it,
 * so callers receive filled rows. Client and supplier reports pass no roles and no grouping; only
 * the employee operation forwards a role set and the group flag.
 */
package resto.back.reports.counteragent_summary;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.accounting.CounteragentType;
import resto.caller.Arg;
import resto.caller.Op;
import resto.chain.corporation.DepartmentEntity;
import resto.front.Role;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;

@RemoteService(name = "CounteragentSummaryReports")
public class CounteragentSummaryReportsService {

    @UsesDB
    @Op
    public static CounteragentSummaryReport selectClientSummaryReport(
            @Arg("dateAt") Date dateAt,
            @Arg("departments") @Nullable List<DepartmentEntity> departments
    ) {
        return selectCounteragentSummaryReport(CounteragentType.CLIENT, dateAt, null, false, departments);
    }

    @UsesDB
    @Op
    public static CounteragentSummaryReport selectSupplierSummaryReport(
            @Arg("dateAt") Date dateAt,
            @Arg("departments") @Nullable List<DepartmentEntity> departments
    ) {
        return selectCounteragentSummaryReport(CounteragentType.SUPPLIER, dateAt, null, false, departments);
    }

    @UsesDB
    @Op
    public static CounteragentSummaryReport selectEmployeeSummaryReport(
            @Arg("dateAt") Date dateAt,
            @Arg("roles") Set<Role> roles,
            @Arg("group") boolean groupByRole,
            @Arg("departments") @Nullable List<DepartmentEntity> departments
    ) {
        // roles is not declared nullable here, but the report treats null as no role filter.
        return selectCounteragentSummaryReport(CounteragentType.EMPLOYEE, dateAt, roles, groupByRole, departments);
    }

    private static CounteragentSummaryReport selectCounteragentSummaryReport(CounteragentType counteragentType,
                                                                             Date dateAt,
                                                                             @Nullable Set<Role> roles,
                                                                             boolean groupByRole,
                                                                             @Nullable List<DepartmentEntity> departments) {
        // Null departments pass through unchanged; an empty list is refused before any query runs
        // rather than read as no filter.
        if(departments != null && departments.isEmpty())
            throw RestoException.format("List of departments is empty");

        // The constructor only lays out the fixed columns; build() adds the account columns and
        // every row, so it must run before the report is returned.
        final CounteragentSummaryReport report = new CounteragentSummaryReport(counteragentType, dateAt, roles, groupByRole, departments);
        report.build();
        return report;
    }
}
