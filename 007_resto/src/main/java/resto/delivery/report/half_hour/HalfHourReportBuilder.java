/*
 * Builds the half-hour delivery report from the OLAP sales data for a date range and an optional
 * department. build() runs doRequestSalesData inside HibernateSession.exec, then splits the
 * summary cells by service type into courier and pickup maps keyed by the parsed half-hour date.
 * It merges both maps' dates and emits one HalfHourReportRow per date, each holding a courier and
 * a pickup HalfHourMetricRow. The builder keeps only its final inputs, and each build() call
 * queries again.
 */
package resto.delivery.report.half_hour;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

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
import resto.back.sales.DeliveryType;
import resto.chain.corporation.Department;
import resto.chain.corporation.DepartmentEntity;
import resto.db.hibernate.HibernateSession;
import resto.utils.DateUtils;

public class HalfHourReportBuilder {

    /**
     * Null means no department filter is added, so sales of all departments are counted.
     */
    @Nullable
    private final Department department;

    @NotNull
    private final Date dateFrom;

    @NotNull
    private final Date dateTo;

    public HalfHourReportBuilder(@Nullable Department department,
                                 @NotNull Date dateFrom,
                                 @NotNull Date dateTo) {
        this.department = department;
        this.dateFrom = DateUtils.copyDateNotNull(dateFrom);
        this.dateTo = DateUtils.copyDateNotNull(dateTo);
    }

    /**
     * Throws ParseException when a half-hour key does not parse with
     * DateUtils.OLAP_DATE_TIME_FORMAT.
     */
    public HalfHourReport build() throws ParseException {
        Report salesData = HibernateSession.exec(() -> doRequestSalesData(dateFrom, dateTo, department));

        Map<Date, Map<String, Object>> courierData = new HashMap<>();
        Map<Date, Map<String, Object>> pickupData = new HashMap<>();

        // Only summary cells keyed by exactly these two fields are used, and a cell whose key set
        // differs in any way is skipped.
        Set<String> summaryKeySet = Sets.newHashSet(
                "Delivery.PrintTimeHalfHour",
                "Delivery.ServiceType"
        );

        for (Map.Entry<Map<String, Object>, Map<String, Object>> entry : salesData.getSummary().entrySet()) {
            Map<String, Object> keyMap = entry.getKey();
            if (summaryKeySet.equals(keyMap.keySet())) {
                // A null service type makes the switch throw NullPointerException. Any type other
                // than COURIER or PICKUP matches no case and is dropped.
                DeliveryType deliveryType = (DeliveryType) keyMap.get("Delivery.ServiceType");
                Date date = DateUtils.OLAP_DATE_TIME_FORMAT.parse((String) keyMap.get("Delivery.PrintTimeHalfHour"));

                Map<String, Object> value = entry.getValue();
                switch (deliveryType) {
                    case COURIER:
                        courierData.put(date, value);
                        break;
                    case PICKUP:
                        pickupData.put(date, value);
                        break;
                }
            }
        }

        // The TreeSet merges both maps' dates without duplicates and in ascending order, so each
        // half hour yields exactly one row, in time order.
        Set<Date> allDates = new TreeSet<>();
        allDates.addAll(courierData.keySet());
        allDates.addAll(pickupData.keySet());

        List<HalfHourReportRow> hourReportRows = new ArrayList<>();
        for (Date halfHourDate : allDates) {
            Map<String, Object> courierValues = courierData.get(halfHourDate);
            Map<String, Object> pickupValues = pickupData.get(halfHourDate);

            // The zero defaults stand in for a service type with no cell in this half hour. For
            // example, with courier cells at 12:00 and 12:30 and a pickup cell only at 12:30, the
            // 12:00 row gets an all-zero pickup metric.
            BigDecimal courierDishAmount = BigDecimal.ZERO;
            BigDecimal courierDishDiscountSumAvg = BigDecimal.ZERO;
            BigDecimal courierDishAmountPerOrder = BigDecimal.ZERO;
            BigDecimal courierOrderCount = BigDecimal.ZERO;

            if (courierValues != null) {
                // Map.get returns null, not zero, for a measure that is missing from an existing
                // cell.
                courierDishAmount = (BigDecimal) courierValues.get("DishAmountInt");
                courierDishDiscountSumAvg = (BigDecimal) courierValues.get("DishDiscountSumInt.average");
                courierDishAmountPerOrder = (BigDecimal) courierValues.get("DishAmountInt.PerOrder");
                courierOrderCount = (BigDecimal) courierValues.get("UniqOrderId.OrdersCount");
            }

            BigDecimal pickupDishAmount = BigDecimal.ZERO;
            BigDecimal pickupDishDiscountSumAvg = BigDecimal.ZERO;
            BigDecimal pickupDishAmountPerOrder = BigDecimal.ZERO;
            BigDecimal pickupOrderCount = BigDecimal.ZERO;

            if (pickupValues != null) {
                pickupDishAmount = (BigDecimal) pickupValues.get("DishAmountInt");
                pickupDishAmountPerOrder = (BigDecimal) pickupValues.get("DishAmountInt.PerOrder");
                pickupOrderCount = (BigDecimal) pickupValues.get("UniqOrderId.OrdersCount");
                pickupDishDiscountSumAvg = (BigDecimal) pickupValues.get("DishDiscountSumInt.average");
            }

            List<HalfHourMetricRow> metricRows = new ArrayList<>();

            // Courier is added before pickup, so every row holds exactly these two metrics in this
            // order. The average discount-sum measure goes into the avgReceipt slot.
            metricRows.add(new HalfHourMetricRow(DeliveryType.COURIER,
                    courierDishAmount,
                    courierOrderCount,
                    courierDishDiscountSumAvg,
                    courierDishAmountPerOrder
            ));


            metricRows.add(new HalfHourMetricRow(DeliveryType.PICKUP,
                    pickupDishAmount,
                    pickupOrderCount,
                    pickupDishDiscountSumAvg,
                    pickupDishAmountPerOrder
            ));

            hourReportRows.add(new HalfHourReportRow(
                    halfHourDate,
                    metricRows
            ));
        }
        return new HalfHourReport(hourReportRows);
    }

    /**
     * Builds the filter map, keyed by OLAP field name, and requests the SALES report grouped by
     * half-hour print time and service type, with the four measures that build() reads back by the
     * same names.
     */
    private Report doRequestSalesData(Date dateFromParam, Date dateToParam, @Nullable DepartmentEntity currDepartment) {
        Map<String, FilterCriteria<?>> filters = new HashMap<>();
        // Диапазон дат
        filters.put("SessionID.OperDay", new FilterDateRangeCriteria(dateFromParam, true, dateToParam, false));
        // Тип обслуживания
        filters.put("Delivery.ServiceType", new FilterIncludeValuesCriteria(new DeliveryType[]{
                DeliveryType.COURIER,
                DeliveryType.PICKUP
        }));
        // Признак доставки
        filters.put("Delivery.IsDelivery", new FilterIncludeValuesCriteria(new DeliveryFlag[]{
                DeliveryFlag.DELIVERY_ORDER
        }));
        // Причина отмены
        filters.put("Delivery.CancelCause", new FilterIncludeValuesCriteria(Collections.singleton(null)));
        // Исключаем услугу доставки
        filters.put("DishName", new FilterExcludeValuesCriteria(new String[]{"Доставка"}));

        if (currDepartment != null) {
            filters.put("Department", new FilterIncludeValuesCriteria(new String[]{currDepartment.getName()}));
        }


        Report report = OlapReportService.buildReport(OlapReports.SALES, true,
                Arrays.asList("Delivery.PrintTimeHalfHour"),
                Arrays.asList("Delivery.ServiceType"),
                Arrays.asList(
                        "UniqOrderId.OrdersCount",
                        "DishDiscountSumInt.average",
                        "DishAmountInt", "DishAmountInt.PerOrder"), filters);

        return report;
    }
}
