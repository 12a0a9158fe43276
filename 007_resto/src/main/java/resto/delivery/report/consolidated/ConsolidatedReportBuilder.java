/*
 * Builds a per-day consolidated delivery report for one department, or for all departments when
 * none is given. It runs three OLAP queries in one Hibernate session: delivery sales by day and
 * service type, write-off transactions and product cost transactions. It also reads monthly budget
 * plan values per department and joins all four sources by date. Rows come out in ascending date
 * order and only for dates that have a daily sales total. Each row carries order counts, revenue,
 * average receipt, dish amounts, the write-off share and, when a plan exists, the plan execution
 * percent. The fields are set only in the constructor, and build reads them without changing them.
 */
package resto.delivery.report.consolidated;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.back.reports.budget.BudgetPlanDocumentItemListRecord;
import resto.back.reports.budget.MonthlyPnLBudgetService;
import resto.back.reports.olap.OlapReportService;
import resto.back.reports.olap.OlapReports;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.Report;
import resto.back.reports.olap.engine.impl.filter.FilterDateRangeCriteria;
import resto.back.reports.olap.engine.impl.filter.FilterExcludeValuesCriteria;
import resto.back.reports.olap.engine.impl.filter.FilterIncludeValuesCriteria;
import resto.back.sales.DeliveryFlag;
import resto.back.sales.DeliveryType;
import resto.chain.corporation.Department;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.hibernate.HibernateSession;
import resto.utils.Aggregators;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;

public class ConsolidatedReportBuilder {
    /**
     * Null means the OLAP queries get no department filter and plan values are summed over every
     * non-deleted department.
     */
    @Nullable
    private Department department;
    @NotNull
    private Date dateFrom;
    @NotNull
    private Date dateTo;

    /**
     * Only the names of these accounts reach the write-off query, as values of the Account.Name
     * filter.
     */
    @NotNull
    private Set<Account> writeoffAccountNames;

    public ConsolidatedReportBuilder(@Nullable Department department, @NotNull Date dateFrom,
                                     @NotNull Date dateTo, @NotNull Set<Account> writeoffAccountNames) {
        this.department = department;
        this.writeoffAccountNames = writeoffAccountNames;
        this.dateFrom = DateUtils.copyDateNotNull(dateFrom);
        this.dateTo = DateUtils.copyDateNotNull(dateTo);
    }

    /**
     * Throws ParseException when a date string from an OLAP row does not match
     * DateUtils.OLAP_DATE_FORMAT.
     */
    public DeliveryConsolidatedReport build() throws ParseException {

        // The lambda passed to HibernateSession.exec can only capture effectively final variables,
        // so these holders carry the three reports out of it. They are read after exec returns.
        final AtomicReference<Report> salesReportRef = new AtomicReference<>();
        final AtomicReference<Report> writeoffDataRef = new AtomicReference<>();
        final AtomicReference<Report> costDataRef = new AtomicReference<>();

        HibernateSession.exec(() -> {
            salesReportRef.set(doRequestSalesData(dateFrom, dateTo, department));

            writeoffDataRef.set(doRequestWriteoffData(dateFrom, dateTo, department,
                    writeoffAccountNames.stream().map(LocalizableNamePersistedEntity::getName).collect(Collectors.toSet())));

            costDataRef.set(doRequestCostData(dateFrom, dateTo, department));
        });

        Report salesReport = salesReportRef.get();
        Report writeoffData = writeoffDataRef.get();
        Report costData = costDataRef.get();

        //Данные о списаниях и о стоимости в требуемом для отчета виде
        Map<Date, BigDecimal> writeoffMap = new HashMap<>();
        Map<Date, BigDecimal> costMap = new HashMap<>();

        // Both maps are keyed by the parsed DateTime.Date. A date that is absent from a report
        // later counts as zero.
        fillDateSumMap(writeoffData, writeoffMap);
        fillDateSumMap(costData, costMap);

        //Строки по типам доставки берутся из report.getData(), итоги за день - из report.getSummary()
        Multimap<Date, Map<String, Object>> dataMultimap = HashMultimap.create();
        // Each data row holds one combination of OpenDate, delivery flag and service type, so one
        // date collects a map per service type present.
        for (Map<String, Object> map : salesReport.getData()) {
            Date openDate = DateUtils.OLAP_DATE_FORMAT.parse((String)map.get("OpenDate"));
            dataMultimap.put(openDate, map);
        }
        // Summary totals are keyed by the grouping values they cover. Only the key made of exactly
        // these two fields is taken as the day's total across service types.
        Set<String> totalKeys = Sets.newHashSet("Delivery.IsDelivery", "OpenDate");

        Multimap<Date, Map.Entry<String, Object>> totalMultimap = HashMultimap.create();

        for (Map.Entry<Map<String, Object>, Map<String, Object>> entry : salesReport.getSummary().entrySet()) {
            Map<String, Object> key = entry.getKey();
            if (key.keySet().equals(totalKeys)) {
                Date openDate = DateUtils.OLAP_DATE_FORMAT.parse((String)key.get("OpenDate"));
                // The measure entries of that day's total are stored per date and turned back into
                // a name-to-value map when the row is built.
                totalMultimap.putAll(openDate, entry.getValue().entrySet());
            }
        }
        //План

        Multimap<Date, BigDecimal> planValues = ArrayListMultimap.create();

        List<Department> departments = RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(Department.class);
        // With a department set, only its plan is read. Otherwise every non-deleted department
        // loaded above contributes.
        Collection<Department> departmentEntities = department != null ? Collections.singleton(department) : departments;
        for(Department currDepartment : departmentEntities) {
            // Several departments can have plan values for the same date. These are summed per
            // date below. An ArrayListMultimap keeps every value per date, so two departments
            // with an equal plan on the same day both add it.
            Map<Date, BudgetPlanDocumentItemListRecord> budgetItems = MonthlyPnLBudgetService.getBudgetItemsForPeriod(dateFrom, dateTo, currDepartment);
            for (Map.Entry<Date, BudgetPlanDocumentItemListRecord> entry : budgetItems.entrySet()) {
                planValues.put(entry.getKey(), entry.getValue().getPlanValue());
            }
        }

        Map<Date, BigDecimal> planValueMap = new HashMap<>();
        // Plan values for one date are summed. For example, 100 from one department and 150 from
        // another give 250 for that date.
        for (Map.Entry<Date, Collection<BigDecimal>> entry : planValues.asMap().entrySet()) {
            planValueMap.put(entry.getKey(), Aggregators.SUM_BIG_DECIMAL.aggregate(entry.getValue()));
        }

        // The TreeSet sorts dates in ascending order. Dates that appear only in write-off, cost or
        // plan data get no row.
        Set<Date> allDates = new TreeSet<>(totalMultimap.keySet());

        List<ConsolidatedReportRow> rows = new ArrayList<>();

        for (Date rowDate : allDates) {
            ConsolidatedReportRow row = new ConsolidatedReportRow();

            // Missing write-off or cost data for the date counts as zero.
            BigDecimal writeoffSum = writeoffMap.get(rowDate) != null ? writeoffMap.get(rowDate) : BigDecimal.ZERO;
            BigDecimal costSum = costMap.get(rowDate) != null ? costMap.get(rowDate) : BigDecimal.ZERO;

            BigDecimal ratioCostWriteoff = calculateRatioCostWriteoff(writeoffSum, costSum);

            Collection<Map<String, Object>> rowInfo = dataMultimap.get(rowDate);

            Map<String, Object> courierInfo = null;
            Map<String, Object> pickupInfo = null;

            // A map matches when any of its values equals the DeliveryType. If neither type is
            // found, the courier or pickup count stays unset on the row.
            for (Map<String, Object> deliveryInfo : rowInfo) {
                    if (deliveryInfo.containsValue(DeliveryType.COURIER)) {
                        courierInfo = deliveryInfo;
                    } else if (deliveryInfo.containsValue(DeliveryType.PICKUP)) {
                        pickupInfo = deliveryInfo;
                    }
                }

            row.setDate(rowDate);

            Collection<Map.Entry<String, Object>> rowTotalCollection = totalMultimap.get(rowDate);

            Map<String, Object> rowTotalMap = new HashMap<>();
            for (Map.Entry<String, Object> entry : rowTotalCollection) {
                rowTotalMap.put(entry.getKey(), entry.getValue());
            }

            // These keys are measure names requested in doRequestSalesData. A measure absent from
            // the day's total yields null.
            BigDecimal orderCount = (BigDecimal) rowTotalMap.get("UniqOrderId.OrdersCount");
            BigDecimal dishAmountInt = (BigDecimal) rowTotalMap.get("DishAmountInt");
            BigDecimal dishAmountPerOrder = (BigDecimal) rowTotalMap.get("DishAmountInt.PerOrder");
            BigDecimal dishSumInt = (BigDecimal) rowTotalMap.get("DishSumInt");
            BigDecimal planExecutionPercent = null;

            BigDecimal rowBugdetPlan = planValueMap.get(rowDate);
            // A null or zero plan leaves the percentage unset. For example, revenue 4500 against a
            // plan of 5000 gives 0.9 through MATH_MONEY_STRATEGY, and times 100 that is 90.
            if (!DecimalUtils.isNullOrZero(rowBugdetPlan)) {
                planExecutionPercent = DecimalUtils.MATH_MONEY_STRATEGY.divide(dishSumInt, rowBugdetPlan)
                        .multiply(DecimalUtils.HUNDRED);
            }
            row.setOrderCount(orderCount);

            BigDecimal avgReceipt;
            // Zero orders give an average receipt of zero instead of dividing. For example, 4500
            // revenue over 30 orders gives 150.
            if (DecimalUtils.isZero(orderCount)) {
                avgReceipt = BigDecimal.ZERO;
            } else {
                avgReceipt = DecimalUtils.MATH_AMOUNT_STRATEGY.divide(dishSumInt, orderCount);
            }
            row.setAvgReceipt(avgReceipt);

            if (courierInfo != null) {
                BigDecimal orderCountCourier =(BigDecimal) courierInfo.get("UniqOrderId.OrdersCount");
                row.setOrderCountCourier(orderCountCourier);
            }

            if (pickupInfo != null) {
                BigDecimal orderCountPickup = (BigDecimal) pickupInfo.get("UniqOrderId.OrdersCount");
                row.setOrderCountPickup(orderCountPickup);
            }

            row.setRevenue(dishSumInt);
            row.setRatioCostWriteoff(ratioCostWriteoff);
            // The plan percentage is set only when a non-zero plan exists for the date.
            if (planExecutionPercent != null) {
                row.setPlanExecutionPercent(planExecutionPercent);
            }

            row.setDishAmount(dishAmountInt);
            row.setDishAmountPerOrder(dishAmountPerOrder);

            rows.add(row);
        }

        // The report receives its rows in ascending date order.
        return new DeliveryConsolidatedReport(rows);
    }

    /**
     * Requests delivery sales grouped by OpenDate in rows and by delivery flag and service type in
     * columns. Build reads both the per-combination data and the summary totals, so these field
     * names must match the keys used there.
     */
    private static Report doRequestSalesData(Date dateFrom, Date dateTo, @Nullable DepartmentEntity currDepartment){
        Map<String, FilterCriteria<?>> filters = new HashMap<>();

        final String FIELD_DATE = "OpenDate";
        final String FIELD_DELIVERY_FLAG = "Delivery.IsDelivery";
        final String FIELD_SERVICE_TYPE = "Delivery.ServiceType";
        final String FIELD_CANCEL_CAUSE = "Delivery.CancelCause";
        final String FIELD_DISH_NAME = "DishName";
        final String FIELD_ORDER_COUNT = "UniqOrderId.OrdersCount";
        final String FIELD_DISH_SUM_INT = "DishSumInt";

        //Без блюда "Доставка"
        final String DELIVERY_EXCLUDED_DISH_CATEGORY = "Доставка";

        // All three queries pass the same dateFrom, dateTo and boundary flags, so sales,
        // write-offs and costs cover the same period.
        filters.put("SessionID.OperDay", new FilterDateRangeCriteria(dateFrom, true, dateTo, false));
        filters.put(FIELD_SERVICE_TYPE, new FilterIncludeValuesCriteria(new DeliveryType[]{DeliveryType.COURIER, DeliveryType.PICKUP}));
        filters.put(FIELD_DELIVERY_FLAG, new FilterIncludeValuesCriteria(new DeliveryFlag[]{DeliveryFlag.DELIVERY_ORDER}));
        // Only rows whose cancel cause is null pass this filter, so orders that carry a cancel
        // cause are left out.
        filters.put(FIELD_CANCEL_CAUSE, new FilterIncludeValuesCriteria(Collections.singleton(null)));
        filters.put(FIELD_DISH_NAME, new FilterExcludeValuesCriteria(new String[]{DELIVERY_EXCLUDED_DISH_CATEGORY}));

        // The department is matched by name.
        if (currDepartment != null) {
            filters.put("Department", new FilterIncludeValuesCriteria(new String[]{currDepartment.getName()}));
        }

        Report report = OlapReportService.buildReport(OlapReports.SALES, true,
                Arrays.asList(new String[]{FIELD_DATE}),
                Arrays.asList(new String[]{FIELD_DELIVERY_FLAG, FIELD_SERVICE_TYPE}),
                Arrays.asList(new String[]{FIELD_ORDER_COUNT, FIELD_DISH_SUM_INT,
                                            "DishDiscountSumInt.average", "DishAmountInt",
                                            "DishAmountInt.PerOrder"}),
                filters);

        return report;
    }

    /**
     * Requests transaction sums by DateTime.Date for the given write-off accounts. fillDateSumMap
     * reads back DateTime.Date and Sum.Incoming, so these field names must stay in step with it.
     */
    private static Report doRequestWriteoffData(Date dateFrom, Date dateTo, @Nullable DepartmentEntity currDepartment,
                                                Set<String> writeoffAccountNames) {
        Map<String, FilterCriteria<?>> filters = new HashMap<>();

        final String FIELD_DATE = "DateTime.Date";
        final String FIELD_DATE_FILTER = "DateTime.OperDayFilter";
        final String FIELD_ACCOUNT_NAME = "Account.Name";
        final String FIELD_SUM_INCOMING = "Sum.Incoming";

        filters.put(FIELD_DATE_FILTER, new FilterDateRangeCriteria(dateFrom, true, dateTo, false));
        filters.put(FIELD_ACCOUNT_NAME, new FilterIncludeValuesCriteria(writeoffAccountNames));
        if (currDepartment != null) {
            filters.put("Department", new FilterIncludeValuesCriteria(new String[]{currDepartment.getName()}));
        }

        Report report = OlapReportService.buildReport(OlapReports.TRANSACTIONS, false,
                Collections.singletonList(FIELD_DATE),
                Collections.emptyList(),
                Collections.singleton(FIELD_SUM_INCOMING), filters);

        return report;
    }

    private static Report doRequestCostData(Date dateFrom, Date dateTo, @Nullable DepartmentEntity currDepartment) {
        // This is the same query as doRequestWriteoffData but restricted to one fixed account
        // name. Its result is also read by fillDateSumMap.
        Set<String> accountNames = Sets.newHashSet("Расход продуктов");

        Map<String, FilterCriteria<?>> filters = new HashMap<>();

        final String FIELD_DATE = "DateTime.Date";
        final String FIELD_DATE_FILTER = "DateTime.OperDayFilter";
        final String FIELD_ACCOUNT_NAME = "Account.Name";
        final String FIELD_SUM_INCOMING = "Sum.Incoming";

        filters.put(FIELD_DATE_FILTER, new FilterDateRangeCriteria(dateFrom, true, dateTo, false));
        filters.put(FIELD_ACCOUNT_NAME, new FilterIncludeValuesCriteria(accountNames));
        if (currDepartment != null) {
            filters.put("Department", new FilterIncludeValuesCriteria(new String[]{currDepartment.getName()}));
        }

        Report report = OlapReportService.buildReport(OlapReports.TRANSACTIONS, false,
                Collections.singletonList(FIELD_DATE),
                Collections.emptyList(),
                Collections.singleton(FIELD_SUM_INCOMING), filters);

        return report;
    }

    /**
     * Used for both the write-off and the cost report despite its parameter names. Each data row
     * is expected to carry a DateTime.Date string and a Sum.Incoming value. A second row for the
     * same date replaces the first.
     */
    private void fillDateSumMap(Report writeoffData, Map<Date, BigDecimal> writeoffMap) throws ParseException {
        for (Map<String, Object> map : writeoffData.getData()) {
            Date openDate = DateUtils.OLAP_DATE_FORMAT.parse((String)map.get("DateTime.Date"));
            writeoffMap.put(openDate, (BigDecimal)map.get("Sum.Incoming"));
        }
    }

    //Расчет Затраты/Списания
    private static BigDecimal calculateRatioCostWriteoff(@Nullable BigDecimal writeoffSum, @Nullable BigDecimal costSum) {
        // Returns write-off as a percentage of cost plus write-off. Null inputs are treated as
        // zero.
        if (writeoffSum == null) {
            writeoffSum = BigDecimal.ZERO;
        }
        if (costSum == null) {
            costSum = BigDecimal.ZERO;
        }

        BigDecimal ratioCostWriteoff;

        //Если сумма затрат и списаний = 0, делить не на что
        if (!DecimalUtils.isZero(writeoffSum.add(costSum))) {
            // For example, write-off 20 and cost 80 give 20 / 100 = 0.2, and times 100 that is 20.
            // The division happens before the multiplication, and both use MATH_AMOUNT_STRATEGY.
            ratioCostWriteoff = DecimalUtils.MATH_AMOUNT_STRATEGY.multiply(
                    DecimalUtils.MATH_AMOUNT_STRATEGY.divide(writeoffSum, costSum.add(writeoffSum)),
                    DecimalUtils.HUNDRED);
        } else {
            ratioCostWriteoff = BigDecimal.ZERO;
        }

        return ratioCostWriteoff;
    }
}
