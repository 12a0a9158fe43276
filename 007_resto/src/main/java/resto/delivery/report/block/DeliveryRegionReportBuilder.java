/*
 * Builds a per-region delivery report from the OLAP deliveries report for a date range, optionally
 * limited to one department. build runs the query inside a Hibernate session, then walks the
 * detail rows to total send duration and cancelled orders per region and order counts per day and
 * region. The per-day counts reduce to each region's busiest day. Next it takes region totals from
 * summary entries keyed only by region. For each region it combines these into average delivery
 * time, maximum daily orders and delivered share.
 */
package resto.delivery.report.block;

import com.google.common.collect.Collections2;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.OlapReportService;
import resto.back.reports.olap.OlapReports;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.Report;
import resto.back.reports.olap.engine.impl.filter.FilterDateRangeCriteria;
import resto.back.reports.olap.engine.impl.filter.FilterExcludeValuesCriteria;
import resto.back.reports.olap.engine.impl.filter.FilterIncludeValuesCriteria;
import resto.back.sales.DeliveryFlag;
import resto.chain.corporation.Department;
import resto.chain.corporation.DepartmentEntity;
import resto.db.hibernate.HibernateSession;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.Pair;

public class DeliveryRegionReportBuilder {

    /**
     * When null, the department filter is left out and all departments are reported.
     */
    @Nullable
    private final Department department;
    @NotNull
    private final Date dateFrom;
    @NotNull
    private final Date dateTo;

    public DeliveryRegionReportBuilder(@Nullable Department department, @NotNull Date dateFrom, @NotNull Date dateTo) {
        this.department = department;
        // Both dates are copied, so later changes to the caller's Date objects do not move the
        // range.
        this.dateFrom = DateUtils.copyDateNotNull(dateFrom);
        this.dateTo = DateUtils.copyDateNotNull(dateTo);
    }

    /**
     * Throws ParseException when an OpenDate string does not match OLAP_DATE_FORMAT.
     */
    public DeliveryRegionReport build() throws ParseException {
        final Report salesData = HibernateSession.exec(() -> doRequestSalesData(
                dateFrom, dateTo, department
        ));
        // Orders in rows that carry a cancel cause, summed per region.
        final Map<String, BigDecimal> regionCancelled = new HashMap<>();
        // Cooking-to-send duration summed per region over all detail rows.
        final Map<String, Integer> regionSendDuration = new HashMap<>();
        // Orders summed per day and region, the input for each region's busiest day.
        final Map<Pair<Date, String>, BigDecimal> regionDateOrderCounts = new HashMap<>();
        for (Map<String, Object> map : salesData.getData()) {
            String cancelCause = (String) map.get("Delivery.CancelCause");
            // Unboxed when added to the total below; a row with no duration adds nothing.
            Integer sendDuration = (Integer) map.get("Delivery.CookingToSendDuration");
            if (sendDuration == null) {
                sendDuration = 0;
            }
            Date date = DateUtils.OLAP_DATE_FORMAT.parse((String) map.get("OpenDate"));
            String region = (String) map.get("Delivery.Region");
            // Pairing the day with the region keeps each day's orders apart, so the daily maximum
            // can be found later.
            Pair<Date, String> key = Pair.create(date, region);
            Integer totalSendDuration = regionSendDuration.get(region);
            // The first row of a region seeds its total, and later rows add to it.
            if (totalSendDuration == null) {
                totalSendDuration = sendDuration;
            } else {
                totalSendDuration += sendDuration;
            }
            regionSendDuration.put(region, totalSendDuration);
            BigDecimal ordersCount = (BigDecimal) map.get("UniqOrderId.OrdersCount");
            // Every order counted in a row with a cancel cause counts as cancelled for that
            // region.
            if (cancelCause != null) {
                incValueInMap(regionCancelled, region, ordersCount);
            }
            incValueInMap(regionDateOrderCounts, key, ordersCount);
        }
        Map<String, BigDecimal> regionMaxOrderCounts = calculateRegionOrderCountMax(regionDateOrderCounts);

        Map<String, Map<String, Object>> regionData = new HashMap<>();
        // Only summary entries whose key holds exactly the region dimension are region totals. A
        // key of only {Delivery.Region=North} is kept, while the grand total or a key that also
        // holds OpenDate is skipped.
        final Set<String> regionKeySet = Sets.newHashSet("Delivery.Region");
        for (Map.Entry<Map<String, Object>, Map<String, Object>> entry : salesData.getSummary().entrySet()) {
            Map<String, Object> keyMap = entry.getKey();
            if (keyMap.keySet().equals(regionKeySet)) {
                String region = (String) keyMap.get("Delivery.Region");
                Map<String, Object> value = entry.getValue();
                regionData.put(region, value);
            }
        }

        final List<DeliveryRegionReportRow> rows = new ArrayList<>();
        // One row per region found in the summary. The rows come out in HashMap order, which is
        // not specified.
        for (Map.Entry<String, Map<String, Object>> entry : regionData.entrySet()) {
            final Map<String, Object> rawData = entry.getValue();
            final BigDecimal orderCount = (BigDecimal) rawData.get("UniqOrderId.OrdersCount");
            // key - region from summary data
            String region = entry.getKey();

            // Comes from the detail-row totals, while the order count comes from the summary.
            Integer sendDuration = regionSendDuration.get(region);
            final BigDecimal averageDeliveryTime;
            // Regions with zero orders get zero time, which also avoids dividing by zero.
            if (DecimalUtils.isZero(orderCount)) {
                averageDeliveryTime = BigDecimal.ZERO;
            } else {
                BigDecimal wayDurationAvg = (BigDecimal) rawData.get("Delivery.WayDurationAvg");
                // The average way time plus the summed send duration divided by order count, e.g.
                // 30 + 270 / 10 = 57.
                BigDecimal sendDurationAvg = DecimalUtils.MATH_AMOUNT_STRATEGY.divide(BigDecimal.valueOf(sendDuration), orderCount);
                //wayDurationAvg + sendDuration/orderCount
                averageDeliveryTime = wayDurationAvg.add(sendDurationAvg);
            }
            // The busiest single day's order count for the region, from
            // calculateRegionOrderCountMax.
            BigDecimal maxOrderCount = regionMaxOrderCounts.get(region);

            BigDecimal cancelledOrderCount = regionCancelled.get(region);
            // Regions with no cancelled rows count as zero cancellations.
            if (cancelledOrderCount == null) {
                cancelledOrderCount = BigDecimal.ZERO;
            }
            final BigDecimal deliveredRatio;
            if (DecimalUtils.isZero(orderCount)) {
                deliveredRatio = BigDecimal.ZERO;
            } else {
                // The share of orders not cancelled, as a percentage: 10 orders with 2 cancelled
                // give (10 - 2) / 10 = 0.8, times 100 = 80. Rounding follows MATH_AMOUNT_STRATEGY.
                deliveredRatio = DecimalUtils.MATH_AMOUNT_STRATEGY.multiply(
                        DecimalUtils.MATH_AMOUNT_STRATEGY.divide(
                        orderCount.subtract(cancelledOrderCount), orderCount), DecimalUtils.HUNDRED
                );
            }
            rows.add(new DeliveryRegionReportRow(
                    region, orderCount, averageDeliveryTime, maxOrderCount, deliveredRatio
            ));
        }

        return new DeliveryRegionReport(rows);
    }

    /**
     * Groups the (day, region) entries by region with Multimaps.index and keeps the largest count
     * in each group. North with 5 orders on one day and 8 on another gives 8. Each group holds at
     * least one entry, so Collections.max always has input.
     */
    private Map<String, BigDecimal> calculateRegionOrderCountMax(Map<Pair<Date, String>, BigDecimal> regionDateOrderCounts) {
        Multimap<String, Map.Entry<Pair<Date, String>, BigDecimal>> regionOrderCounts =
                Multimaps.index(regionDateOrderCounts.entrySet(), regionEntry -> regionEntry.getKey().getSecond());
        Map<String, BigDecimal> regionMaxOrdersPerDay = new HashMap<>();
        for (Map.Entry<String, Collection<Map.Entry<Pair<Date, String>, BigDecimal>>> entry : regionOrderCounts.asMap().entrySet()) {
            BigDecimal regionMaxOrderPerDay = Collections.max(Collections2.transform(entry.getValue(), Map.Entry::getValue));
            regionMaxOrdersPerDay.put(entry.getKey(), regionMaxOrderPerDay);
        }
        return regionMaxOrdersPerDay;
    }

    @SuppressWarnings({"unchecked"})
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
     * Filters the deliveries report to the operational-day range, to rows that have a region, to
     * delivery orders only and, when given, to one department by name.
     */
    private Report doRequestSalesData(@NotNull Date dateFrom, @NotNull Date dateTo, @Nullable DepartmentEntity currDepartment) {
        final Map<String, FilterCriteria<?>> filters = new HashMap<>();
        filters.put("SessionID.OperDay", new FilterDateRangeCriteria(dateFrom, true, dateTo, false));
        // A singleton holding null excludes rows with no region.
        filters.put("Delivery.Region", new FilterExcludeValuesCriteria(Collections.<String>singleton(null)));
        filters.put("Delivery.IsDelivery", new FilterIncludeValuesCriteria(
               DeliveryFlag.DELIVERY_ORDER));
        if (currDepartment != null) {
            filters.put("Department", new FilterIncludeValuesCriteria(currDepartment.getName()));
        }
        // The first field list includes region, cancel cause and OpenDate, the keys build reads
        // from each detail row. The last list supplies the order count, the send duration and the
        // average way duration it uses.
        return OlapReportService.buildReport(
                OlapReports.DELIVERIES,
                true,
                Arrays.asList("Delivery.Region",
                        "Delivery.SendTime",
                        "Delivery.CancelCause",
                        "OpenDate"),
                Collections.singletonList("Delivery.IsDelivery"),
                Arrays.asList("UniqOrderId.OrdersCount",
                        "Delivery.CookingToSendDuration",
                        "Delivery.WayDurationAvg"), filters
        );
    }

}
