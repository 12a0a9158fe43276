package resto.delivery.report.courier;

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

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.javatuples.Pair;
import org.javatuples.Triplet;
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
import resto.delivery.report.MetricType;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;

/**
 * Класс для формирования отчета <b>Активность курьеров</b>.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class DeliveryCourierReportBuilder {

    @Nullable
    private final Department department;
    @NotNull
    private final Date dateFrom;
    @NotNull
    private final Date dateTo;
    @NotNull
    private final BigDecimal paramTargetCommonTime;
    @NotNull
    private final BigDecimal paramTargetOnTheWayTime;
    @NotNull
    private final BigDecimal paramTargetDoubledOrders;
    @NotNull
    private final BigDecimal paramTargetTripledOrders;
    @NotNull
    private final BigDecimal paramTargetTotalOrders;

    /**
     * Класс для хранения информации о метриках по времени и количеству заказов.
     * avg - среднее значение;
     * target - процент соответствия целевому значению;
     * max - максимальное значение;
     */
    public static class ReportResult {
        BigDecimal avg;
        BigDecimal target;
        BigDecimal max;

        ReportResult(BigDecimal avg, BigDecimal target, BigDecimal max) {
            this.avg = avg;
            this.target = target;
            this.max = max;
        }

        @Override
        public String toString() {
            return "ReportResult{" +
                    "avg=" + avg +
                    ", target=" + target +
                    ", max=" + max +
                    '}';
        }
    }

    /**
     * Конструктор принимает параметры для составления отчета.
     *
     * @param department              - подразделение
     * @param dateFrom                - дата от
     * @param dateTo                  - дата до
     * @param paramTargetCommonTime   - целевое время общее
     * @param paramTargetOnTheWayTime - целевое время нахождения в пути
     * @param paramTargetDoubledOrders - целевое значение двойных заказов
     * @param paramTargetTripledOrders - целевое значение тройных заказов
     * @param paramTargetTotalOrders  - целевое количество заказов в день
     */
    public DeliveryCourierReportBuilder(
            @Nullable final Department department,
            @NotNull final Date dateFrom,
            @NotNull final Date dateTo,
            @NotNull final BigDecimal paramTargetCommonTime,
            @NotNull final BigDecimal paramTargetOnTheWayTime,
            @NotNull final BigDecimal paramTargetDoubledOrders,
            @NotNull final BigDecimal paramTargetTripledOrders,
            @NotNull final BigDecimal paramTargetTotalOrders) {

        this.department = department;
        this.dateFrom = DateUtils.copyDateNotNull(dateFrom);
        this.dateTo = DateUtils.copyDateNotNull(dateTo);
        this.paramTargetCommonTime = paramTargetCommonTime;
        this.paramTargetOnTheWayTime = paramTargetOnTheWayTime;
        this.paramTargetDoubledOrders = paramTargetDoubledOrders;
        this.paramTargetTripledOrders = paramTargetTripledOrders;
        this.paramTargetTotalOrders = paramTargetTotalOrders;
    }

    /**
     * Метод формирует отчет по заданным в конструкторе параметрам.
     *
     * @return Отчет {@link DeliveryCourierReport}
     * @throws ParseException если не удалось разобрать дату рабочего дня
     */
    public DeliveryCourierReport build() throws ParseException {
        // получаем сырые данные по доставкам
        Report salesReport = HibernateSession.exec(() -> doRequestCourierData(dateFrom, dateTo, department));

        // Создаем мультимапы для хранения информации, которая понадобится для дальнейшей агрегации.
        ArrayListMultimap<String, Integer> orderTotalTimes = ArrayListMultimap.create(); // общее время...
        ArrayListMultimap<String, Integer> orderOnTheWayTimes = ArrayListMultimap.create(); // время нахождения в пути
        Multimap<Pair<String, Date>, Triplet<Date, Integer, BigDecimal>> dateDeliveryTimes
                = ArrayListMultimap.create();
        Multimap<String, Date> courierDates = HashMultimap.create(); // курьеры и дни работы

        // проходимся по строкам сырых данных
        for (Map<String, Object> map : salesReport.getData()) {
            // заполняем имеющиеся данные:
            // Курьер
            String courier = (String) map.get("Delivery.Courier");
            // Дата рабочего дня
            Date openDate = DateUtils.OLAP_DATE_FORMAT.parse((String) map.get("OpenDate"));
            // Заполняем маппинг: новый курьер или день работы
            courierDates.put(courier, openDate);
            // Время нахождения в пути
            Integer wayDuration = (Integer) map.get("Delivery.WayDurationSum");
            // Время от приготовления до отправки
            Integer cookingToSendDuration = (Integer) map.get("Delivery.CookingToSendDuration");
            // Количество заказов
            BigDecimal orderCount = (BigDecimal) map.get("UniqOrderId.OrdersCount");
            // время отправки курьера
            Date t1 = (Date) map.get("Delivery.SendTime");
            // время доставки
            Date t2 = (Date) map.get("Delivery.ActualTime");
            // Only rows with a send time produce events for double and triple detection; rows
            // without one still count toward the duration maps below.
            if (t1 != null) { // Если нет времени отправки, то вычисления не нужны
                if (t2 == null) {
                    // если нет фактического времени доставки, то его можно прировнять ко времени отправки
                    t2 = t1;
                }
                // These are copies, so the sort and the flag rewrites below never touch the Date
                // objects held in the report rows.
                t1 = DateUtils.copyDate(t1);
                t2 = DateUtils.copyDate(t2);
                // Each order adds two events under its courier and work day: a send marked 0 and a
                // delivery marked 1. Both carry the row's order count, which the detection below
                // never reads.
                dateDeliveryTimes.put(new Pair<>(courier, openDate), new Triplet<>(t1, 0, orderCount));
                dateDeliveryTimes.put(new Pair<>(courier, openDate), new Triplet<>(t2, 1, orderCount));
            }

            // если что-то получилось null, то считаем, что время = 0
            if (wayDuration == null) {
                wayDuration = 0;
            }
            if (cookingToSendDuration == null) {
                cookingToSendDuration = 0;
            }
            // заполняем маппинги
            orderOnTheWayTimes.put(courier, wayDuration);
            // The total time is the way time plus the cooking-to-send time. A missing value counts
            // as zero, so a row with neither adds 0, and that 0 still counts as on target in
            // calculateResult.
            orderTotalTimes.put(courier, wayDuration + cookingToSendDuration);
        }

        Multimap<String, BigDecimal> courierDoubledOrders = ArrayListMultimap.create();
        Multimap<String, BigDecimal> courierTripleOrders = ArrayListMultimap.create();
        fillDoubleAndTripleOrders(courierDoubledOrders, courierTripleOrders, dateDeliveryTimes);

        // A courier with no send time on any day gets a single zero entry. That gives every
        // courier seen in the data an entry in the double and triple result maps, which the row
        // assembly below reads without a null check.
        for (String courier : courierDates.asMap().keySet()) {
            if (!courierDoubledOrders.containsKey(courier)) {
                courierDoubledOrders.put(courier, BigDecimal.ZERO);
            }
            if (!courierTripleOrders.containsKey(courier)) {
                courierTripleOrders.put(courier, BigDecimal.ZERO);
            }
        }

        Map<String, ReportResult> courierDoubleResults = new HashMap<>();
        Map<String, ReportResult> courierTripleResults = new HashMap<>();
        fillDoubleAndTripleResults(courierDoubledOrders, courierDoubleResults, paramTargetDoubledOrders, courierDates);
        fillDoubleAndTripleResults(courierTripleOrders, courierTripleResults, paramTargetTripledOrders, courierDates);


        // Далее нам нужно заполнить количество заказов на курьера, поэтому проходим по строкам суммы.
        // Используются два вида сумм:
        // сумма по courier и сумма по courier + date
        // Соответственно, keySetCourier - ключи для строки суммы,
        // которые соответствуют первой сумме, группированной лишь по courier.
        Set<String> keySetCourier = Sets.newHashSet("Delivery.Courier");
        // Соответственно, keySetCourierDate - ключи для строки суммы,
        // которые соответствуют второй сумме, группированной по courier + date.
        Set<String> keySetCourierDate = Sets.newHashSet("Delivery.Courier", "OpenDate");
        // Map for storing order amount for each courier.
        Map<String, BigDecimal> courierOrderCounts = new HashMap<>();
        // Map for storing order amount for each courier + date.
        Multimap<String, BigDecimal> courierOrderDateCounts = ArrayListMultimap.create();
        // Summary keys are matched by their exact set of grouping columns. Only the courier-only
        // and the courier-plus-date groups are used, and other groupings are ignored.
        for (Map.Entry<Map<String, Object>, Map<String, Object>> entry : salesReport.getSummary().entrySet()) {
            Set<String> rowKeySet = entry.getKey().keySet();
            if (keySetCourier.equals(rowKeySet)) { // Сумма на курьера всей выборки
                String courier = (String) entry.getKey().get("Delivery.Courier");
                BigDecimal orderCount = (BigDecimal) entry.getValue().get("UniqOrderId.OrdersCount");
                courierOrderCounts.put(courier, orderCount);
            } else if (keySetCourierDate.equals(rowKeySet)) { // Сумма на курьера и дату
                String courier = (String) entry.getKey().get("Delivery.Courier");
                BigDecimal orderCount = (BigDecimal) entry.getValue().get("UniqOrderId.OrdersCount");
                courierOrderDateCounts.put(courier, orderCount);
            }
        }

        // Maps for storing data results that will be passed to report rows.
        Map<String, ReportResult> resultTotalTime = new HashMap<>();
        Map<String, ReportResult> resultOnTheWayTime = new HashMap<>();
        Map<String, ReportResult> resultTotalOrderCount = new HashMap<>();

        for (Map.Entry<String, Collection<Integer>> entry : orderTotalTimes.asMap().entrySet()) {
            String courier = entry.getKey();
            Collection<Integer> orderDurations = entry.getValue();
            // courier's amount of orders.
            BigDecimal orderCount = courierOrderCounts.get(courier);
            ReportResult dataTotalTime = calculateResult(orderDurations, paramTargetCommonTime.doubleValue(),
                    orderCount);
            resultTotalTime.put(courier, dataTotalTime);
            List<Integer> onTheWayDurations = orderOnTheWayTimes.get(courier);
            ReportResult dataOnTheWayTime = calculateResult(onTheWayDurations, paramTargetOnTheWayTime.doubleValue(),
                    orderCount);
            resultOnTheWayTime.put(courier, dataOnTheWayTime);
            // courier's order amounts per date.
            Collection<BigDecimal> courierDateCounts = courierOrderDateCounts.get(courier);
            // courier's days number.
            int courierPeriodDays = courierDates.get(courier).size();
            ReportResult dataOrderCountTotal = calculateDayCountResult(courierDateCounts, paramTargetTotalOrders,
                    courierPeriodDays, orderCount);
            resultTotalOrderCount.put(courier, dataOrderCountTotal);
        }

        List<DeliveryCourierReportRow> reportRows = new ArrayList<>();
        // Rows come out in HashMap order, so their order is not stable between runs.
        for (Map.Entry<String, ReportResult> entry : resultTotalTime.entrySet()) {
            String courier = entry.getKey();
            ReportResult dataTotal = entry.getValue();
            ReportResult dataOnTheWay = resultOnTheWayTime.get(courier);
            ReportResult dataOrderCount = resultTotalOrderCount.get(courier);
            ReportResult doubleResults = courierDoubleResults.get(courier);
            ReportResult tripleResults = courierTripleResults.get(courier);
            // создаем конкретные данные
            ArrayList<DeliveryCourierMetricRow> metrics = new ArrayList<>();
            metrics.add(new DeliveryCourierMetricRow(MetricType.AVERAGE, dataTotal.avg, dataOnTheWay.avg, doubleResults.avg, tripleResults.avg, dataOrderCount.avg));
            metrics.add(new DeliveryCourierMetricRow(MetricType.TARGET, dataTotal.target, dataOnTheWay.target, doubleResults.target, tripleResults.target, dataOrderCount.target));
            metrics.add(new DeliveryCourierMetricRow(MetricType.MAXIMUM, dataTotal.max, dataOnTheWay.max, doubleResults.max, tripleResults.max, dataOrderCount.max));

            DeliveryCourierReportRow row = new DeliveryCourierReportRow(courier, metrics);
            reportRows.add(row);
        }

        return new DeliveryCourierReport(reportRows);
    }

    /**
     * For each courier, courierOrders holds one count per work day that had events, plus possibly
     * a zero added in build. Days with no events are not listed, but they are still counted in
     * courierWorkedDays.
     */
    public void fillDoubleAndTripleResults(Multimap<String, BigDecimal> courierOrders, Map<String, ReportResult> results, BigDecimal paramTargetOrders, Multimap<String, Date> courierDates) {

        for (Map.Entry<String, Collection<BigDecimal>> entry : courierOrders.asMap().entrySet()) {

            String courier = entry.getKey();
            Collection<BigDecimal> doubledOrderCounts = entry.getValue();
            BigDecimal total = BigDecimal.ZERO;
            BigDecimal max = BigDecimal.ZERO;

            int courierWorkedDays = courierDates.get(courier).size();

            // The target starts at all worked days and loses one for each day whose count is
            // strictly above paramTargetOrders. For example, 5 days with 2 of them above the
            // target gives 3/5*100 = 60.
            int target = courierWorkedDays;

            for (BigDecimal orderCount : doubledOrderCounts) {
                total = total.add(orderCount);

                if (orderCount.compareTo(paramTargetOrders) == 1) {
                    target--;
                }

                if (orderCount.compareTo(max) == 1) {
                    max = orderCount;
                }
            }

            // The average is taken per worked day, not per listed entry. For example, counts 2 and
            // 1 over 4 days give 0.75.
            BigDecimal avg = DecimalUtils.MATH_MONEY_STRATEGY.divide(total, BigDecimal.valueOf(courierWorkedDays));

            BigDecimal targetResult = DecimalUtils.MATH_MONEY_STRATEGY.multiply(
                    DecimalUtils.MATH_MONEY_STRATEGY.divide(BigDecimal.valueOf(target), BigDecimal.valueOf(courierWorkedDays)),
                    DecimalUtils.HUNDRED);

            results.put(courier, new ReportResult(avg, targetResult, max));

        }

    }

    private void fillDoubleAndTripleOrders(Multimap<String, BigDecimal> courierDoubledOrders, Multimap<String, BigDecimal> courierTripleOrders, Multimap<Pair<String, Date>, Triplet<Date, Integer, BigDecimal>> dateDeliveryTimes) {
        for (Map.Entry<Pair<String, Date>, Collection<Triplet<Date, Integer, BigDecimal>>> entry : dateDeliveryTimes.asMap().entrySet()) {

            Pair<String, Date> entryKey = entry.getKey();

            // This cast relies on ArrayListMultimap returning List-backed collections from asMap.
            // The sort and the set/remove/add calls below change the stored values in place.
            List<Triplet<Date, Integer, BigDecimal>> pairCollection = (List) entry.getValue();

            // сортируем по времени, при равном времени отправка (0) идет раньше доставки (1)
            Collections.sort(pairCollection, (o1, o2) -> {
                int compareTo = o1.getValue0().compareTo(o2.getValue0());
                if (compareTo == 0) {
                    return Integer.compare(o1.getValue1(), o2.getValue1());
                } else {
                    return compareTo;
                }
            });

            // сколько тройных заказов получилось
            Counter counter3 = new Counter(3);
            // The loop scans one courier's day in time order. A triple is three sends followed by
            // three deliveries.
            for (int i = 0; i < pairCollection.size(); i++) {
                Triplet<Date, Integer, BigDecimal> time = pairCollection.get(i);
                Integer flag = time.getValue1();
                boolean tripleOrderFound = counter3.update(flag);
                if (tripleOrderFound) {
                    // помечаем отправки найденного тройного заказа, чтобы они не попали в двойные
                    pairCollection.add(i - 3, pairCollection.remove(i-3).setAt1(1));
                    pairCollection.add(i - 4, pairCollection.remove(i-4).setAt1(1));
                    pairCollection.add(i - 5, pairCollection.remove(i-5).setAt1(1));
                }

            }

            // сколько двойных заказов получилось
            Counter counter2 = new Counter(2);
            // The double pass runs over the already rewritten list. A triple found earlier
            // therefore shows up as six deliveries, which the double counter ignores.
            for (Triplet<Date, Integer, BigDecimal> time : pairCollection) {
                Integer flag = time.getValue1();
                counter2.update(flag);
            }

            String courier = entryKey.getValue0();
            courierDoubledOrders.put(courier, BigDecimal.valueOf(counter2.count));
            courierTripleOrders.put(courier, BigDecimal.valueOf(counter3.count));

        }
    }

    /**
     * Counter is a state machine over send (0) and delivery (1) flags. It counts groups where
     * group consecutive sends are followed by group deliveries. After a match it resets its counts
     * but keeps prev from before the match.
     */
    public static class Counter {

        int group;
        int count = 0;

        int zeros = 0;
        int ones = 0;

        int prev = 0;

        Counter(int group) {
            this.group = group;
        }

        /**
         * This returns true exactly when the current flag completes a group. Flags other than 0
         * and 1 leave the counts unchanged but still update prev.
         */
        public boolean update(int v) {

            switch (v) {

                // отправка
                case 0:
                    // Если перед этим была доставка, то начинаем считать отправки заново
                    if (prev == 1) {
                        // A send right after a delivery starts a new run of sends.
                        zeros = 1;
                        ones = 0;
                    } else {
                        // продолжаем накапливать нули до группы
                        zeros++;
                        if (zeros > group) {
                            // Sends beyond the group size are capped. With group 2, four sends in
                            // a row still leave zeros at 2, so only the last two sends are paired.
                            zeros = group;
                        }
                    }
                    break;

                // доставка
                case 1:
                    // Если все нули группы уже нашлись, то считаем доставку
                    if (zeros == group) {
                        ones++;
                    } else {
                        // иначе начинаем новую группу
                        zeros = 0;
                        ones = 0;
                    }
                    break;

                default:
                    // ничего не делаем, это нежелательное значение
                    break;
            }

            if (zeros == group && ones == group) {
                count++;

                zeros = 0;
                ones = 0;

                return true;
            }

            prev = v;

            return false;

        }

    }

    /**
     * When orderCount is zero or missing, both the average and the target share are 0, while the
     * maximum is still taken over the elements. The average divides by the order count, not by the
     * number of elements. For example, durations 30 and 50 with orderCount 2 give 40.
     */
    public static ReportResult calculateResult(Collection<Integer> elements, double paramTarget, BigDecimal orderCount) {
        Integer totalDuration = 0;
        Integer maxDuration = 0;
        int targetCount = 0;
        for (Integer duration : elements) {
            totalDuration += duration;
            if (duration > maxDuration) {
                maxDuration = duration;
            }
            // A duration equal to the target still counts as meeting it.
            if (duration <= paramTarget) {
                ++targetCount;
            }
        }
        // делим суммарное время на общее количество заказов, так мы получим среднее время на один заказ.
        BigDecimal avgTime = DecimalUtils.isZero(orderCount) ? BigDecimal.ZERO : DecimalUtils.MATH_AMOUNT_STRATEGY.divide(BigDecimal.valueOf(totalDuration), orderCount);
        // делим количество целевых заказов на общее количество заказов, так мы получим процент.
        BigDecimal targetOrderRatio = DecimalUtils.isZero(orderCount) ? BigDecimal.ZERO : DecimalUtils.MATH_AMOUNT_STRATEGY.multiply(DecimalUtils.MATH_AMOUNT_STRATEGY.divide(BigDecimal.valueOf(targetCount), orderCount), DecimalUtils.HUNDRED);
        return new ReportResult(avgTime, targetOrderRatio, BigDecimal.valueOf(maxDuration));
    }

    /**
     * Метод принимает количества заказов для курьера за дату и выдает посчитанный результат.
     *
     * @param elements         список числа заказов для курьера на дату
     * @param paramTarget      параметр - целевое количество заказов
     * @param periodDaysNumber общее количество дней, за которые идет выборка
     * @param orderCount       общее количество заказов курьера за период
     * @return результат
     */
    public static ReportResult calculateDayCountResult(Collection<BigDecimal> elements, BigDecimal paramTarget,
                                                       int periodDaysNumber, BigDecimal orderCount) {
        // The average is the courier's total orders divided by the number of distinct work days.
        // For example, 12 orders over 4 days gives 3.
        BigDecimal avgOrdersPerDay;
        // Если курьер не сделал хотя бы одного заказа за период или period = 0
        if (DecimalUtils.isZero(orderCount) || periodDaysNumber == 0) {
            // то выставаем среднее значение по заказам в день 0
            avgOrdersPerDay = BigDecimal.ZERO;
        } else { // Иначе считаем деление заказов за период на количество дней
            avgOrdersPerDay = DecimalUtils.MATH_AMOUNT_STRATEGY.divide(orderCount, BigDecimal.valueOf(periodDaysNumber));
        }
        // Количество дней, в которых курьер перекрыл target
        double daysOrderCountExceededTarget = periodDaysNumber;
        // Наибольшее количество заказов курьера за один день
        BigDecimal maxOrderCountPerDay = BigDecimal.ZERO;
//        Проходимся по каждой дате и считаем, сколько раз курьер не перекрыл target.
        for (BigDecimal dateOrderCount : elements) {
            // Если курьер не дотянул до target, то понижаем daysOrderCountExceededTarget
            // иначе он остается неизменным
            if (dateOrderCount.compareTo(paramTarget) < 0) {
                // A day exactly at the target counts as meeting it. Days missing from elements are
                // never subtracted.
                daysOrderCountExceededTarget -= 1.0;
            }
            // Находим, чему равно наибольшее число заказов на один день
            if (dateOrderCount.compareTo(maxOrderCountPerDay) == 1) {
                maxOrderCountPerDay = dateOrderCount;
            }
        }

        // This uses double arithmetic. With periodDaysNumber 0 the result is NaN, and
        // BigDecimal.valueOf then throws NumberFormatException.
        double targetOrderRatio = daysOrderCountExceededTarget / periodDaysNumber * 100;
        return new ReportResult(avgOrdersPerDay, BigDecimal.valueOf(targetOrderRatio),
                maxOrderCountPerDay);
    }


    // ### Запросы на данные ###

    /**
     * Получение сводных по заказам для построения отчета.
     *
     * @param dateFrom дата от
     * @param dateTo   дата до
     * @return результирующий отчет
     */
    private Report doRequestCourierData(Date dateFrom,
                                        Date dateTo,
                                        DepartmentEntity currDepartment) {
        Map<String, FilterCriteria<?>> filters = new HashMap<>();

        // The lower bound is inclusive and the upper bound is exclusive, so dateTo itself is not
        // part of the range.
        filters.put("SessionID.OperDay", new FilterDateRangeCriteria(dateFrom, true, dateTo, false));
        filters.put("Delivery.IsDelivery", new FilterIncludeValuesCriteria(DeliveryFlag.DELIVERY_ORDER));
        filters.put("Delivery.ServiceType", new FilterIncludeValuesCriteria(DeliveryType.COURIER));
        // Orders with no courier are excluded, so the courier key in every row is non-null.
        filters.put("Delivery.Courier", new FilterExcludeValuesCriteria(Collections.singleton(null)));

        if (currDepartment != null){
            filters.put("Department", new FilterIncludeValuesCriteria(currDepartment.getName()));
        }

        // The grouping includes the order GUID, so each data row is a single order under its
        // courier and day. The durations and OrdersCount are per-order values.
        Report report = OlapReportService.buildReport(OlapReports.DELIVERIES,
                true,
                Arrays.asList("Delivery.Courier", "OpenDate", "UniqOrderId.GUID", "Delivery.SendTime", "Delivery.ActualTime"),
                Collections.emptyList(),
                Arrays.asList("Delivery.WayDurationSum", "Delivery.CookingToSendDuration", "UniqOrderId.OrdersCount"),
                filters);

        return report;
    }

}
