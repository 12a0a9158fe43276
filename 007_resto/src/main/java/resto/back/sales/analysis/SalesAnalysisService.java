/*
 * Exposes sales analysis report building as remote operations that run outside a transaction. Each
 * operation passes its period and its store, group and category filters to a new
 * SalesAnalysisBuilder and returns the result of its build call, with the foodcost flag forwarded
 * unchanged. buildReports runs the builder twice with identical filters: once for the research
 * period and once for a base period used for comparison.
 */
package resto.back.sales.analysis;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.caller.Arg;
import resto.caller.Op;
import resto.db.Guid;
import resto.rpc.NotTransacted;
import resto.rpc.RemoteService;

@RemoteService(name = "salesAnalysis")
public class SalesAnalysisService {

    @NotTransacted
    @Op
    public static SalesAnalysisReport build(
            @Arg(value = "dateFrom") @NotNull Date dateFrom,
            @Arg(value = "dateTo") @NotNull Date dateTo,
            @Arg(value = "xyzAnalysisInterval") @Nullable XyzAnalysisInterval xyzAnalysisInterval,
            @Arg(value = "storeFilter") @Nullable Set<Guid> storeFilter,
            @Arg(value = "groupFilter") @Nullable Set<Guid> groupFilter,
            @Arg(value = "categoryFilter") @Nullable Set<Guid> categoryFilter,
            @Arg(value = "isFoodcostReport") boolean isFoodcostReport
    ) {
        // The builder is created per call and discarded, so nothing is shared between requests.
        return new SalesAnalysisBuilder(dateFrom, dateTo, xyzAnalysisInterval, storeFilter, groupFilter, categoryFilter).build(isFoodcostReport);
    }

    @NotTransacted
    @Op
    public static List<SalesAnalysisReport> buildReports(
            @Arg(value = "dateFrom") @NotNull Date dateFrom,
            @Arg(value = "dateTo") @NotNull Date dateTo,
            @Arg(value = "baseDateFrom") @NotNull Date baseDateFrom,
            @Arg(value = "baseDateTo") @NotNull Date baseDateTo,
            @Arg(value = "xyzAnalysisInterval") @Nullable XyzAnalysisInterval xyzAnalysisInterval,
            @Arg(value = "storeFilter") @Nullable Set<Guid> storeFilter,
            @Arg(value = "groupFilter") @Nullable Set<Guid> groupFilter,
            @Arg(value = "categoryFilter") @Nullable Set<Guid> categoryFilter,
            @Arg(value = "isFoodcostReport") boolean isFoodcostReport
    ) {
        List<SalesAnalysisReport> result = new ArrayList<>();
        // The base report is built first, but the research report is added to the list first.
        SalesAnalysisReport baseReport = new SalesAnalysisBuilder(baseDateFrom, baseDateTo, xyzAnalysisInterval, storeFilter, groupFilter, categoryFilter).build(isFoodcostReport);
        SalesAnalysisReport researchReport = new SalesAnalysisBuilder(dateFrom, dateTo, xyzAnalysisInterval, storeFilter, groupFilter, categoryFilter).build(isFoodcostReport);
        // Callers rely on this order: index 0 is the research period (dateFrom..dateTo), index 1
        // is the base period (baseDateFrom..baseDateTo).
        result.add(researchReport);
        result.add(baseReport);
        return result;
    }

}
