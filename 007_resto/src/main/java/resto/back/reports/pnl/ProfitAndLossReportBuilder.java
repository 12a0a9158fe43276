/*
 * Builds a profit-and-loss report in which each data column holds income and expense amounts for
 * one date, department and conception key, followed by a total column. The newInstancePnL factory
 * picks how transaction dates are grouped, creates the data source and stores the settings in
 * fields. build() then reads those fields: it fetches account amounts per key and creates one
 * column per key. createReport optionally merges keys with an empty conception, fills the columns,
 * builds the account tree and inserts the columns from the registered ColumnBuilders. The end of
 * dateCriteria is treated as exclusive, so every displayed end date is one day earlier.
 */
package resto.back.reports.pnl;

import com.google.common.collect.Ordering;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

import resto.back.accounting.Account;
import resto.back.accounting.AccountType;
import resto.back.accounting.AccountTypeGroup;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.dao.pnl.DateDepartmentConceptionStructure;
import resto.back.accounting.dao.pnl.PnLSelectionType;
import resto.back.reports.BusinessDateSettings;
import resto.back.reports.DateDetalization;
import resto.back.reports.ReportColumn;
import resto.back.reports.ReportRow;
import resto.back.reports.TreeReportBuilder;
import resto.back.reports.TreeReportNode;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.CorporationService;
import resto.chain.corporation.DateFormatSettings;
import resto.chain.corporation.DepartmentEntity;
import resto.config.Conception;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.PersistedEntity;
import resto.db.hibernate.ConstantProjection;
import resto.db.hibernate.TypedProjection;
import resto.front.CafeSetup;
import resto.index.IntervalCriteria;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoReportResources;
import resto.utils.DateUtils;
import resto.utils.Exceptions;
import resto.utils.Named;
import resto.utils.collect.AmountMap;

/**
 * Билдер для отчета P&L
 */
public class ProfitAndLossReportBuilder {
    /**
     * Interval passed to the data source; build() reads it without a null check, so it must be set
     * first.
     */
    private IntervalCriteria<Date> dateCriteria;
    private BusinessDateSettings businessDateSettings;
    /**
     * Applied in the order added; each builder inserts one extra column after every data column,
     * including the total.
     */
    private List<ColumnBuilder> columnBuilders = new ArrayList<ColumnBuilder>();
    private ProfitAndLossDataSource dataSource;
    private Collection<DepartmentEntity> departments;
    private boolean includeNullConception;
    /**
     * When true, createReport folds every key whose conception is empty into the key with a null
     * conception for the same date and department.
     */
    private boolean mergeEmptyConceptions;

    /**
     * Instances come only from newInstancePnL, which sets every field that build() needs.
     */
    private ProfitAndLossReportBuilder() {
        // Do nothing
    }

    public IntervalCriteria<Date> getDateCriteria() {
        return dateCriteria;
    }

    public void setDateCriteria(IntervalCriteria<Date> dateCriteria) {
        this.dateCriteria = dateCriteria;
    }

    public ProfitAndLossDataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(ProfitAndLossDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public static ProfitAndLossReportBuilder newInstancePnL(
            IntervalCriteria<Date> dateCriteria,
            DateDetalization detalization,
            @NotNull BusinessDateSettings businessDateSettings,
            @NotNull DateFormatSettings dateFormatSettings,
            Collection<Conception> conceptions,
            @Nullable Collection<DepartmentEntity> departments,
            List<PnLSelectionType> selection,
            boolean includeNullConception,
            boolean mergeEmptyConceptions) {

        TypedProjection<Date> dateTypedProjection;
        // A non-trivial detalization groups rows by a bucket of the transaction date; otherwise
        // every row gets the interval end as a constant, so there is one column per department and
        // conception.
        if (detalization != null && !detalization.isTrivial()) {
            dateTypedProjection = detalization.getHandler().getTypedProjection(dateFormatSettings, AccountingTransaction.DATE.getName());
        } else {
            dateTypedProjection = ConstantProjection.getInstance(dateCriteria.getTo());
        }
        // Dates are ordered naturally, while departments and conceptions use PNL_COMPARATOR.
        ProfitAndLossDataSource dataSource = new ProfitAndLossDataSource(dateTypedProjection,
                Ordering.natural(), AccountingTransaction.DEPARTMENT.typedGroupValue(), PNL_COMPARATOR,
                AccountingTransaction.CONCEPTION.typedGroupValue(), PNL_COMPARATOR,
                conceptions, departments, selection, includeNullConception);

        ProfitAndLossReportBuilder builder = new ProfitAndLossReportBuilder();
        builder.setDataSource(dataSource);
        builder.setDateCriteria(dateCriteria);
        builder.setBusinessDateSettings(businessDateSettings);
        builder.setDepartments(departments);
        builder.setIncludeNullConception(includeNullConception);
        builder.setMergeEmptyConceptions(mergeEmptyConceptions);
        return builder;
    }

    /**
     * Сортировка кухонь и отделов в алфавитном порядке, null значения стоят в начале
     */
    private static final Comparator<PersistedEntity> PNL_COMPARATOR = (o1, o2) -> {
        // Null sorts before any entity: comparing a department with null gives 1, and null with a
        // department gives -1.
        if (o1 != null && o2 == null) {
            return 1;
        }

        if (o1 == null && o2 != null) {
            return -1;
        }

        // This identity check also returns 0 when both are null, so getId is never reached with a
        // null.
        if (o1 == o2) {
            return 0;
        }

        // Only o1 is tested for Named and o2 is cast the same way; equal names fall through to the
        // id comparison, so two different entities with one name still get a fixed order.
        if (o1 instanceof Named) {
            Named n1 = (Named)o1;
            Named n2 = (Named)o2;
            int result = Named.COMPARATOR.compare(n1, n2);
            if (result != 0) {
                return result;
            }
        }

        return o1.getId().compareTo(o2.getId());
    };

    public boolean isIncludeNullConception() {
        return includeNullConception;
    }

    public void setIncludeNullConception(boolean includeNullConception) {
        this.includeNullConception = includeNullConception;
    }

    public boolean isMergeEmptyConceptions() {
        return mergeEmptyConceptions;
    }

    public void setMergeEmptyConceptions(boolean mergeEmptyConceptions) {
        this.mergeEmptyConceptions = mergeEmptyConceptions;
    }

    /** Настройки бизнес-даты */
    public void setBusinessDateSettings(BusinessDateSettings businessDateSettings) {
        this.businessDateSettings = businessDateSettings;
    }

    public Collection<DepartmentEntity> getDepartments() {
        return departments;
    }

    public void setDepartments(Collection<DepartmentEntity> departments) {
        this.departments = departments;
    }

    public ProfitAndLossReport build() {
        // Falls back to the cafe's own settings when the factory was given none.
        if (businessDateSettings == null) {
            businessDateSettings = CafeSetup.getCafe().getBusinessDateSettings();
        }

        Map<DateDepartmentConceptionStructure, AmountMap<Account, BigDecimal>> periodAmountMap = dataSource.getData(dateCriteria);
        HashMap<DateDepartmentConceptionStructure, ProfitAndLossDataColumn> keyToColumn = new HashMap<DateDepartmentConceptionStructure, ProfitAndLossDataColumn>();

        for (DateDepartmentConceptionStructure structure: periodAmountMap.keySet()) {
            String debugName = createDebugString(structure);

            // Each column spans the whole report interval, not its own date bucket; the end is one
            // day before the interval end, e.g. a to-date of 1 March gives 28 February.
            ProfitAndLossDataColumn profitAndLossDataColumn = new ProfitAndLossDataColumn(debugName, dateCriteria.getFrom(), new DateTime(dateCriteria.getTo()).plusDays(-1).toDate());
            keyToColumn.put(structure, profitAndLossDataColumn);
        }

        Date actualDateTo = new DateTime(dateCriteria.getTo()).plusDays(-1).toDate();
        ProfitAndLossDataColumn totalColumn = new ProfitAndLossDataColumn(LocalizationUtil.getMessage(
                RestoReportResources.ProfitAndLossReport_total, CorporationService.getCurrencyShortName()),
                dateCriteria.getFrom(), actualDateTo);

        return createReport(periodAmountMap, keyToColumn, actualDateTo, totalColumn);
    }

    /**
     * Сделать строку для DEBUG подсказок.
     */
    private String createDebugString(DateDepartmentConceptionStructure structure) {
        // The key date is shown one day earlier, matching the exclusive end used for the columns.
        String dateStr = DateUtils.DATE_FORMAT.format(new DateTime(structure.getDate()).plusDays(-1).toDate());
        String departmentName = structure.getDepartment() == null ? "" : structure.getDepartment().getName();
        String conceptionName = structure.getConception() == null ? "" : structure.getConception().getName();
        return String.format("%s\n%s\n%s", departmentName, conceptionName, dateStr);
    }

    private ProfitAndLossReport createReport(Map<DateDepartmentConceptionStructure, AmountMap<Account, BigDecimal>> periodAmountMap, HashMap<DateDepartmentConceptionStructure, ProfitAndLossDataColumn> keyToColumn, Date actualDateTo, ProfitAndLossDataColumn totalColumn) {
        Map<DateDepartmentConceptionStructure, AmountMap<Account, BigDecimal>> actualPeriodAmountMap;
        Map<DateDepartmentConceptionStructure, ProfitAndLossDataColumn> actualKeyToColumn;

        // Merged keys combine their amounts through AmountMap::addAll; LinkedHashMap keeps the
        // order in which keys were first seen.
        if (mergeEmptyConceptions) {
            actualPeriodAmountMap = new LinkedHashMap<DateDepartmentConceptionStructure, AmountMap<Account, BigDecimal>>();
            for (Map.Entry<DateDepartmentConceptionStructure, AmountMap<Account, BigDecimal>> entry: periodAmountMap.entrySet()) {
                DateDepartmentConceptionStructure keyToAdd = entry.getKey();
                if (keyToAdd.isConceptionEmpty()) {
                    keyToAdd = new DateDepartmentConceptionStructure(keyToAdd.getDate(), keyToAdd.getDepartment(), null);
                }

                actualPeriodAmountMap.merge(keyToAdd, entry.getValue(), AmountMap::addAll);
            }

            actualKeyToColumn = new LinkedHashMap<DateDepartmentConceptionStructure, ProfitAndLossDataColumn>();
            for (Map.Entry<DateDepartmentConceptionStructure, ProfitAndLossDataColumn> entry: keyToColumn.entrySet()) {
                DateDepartmentConceptionStructure keyToAdd = entry.getKey();
                if (keyToAdd.isConceptionEmpty()) {
                    keyToAdd = new DateDepartmentConceptionStructure(keyToAdd.getDate(), keyToAdd.getDepartment(), null);
                }

                // When two keys merge, the column of the first key is kept and the later one is
                // discarded.
                actualKeyToColumn.merge(keyToAdd, entry.getValue(), (oldValue, value) -> oldValue);
            }
        } else {
            actualPeriodAmountMap = periodAmountMap;
            actualKeyToColumn = keyToColumn;
        }

        ProfitAndLossAccountHierarchy hierarchy = new ProfitAndLossAccountHierarchy();
        ArrayList<Map<TreeReportNode, BigDecimal>> data = new ArrayList<Map<TreeReportNode, BigDecimal>>();

        Set<DateDepartmentConceptionStructure> keys = actualPeriodAmountMap.keySet();
        ProfitAndLossReport report = new ProfitAndLossReport(TerminalSessionImpl.getOpDate(), dateCriteria.getFrom(), actualDateTo);
        AmountMap<TreeReportNode, BigDecimal> totalData = AmountMap.newInstance();

        // Starts as a copy of every key; fillReportWithData removes the keys it skips, so the list
        // stays aligned with the data columns before it is stored in the report.
        List<DateDepartmentConceptionStructure> metainformation = new ArrayList<>(keys);
        fillReportWithData(actualPeriodAmountMap, actualKeyToColumn, totalColumn, hierarchy, data, keys, report, totalData, metainformation);
        report.setColumnsMetaInformation(metainformation);

        // Runs before addAdditionalColumns, whose builders receive the report with its rows
        // already built.
        buildReport(hierarchy, data, report);
        addAdditionalColumns(hierarchy, data, report);

        // Runs last because it changes the dates inside the metadata structures in place; running
        // it a second time would shift them again.
        prepareDatesForUi(report);

        return report;
    }

    /**
     * На UI не пускаем дату включая последний день
     */
    private void prepareDatesForUi(ProfitAndLossReport report) {
        for(DateDepartmentConceptionStructure structure: report.getColumnsMetaInformation()) {
            // For example, a bucket date of 1 March becomes 28 February, matching the inclusive
            // end shown in the columns.
            structure.setDate(new DateTime(structure.getDate()).plusDays(-1).toDate());
        }
    }

    private void addAdditionalColumns(ProfitAndLossAccountHierarchy hierarchy, ArrayList<Map<TreeReportNode, BigDecimal>> data, ProfitAndLossReport report) {
        // A snapshot is taken because the loop inserts into the live column list; position i still
        // matches data.get(i), since data holds one map per original column, including the total.
        List<ReportColumn> dataColumns = new ArrayList<ReportColumn>(report.getDataColumns());

        for (int i = 0; i < dataColumns.size(); i++) {
            ReportColumn dataColumn = dataColumns.get(i);
            Map<TreeReportNode, BigDecimal> columnData = data.get(i);

            // The position is looked up in the live list, because columns inserted for earlier
            // data columns have moved it.
            int index = report.getDataColumns().indexOf(dataColumn);
            if (index < 0)
                throw Exceptions.illegalArgument("Column is not part of report: %s, %s", dataColumn, report);

            for (ColumnBuilder columnBuilder : columnBuilders) {
                ReportColumn column = columnBuilder.createColumn(hierarchy, (ProfitAndLossDataColumn) dataColumn);
                // The new column goes directly after the data column; index is then increased so
                // that the next builder's column follows it, keeping the builders' order.
                report.addDataColumn(column, index + 1);

                // Calculating new column data and adding new column values to report
                Map<ReportRow, BigDecimal> newColumnData = columnBuilder.getColumnData(hierarchy, columnData, report, (ProfitAndLossDataColumn) dataColumn);
                for (Map.Entry<ReportRow, BigDecimal> newColumnEntry : newColumnData.entrySet())
                    report.set(newColumnEntry.getKey(), column, newColumnEntry.getValue());

                index++;
            }
        }
    }

    private void buildReport(ProfitAndLossAccountHierarchy hierarchy, ArrayList<Map<TreeReportNode, BigDecimal>> data, ProfitAndLossReport report) {
        // The tree is built inside an EntityManager transaction.
        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
            TreeReportBuilder builder = new TreeReportBuilder(data, report);
            // Tells the tree builder to include the net profit node.
            builder.addNeccessaryNode(hierarchy.getNetProfitNode());
            builder.build();
        });
    }

    private void fillReportWithData(Map<DateDepartmentConceptionStructure, AmountMap<Account, BigDecimal>> periodAmountMap, Map<DateDepartmentConceptionStructure, ProfitAndLossDataColumn> keyToColumn, ProfitAndLossDataColumn totalColumn, ProfitAndLossAccountHierarchy hierarchy, ArrayList<Map<TreeReportNode, BigDecimal>> data, Set<DateDepartmentConceptionStructure> keys, ProfitAndLossReport report, AmountMap<TreeReportNode, BigDecimal> totalData, List<DateDepartmentConceptionStructure> metainformation) {
        for (DateDepartmentConceptionStructure key: keys) {
            AmountMap<Account, BigDecimal> amountMap = periodAmountMap.get(key);

            AmountMap<TreeReportNode, BigDecimal> columnData = AmountMap.newInstance();

            for (Account account: amountMap.getKeys()) {
                // Only accounts in the INCOME_EXPENSES group reach the report; all other accounts
                // are ignored.
                if (account.getType().getGroup() != AccountTypeGroup.INCOME_EXPENSES)
                    continue;

                TreeReportNode node = hierarchy.getAccountNode(account);
                BigDecimal amount = amountMap.getAmount(account);

                // Income and other-income amounts have their sign flipped, e.g. -500 becomes 500,
                // while expense amounts stay as stored.
                if ((account.getType() == AccountType.INCOME) || (account.getType() == AccountType.OTHER_INCOME)) {
                    amount = amount.negate();
                }

                columnData.add(node, amount);
                // The total gets the amounts of every key, including keys whose own column is
                // skipped below.
                totalData.add(node, amount);
            }

            // A key gets no column when it has no column object or no income or expense amounts;
            // removing it from metainformation keeps that list in step with data.
            if (!keyToColumn.containsKey(key) || columnData.isEmpty()) {
                // колонка не добавляется, убираем ключ из metainformation
                metainformation.remove(key);
            } else {
                ProfitAndLossDataColumn column = keyToColumn.get(key);
                report.addDataColumn(column);
                data.add(columnData.getAmounts());
            }
        }
        // The total column is always appended last, even when no data column was added.
        report.addDataColumn(totalColumn);
        data.add(totalData.getAmounts());
    }

    /**
     * Builders take effect only if they are added before build(), which reads the list while
     * adding columns.
     */
    public void addColumnBuilder(ColumnBuilder columnBuilder) {
        columnBuilders.add(columnBuilder);
    }
}
