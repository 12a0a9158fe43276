package resto.back.reports.cashflow;

import java.time.LocalDate;
import java.util.Collection;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.OlapReports;
import resto.back.reports.olap.engine.Report;
import resto.caller.Arg;
import resto.caller.Op;
import resto.chain.corporation.DepartmentEntity;
import resto.permissions.PermissionHelper;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;
import resto.utils.log4j.RestoLogger;

/**
 * Сервис построения отчетов о движении денежных средств.
 */
@RemoteService(name = "cashFlowReportService")
public class CashFlowReportService
{
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Построить и вернуть отчет по переданным параметрам.
     *
     * @param dateFrom    дата начала интервала
     * @param dateTo      дата окончания интервала
     * @param departments рестораны, по которым ранается отчет. Если {@code null} - все рестораны.
     * @return построенный отчет.
     */
    @Op
    @UsesDB
    public static Report buildCashFlowReport(
            @NotNull @Arg("dateFrom") final LocalDate dateFrom,
            @NotNull @Arg("dateTo") final LocalDate dateTo,
            @Nullable @Arg("departments") final Collection<DepartmentEntity> departments)
    {
        // check permissions
        OlapReports.TRANSACTIONS.checkPermission();

        // Cuts the requested departments down to those the current user may see; the report is
        // built from this result, never from the raw request.
        final Collection<DepartmentEntity> securityFilteredDepartments =
            PermissionHelper.filterDepartmentEntities(departments);
        // Equal collections mean the filter removed nothing, so the request runs unchanged.
        if (Objects.equals(departments, securityFilteredDepartments)) {
            CashFlowReportService.LOG.debug(
                "Request conforms to security restrictions of current user, executing as is");
        }
        else if (CashFlowReportService.LOG.isDebugEnabled()) {
            // Formats the department list only when debug logging is enabled.
            CashFlowReportService.LOG.debug(
                String.format("Security filter applied to request. Will show data only for departments: %s",
                              securityFilteredDepartments));
        }

        // построение отчета
        return new CashFlowReportBuilder(dateFrom, dateTo, securityFilteredDepartments).build();
    }

}
