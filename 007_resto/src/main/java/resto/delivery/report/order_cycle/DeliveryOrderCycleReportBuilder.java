/*
 * Builds a three-row delivery order-cycle report (average, share of orders within target, maximum)
 * from an OLAP query over delivery orders. build() runs doRequestCourierData inside a Hibernate
 * session, walks every data row to collect per-stage sums, maxima and within-target order counts,
 * and then divides by the report's grand-total order count. The way and total stages count only
 * courier rows and are averaged over the courier order count. The static calculateResult applies
 * the same average, target-percent and maximum arithmetic to a plain collection of integer
 * durations.
 */
package resto.delivery.report.order_cycle;

import static java.math.BigDecimal.ZERO;
import static java.util.Arrays.asList;
import static resto.utils.DecimalUtils.MATH_AMOUNT_STRATEGY;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.OlapReportService;
import resto.back.reports.olap.OlapReports;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.Report;
import resto.back.reports.olap.engine.impl.filter.FilterDateRangeCriteria;
import resto.back.reports.olap.engine.impl.filter.FilterIncludeValuesCriteria;
import resto.back.sales.DeliveryFlag;
import resto.back.sales.DeliveryType;
import resto.chain.corporation.Department;
import resto.chain.corporation.DepartmentEntity;
import resto.db.hibernate.HibernateSession;
import resto.delivery.report.MetricType;
import resto.delivery.report.ReportResult;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.math.MathStrategy;

/**
 * Holds immutable query parameters and per-stage target thresholds, so build() can be called
 * repeatedly against the same filters.
 */
public class DeliveryOrderCycleReportBuilder {
    @Nullable
    private final Department department;
    @NotNull
    private final Date dateFrom;
    @NotNull
    private final Date dateTo;
    /**
     * The target thresholds are compared with "<=" against each row's stage value, so a value
     * equal to the target counts as on target.
     */
    @NotNull
    private final BigDecimal targetPizzaTime;
    @NotNull
    private final BigDecimal targetCuttinTime;
    @NotNull
    private final BigDecimal targetOnShelfTime;
    @NotNull
    private final BigDecimal targetInRestaurantTime;
    @NotNull
    private final BigDecimal targetOnTheWayTime;
    @NotNull
    private final BigDecimal targetTotalTime;


    /**
     * The dates go through DateUtils.copyDateNotNull before being stored; the targets are kept as
     * given.
     */
    public DeliveryOrderCycleReportBuilder(
            @Nullable final Department department,
            @NotNull final Date dateFrom,
            @NotNull final Date dateTo,
            @NotNull final BigDecimal targetPizzaTime,
            @NotNull final BigDecimal targetCuttinTime,
            @NotNull final BigDecimal targetOnShelfTime,
            @NotNull final BigDecimal targetInRestaurantTime,
            @NotNull final BigDecimal targetOnTheWayTime,
            @NotNull final BigDecimal targetTotalTime) {
        this.department = department;
        this.dateFrom = DateUtils.copyDateNotNull(dateFrom);
        this.dateTo = DateUtils.copyDateNotNull(dateTo);
        this.targetPizzaTime = targetPizzaTime;
        this.targetCuttinTime = targetCuttinTime;
        this.targetOnShelfTime = targetOnShelfTime;
        this.targetInRestaurantTime = targetInRestaurantTime;
        this.targetOnTheWayTime = targetOnTheWayTime;
        this.targetTotalTime = targetTotalTime;
    }

    /**
     * Each stage keeps a sum of the row values, a running maximum and a count of orders at or
     * under its target; the target counts become percentages only after the loop.
     */
    public DeliveryOrderCycleReport build() throws ParseException {
        // The query has to run inside HibernateSession.exec, since the OLAP service reads from the
        // database.
        final Report salesReport = HibernateSession.exec(() -> doRequestCourierData(dateFrom, dateTo, department));

        BigDecimal pizzaSum = ZERO;
        BigDecimal pizzaMax = ZERO;
        BigDecimal pizzaTarget = ZERO;
        BigDecimal cutSum = ZERO;
        BigDecimal cutMax = ZERO;
        BigDecimal cutTarget = ZERO;
        BigDecimal shelfSum = ZERO;
        BigDecimal shelfMax = ZERO;
        BigDecimal shelfTarget = ZERO;
        BigDecimal restSum = ZERO;
        BigDecimal restMax = ZERO;
        BigDecimal restTarget = ZERO;
        BigDecimal waySum = ZERO;
        BigDecimal wayMax = ZERO;
        BigDecimal wayTarget = ZERO;
        BigDecimal totalSum = ZERO;
        BigDecimal totalMax = ZERO;
        BigDecimal totalTarget = ZERO;
        BigDecimal courierOrders = ZERO;

        // Each data row is one combination of order GUID, send time and service type from the
        // grouping in doRequestCourierData.
        for (Map<String, Object> map : salesReport.getData()) {
            // The row's order count is what gets added to a target counter, while the stage sums
            // add the row's value once regardless of this count.
            final BigDecimal orderCount = (BigDecimal) map.get("UniqOrderId.OrdersCount");

            // время приготовления
            final Integer cookingDurationInt = (Integer) map.get("Cooking.CookingDuration.Avg");
            // Null aggregates count as zero minutes, so they still lower the average and count as
            // meeting the target.
            final BigDecimal cookingDuration = cookingDurationInt != null ? secToMin(cookingDurationInt) : ZERO;
            // Maxima start at zero, so a stage whose values are all zero or negative reports a
            // maximum of zero.
            if (cookingDuration.compareTo(pizzaMax) == 1) {
                pizzaMax = cookingDuration;
            }
            // For example, with a target of 15 and a cooking time of 900 seconds (15 minutes), the
            // row's orders count as on target.
            if (cookingDuration.compareTo(targetPizzaTime) <= 0) {
                pizzaTarget = pizzaTarget.add(orderCount);
            }
            // The sum is divided by the summary order count after the loop to give the average.
            pizzaSum = pizzaSum.add(cookingDuration);

            // время нарезки
            final Integer cutDurationInt = (Integer) map.get("Cooking.ServeTime.Avg");
            final BigDecimal cutDuration = cutDurationInt != null ? secToMin(cutDurationInt) : ZERO;
            if (cutDuration.compareTo(cutMax) == 1) {
                cutMax = cutDuration;
            }
            if (cutDuration.compareTo(targetCuttinTime) <= 0) {
                cutTarget = cutTarget.add(orderCount);
            }
            cutSum = cutSum.add(cutDuration);

            // ожидание гостя
            final Integer guestWaitingTimeInt = (Integer) map.get("Cooking.GuestWaitTime.Avg");
            final BigDecimal guestWaitingTime = guestWaitingTimeInt != null ? secToMin(guestWaitingTimeInt) : ZERO;

            final Integer deliveryCookingToSendDurationInt = (Integer) map.get("Delivery.CookingToSendDuration");
            // ждет на полке
            final BigDecimal deliveryCookingToSendDuration = deliveryCookingToSendDurationInt != null ? BigDecimal.valueOf(deliveryCookingToSendDurationInt) : ZERO;
            // Shelf time is the cooking-to-send duration minus the guest wait time, and it can
            // come out negative when the wait exceeds the cooking-to-send value. Unlike the
            // cooking, serve and guest wait values, the cooking-to-send duration is used as read,
            // without secToMin.
            final BigDecimal shelfDuration = deliveryCookingToSendDuration.subtract(guestWaitingTime);
            if (shelfDuration.compareTo(shelfMax) == 1) {
                shelfMax = shelfDuration;
            }
            if (shelfDuration.compareTo(targetOnShelfTime) <= 0) {
                shelfTarget = shelfTarget.add(orderCount);
            }
            shelfSum = shelfSum.add(shelfDuration);

            // в ресторане
            final BigDecimal inRestaurantDuration = deliveryCookingToSendDuration;
            // The in-restaurant stage reuses the cooking-to-send value unchanged, with its own
            // target and maximum.
            if (inRestaurantDuration.compareTo(restMax) == 1) {
                restMax = inRestaurantDuration;
            }
            if (inRestaurantDuration.compareTo(targetInRestaurantTime) <= 0) {
                restTarget = restTarget.add(orderCount);
            }
            restSum = restSum.add(inRestaurantDuration);

            // в пути
            if (DeliveryType.COURIER == map.get("Delivery.ServiceType")) {
                // Only courier rows feed the way and total stages, and their order counts become
                // the divisor for those two averages instead of the grand total.
                courierOrders = courierOrders.add(orderCount);
                final Integer wayDurationInt = (Integer) map.get("Delivery.WayDurationSum");
                final BigDecimal wayDuration = wayDurationInt != null ? BigDecimal.valueOf(wayDurationInt) : ZERO;
                if (wayDuration.compareTo(wayMax) == 1) {
                    wayMax = wayDuration;
                }
                if (wayDuration.compareTo(targetOnTheWayTime) <= 0) {
                    wayTarget = wayTarget.add(orderCount);
                }
                waySum = waySum.add(wayDuration);

                // цикл
                final BigDecimal totalDuration = wayDuration.add(deliveryCookingToSendDuration);
                // Total cycle is the courier way duration plus the cooking-to-send duration.
                if (totalDuration.compareTo(totalMax) == 1) {
                    totalMax = totalDuration;
                }
                if (totalDuration.compareTo(targetTotalTime) <= 0) {
                    totalTarget = totalTarget.add(orderCount);
                }
                totalSum = totalSum.add(totalDuration);
            }
        }
        // The summary keyed by an empty map is the grand-total line, so its order count covers all
        // rows, courier or not.
        final BigDecimal orderCount = (BigDecimal) salesReport.getSummary().get(Collections.<String, String>emptyMap()).get("UniqOrderId.OrdersCount");
        final BigDecimal pizzaAvg;
        final BigDecimal cutAvg;
        final BigDecimal shelfAvg;
        final BigDecimal restAvg;
        // With no orders, every average and every target percentage is zero, which avoids dividing
        // by zero; the way and total targets are cleared here too.
        if (DecimalUtils.isZero(orderCount)) {
            pizzaAvg = ZERO;
            cutAvg = ZERO;
            shelfAvg = ZERO;
            restAvg = ZERO;

            pizzaTarget = ZERO;
            cutTarget = ZERO;
            shelfTarget = ZERO;
            restTarget = ZERO;
            wayTarget = ZERO;
            totalTarget = ZERO;
        } else {
            // For example, a pizza sum of 45 over 3 orders gives 15, and 2 on-target orders out of
            // 3 give 2/3 × 100 ≈ 66.67, subject to the strategy's rounding.
            pizzaAvg = MATH_AMOUNT_STRATEGY.divide(pizzaSum, orderCount);
            pizzaTarget = MATH_AMOUNT_STRATEGY.multiply(MATH_AMOUNT_STRATEGY.divide(pizzaTarget, orderCount), DecimalUtils.HUNDRED);

            cutAvg = MATH_AMOUNT_STRATEGY.divide(cutSum, orderCount);
            cutTarget = MATH_AMOUNT_STRATEGY.multiply(MATH_AMOUNT_STRATEGY.divide(cutTarget, orderCount), DecimalUtils.HUNDRED);

            shelfAvg = MATH_AMOUNT_STRATEGY.divide(shelfSum, orderCount);
            shelfTarget = MATH_AMOUNT_STRATEGY.multiply(MATH_AMOUNT_STRATEGY.divide(shelfTarget, orderCount), DecimalUtils.HUNDRED);

            restAvg = MATH_AMOUNT_STRATEGY.divide(restSum, orderCount);
            restTarget = MATH_AMOUNT_STRATEGY.multiply(MATH_AMOUNT_STRATEGY.divide(restTarget, orderCount), DecimalUtils.HUNDRED);
        }
        final BigDecimal wayAvg;
        final BigDecimal totalAvg;
        // The way and total stages are guarded separately, since a period can have orders but no
        // courier orders.
        if (DecimalUtils.isZero(courierOrders)) {
            wayAvg = ZERO;
            totalAvg = ZERO;
        } else {
            wayAvg = MATH_AMOUNT_STRATEGY.divide(waySum, courierOrders);
            wayTarget = MATH_AMOUNT_STRATEGY.multiply(MATH_AMOUNT_STRATEGY.divide(wayTarget, courierOrders), DecimalUtils.HUNDRED);

            totalAvg = MATH_AMOUNT_STRATEGY.divide(totalSum, courierOrders);
            totalTarget = MATH_AMOUNT_STRATEGY.multiply(MATH_AMOUNT_STRATEGY.divide(totalTarget, courierOrders), DecimalUtils.HUNDRED);
        }

        // Row order is fixed: average, then target percentage, then maximum, each with one value
        // per stage in the same column order.
        final List<DeliveryOrderCycleMetricRow> rows = new ArrayList<DeliveryOrderCycleMetricRow>(3);

        rows.add(new DeliveryOrderCycleMetricRow(
                MetricType.AVERAGE,
                pizzaAvg,
                cutAvg,
                shelfAvg,
                restAvg,
                wayAvg,
                totalAvg));

        rows.add(new DeliveryOrderCycleMetricRow(
                MetricType.TARGET,
                pizzaTarget,
                cutTarget,
                shelfTarget,
                restTarget,
                wayTarget,
                totalTarget));

        rows.add(new DeliveryOrderCycleMetricRow(
                MetricType.MAXIMUM,
                pizzaMax,
                cutMax,
                shelfMax,
                restMax,
                wayMax,
                totalMax));

        return new DeliveryOrderCycleReport(rows);
    }

    /**
     * Converts seconds to minutes through the amount strategy, so 90 seconds becomes 1.5 before
     * any rounding the strategy applies.
     */
    private static BigDecimal secToMin(final Integer cookingDurationInt) {
        return MATH_AMOUNT_STRATEGY.divide(BigDecimal.valueOf(cookingDurationInt), BigDecimal.valueOf(60));
    }

    /**
     * The average and target ratio divide by the passed orderCount, not by the number of elements,
     * so the caller supplies the divisor. For elements 10, 20 and 40, a target of 20 and
     * orderCount 3: the total is 70, the maximum 40 and the on-target count 2, giving an average
     * of about 23.33 and a ratio of about 66.67. An empty collection or an orderCount of zero
     * gives zero for both.
     */
    public static ReportResult calculateResult(final Collection<Integer> elements, final int paramTerget, final BigDecimal orderCount) {
        Integer totalDuration = 0;
        Integer maxDuration = 0;
        int targetCount = 0;
        for (Integer duration : elements) {
            totalDuration += duration;
            if (duration > maxDuration) {
                maxDuration = duration;
            }
            if (duration <= paramTerget) {
                targetCount++;
            }
        }

        // A zero orderCount yields zero instead of dividing.
        BigDecimal avgTime = DecimalUtils.isZero(orderCount) ? BigDecimal.ZERO : AMOUNT_STRATEGY.divide(BigDecimal.valueOf(totalDuration), orderCount);
        BigDecimal targetOrderRatio = DecimalUtils.isZero(orderCount) ? BigDecimal.ZERO : AMOUNT_STRATEGY.multiply(AMOUNT_STRATEGY.divide(BigDecimal.valueOf(targetCount), orderCount), DecimalUtils.HUNDRED);

        return new ReportResult(
                avgTime,
                targetOrderRatio,
                BigDecimal.valueOf(maxDuration)
        );
    }

    /**
     * A public alias for the decimal amount strategy, so calculateResult and outside callers share
     * the same rounding. build() uses the statically imported strategy directly.
     */
    public static final MathStrategy<BigDecimal> AMOUNT_STRATEGY = DecimalUtils.MATH_AMOUNT_STRATEGY;

    /**
     * Returns the deliveries OLAP report for the period, grouped per order and send time with
     * service type as a separate grouping, with the order count and duration aggregates that
     * build() reads by key.
     */
    private Report doRequestCourierData(
            final Date dateFrom, final Date dateTo,
            final DepartmentEntity currDepartment)
            throws IllegalArgumentException {

        final Map<String, FilterCriteria<?>> filters = new HashMap<String, FilterCriteria<?>>();
        // The operating-day range filter gets the flag true for the start date and false for the
        // end date.
        filters.put("SessionID.OperDay", new FilterDateRangeCriteria(dateFrom, true, dateTo, false));
        filters.put("Delivery.IsDelivery", new FilterIncludeValuesCriteria<DeliveryFlag>(DeliveryFlag.DELIVERY_ORDER));
        if (currDepartment != null) {
            filters.put("Department", new FilterIncludeValuesCriteria<String>(currDepartment.getName()));
        }

        // The aggregate names listed here must match the keys build() looks up in each data row
        // and in the summary.
        final Report report = OlapReportService.buildReport(
                OlapReports.DELIVERIES,
                true,
                asList("UniqOrderId.GUID", "Delivery.SendTime"),
                asList("Delivery.ServiceType"),
                asList(
                        "UniqOrderId.OrdersCount",
                        "Cooking.CookingDuration.Avg",
                        "Cooking.ServeTime.Avg",
                        "Delivery.CookingToSendDuration",
                        "Cooking.GuestWaitTime.Avg",
                        "Delivery.WayDurationSum"),
                filters);

        return report;
    }

}
