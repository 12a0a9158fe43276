/*
 * Builds a fixed set of predefined OLAP report settings and persists each one through its own
 * save() call. createOLAPReportPresets is the entry point: it calls one factory per report, and
 * each factory fills an OlapReportSetting with a report kind, a localized title, the cafe
 * administrator as owner, row and column groupings, aggregates, a system name and filters. Sales
 * presets share addDishAndOrderNotDeletedFilters, every delivery preset goes through
 * createDeliveryReport, and both cash-flow presets go through createCashFlowReportSettingInternal.
 * The edition's isChain flag decides whether department-based or store-based variants are saved.
 * The two static filter maps are read by the delivery presets and are never modified.
 */
package resto.db.dbsetup;

import static com.google.common.collect.Lists.newArrayList;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.AccountTypeGroup;
import resto.back.accounting.AccountingTransactionCashFlow;
import resto.back.reports.OrderDeletionStatus;
import resto.back.reports.olap.OlapReports;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.OlapReportSetting;
import resto.back.reports.olap.engine.impl.filter.FilterIncludeValuesCriteria;
import resto.back.sales.DeliveryFlag;
import resto.back.sales.DishDeletionStatus;
import resto.customization.EditionManager;
import resto.front.CafeSetup;
import resto.localization.LocalizedMessages;
import resto.localization.generated.RestoOlapResources;

public class OlapReportSetup
{
    /**
     * Дефолтные предустановленные свойства отчетов.
     */
    public static void createOLAPReportPresets()
    {
        // Every factory here only builds its setting, and the caller persists it.
        // createDishOlapReportSettings below is the exception, because it saves internally and
        // returns nothing.
        createHourReport().save();
        createDishCategoryReport().save();
        createDailySalesReport().save();
        createPaymentTypesReport().save();
        createDailyTerminalSalesReport().save();
        createWaitersReport().save();
        // No save() call follows here because createDishOlapReportSettings already calls save()
        // itself; adding one would not compile, since the method returns void.
        createDishOlapReportSettings();
        createChargedBonusesReportSettings().save();
        // Exactly one P&L preset is saved, chosen by edition: chain installations get columns per
        // Department and the rest get columns per Store.
        if (EditionManager.getInstance().current().isChain()) {
            createDepartmentsPnLReport().save();
        } else {
            createStoresPnLReport().save();
        }
        createCashFlowReportSetting().save();
        createCashFlowReportByDepartmentsSetting().save();
        // Delivery presets are built last and delegated to createDeliveryReports, which repeats
        // the same edition check for its own department report.
        createDeliveryReports();
    }

    /**
     * Immutable single-entry map that keeps only rows whose Delivery.IsDelivery value is
     * DELIVERY_ORDER. createDeliveryReport copies it into a fresh HashMap with putAll, so the
     * constant itself is never written to.
     */
    private static final Map<String, FilterCriteria<?>> ONLY_DELIVERIES_FILTER =
            Collections.singletonMap("Delivery.IsDelivery",
                new FilterIncludeValuesCriteria<>(new DeliveryFlag[] {DeliveryFlag.DELIVERY_ORDER}));

    /**
     * Keeps only rows whose Delivery.HasMark value is the string "1". Only the mark-based delivery
     * presets pass it as their extra filter.
     */
    private static final Map<String, FilterCriteria<?>> HAS_MARK_FILTER =
            Collections.singletonMap("Delivery.HasMark", new FilterIncludeValuesCriteria<>(new String[]{"1"}));

    /**
     * Builds and saves every delivery preset in sequence. The per-department report is saved only
     * in chain edition, so a non-chain installation gets one preset fewer than a chain one.
     */
    private static void createDeliveryReports() {
        createCommonDeliveriesReport().save();
        if (EditionManager.getInstance().current().isChain()) {
            createDeliveriesByDepartmentsReport().save();
        }
        createDeliveriesByCouriersReport().save();
        createDeliveriesByExternalSourceReport().save();
        createDeliveriesByHoursReport().save();
        createDeliveriesByStreetsReport().save();
        createDeliveriesByDishesReport().save();
        createDeliveriesByCustomersReport().save();
        createDeliveriesByCancelCausesReport().save();
        createDeliveriesByOperatorsReport().save();
        createDeliveriesByMarketingSourceReport().save();
        createCustomersByMarketingSourceReport().save();
        createDeliveriesAvgOperatorMarkReport().save();
        createDeliveriesAvgCourierMarkReport().save();
        createDeliveriesAvgFoodMarkReport().save();
        createDeliveriesMarksReport().save();
        createDeliveriesMarksByCustomerReport().save();
        createDeliveriesMarksByDeliveryTerminalReport().save();
    }

    /**
     * Groups marked deliveries by department and restaurant group, with all four averaged marks as
     * aggregates.
     */
    private static OlapReportSetting createDeliveriesMarksByDeliveryTerminalReport() {
        return createDeliveryReport("deliveriesMarksByDeliveryTerminal",
                RestoOlapResources.OlapReportSettings_deliveriesMarksByDeliveryTerminal,
                newArrayList("Department", "RestorauntGroup"),
                newArrayList("Delivery.AggregatedAvgOperatorMark", "Delivery.AggregatedAvgCourierMark", "Delivery.AggregatedAvgFoodMark", "Delivery.AggregatedAvgMark"),
                null, HAS_MARK_FILTER);
    }

    /**
     * Same four averaged marks as the terminal report, but grouped per customer by phone and name.
     */
    private static OlapReportSetting createDeliveriesMarksByCustomerReport() {
        return createDeliveryReport("deliveriesMarksByCustomer",
                RestoOlapResources.OlapReportSettings_deliveriesMarksByCustomer,
                newArrayList("Delivery.Phone", "Delivery.CustomerName"),
                newArrayList("Delivery.AggregatedAvgOperatorMark", "Delivery.AggregatedAvgCourierMark", "Delivery.AggregatedAvgFoodMark", "Delivery.AggregatedAvgMark"),
                null, HAS_MARK_FILTER);
    }

    /**
     * Most detailed mark report: one row path per expected time, order number, operator, courier,
     * phone and customer, again restricted to deliveries with a mark.
     */
    private static OlapReportSetting createDeliveriesMarksReport() {
        return createDeliveryReport("deliveriesMarks",
                RestoOlapResources.OlapReportSettings_deliveriesMarks,
                newArrayList("Delivery.ExpectedTime", "Delivery.Number", "Delivery.DeliveryOperator", "Delivery.Courier", "Delivery.Phone", "Delivery.CustomerName"),
                newArrayList("Delivery.AggregatedAvgOperatorMark", "Delivery.AggregatedAvgCourierMark", "Delivery.AggregatedAvgFoodMark", "Delivery.AggregatedAvgMark"),
                null, HAS_MARK_FILTER);
    }

    /**
     * The three single-mark presets that follow pair one grouping field with one averaged mark,
     * and all are limited by HAS_MARK_FILTER. This one groups the food mark by typed open date.
     */
    private static OlapReportSetting createDeliveriesAvgFoodMarkReport() {
        return createDeliveryReport("deliveriesAvgFoodMark",
                RestoOlapResources.OlapReportSettings_deliveriesAvgFoodMark,
                newArrayList("OpenDate.Typed"),
                newArrayList("Delivery.AggregatedAvgFoodMark"),
                null, HAS_MARK_FILTER);
    }

    /**
     * Averages the courier mark per courier.
     */
    private static OlapReportSetting createDeliveriesAvgCourierMarkReport() {
        return createDeliveryReport("deliveriesAvgCourierMark",
                RestoOlapResources.OlapReportSettings_deliveriesAvgCourierMark,
                newArrayList("Delivery.Courier"),
                newArrayList("Delivery.AggregatedAvgCourierMark"),
                null, HAS_MARK_FILTER);
    }

    /**
     * Averages the operator mark per delivery operator.
     */
    private static OlapReportSetting createDeliveriesAvgOperatorMarkReport() {
        return createDeliveryReport("deliveriesAvgOperatorMark",
                RestoOlapResources.OlapReportSettings_deliveriesAvgOperatorMark,
                newArrayList("Delivery.DeliveryOperator"),
                newArrayList("Delivery.AggregatedAvgOperatorMark"),
                null, HAS_MARK_FILTER);
    }

    /**
     * Counts orders and sums discounted dish amounts per department and marketing source, with no
     * extra filter beyond the defaults added by createDeliveryReport.
     */
    private static OlapReportSetting createDeliveriesByMarketingSourceReport() {
        return createDeliveryReport("deliveriesByMarketingSource",
                RestoOlapResources.OlapReportSettings_deliveriesByMarketingSource,
                newArrayList("Department", "MarketingSource"),
                newArrayList("UniqOrderId.OrdersCount", "DishDiscountSumInt"),
                null, null);
    }

    /**
     * Groups by the customer's marketing source rather than the order's, and has no department
     * level.
     */
    private static OlapReportSetting createCustomersByMarketingSourceReport() {
        return createDeliveryReport("customersByMarketingSource",
                RestoOlapResources.OlapReportSettings_customersByMarketingSource,
                newArrayList("Delivery.CustomerMarketingSource"),
                newArrayList("UniqOrderId.OrdersCount", "DishDiscountSumInt"),
                null, null);
    }

    /**
     * Adds the average delay to the usual order count and discounted sum, per department and
     * operator.
     */
    private static OlapReportSetting createDeliveriesByOperatorsReport() {
        return createDeliveryReport("deliveriesByOperators",
                RestoOlapResources.OlapReportSettings_deliveriesByOperators,
                newArrayList("Department", "Delivery.DeliveryOperator"),
                newArrayList("UniqOrderId.OrdersCount", "DishDiscountSumInt", "Delivery.DelayAvg"),
                null, null);
    }

    /**
     * Rows by department and cancel cause, so cancelled deliveries show up under their cause.
     */
    private static OlapReportSetting createDeliveriesByCancelCausesReport() {
        return createDeliveryReport("deliveriesByCancelCauses",
                RestoOlapResources.OlapReportSettings_deliveriesByCancelCauses,
                newArrayList("Department", "Delivery.CancelCause"),
                newArrayList("UniqOrderId.OrdersCount", "DishDiscountSumInt"),
                null, null);
    }

    private static OlapReportSetting createDeliveriesByCustomersReport() {
        return createDeliveryReport("deliveriesByCustomers",
                RestoOlapResources.OlapReportSettings_deliveriesByCustomers,
                newArrayList("Delivery.CustomerName"),
                newArrayList("UniqOrderId.OrdersCount", "DishDiscountSumInt"),
                null, null);
    }

    /**
     * Three row levels: department, then the dish's top parent group, then the dish name.
     */
    private static OlapReportSetting createDeliveriesByDishesReport() {
        return createDeliveryReport("deliveriesByDishes",
                RestoOlapResources.OlapReportSettings_deliveriesByDishes,
                newArrayList("Department", "DishGroup.TopParent", "DishName"),
                newArrayList("UniqOrderId.OrdersCount", "DishDiscountSumInt"),
                null, null);
    }

    /**
     * Adds the average way duration per street alongside the count and sum.
     */
    private static OlapReportSetting createDeliveriesByStreetsReport() {
        return createDeliveryReport("deliveriesByStreets",
                RestoOlapResources.OlapReportSettings_deliveriesByStreets,
                newArrayList("Department", "Delivery.Street"),
                newArrayList("UniqOrderId.OrdersCount", "DishDiscountSumInt", "Delivery.WayDurationAvg"),
                null, null);
    }

    private static OlapReportSetting createDeliveriesByHoursReport() {
        return createDeliveryReport("deliveriesByHours",
                RestoOlapResources.OlapReportSettings_deliveriesByHours,
                newArrayList("Department", "HourClose"),
                newArrayList("UniqOrderId.OrdersCount", "DishDiscountSumInt"),
                null, null);
    }

    /**
     * The extra column Delivery.SourceKey is appended after Delivery.IsDelivery, so columns split
     * first by the delivery flag and then by source key.
     */
    private static OlapReportSetting createDeliveriesByExternalSourceReport() {
        return createDeliveryReport("deliveriesByExternalSources",
                RestoOlapResources.OlapReportSettings_deliveriesByExternalSources,
                newArrayList("Department", "OpenDate.Typed"),
                newArrayList("UniqOrderId.OrdersCount", "DishDiscountSumInt"),
                newArrayList("Delivery.SourceKey"), null);
    }

    /**
     * Only courier preset with both average and summed way duration, plus average delay.
     */
    private static OlapReportSetting createDeliveriesByCouriersReport() {
        return createDeliveryReport("deliveriesByCouriers",
                RestoOlapResources.OlapReportSettings_deliveriesByCouriers,
                newArrayList("Delivery.Courier"),
                newArrayList("UniqOrderId.OrdersCount", "Delivery.WayDurationAvg", "Delivery.WayDurationSum", "Delivery.DelayAvg", "DishDiscountSumInt"),
                null, null);
    }

    /**
     * Department is placed in columns here, giving column fields ["Delivery.IsDelivery",
     * "Department"] against rows by typed open date. Only chain edition saves this preset.
     */
    private static OlapReportSetting createDeliveriesByDepartmentsReport() {
        return createDeliveryReport("deliveriesByDepartments",
                RestoOlapResources.OlapReportSettings_deliveriesByDepartments,
                newArrayList("OpenDate.Typed"),
                newArrayList("UniqOrderId.OrdersCount", "DishDiscountSumInt"),
                newArrayList("Department"),
                null);
    }

    /**
     * Adds the cancel cause as a second column level, and includes an averaged variant of the
     * discounted sum next to the plain total.
     */
    private static OlapReportSetting createCommonDeliveriesReport() {
        return createDeliveryReport("deliveriesCommon",
                RestoOlapResources.OlapReportSettings_deliveriesCommon,
                newArrayList("Department", "OpenDate.Typed"),
                newArrayList("DishDiscountSumInt.average", "UniqOrderId.OrdersCount", "DishDiscountSumInt"),
                newArrayList("Delivery.CancelCause"),
                null);
    }

    /**
     * Shared builder for DELIVERIES presets. Column fields always begin with Delivery.IsDelivery,
     * and any caller columns follow it. Filters are merged in a fixed order: the not-deleted
     * filters, then ONLY_DELIVERIES_FILTER, then the caller's map. A later key replaces an earlier
     * one, so a caller filter on "Delivery.IsDelivery" would override the delivery-only
     * restriction. For HAS_MARK_FILTER callers, the final map holds four entries:
     * DeletedWithWriteoff, OrderDeleted, Delivery.IsDelivery and Delivery.HasMark.
     */
    private static OlapReportSetting createDeliveryReport(
            @NotNull String reportName,
            @NotNull LocalizedMessages resourceId,
            @NotNull List<String> groupByRowFields,
            @NotNull List<String> aggregateFields,
            @Nullable List<String> groupByColFields,
            @Nullable Map<String, FilterCriteria<?>> filters)
    {
        OlapReportSetting reportSetting = new OlapReportSetting(OlapReports.DELIVERIES,
                resourceId,
                CafeSetup.getCafe().getAdministrator());
        // newArrayList returns a mutable list, so addAll works. A null groupByColFields leaves
        // just the single Delivery.IsDelivery column.
        List<String> colFields = newArrayList("Delivery.IsDelivery");
        if (groupByColFields != null) {
            colFields.addAll(groupByColFields);
        }
        reportSetting.setGroupByColFields(colFields);
        reportSetting.setGroupByRowFields(groupByRowFields);
        reportSetting.setAggregateFields(aggregateFields);
        reportSetting.setSystemName(reportName);
        // Among the factories here, only delivery presets call setShared(true). The other presets
        // leave that property as the constructor sets it.
        reportSetting.setShared(true);

        // A new mutable map is required because addDishAndOrderNotDeletedFilters and putAll both
        // write into it, and the static constants must stay unchanged.
        Map<String, FilterCriteria<?>> allFilters = new HashMap<>();
        addDishAndOrderNotDeletedFilters(allFilters);
        allFilters.putAll(ONLY_DELIVERIES_FILTER);
        if (filters != null) {
            allFilters.putAll(filters);
        }
        reportSetting.setFilters(allFilters);
        return reportSetting;
    }


    /**
     * Sales by waiter: a single row level and no column grouping, with full and discounted dish
     * sums.
     */
    private static OlapReportSetting createWaitersReport()
    {
        final OlapReportSetting reportSetting = new OlapReportSetting(OlapReports.SALES,
                RestoOlapResources.OlapReportSettings_WaitersRevenue,
                CafeSetup.getCafe().getAdministrator());
        reportSetting.setGroupByRowFields(newArrayList("WaiterName"));
        reportSetting.setAggregateFields(newArrayList("DishSumInt", "DishDiscountSumInt"));
        reportSetting.setSystemName("WaitersRevenue");

        final Map<String, FilterCriteria<?>> filters = new HashMap<>();
        addDishAndOrderNotDeletedFilters(filters);

        reportSetting.setFilters(filters);
        return reportSetting;
    }

    private static OlapReportSetting createDailyTerminalSalesReport()
    {
        final OlapReportSetting reportSetting = new OlapReportSetting(OlapReports.SALES,
                RestoOlapResources.OlapReportSettings_DailyTerminalSales,
                CafeSetup.getCafe().getAdministrator());
        // Cash register names form the columns, while rows nest payment type over typed open date.
        reportSetting.setGroupByColFields(newArrayList("CashRegisterName"));
        reportSetting.setGroupByRowFields(newArrayList("PayTypes", "OpenDate.Typed"));
        reportSetting.setAggregateFields(newArrayList("DishSumInt", "DishDiscountSumInt"));
        reportSetting.setSystemName("DailyTerminalSales");

        final Map<String, FilterCriteria<?>> filters = new HashMap<>();
        addDishAndOrderNotDeletedFilters(filters);

        reportSetting.setFilters(filters);
        return reportSetting;
    }

    /**
     * Same aggregates as the daily and hourly presets, but rows start with payment type before the
     * date.
     */
    private static OlapReportSetting createPaymentTypesReport()
    {
        final OlapReportSetting reportSetting = new OlapReportSetting(OlapReports.SALES,
                RestoOlapResources.salesOlapConfig_PayTypes,
                CafeSetup.getCafe().getAdministrator());
        reportSetting.setGroupByRowFields(newArrayList("PayTypes", "OpenDate.Typed"));
        reportSetting.setAggregateFields(newArrayList("GuestNum", "DishSumInt", "DishDiscountSumInt", "UniqOrderId"));

        final Map<String, FilterCriteria<?>> filters = new HashMap<>();
        addDishAndOrderNotDeletedFilters(filters);

        reportSetting.setFilters(filters);
        reportSetting.setSystemName("PaymentTypes");
        return reportSetting;
    }

    /**
     * Writes two entries into the given map that keep only non-deleted dishes and non-deleted
     * orders, overwriting any existing values under those keys. The map must be mutable; an
     * immutable one such as Collections.singletonMap would throw UnsupportedOperationException.
     * New criteria objects are created on each call, so no two reports share these instances.
     */
    private static void addDishAndOrderNotDeletedFilters(Map<String, FilterCriteria<?>> filters) {
        final FilterCriteria<?> deletedDishFilter =
                new FilterIncludeValuesCriteria<>(new DishDeletionStatus[]{DishDeletionStatus.NOT_DELETED});

        final FilterCriteria<?> orderDeletionFilter =
                new FilterIncludeValuesCriteria<>(new OrderDeletionStatus[]{OrderDeletionStatus.NOT_DELETED});

        filters.put("DeletedWithWriteoff", deletedDishFilter);
        filters.put("OrderDeleted", orderDeletionFilter);
    }

    /**
     * Rows per typed open date only, with guest count, full and discounted dish sums and
     * UniqOrderId as aggregates.
     */
    private static OlapReportSetting createDailySalesReport()
    {
        final OlapReportSetting reportSetting = new OlapReportSetting(OlapReports.SALES,
                RestoOlapResources.OlapReportSettings_DailyRevenue,
                CafeSetup.getCafe().getAdministrator());
        reportSetting.setGroupByRowFields(newArrayList("OpenDate.Typed"));
        reportSetting.setAggregateFields(newArrayList("GuestNum", "DishSumInt", "DishDiscountSumInt", "UniqOrderId"));
        reportSetting.setSystemName("DailyRevenue");

        final Map<String, FilterCriteria<?>> filters = new HashMap<>();
        addDishAndOrderNotDeletedFilters(filters);

        reportSetting.setFilters(filters);
        return reportSetting;
    }

    /**
     * Same aggregates as the daily preset, but rows nest the closing hour under each typed open
     * date.
     */
    private static OlapReportSetting createHourReport()
    {
        final OlapReportSetting reportSetting = new OlapReportSetting(OlapReports.SALES,
                RestoOlapResources.OlapReportSettings_HourRevenue,
                CafeSetup.getCafe().getAdministrator());
        reportSetting.setGroupByRowFields(newArrayList("OpenDate.Typed", "HourClose"));
        reportSetting.setAggregateFields(newArrayList("GuestNum", "DishSumInt", "DishDiscountSumInt", "UniqOrderId"));
        reportSetting.setSystemName("HourRevenue");

        final Map<String, FilterCriteria<?>> filters = new HashMap<>();
        addDishAndOrderNotDeletedFilters(filters);

        reportSetting.setFilters(filters);
        return reportSetting;
    }

    /**
     * Groups the same four aggregates by dish category.
     */
    private static OlapReportSetting createDishCategoryReport()
    {
        final OlapReportSetting reportSetting = new OlapReportSetting(OlapReports.SALES,
                RestoOlapResources.OlapReportSettings_DishCategories,
                CafeSetup.getCafe().getAdministrator());
        reportSetting.setGroupByRowFields(newArrayList("DishCategory"));
        reportSetting.setAggregateFields(newArrayList("GuestNum", "DishSumInt", "DishDiscountSumInt", "UniqOrderId"));
        reportSetting.setSystemName("DishCategories");

        final Map<String, FilterCriteria<?>> filters = new HashMap<>();
        addDishAndOrderNotDeletedFilters(filters);

        reportSetting.setFilters(filters);
        return reportSetting;
    }

    /**
     * TRANSACTIONS report, so the dish and order deletion filters do not apply. The only filter
     * keeps accounts in the INCOME_EXPENSES group. The immutable singletonMap is passed straight
     * to setFilters.
     */
    private static OlapReportSetting createStoresPnLReport()
    {
        final OlapReportSetting reportSetting = new OlapReportSetting(OlapReports.TRANSACTIONS,
                RestoOlapResources.OlapReportSettings_StoresPnL,
                CafeSetup.getCafe().getAdministrator());
        reportSetting.setGroupByRowFields(newArrayList("Account.Type", "Account.Name"));
        reportSetting.setGroupByColFields(newArrayList("Store"));
        reportSetting.setAggregateFields(newArrayList("Sum.ResignedSum", "Sum.PartOfIncome"));
        final Map<String, FilterCriteria<?>> filterMap = Collections.singletonMap(
                "Account.Group",
                new FilterIncludeValuesCriteria<>(new AccountTypeGroup[]{AccountTypeGroup.INCOME_EXPENSES})
        );
        reportSetting.setFilters(filterMap);
        reportSetting.setSystemName("StoresPnL");
        return reportSetting;
    }

    /**
     * Mirrors the store P&L with Department columns, and adds Account.Group as the first row
     * level. The filter admits only INCOME_EXPENSES, so that level has a single value.
     */
    private static OlapReportSetting createDepartmentsPnLReport()
    {
        final OlapReportSetting reportSetting = new OlapReportSetting(OlapReports.TRANSACTIONS,
                RestoOlapResources.OlapReportSettings_DepartmentsPnL,
                CafeSetup.getCafe().getAdministrator());
        reportSetting.setGroupByRowFields(newArrayList("Account.Group", "Account.Type", "Account.Name"));
        reportSetting.setGroupByColFields(newArrayList("Department"));
        reportSetting.setAggregateFields(newArrayList("Sum.ResignedSum", "Sum.PartOfIncome"));
        final Map<String, FilterCriteria<?>> filterMap = Collections.singletonMap(
                "Account.Group",
                new FilterIncludeValuesCriteria<>(new AccountTypeGroup[]{AccountTypeGroup.INCOME_EXPENSES})
        );
        reportSetting.setFilters(filterMap);
        reportSetting.setSystemName("DepartmentsPnL");
        return reportSetting;
    }

    /**
     * Public and self-saving, unlike its sibling factories. Calling it persists the
     * dish-per-terminal preset right away, with rows nested dish, then date, then cash register.
     */
    public static void createDishOlapReportSettings()
    {
        final OlapReportSetting reportSetting = new OlapReportSetting(
                OlapReports.SALES,
                RestoOlapResources.OlapReportSettings_TerminalDishSales,
                CafeSetup.getCafe().getAdministrator());
        reportSetting.setGroupByRowFields(newArrayList("DishName",
                "OpenDate.Typed", "CashRegisterName"));
        reportSetting.setAggregateFields(newArrayList("DishSumInt", "DishDiscountSumInt"));
        reportSetting.setSystemName("TerminalDishSales");

        final Map<String, FilterCriteria<?>> filters = new HashMap<>();
        addDishAndOrderNotDeletedFilters(filters);

        reportSetting.setFilters(filters);
        reportSetting.save();
    }

    /**
     * Five row levels, from department down to order number, report the discounted sum and bonus
     * sum per card and bonus type. The usual not-deleted filters apply.
     */
    private static OlapReportSetting createChargedBonusesReportSettings()
    {
        final OlapReportSetting reportSetting = new OlapReportSetting(
                OlapReports.SALES,
                RestoOlapResources.OlapReportSettings_ChargedBonuses,
                CafeSetup.getCafe().getAdministrator());
        reportSetting.setGroupByRowFields(newArrayList("Department", "OpenDate.Typed",
                "Bonus.Type", "Bonus.CardNumber", "OrderNum"));
        reportSetting.setAggregateFields(newArrayList("DishDiscountSumInt", "Bonus.Sum"));
        reportSetting.setSystemName("ChargedBonuses");

        final Map<String, FilterCriteria<?>> filters = new HashMap<>();
        addDishAndOrderNotDeletedFilters(filters);

        reportSetting.setFilters(filters);
        return reportSetting;
    }

    /**
     * Cash-flow preset with account names as columns.
     */
    private static OlapReportSetting createCashFlowReportSetting()
    {
        return createCashFlowReportSettingInternal("Account.Name", "CashFlowReport", RestoOlapResources.OlapReportSettings_CashFlowReport);
    }

    /**
     * Same cash-flow layout with departments as columns instead of account names.
     */
    private static OlapReportSetting createCashFlowReportByDepartmentsSetting() {
        return createCashFlowReportSettingInternal("Department", "CashFlowReportByDepartments",
                RestoOlapResources.OlapReportSettings_CashFlowReportByDepartments);
    }

    /**
     * Shared builder for both cash-flow presets. Rows nest the category type over three hierarchy
     * levels, and the aggregates run from start balance through incoming and outgoing sums to
     * final balance. The only filter keeps transactions flagged CASH_FLOW. No deletion filters are
     * added and setShared is not called. The result is returned unsaved, so the caller must call
     * save().
     */
    private static OlapReportSetting createCashFlowReportSettingInternal(String groupByColField, String systemName,
                                                                         LocalizedMessages messages)
    {
        OlapReportSetting result = new OlapReportSetting(OlapReports.TRANSACTIONS, messages, CafeSetup.getCafe().getAdministrator());
        result.setSystemName(systemName);
        result.setGroupByRowFields(newArrayList("CashFlowCategory.Type", "CashFlowCategory.HierarchyLevel1"
                , "CashFlowCategory.HierarchyLevel2", "CashFlowCategory.HierarchyLevel3"));
        result.setGroupByColFields(newArrayList(groupByColField));
        result.setAggregateFields(newArrayList("StartBalance.Money", "Sum.Incoming", "Sum.Outgoing", "FinalBalance.Money"));
        result.setFilters(Collections.singletonMap("Account.IsCashFlowAccount", new FilterIncludeValuesCriteria<>(
                new AccountingTransactionCashFlow[]{AccountingTransactionCashFlow.CASH_FLOW})));
        return result;
    }
}
