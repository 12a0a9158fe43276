/*
 * Serves two remote report operations: a balance sheet and a profit-and-loss report. After a
 * permission check, the balance sheet loads opening totals at the start date and turnover grouped
 * by detalization date, and derives the list of column dates. It then sums income/expense amounts
 * into running retained earnings and walks the dates, adding up running account totals into one
 * column per interval. A tree builder finally lays out the report. The profit-and-loss operation
 * checks permissions, fills in a default and hands the work to a configured report builder.
 */
package resto.back.reports;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

import resto.back.accounting.Account;
import resto.back.accounting.AccountType;
import resto.back.accounting.AccountTypeGroup;
import resto.back.accounting.aggregation.TransactionAggregationStrategy;
import resto.back.accounting.dao.AccountingBalanceSelector;
import resto.back.accounting.dao.TransactionsDao;
import resto.back.accounting.dao.pnl.PnLSelectionType;
import resto.back.reports.balance.BalanceAccountHierarchy;
import resto.back.reports.balance.BalanceDataColumn;
import resto.back.reports.balance.BalanceReport;
import resto.back.reports.pnl.AccountTypePercentColumnBuilder;
import resto.back.reports.pnl.ProfitAndLossReport;
import resto.back.reports.pnl.ProfitAndLossReportBuilder;
import resto.back.reports.pnl.SpreadingProfitAndLossDataProcessor;
import resto.caller.Arg;
import resto.caller.Op;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.CorporationService;
import resto.chain.corporation.DateFormatSettings;
import resto.chain.corporation.DepartmentEntity;
import resto.config.Conception;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.front.CafeSetup;
import resto.index.IntervalCriteria;
import resto.permissions.Permission;
import resto.permissions.PermissionHelper;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;
import resto.utils.DateInfo;
import resto.utils.DateUtils;
import resto.utils.collect.AmountMap;

@RemoteService(name = "accounting_reports")
public class AccountingReportsService {

    /**
     * When departments is null, both department-dependent steps switch to the unfiltered variant:
     * the opening totals and the turnover filter.
     */
    @Op
    @UsesDB
    public static BalanceReport selectBalance(
            @Arg(value = "dateAt") DateInfo dateAt,
            @Arg(value = "department") @Nullable Collection<DepartmentEntity> departments,
            @Arg(value = "detalization") DateDetalization detalization,
            @Arg(value = "detalizationFrom") DateInfo detalizationFrom) {

        PermissionHelper.checkResponsibilityAndPermissions(Collections.singleton(Permission.CAN_VIEW_BALANCE_SHEET_REPORT),
                departments != null ? Sets.newHashSet(departments) : null, null);

        // Период включает дату начала, но не включает дату конца.
        // Для начальной даты берутся начальные остатки на эту дату.
        Date startDate = detalizationFrom.toDate();
        // Adding a day makes dateAt itself part of the half-open period: with dateAt on the 31st
        // the end is the 1st of the next month.
        Date endDate   = dateAt.plusDays(1).toDate();

        DateFormatSettings dateSettings = CorporationService.getCorporation().getDateFormatSettings();

        SortedMap<Date, AmountMap<Account, BigDecimal>> periodAmountMap = new TreeMap<Date, AmountMap<Account, BigDecimal>>();

        IntervalCriteria<Date> dateCriteria = IntervalCriteria.betweenIncludingLower(startDate, endDate);
        // This entry is keyed by startDate, so the first date in the walk below carries the
        // opening totals.
        periodAmountMap.put(startDate, departments != null
                ? RestoServiceLocator.get(TransactionsDao.class).getTotalGroupedSumForDepartments(startDate, departments)
                : RestoServiceLocator.get(TransactionsDao.class).getTotalGroupedSum(startDate));

        // With an empty interval no turnover is selected and only the opening entry remains in the
        // map.
        if (!IntervalCriteria.isEmpty(dateCriteria)) {
            periodAmountMap.putAll(AccountingBalanceSelector.selectTurnoverDetailedByDate(
                    dateCriteria,
                    detalization.getHandler(),
                    dateSettings,
                    TransactionAggregationStrategy.SUM_BY_ACCOUNT,
                    departments == null ? null : (accountProp, counteragentProp, productProp, fromFlag) -> AccountingBalanceSelector.AT_DEPARTMENT.isIn(departments)
            ));
        }

        List<Date> dates;

        // A trivial detalization gives exactly two dates and so a single column from start to end.
        if (detalization.isTrivial()) {
            dates = Arrays.asList(startDate, endDate);
        } else {
            // getAllDates must return a modifiable list, because the user's bounds are inserted at
            // the front and back when they are missing.
            dates = detalization.getHandler().getAllDates(startDate, endDate, dateSettings);
            // добавляем даты, заданные пользователем, если их нет среди дат детализации
            if (!dates.contains(startDate)) {
                dates.add(0, startDate);
            }
            if (!dates.contains(endDate)) {
                dates.add(endDate);
            }
        }

        // retainedEarnings[i] is the income/expense total over map entries at dates[0..i-1], so
        // index 0 is always zero. Example: with entries of 100 at dates[0] and -30 at dates[1],
        // the array for three dates is [0, 100, 70].
        BigDecimal[] retainedEarnings = new BigDecimal[dates.size()];
        boolean hasRetainedEarnings = false;
        retainedEarnings[0] = BigDecimal.ZERO;
        BigDecimal retainedEarningsCurrent = BigDecimal.ZERO;
        // The last date is not added in, since no later slot would receive it.
        for (int i = 0; i < dates.size() - 1; i++) { // накопительная сумма прибылей
            Date date = dates.get(i);
            // A date without an entry in periodAmountMap has no turnover and adds nothing to the
            // running total.
            AmountMap<Account, BigDecimal> data = periodAmountMap.get(date);
            if (data != null)
            for (Account account : data.getKeys()) {
                if (account.getType().getGroup() == AccountTypeGroup.INCOME_EXPENSES) {
                    retainedEarningsCurrent = retainedEarningsCurrent.add(data.getAmount(account));
                }
            }
            retainedEarnings[i + 1] = retainedEarningsCurrent;
            // This stays false only when every running total is zero; in that case the retained
            // earnings nodes are left out of all columns.
            hasRetainedEarnings |= retainedEarningsCurrent.signum() != 0;
        }

        // Replaced on the first pass before any column reads it.
        Date prevDate = DateUtils.MIN_DATE;
        BalanceAccountHierarchy hierarchy = new BalanceAccountHierarchy();
        List<Map<TreeReportNode, BigDecimal>> data = new ArrayList<>();
        AmountMap<Account, BigDecimal> amountTotalMap = AmountMap.newInstance();
        BalanceReport report = new BalanceReport(TerminalSessionImpl.getOpDate(), startDate, hierarchy.getNetIncomeNode().getId());
        for (int i = 0; i < dates.size(); i++) {
            Date date = dates.get(i);

            // Only entries whose key equals one of the column dates are added. Totals accumulate,
            // so each column holds balances as of its date rather than that interval's turnover.
            AmountMap<Account, BigDecimal> amountMap = periodAmountMap.get(date);

            if (amountMap != null) {
                amountTotalMap.addAll(amountMap);
            }
            Map<TreeReportNode, BigDecimal> columnData = new HashMap<>();
            for (Account account : amountTotalMap.getKeys()) {
                TreeReportNode node = hierarchy.getAccountNode(account);
                BigDecimal amount = amountTotalMap.getAmount(account);

                // Every account outside the ASSETS group has its amount negated; a null account
                // keeps its sign.
                if (account != null && account.getType().getGroup() != AccountTypeGroup.ASSETS) {
                    amount = amount.negate();
                }

                columnData.put(node, amount);
            }
            if (hasRetainedEarnings) {
                // The two retained earnings nodes receive the same value with opposite signs.
                columnData.put(hierarchy.getRetainedEarningsNegatedNode(), retainedEarnings[i]);
                columnData.put(hierarchy.getRetainedEarningsNode(), retainedEarnings[i].negate());
            }
            // The pass for the first date builds no column; it only feeds the opening totals into
            // amountTotalMap for the later columns.
            if (i > 0) {
                // Both bounds are moved back one day: for dates on the 1st and the 1st of the next
                // month, the column is titled with the last day of the month and starts on the
                // last day of the previous month.
                Date               reportDateTo   = new DateTime(date).plusDays(-1).toDate();
                Date               reportDateFrom = new DateTime(prevDate).plusDays(-1).toDate();
                String             dateStr        = DateUtils.DATE_FORMAT.format(reportDateTo);
                BalanceDataColumn  reportColumn   = new BalanceDataColumn(dateStr, reportDateFrom, reportDateTo);
                report.addDataColumn(reportColumn);
                // Data and report columns are appended together, so data.get(k) matches the k-th
                // added column.
                data.add(columnData);
            }
            prevDate = date;
        }
        // The tree is built inside a transaction from the per-column node amounts, with the assets
        // and liabilities-and-equity nodes passed as necessary nodes.
        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
            TreeReportBuilder builder = new TreeReportBuilder(data, report);
            builder.addNeccessaryNode(hierarchy.getAssetsNode());
            builder.addNeccessaryNode(hierarchy.getLiabilitiesEquityNode());
            builder.build();
        });
        return report;
    }

    /**
     * This is the shared P&L permission check; a null department set is passed through unchanged.
     */
    private static void checkPandLResponsibilityAndPermissions(@Nullable Set<DepartmentEntity> departments) {
        PermissionHelper.checkResponsibilityAndPermissions(Collections.singleton(Permission.CAN_VIEW_PANDL_REPORT),
                departments, null);
    }

    @Op
    @UsesDB
    public static ProfitAndLossReport selectProfitAndLossByDateDepartmentConception(
            @Arg(value = "dateFrom") DateInfo dateFrom,
            @Arg(value = "dateTo") DateInfo dateTo,
            @Arg(value = "detalization") DateDetalization detalization,
            @Arg(value = "businessDateSettings") BusinessDateSettings businessDateSettings,
            @Arg(value = "departments") Set<DepartmentEntity> departments,
            @Arg(value = "conceptions") Collection<Conception> conceptions,
            @Arg(value = "spreadNullConception") boolean spreadNullConception,
            @Arg(value = "includeRevenuePercent") boolean includeRevenuePercent,
            @Arg(value = "includeNullConception") boolean includeNullConception,
            @Arg(value = "mergeEmptyConceptions") boolean mergeEmptyConceptions,
            @Arg(value = "selection") List<PnLSelectionType> selection) {

        checkPandLResponsibilityAndPermissions(departments != null ? Sets.newHashSet(departments) : null);

        // A null argument falls back to the cafe's own business date settings.
        if (businessDateSettings == null) {
            businessDateSettings = CafeSetup.getCafe().getBusinessDateSettings();
        }

        // The date bounds become business-day criteria; the remaining flags and filters go
        // straight to the builder.
        ProfitAndLossReportBuilder builder = ProfitAndLossReportBuilder.newInstancePnL(
                DateUtils.getBizDaysCriteria(dateFrom.toDate(), dateTo.toDate()), detalization,
                businessDateSettings,
                CorporationService.getCorporation().getDateFormatSettings(),
                conceptions,
                departments,
                selection,
                includeNullConception,
                mergeEmptyConceptions);

        // Both optional additions are registered before build() produces the report.
        if (spreadNullConception) {
            builder.getDataSource().addPostProcessor(new SpreadingProfitAndLossDataProcessor());
        }

        if (includeRevenuePercent) {
            builder.addColumnBuilder(new AccountTypePercentColumnBuilder(AccountType.INCOME));
        }

        return builder.build();
    }
}
