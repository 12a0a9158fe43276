/*
 * Builds the delivery loyalty report for a date range and an optional department. One OLAP
 * deliveries query supplies per-phone order counts in its data rows and per-region subtotals in
 * its summary, both keyed by open date. A separate Hibernate query finds phones that ordered in
 * the six months before the range, and those phones are left out of new-customer counting. Days
 * are then processed in ascending order, and each day yields a row with the day's total, a
 * per-guest metric chosen by metricType, the count of first-time guests and one cell per region.
 * Both queries run inside HibernateSession.exec calls.
 */
package resto.delivery.report.loyalty;

import com.google.common.collect.Collections2;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.hibernate.Criteria;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import resto.RestoException;
import resto.back.reports.olap.OlapReportService;
import resto.back.reports.olap.OlapReports;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.Report;
import resto.back.reports.olap.engine.impl.filter.FilterDateRangeCriteria;
import resto.back.reports.olap.engine.impl.filter.FilterIncludeValuesCriteria;
import resto.back.sales.DeliveryFlag;
import resto.chain.corporation.Department;
import resto.chain.corporation.DepartmentEntity;
import resto.db.hibernate.HibernateSession;
import resto.delivery.report.MetricType;
import resto.front.delivery.Delivery;
import resto.utils.Aggregators;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.Pair;

public class DeliveryLoyaltyReportBuilder {

    /**
     * Null means no department filter, so the query covers all departments.
     */
    @Nullable
    private final Department department;
    @NotNull
    private final Date dateFrom;
    @NotNull
    private final Date dateTo;
    @NotNull
    private final MetricType metricType;

    public DeliveryLoyaltyReportBuilder(@Nullable Department department, @NotNull Date dateFrom, @NotNull Date dateTo, @NotNull MetricType metricType) {
        this.department = department;
        this.metricType = metricType;
        this.dateFrom = DateUtils.copyDateNotNull(dateFrom);
        this.dateTo = DateUtils.copyDateNotNull(dateTo);
    }

    public DeliveryLoyaltyReport build() throws ParseException {
        Report report = HibernateSession.exec(() -> doRequestSalesData(dateFrom, dateTo, department));

        // phones collects every phone seen anywhere in the range, and datePhoneOrders maps each
        // open day to phone-to-count entries.
        Set<String> phones = new HashSet<>();
        Map<Date, Multimap<String, BigDecimal>> datePhoneOrders = new HashMap<>();
        for (Map<String, Object> map : report.getData()) {
            Date date = DateUtils.OLAP_DATE_FORMAT.parse((String) map.get("OpenDate"));
            String phone = (String) map.get("Delivery.Phone");
            BigDecimal orderCount = (BigDecimal) map.get("UniqOrderId.OrdersCount");

            Multimap<String, BigDecimal> dateOrders = datePhoneOrders.get(date);
            if (dateOrders == null) {
                dateOrders = HashMultimap.create();
                datePhoneOrders.put(date, dateOrders);
            }
            // Data rows are also grouped by region, so a phone that ordered in two regions on one
            // day gets two values here, for example 2 and 1 rather than a summed 3. A HashMultimap
            // keeps only one copy of an equal phone/count pair.
            dateOrders.put(phone, orderCount);
            phones.add(phone);
        }

        // Summary keys are the grouping fields of each subtotal. Only keys made of exactly region
        // and open date are kept, for example region North with a count of 12, which gives per-day
        // region totals.
        Set<String> dateRegionKey = Sets.newHashSet("Delivery.Region", "OpenDate");
        Map<Date, Multimap<String, BigDecimal>> datePairMultimap = new HashMap<>();
        // regions gathers every region from any day, so every row carries the same region columns.
        Set<String> regions = new HashSet<>();
        for (Map.Entry<Map<String, Object>, Map<String, Object>> entry : report.getSummary().entrySet()) {
            Map<String, Object> key = entry.getKey();
            //ключ это группировка, пока что включаем либо просто дату либо дату и регион.
            // нам важен по итогу открытый день и регион, значит нужно ключ дата+регион
            if (key.keySet().equals(dateRegionKey)) {
                Date date = DateUtils.OLAP_DATE_FORMAT.parse((String) key.get("OpenDate"));
                String region = (String) key.get("Delivery.Region");

                BigDecimal orderCount = (BigDecimal) entry.getValue().get("UniqOrderId.OrdersCount");

                Multimap<String, BigDecimal> dateEntry = datePairMultimap.get(date);
                if (dateEntry == null) {
                    dateEntry = HashMultimap.create();
                    datePairMultimap.put(date, dateEntry);
                }
                dateEntry.put(region, orderCount);
                regions.add(region);
            }
        }

        // Ищем старых клиентов
        Collection<String> oldCustomers = HibernateSession.exec(() -> findOldCustomers(dateFrom));

        // newCustomers starts as every phone in the range that did not order in the six months
        // before dateFrom.
        Set<String> newCustomers = new HashSet<>(phones);
        // Удаляем старых клиентов
        newCustomers.removeAll(oldCustomers);


        // Dates come from the region subtotals, and the TreeSet sorts them ascending, which the
        // first-day new-customer logic below depends on.
        Set<Date> dates = new TreeSet<>(datePairMultimap.keySet());
        Set<String> currDateNewCustomers = new HashSet<>();
        List<DeliveryLoyaltyReportRow> reportRows = new ArrayList<>();
        // Итерируем по фиксированному списку дат.
        for (Date date : dates) {
            Multimap<String, BigDecimal> dateMap = datePairMultimap.get(date);
            Multimap<String, BigDecimal> phoneOrders = datePhoneOrders.get(date);
            // totalOrders is the sum of the day's region subtotals.
            BigDecimal totalOrders = Aggregators.SUM_BIG_DECIMAL.aggregate(dateMap.values());

            // These are the distinct phones that ordered on this day, and their number is the
            // guest count for AVERAGE.
            Set<String> currDayCustomers = phoneOrders.keySet();

            BigDecimal ordersPerGuest = BigDecimal.ZERO;
            switch (metricType) {
                case AVERAGE: {
                    // For example, 12 orders from 4 phones gives 3. A zero total skips the
                    // division and leaves the result at zero.
                    if (!DecimalUtils.isZero(totalOrders)) {
                        ordersPerGuest = DecimalUtils.MATH_AMOUNT_STRATEGY.divide(
                                totalOrders,
                                BigDecimal.valueOf(currDayCustomers.size()));
                    }
                    break;
                }
                case MAXIMUM: {
                    // MAXIMUM and MINIMUM take the largest or smallest single phone/region count
                    // of the day, not a per-phone total across regions.
                    ordersPerGuest = Collections.max(phoneOrders.values());
                    break;
                }
                case MINIMUM: {
                    ordersPerGuest = Collections.min(phoneOrders.values());
                    break;
                }
                default: {
                    // Any MetricType constant without a case here makes build fail.
                    throw RestoException.format("Unsupported metric type: %s", metricType);
                }
            }

            // A phone counts as new only on the first day it appears, because it is removed from
            // newCustomers after that day. For example, a phone ordering on days 1 and 3 adds to
            // day 1 only.
            currDateNewCustomers.addAll(Sets.intersection(newCustomers, currDayCustomers));
            int newCustomerCount = currDateNewCustomers.size();

            List<DeliveryLoyaltyRegionRow> regionRows = new ArrayList<>();
            // Every known region gets a cell even if it had no orders that day, since Multimap.get
            // returns an empty collection rather than null. The HashSet gives no fixed region
            // order.
            for (String region : regions) {
                Collection<BigDecimal> regionOrders = dateMap.get(region);
                BigDecimal totalRegionOrders = Aggregators.SUM_BIG_DECIMAL.aggregate(regionOrders);
                regionRows.add(new DeliveryLoyaltyRegionRow(region, totalRegionOrders));
            }

            DeliveryLoyaltyReportRow reportRow = new DeliveryLoyaltyReportRow(metricType, date, totalOrders, ordersPerGuest, BigDecimal.valueOf(newCustomerCount), regionRows);
            reportRows.add(reportRow);

            // Removing today's new phones and clearing the working set prepares for the next,
            // later day.
            newCustomers.removeAll(currDateNewCustomers);
            currDateNewCustomers.clear();
        }
        return new DeliveryLoyaltyReport(reportRows);
    }

    /**
     * Returns the distinct customer phone numbers of deliveries whose close time falls between six
     * months before from and from. LocalDate drops the time of day, so the lower bound starts at
     * midnight.
     */
    private List<String> findOldCustomers(Date from) {
        @SuppressWarnings("unchecked")
        Criteria criteria = HibernateSession.get().createCriteria(Delivery.class)
                .add(Delivery.CLOSE_TIME.betweenIncludingLower(
                        new LocalDate(from).minusMonths(6).toDate(),
                        from
                ));
        @SuppressWarnings("unchecked")
        ProjectionList projection = Projections.projectionList()
                .add(Delivery.CUSTOMER_PHONE_NUMBER.distinctValue());
        criteria.setProjection(projection);
        @SuppressWarnings("unchecked")
        List<String> list = criteria.list();
        return list;
    }

    /**
     * Groups per-date-and-region counts by region and keeps each region's largest daily count. For
     * example, (d1,A)=5, (d2,A)=8 and (d1,B)=3 give A=8 and B=3.
     */
    private Map<String, BigDecimal> calculateRegionOrderCountMax(Map<Pair<Date, String>, BigDecimal> regionDateOrderCounts) {
        Multimap<String, Map.Entry<Pair<Date, String>, BigDecimal>> regionOrderCounts = Multimaps.index(
                regionDateOrderCounts.entrySet(),
                (Map.Entry<Pair<Date, String>, BigDecimal> entry) -> entry.getKey().getSecond());

        Map<String, BigDecimal> regionMaxOrdersPerDay = new HashMap<>();
        for (Map.Entry<String, Collection<Map.Entry<Pair<Date, String>, BigDecimal>>> entry : regionOrderCounts.asMap().entrySet()) {
            BigDecimal regionMaxOrderPerDay = Collections.max(Collections2.transform(
                    entry.getValue(), Map.Entry::getValue));
            regionMaxOrdersPerDay.put(entry.getKey(), regionMaxOrderPerDay);
        }
        return regionMaxOrdersPerDay;
    }

    /**
     * Adds ordersCount to the value stored under key, or stores it as the first value when the key
     * is absent. For example, starting from nothing, adding 2 and then 3 leaves 5.
     */
    private void incValueInMap(Map regionCancelled, Object key, BigDecimal ordersCount) {
        BigDecimal cancelledCount = (BigDecimal) regionCancelled.get(key);
        if (cancelledCount == null) {
            cancelledCount = ordersCount;
        } else {
            cancelledCount = cancelledCount.add(ordersCount);
        }
        regionCancelled.put(key, cancelledCount);
    }

    /**
     * Requests delivery orders grouped by region, open date and phone with their unique order
     * count. The results are limited to the operational days in the range and, when a department
     * is given, to that department by name. build reads these exact field names from the result,
     * so the two must change together.
     */
    private Report doRequestSalesData(Date dateFrom, Date dateTo, @Nullable DepartmentEntity currDepartment) {
        Map<String, FilterCriteria<?>> filters = new HashMap<>();
        filters.put("SessionID.OperDay", new FilterDateRangeCriteria(dateFrom, true, dateTo, false));
        filters.put("Delivery.IsDelivery", new FilterIncludeValuesCriteria(DeliveryFlag.DELIVERY_ORDER));
        if (currDepartment != null) {
            filters.put("Department", new FilterIncludeValuesCriteria(currDepartment.getName()));
        }
        @SuppressWarnings("unchecked")
        Report report = OlapReportService.buildReport(OlapReports.DELIVERIES, true,
                Arrays.asList("Delivery.Region", "OpenDate", "Delivery.Phone"),
                Arrays.asList("Delivery.IsDelivery"),
                Arrays.asList("UniqOrderId.OrdersCount"), filters);
        return report;
    }

}
