/*
 * Builds the rows of one employee's personal report for a date range, optionally limited to a set
 * of departments: an opening-balance row, one row per calendar day and a closing-balance row.
 * buildRows first pairs schedule items with confirmed attendance entries under each payment
 * setting that overlaps the range, using the schedule type that applies to each role. Attendances
 * left unmatched become standalone entries. It then collects sales and liability-account
 * transactions per business date. buildReportRows spreads these over each day's attendance entries
 * and splits schedule payments between sessions of the same schedule item in proportion to counted
 * minutes.
 */
package resto.back.employees.reports;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.LongSummaryStatistics;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.TransactionWrapper;
import resto.back.accounting.TransactionWrapperImpl;
import resto.back.accounting.dao.TransactionsDao;
import resto.back.employees.CounteragentTransaction;
import resto.back.employees.EmployeeAttendanceEntry;
import resto.back.employees.EmployeeScheduleItem;
import resto.back.employees.EmployeeTransactionsAggregatedInfo;
import resto.back.employees.PaymentStrategy;
import resto.back.employees.PaymentTable;
import resto.back.employees.dao.EmployeeAttendanceEntriesDao;
import resto.back.employees.dao.EmployeeScheduleItemDao;
import resto.back.employees.payroll.PayrollCalculation;
import resto.back.employees.payroll.PayrollCalculationInfo;
import resto.back.employees.payroll.PayrollCalculationInfoImpl;
import resto.back.employees.payroll.RoleScheduleType;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.Guid;
import resto.front.CafeSetup;
import resto.front.Role;
import resto.front.User;
import resto.index.DateIntervalCriteria;
import resto.index.IntervalCriteria;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoReportResources;
import resto.utils.DateInfo;
import resto.utils.DateInterval;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.log4j.RepeatingLogger;
import resto.utils.log4j.RestoLogger;

/**
 * Holds one user, an optional department filter and a normalized interval; every buildRows call
 * queries the DAOs and helpers again, so results reflect the data at call time.
 */
public class PersonalReportBuilder {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    private final User user;
    /**
     * Null means no department filter; otherwise schedule items, attendances, transactions and
     * sales outside these departments are dropped. Attendances are fetched once per member, so an
     * empty set yields no attendances at all.
     */
    @Nullable
    private final Set<DepartmentEntity> departments;
    /**
     * Half-open interval of whole days: midnight of the first day up to, but not including,
     * midnight after the last requested day.
     */
    private final DateInterval dateInterval;

    public PersonalReportBuilder(User user, @Nullable Set<DepartmentEntity> departments, DateInterval dateInterval) {
        this.user = user;
        this.departments = departments;
        // Truncates both ends to the start of their day and pushes the end forward one day, so the
        // requested last day is fully included; e.g. 1 March 14:00 to 3 March 09:00 becomes [1
        // March 00:00, 4 March 00:00).
        this.dateInterval = new DateInterval(
                new LocalDate(dateInterval.getDateFrom()).toDate(),
                new LocalDate(dateInterval.getDateTo()).plusDays(1)
                        .toDate());
    }

    /**
     * Gathers attendance infos, sales and transactions keyed by business date, then hands them to
     * buildReportRows. Attendance matching must finish before transactions are loaded, because the
     * transaction lookups use the schedule item ids and attendance entry ids found during
     * matching.
     */
    public List<PersonalReportRow> buildRows() {
        // Lower bound included, upper bound (the midnight after the last day) excluded.
        IntervalCriteria<Date> intervalCriteria = IntervalCriteria
                .betweenIncludingLower(dateInterval.getDateFrom(), dateInterval.getDateTo());

        // Данные для интервалов графика.
        EmployeeScheduleItemDao scheduleItemDao = RestoServiceLocator
                .get(EmployeeScheduleItemDao.class);
        // Keyed by the start date of the schedule item, or of the attendance when there is no
        // item; one date can hold several sessions.
        Multimap<DateInfo, AttendanceInfoForPeriod> attendanceInfoMap = HashMultimap
                .create();

        PaymentTable paymentTable = RestoServiceLocator.get(PaymentTable.class);
        // Payment settings of the user that overlap the report interval; each is processed
        // separately over its own overlap with the report.
        Collection<PaymentStrategy> paymentSettings = paymentTable
                .getAllByIntersection(user, dateInterval.getDateFrom(), dateInterval.getDateTo());
        // Starts as every confirmed attendance in the report interval. Matching removes entries,
        // and whatever remains after the loop becomes standalone rows, so an attendance shows up
        // unscheduled only if no setting claimed it.
        Set<EmployeeAttendanceEntry> unassignedAttendances = Sets.newHashSet(
                getAttendancesThatIntersect(dateInterval.toBetweenExclusive(), departments));
        for (PaymentStrategy paymentSetting : paymentSettings) {
            // Берем еще интервалы графиков, интервал которых не закончился.
            DateInterval intersection = dateInterval
                    .intersect(new DateInterval(paymentSetting.getDateFrom(), paymentSetting.getDateTo()));
            // Wrapped in an AtomicReference so the forEach lambda below can replace it, since a
            // lambda cannot reassign a local variable.
            AtomicReference<DateIntervalCriteria> dateCriteria = new AtomicReference<>(new DateIntervalCriteria(intersection.getDateFrom(), intersection.getDateTo()));
            Collection<EmployeeScheduleItem> allScheduleItems = scheduleItemDao
                    .getAllByDateFrom(user, dateCriteria.get());
            // Schedule items are fetched by start date for the whole user, so the department
            // filter is applied here in memory.
            if (this.departments != null) {
                allScheduleItems = allScheduleItems.stream().filter(s -> this.departments.contains(s.getDepartment())).collect(Collectors.toList());
            }
            // Stretches the criteria end to the latest schedule item end; e.g. an intersection
            // ending 31 March 00:00 and an item running 30 March 22:00 to 31 March 06:00 moves the
            // end to 06:00, so the night attendance is still fetched.
            allScheduleItems.forEach(item -> {
                if (item.getDateTo().after(dateCriteria.get().getTo()))
                    dateCriteria.set(new DateIntervalCriteria(intersection.getDateFrom(), item.getDateTo()));
            });
            // нужно искать текущему графику еще на позднюю дату, чтобы можно было сопоставить
            // ему подеа
            List<EmployeeAttendanceEntry> allPeriodAttendances = getAttendancesThatIntersect(dateCriteria.get(),
                    departments);
            // Items that no payroll calculation info claims stay here and are handled after the
            // inner loop with a derived schedule type.
            List<EmployeeScheduleItem> scheduleItemsLeft = new ArrayList<>(allScheduleItems);
            List<PayrollCalculationInfo> payrollCalculationInfos = PayrollCalculationInfoImpl
                    .extractFrom(paymentSetting);
            for (PayrollCalculationInfo payrollCalculationInfo : payrollCalculationInfos) {
                RoleScheduleType scheduleType = payrollCalculationInfo.getScheduleType();
                // Infos without a schedule type produce no sessions; their schedule items stay in
                // scheduleItemsLeft.
                if (scheduleType == null) {
                    continue;
                }
                List<EmployeeAttendanceEntry> periodAttendances = PayrollCalculation
                        .filterIntervalEntries(payrollCalculationInfo, allPeriodAttendances);
                List<EmployeeScheduleItem> scheduleItems = PayrollCalculation
                        .filterIntervalEntries(payrollCalculationInfo, allScheduleItems);
                // Claimed items must leave the leftover list so they are not built a second time
                // in the fallback loop below.
                scheduleItemsLeft.removeAll(scheduleItems);
                // For BYTIME this call also removes the matched entries from periodAttendances,
                // and it always removes them from unassignedAttendances, which is what the
                // retainAll below relies on.
                attendanceInfoMap.putAll(buildAttendancesBySessions(periodAttendances, allPeriodAttendances,
                        scheduleItems, unassignedAttendances, scheduleType));
                // For per-minute pay, attendances of this info that no schedule item covers and no
                // earlier pass claimed still become standalone sessions.
                if (scheduleType == RoleScheduleType.BYTIME) {
                    // берем дни, повторно в цикл они не попадают.
                    // Одного дня может не быть, если период отчёта больше, чем период настройки.
                    periodAttendances.retainAll(unassignedAttendances);
                    attendanceInfoMap.putAll(buildAttendancesByTime(periodAttendances, allPeriodAttendances));
                    // Больше не будут попадать в цикл при вызове buildAttendancesByTime.
                    unassignedAttendances.removeAll(periodAttendances);
                }
            }

            // Интервалы графика, не попавшие ни в одну настройку расчёта.
            for (EmployeeScheduleItem scheduleItem : scheduleItemsLeft) {
                // Определяем тип оплаты графика: по настройке роли, по самой роли или по настройке оплаты.
                RoleScheduleType scheduleItemRoleScheduleType = null;
                // Schedule type is resolved in order: the payroll info for the item's effective
                // role, then the role's own type, then the payment setting's type.
                Role scheduleItemEffectiveRole = scheduleItem.getEffectiveRole();
                Optional<PayrollCalculationInfo> optionalPayrollCalculationInfo = payrollCalculationInfos.stream().filter(pci -> Objects.equals(pci.getRole(), scheduleItemEffectiveRole)).findFirst();
                if(optionalPayrollCalculationInfo.isPresent()) {
                    scheduleItemRoleScheduleType = optionalPayrollCalculationInfo.get().getScheduleType();
                }

                if (scheduleItemRoleScheduleType == null && scheduleItemEffectiveRole != null) {
                    scheduleItemRoleScheduleType = scheduleItemEffectiveRole.getScheduleType();
                }
                if (scheduleItemRoleScheduleType == null) {
                    scheduleItemRoleScheduleType = paymentSetting.getScheduleType();
                }
                // Only attendances the calculation helper ties to this single item are offered,
                // while the full period list is still passed so the session knows every
                // overlapping attendance.
                Collection<EmployeeAttendanceEntry> attendancesForScheduleItem = PayrollCalculation
                        .filterAttendances(scheduleItem, allPeriodAttendances);
                attendanceInfoMap.putAll(buildAttendancesBySessions(attendancesForScheduleItem, allPeriodAttendances,
                        Sets.newHashSet(scheduleItem), unassignedAttendances, scheduleItemRoleScheduleType));
            }
        }

        // Whatever no setting or schedule item consumed is placed on the date its attendance
        // starts.
        Multimap<DateInfo, AttendanceInfoForPeriod> unassignedAttendancesByDate = associateAttendanceWithDate(
                unassignedAttendances);

        // Order sales are loaded first because the dish-sales query takes them as an argument.
        Multimap<DateInfo, PersonalReportSaleInfo> userOrderSales = PersonalReportHelper
                .getUserOrderSalesForPeriod(intervalCriteria, user, departments);
        Multimap<DateInfo, PersonalReportSaleInfo> userSales = PersonalReportHelper
                .getUserDishSalesForPeriod(intervalCriteria, user, departments, userOrderSales);

        // Данные для транзакций.

        TransactionsDao transactionsDao = RestoServiceLocator.get(TransactionsDao.class);
        Multimap<DateInfo, TransactionWrapper> transactionsByDate = HashMultimap.create();

        Collection<AttendanceInfoForPeriod> attendancesForPeriod = attendanceInfoMap.values();

        // Collected into a list, so an item with several attendances adds its id several times;
        // this only affects the lookup arguments.
        Collection<Guid> scheduledItemsIds = new ArrayList<>();
        attendancesForPeriod
                .stream()
                .filter(att -> att.getScheduleItem() != null)
                .forEach(att -> {
                    scheduledItemsIds.add(att.getScheduleItemId());
                });

        Collection<CounteragentTransaction> transactionsByScheduleItem = transactionsDao
                .getByScheduleItemIds(scheduledItemsIds);
        for (CounteragentTransaction transaction : transactionsByScheduleItem) {
            if (transaction.getScheduleItem() != null) {
                // Flags transactions whose credit side is the employee current-liabilities
                // account; the flag is passed to the wrapper along with the transaction.
                Boolean toFlag = CafeSetup.getCafe().getAccounts().getEmployeeCurrentLiabilities()
                        .equals(transaction.getToPart().getAccount());
                // Schedule-linked transactions are dated by the schedule item's start, so a night
                // shift's accrual lands on the day the shift began.
                transactionsByDate
                        .put(new DateInfo(transaction.getScheduleItem().getDateFrom()),
                                new TransactionWrapperImpl(transaction, toFlag));
            }
        }

        // A set, so each attendance entry id is passed to the lookup once.
        Collection<Guid> attendancesEntryIds = attendancesForPeriod
                .stream()
                .filter(att -> att.getAttendanceEntry() != null)
                .map(att -> att.getAttendanceEntryId())
                .collect(Collectors.toSet());

        Collection<CounteragentTransaction> transactionsByAttendanceEntry = transactionsDao
                .getByAttendanceEntryIds(attendancesEntryIds);
        for (CounteragentTransaction transaction : transactionsByAttendanceEntry) {
            // Transactions that carry a schedule item already gathered above are skipped, so a
            // transaction linked to both is added only once, under the schedule item's date.
            if (transaction.getAttendanceEntry() != null && (transaction.getScheduleItem() == null
                    || !scheduledItemsIds.contains(transaction.getScheduleItem().getId()))) {
                Boolean toFlag = CafeSetup.getCafe().getAccounts().getEmployeeCurrentLiabilities()
                        .equals(transaction.getToPart().getAccount());
                transactionsByDate
                        .put(new DateInfo(transaction.getAttendanceEntry().getDateFrom()),
                                new TransactionWrapperImpl(transaction, toFlag));
            }
        }

        // Plain liability-account movements of the user inside the report interval, in ascending
        // date order.
        Iterator<? extends TransactionWrapper> transactions = transactionsDao.selectRange(
                intervalCriteria, CafeSetup.getCafe().getAccounts().getEmployeeCurrentLiabilities(), user,
                TransactionsDao.SortOrder.ASCENDING
        );
        // Counteragent transactions tied to a schedule item or attendance are dropped here because
        // the two lookups above already placed them, under the item's or attendance's start date
        // rather than their own date.
        transactionsByDate.putAll(Multimaps.filterEntries(filterAndAssociateTransactionsWithDate(transactions), entry -> {
            TransactionWrapper transaction = entry.getValue();
            // Тут убираем транзакции, уже привязанные к графику или учёту.
            return !(transaction.get() instanceof CounteragentTransaction) || (
                    ((CounteragentTransaction) transaction.get()).getScheduleItem() == null && ((CounteragentTransaction) transaction.get()).getAttendanceEntry() == null);
        }));

        // The repeating logger is closed once all rows are built, after the warnings from
        // redistribution have been issued.
        try (RepeatingLogger rl = new RepeatingLogger()) {
            return buildReportRows(userSales, userOrderSales, attendanceInfoMap, unassignedAttendancesByDate, transactionsByDate, rl);
        }
    }

    /**
     * Returns confirmed intersecting attendances for the user; with a department filter it runs
     * one query per department and concatenates the results in set iteration order.
     */
    private List<EmployeeAttendanceEntry> getAttendancesThatIntersect(IntervalCriteria<Date> criteria,
                                                                      Set<DepartmentEntity> departments) {
        EmployeeAttendanceEntriesDao attendanceEntriesDao = RestoServiceLocator
                .get(EmployeeAttendanceEntriesDao.class);

        if (departments == null) {
            // A null department argument asks the DAO for all departments at once.
            return attendanceEntriesDao.getConfirmedThatIntersectsCopy(user, criteria, null);
        } else {
            List<EmployeeAttendanceEntry> attendances = new ArrayList<>();
            for (DepartmentEntity dept : departments) {
                attendances.addAll(
                        attendanceEntriesDao.getConfirmedThatIntersectsCopy(user, criteria, dept));
            }

            return attendances;
        }
    }

    /**
     * Produces an opening row, one row per day and a closing row. The running balance uses negated
     * transaction sums, starting from the negated liability total at the interval start.
     * Per-session money is then split out of each day's totals.
     */
    private List<PersonalReportRow> buildReportRows(Multimap<DateInfo, PersonalReportSaleInfo> userSalesData,
                                                    Multimap<DateInfo, PersonalReportSaleInfo> userOrderSalesData,
                                                    Multimap<DateInfo, AttendanceInfoForPeriod> scheduleInfo,
                                                    Multimap<DateInfo, AttendanceInfoForPeriod> unassignedAttendancesByOpDate,
                                                    Multimap<DateInfo, TransactionWrapper> transactionsByDate,
                                                    @NotNull RepeatingLogger rl
    ) {
        List<PersonalReportRow> rows = Lists.newArrayList();
        //перебор дат: с даты начала периода (включительно) до конца периода (не включительно)
        LocalDate periodStart = new LocalDate(dateInterval.getDateFrom());
        LocalDate periodEnd = new LocalDate(dateInterval.getDateTo());

        // Opening balance is the negated total returned for the period start.
        BigDecimal periodStartSum = getSumTotalFor(dateInterval.getDateFrom()).negate();
        // Transactions dated before the start but keyed to the first day (schedule- or
        // attendance-linked ones) get their sum added back. The day loop later adds the negated
        // sum for the same day, so their net effect on the closing balance is zero; e.g. start
        // -1000, such a transaction of 50 gives -950, and the loop brings it back to -1000.
        for (TransactionWrapper transaction : transactionsByDate.get(new DateInfo(periodStart))) {
            if (transaction.getDate().before(dateInterval.getDateFrom())) {
                periodStartSum = periodStartSum.subtract(transaction.getSum().negate());
            }
        }
        rows.add(new PersonalReportRow(LocalizationUtil.getMessage(RestoReportResources.PersonalReport_on_period_start), periodStartSum));

        BigDecimal periodEndSum = periodStartSum;
        // Runs from the first day up to the exclusive end, so a three-day request yields three day
        // rows.
        for (LocalDate date = periodStart; date.isBefore(periodEnd); date = date.plusDays(1)) {
            DateInfo dateInfo = new DateInfo(date);

            Date dateFrom = dateInfo.toDate();
            PersonalReportRow row = new PersonalReportRow(dateFrom);
            rows.add(row);

            //добавляем график сотрудника за день
            // Имеем дело с сессиями, поэтому можем иметь несколько интервалов графиков
            row.attendancesInfo.addAll(scheduleInfo.get(dateInfo).stream().collect(Collectors.toList()));
            // Scheduled and unscheduled sessions share the row and are sorted together, so index 0
            // used as the default below depends on that sort.
            row.attendancesInfo.addAll(unassignedAttendancesByOpDate.get(dateInfo).stream().collect(Collectors.toList()));
            row.sortAttendanceInfo();

            //вычисляем зп по продажам сотрудника за день
            Collection<PersonalReportSaleInfo> userSales = userSalesData.get(dateInfo);
            BigDecimal salesSum = BigDecimal.ZERO;
            for (PersonalReportSaleInfo saleInfo : userSales) {
                salesSum = salesSum.add(saleInfo.getSum());
            }

            //вычисляем зп по прямым продажам сотрудника за день
            Collection<PersonalReportSaleInfo> userOrderSales = userOrderSalesData.get(dateInfo);
            BigDecimal orderSalesSum = BigDecimal.ZERO;
            for (PersonalReportSaleInfo sale : userOrderSales) {
                orderSalesSum = orderSalesSum.add(sale.getSum());
            }
            //вычисляем заработанные деньги за день
            Collection<TransactionWrapper> transactions = transactionsByDate.get(dateInfo);

            // Day totals are built from every transaction and sale of the date, before they are
            // split between sessions.
            row.setMoneyInfo(new EmployeeTransactionsAggregatedInfo(
                    transactions, salesSum,orderSalesSum
            ));

            // The balance is updated before the empty-attendance check, so days with transactions
            // but no sessions still move the closing balance.
            for (TransactionWrapper transactionWrapper : transactions) {
                periodEndSum = periodEndSum.add(transactionWrapper.getSum().negate());

            }

            // The grouping methods below take index 0 as the default target, so they must never
            // run on an empty list.
            if (row.attendancesInfo.isEmpty()) {
                // Есть транзакции и продажи при отсутствии расписания.
                continue;
            }

            // Начало блока расчёта полей для каждого интервала графика

            Multimap<AttendanceInfoForPeriod, TransactionWrapper> attendanceToTransactionMap = groupTransactionsByAttendanceInfos(row.attendancesInfo, transactions);
            // Order and dish sales are split independently; each sale goes to exactly one session.
            Multimap<AttendanceInfoForPeriod, PersonalReportSaleInfo> orderSalesByAttendances = groupSalesByAttendanceInfos(row.attendancesInfo, userOrderSales);
            Multimap<AttendanceInfoForPeriod, PersonalReportSaleInfo> dishSalesByAttendances = groupSalesByAttendanceInfos(row.attendancesInfo, userSales);

            // Теперь проходимся по каждому отдельному графику и формируем данные по ним.
            for (AttendanceInfoForPeriod attendanceInfo : row.attendancesInfo) {
                BigDecimal attendanceOrderSalesSum = BigDecimal.ZERO;
                for (PersonalReportSaleInfo saleInfo : orderSalesByAttendances.get(attendanceInfo)) {
                    attendanceOrderSalesSum = attendanceOrderSalesSum.add(saleInfo.getSum());
                }

                BigDecimal attendanceDishSalesSum = BigDecimal.ZERO;
                for (PersonalReportSaleInfo saleInfo : dishSalesByAttendances.get(attendanceInfo)) {
                    attendanceDishSalesSum = attendanceDishSalesSum.add(saleInfo.getSum());
                }

                // Per-session money uses only that session's share of transactions and sales, so
                // the session values together account for the whole day's transactions and sales.
                row.attendanceMoneyInfos.put(
                        attendanceInfo,
                        new EmployeeTransactionsAggregatedInfo(
                                attendanceToTransactionMap.get(attendanceInfo), attendanceDishSalesSum, attendanceOrderSalesSum
                        )
                );
            }

            // Перераспределяем начисления по графику между учётами одного графика пропорционально учтённым минутам.
            redistributeSumsForScheduledMoneyInfos(row.attendanceMoneyInfos, rl);
        }

        rows.add(new PersonalReportRow(LocalizationUtil.getMessage(RestoReportResources.PersonalReport_on_period_end), periodEndSum));

        return rows;
    }

    /**
     * Assigns each transaction to one session of the day. The attendance entry link is tried
     * first, then the schedule item link, with a match on session time tried before any session of
     * that item. Next comes any session whose attendance span contains the transaction date, and
     * last the first session. Non-counteragent transactions always go to the first session.
     */
    private Multimap<AttendanceInfoForPeriod, TransactionWrapper> groupTransactionsByAttendanceInfos(List<AttendanceInfoForPeriod> rowAttendanceInfos, Collection<TransactionWrapper> transactions) {
        Multimap<AttendanceInfoForPeriod, TransactionWrapper> attendanceToTransactionMap = HashMultimap.create();
        // Первый график нужен для заполнения транзакций по умолчанию.
        // value всегда будет, т.к. иначе нет графиков.
        AttendanceInfoForPeriod firstAttendanceInfo = rowAttendanceInfos.get(0);

        for (TransactionWrapper tran : transactions) {
            // Skips a transaction already assigned, so it cannot be counted for two sessions.
            if (attendanceToTransactionMap.containsValue(tran)) {
                continue;
            }

            AccountingTransaction at = tran.get();
            AttendanceInfoForPeriod attendanceInfo = null;
            // Если транзакция связана с графиком или учетом.
            if (at instanceof CounteragentTransaction) {
                CounteragentTransaction ct = (CounteragentTransaction) at;
                EmployeeAttendanceEntry attendanceEntry = ct.getAttendanceEntry();
                // A direct link to the attendance entry wins over every other rule.
                if (attendanceEntry != null) {
                    // Связанный учет.
                    Optional<AttendanceInfoForPeriod> attendanceInfoForPeriodOptional = rowAttendanceInfos
                            .stream()
                            .filter(att -> Objects.equals(att.getAttendanceEntryId(), attendanceEntry.getId()))
                            .findFirst();
                    if (attendanceInfoForPeriodOptional.isPresent()) {
                        attendanceInfo = attendanceInfoForPeriodOptional.get();
                    }
                }
                EmployeeScheduleItem scheduleItem = ct.getScheduleItem();
                // Among sessions of the linked schedule item, it prefers the one whose attendance
                // span [from, to) contains the transaction date; e.g. a payment at 15:00 goes to
                // the 14:00–18:00 session rather than the 09:00–13:00 one.
                if (attendanceInfo == null && scheduleItem != null) {
                    // Если транзакция содержит не только график, но еще попадает под учет этого графика.
                    Optional<AttendanceInfoForPeriod> attendanceInfoForPeriodOptional = rowAttendanceInfos
                            .stream()
                            .filter(att -> Objects.equals(att.getScheduleItemId(), scheduleItem.getId())
                                    && DateUtils.isAfterOrEqual(ct.getDate(), att.getAttendancesDateFrom())
                                    && ct.getDate().before(att.getAttendancesDateTo())
                            )
                            .findFirst();
                    if (attendanceInfoForPeriodOptional.isPresent()) {
                        attendanceInfo = attendanceInfoForPeriodOptional.get();
                    } else {
                        // Иначе берём первый учёт этого графика.
                        attendanceInfoForPeriodOptional = rowAttendanceInfos
                                .stream()
                                .filter(att -> Objects.equals(att.getScheduleItemId(), scheduleItem.getId()))
                                .findFirst();
                        if (attendanceInfoForPeriodOptional.isPresent()) {
                            attendanceInfo = attendanceInfoForPeriodOptional.get();
                        }
                    }
                }
                // Also reached when the linked attendance or schedule item is not among today's
                // sessions; the date alone then picks the session.
                if (attendanceInfo == null) {
                    // Иначе ищем учёт, в интервал которого попадает дата транзакции.
                    Optional<AttendanceInfoForPeriod> attendanceInfoForPeriodOptional = rowAttendanceInfos
                            .stream()
                            .filter(att -> DateUtils.isAfterOrEqual(ct.getDate(), att.getAttendancesDateFrom())
                                    && ct.getDate().before(att.getAttendancesDateTo())
                            )
                            .findFirst();
                    if (attendanceInfoForPeriodOptional.isPresent()) {
                        attendanceInfo = attendanceInfoForPeriodOptional.get();
                    }
                }
            }
            // Если найден учет, то записываем в него, иначе в первый.
            if (attendanceInfo != null) {
                // The fallback to the first session ensures no transaction of the day is lost from
                // the per-session totals.
                attendanceToTransactionMap.put(attendanceInfo, tran);
            } else {
                attendanceToTransactionMap.put(firstAttendanceInfo, tran);
            }
        }
        return attendanceToTransactionMap;
    }

    /**
     * Puts each sale under the first session with the same attendance department whose attendance
     * interval [from, to) contains the sale time. Sales without a time, or with no matching
     * session, go to the first session. Sessions without an attendance entry never match.
     */
    private Multimap<AttendanceInfoForPeriod, PersonalReportSaleInfo> groupSalesByAttendanceInfos(List<AttendanceInfoForPeriod> rowAttendanceInfos, Collection<PersonalReportSaleInfo> saleInfos) {
        // Первый график нужен для заполнения продаж по умолчанию.
        // value всегда будет, т.к. иначе нет графиков.
        AttendanceInfoForPeriod firstAttendanceInfo = rowAttendanceInfos.get(0);

        Multimap<AttendanceInfoForPeriod, PersonalReportSaleInfo> orderSalesByAttendances = HashMultimap.create();

        for (PersonalReportSaleInfo saleInfo : saleInfos) {
            if (saleInfo.getSaleTime() == null) {
                orderSalesByAttendances.put(firstAttendanceInfo, saleInfo);
                continue;
            }

            // The null checks come before the date comparisons, so sessions with open-ended
            // intervals are skipped rather than compared.
            List<AttendanceInfoForPeriod> attendanceInfos = rowAttendanceInfos.stream()
                    .filter(att -> att.getAttendanceEntry() != null
                            && Objects.equals(att.getAttendanceEntry().getDepartment(), saleInfo.getDepartment())
                            && att.getAttendanceInterval().getDateFrom() != null
                            && DateUtils.isAfterOrEqual(saleInfo.getSaleTime(), att.getAttendanceInterval().getDateFrom())
                            && att.getAttendanceInterval().getDateTo() != null
                            && DateUtils.isBefore(saleInfo.getSaleTime(), att.getAttendanceInterval().getDateTo())
                    ).collect(Collectors.toList());

            if (!attendanceInfos.isEmpty()) {
                orderSalesByAttendances.put(attendanceInfos.get(0), saleInfo);
            } else {
                orderSalesByAttendances.put(firstAttendanceInfo, saleInfo);
            }
        }

        return orderSalesByAttendances;
    }

    /**
     * Mutates the values of the given map in place. Among sessions sharing a schedule item, when
     * exactly one carries non-zero schedule payments, that amount is split in proportion to
     * counted minutes and each total is shifted by the change. For example, 900 across sessions of
     * 120 and 60 minutes gives 5 per minute, so 600 and 300; the first session's total drops by
     * 300 and the second's rises by 300.
     */
    private void redistributeSumsForScheduledMoneyInfos(@NotNull
                                                        Map<AttendanceInfoForPeriod, EmployeeTransactionsAggregatedInfo> attendanceMoneyInfos,
                                                        @NotNull RepeatingLogger rl
    ) {
        // With a single session there is nothing to split.
        if (attendanceMoneyInfos.size() <= 1) {
            return;
        }

        // Sessions without a schedule item are excluded, since only schedule payments are
        // redistributed.
        Map<Guid, List<Map.Entry<AttendanceInfoForPeriod, EmployeeTransactionsAggregatedInfo>>> groups = attendanceMoneyInfos.entrySet().stream()
                .filter((x) -> x.getKey().getScheduleItem() != null)
                .collect(
                        Collectors.groupingBy(entry -> entry.getKey().getScheduleItemId())
                );

        for (List<Map.Entry<AttendanceInfoForPeriod, EmployeeTransactionsAggregatedInfo>> group : groups.values()) {
            List<Map.Entry<AttendanceInfoForPeriod, EmployeeTransactionsAggregatedInfo>> entriesWithSchedulePayments = group
                    .stream()
                    .filter(entry -> !DecimalUtils.areEqual(entry.getValue().getSchedulePayments(), BigDecimal.ZERO))
                    .collect(Collectors.toList());

            // Группа нуждается в переопределении только тогда,
            // когда имеет размер больше 1 и только у одного элемента есть
            // начисления по графику.
            if (entriesWithSchedulePayments.size() != 1 || group.size() == 1) {
                // Groups with no payments or with several paid sessions are left as they are, as
                // are single-session groups.
                continue;
            }

            // Получаем сумму начислений по графику.
            BigDecimal sum = entriesWithSchedulePayments.get(0).getValue().getSchedulePayments();

            // Теперь ищем общую продолжительность всех сеансов
            LongSummaryStatistics stats = group
                    .stream()
                    .map(entry -> entry.getKey().getCountedMinutes())
                    .collect(Collectors.summarizingLong((m) -> m));

            // Total minutes of the group; it is the divisor below, so zero needs separate
            // handling.
            long totalCountedMinutes = stats.getSum();
            BigDecimal totalCountedMinutesDecimal = DecimalUtils.numberToBigDecimal(totalCountedMinutes);
            // A zero total is expected only when every session's schedule item role is BYTIME; in
            // that case it is skipped silently, otherwise a throttled warning is logged.
            if (totalCountedMinutesDecimal.signum() == 0) {
                // то мы не можем переопределить группу, но мы можем проверить, если
                // все эти записи - поминутной оплаты.
                if (group.size() == group
                        .stream()
                        .map(entry -> entry.getKey().getScheduleItem())
                        .filter(Objects::nonNull)
                        .map(scheduledItem -> scheduledItem.getRole())
                        .filter(Objects::nonNull)
                        .map(Role::getScheduleType)
                        .filter(roleScheduleType -> roleScheduleType == RoleScheduleType.BYTIME)
                        .count()
                ) {
                    // Все эти сеансы с поминутной оплатой, предупреждение не нужно.
                    continue;
                }

                // The group was built from entries whose schedule item is non-null, so this check
                // cannot fail here.
                EmployeeScheduleItem scheduleItem = Objects.requireNonNull(group.get(0).getKey().getScheduleItem());
                RepeatingLogger.KeySupplier ks = scheduleItem::getEmployee;
                // Keyed by employee so the repeating logger can throttle repeats for the same
                // employee.
                LOG.warn.format(rl, ks, "Counted minutes for all attendances of schedule item is 0. User: %s, schedule item: %s, attendances: %s",
                        ks.get(), scheduleItem, group
                                .stream()
                                .map(Map.Entry::getKey)
                                .map(AttendanceInfoForPeriod::getAttendanceEntry)
                                .collect(Collectors.toList())
                );
                continue;
            }

            // Если все нормально, то мы нашли сумму для одной минуты
            BigDecimal paymentPerMinute = sum.divide(totalCountedMinutesDecimal, MathContext.DECIMAL128);

            // и перебираем группы и меняем поля
            for (Map.Entry<AttendanceInfoForPeriod, EmployeeTransactionsAggregatedInfo> entry : group) {
                // Each share is rounded to money precision separately; the unrounded per-minute
                // rate keeps DECIMAL128 precision.
                EmployeeTransactionsAggregatedInfo moneyInfo = entry.getValue();
                // и в деньгах считаем новые суммы.
                BigDecimal countedMinutesDecimal = DecimalUtils.numberToBigDecimal(entry.getKey().getCountedMinutes());
                BigDecimal newSum = DecimalUtils.MATH_MONEY_STRATEGY.round(paymentPerMinute.multiply(countedMinutesDecimal));
                // The difference between the old and new schedule payment is taken off the total,
                // so the total keeps the session's other components unchanged.
                BigDecimal sumDiff = moneyInfo.getSchedulePayments().subtract(newSum);
                moneyInfo.setSchedulePayments(newSum);
                moneyInfo.setTotalSum(moneyInfo.getTotalSum().subtract(sumDiff));
            }
        }
    }

    /**
     * Drains the iterator once, dropping transactions outside the department filter and keying the
     * rest by the transaction's own date.
     */
    private Multimap<DateInfo, TransactionWrapper> filterAndAssociateTransactionsWithDate(
            Iterator<? extends TransactionWrapper> transactions) {
        Multimap<DateInfo, TransactionWrapper> transactionsByDate = HashMultimap.create();
        while (transactions.hasNext()) {
            TransactionWrapper transaction = transactions.next();
            if (departments != null && !departments.contains(transaction.getDepartment())) {
                continue; //пропускаем транзакции чужих отделений
            }
            final DateInfo dateInfo = new DateInfo(transaction.getDate());
            transactionsByDate.put(dateInfo, transaction);
        }

        return transactionsByDate;
    }

    /**
     * Создаёт записи отчёта для учётов, не привязанных ни к одному графику.
     */
    private static Multimap<DateInfo, AttendanceInfoForPeriod> associateAttendanceWithDate(Set<EmployeeAttendanceEntry> attendances) {
        // Each leftover attendance becomes a BYTIME session with no schedule item and empty
        // attendance lists, keyed by its start date.
        Multimap<DateInfo, AttendanceInfoForPeriod> attendancesByOpDate = HashMultimap.create();
        for (EmployeeAttendanceEntry attendance : attendances) {
            DateInfo opDate = new DateInfo(attendance.getDateFrom());
            attendancesByOpDate.put(
                    opDate, new AttendanceInfoForPeriod(
                            attendance, Collections.emptyList(), Collections.emptyList(), null, RoleScheduleType.BYTIME
                    )
            );
        }
        return attendancesByOpDate;
    }

    /**
     * Builds sessions for each schedule item, keyed by the item's start date. An item with no
     * intersecting attendances still gets one placeholder session with a null attendance.
     * Otherwise each intersecting entry becomes its own session, carrying the role-matched
     * intersecting entries and all intersecting entries from the wider list.
     */
    private static Multimap<DateInfo, AttendanceInfoForPeriod> buildAttendancesBySessions(
            Collection<EmployeeAttendanceEntry> attendances,
            Collection<EmployeeAttendanceEntry> allPeriodAttendances,
            Collection<EmployeeScheduleItem> scheduleItems,
            Set<EmployeeAttendanceEntry> unassignedAttendances,
            RoleScheduleType scheduleType

    ) {
        Multimap<DateInfo, AttendanceInfoForPeriod> bizDateToScheduleItemAttendanceInfo = HashMultimap.create();
        for (EmployeeScheduleItem scheduleItem : scheduleItems) {
            DateInfo opDateInfo = new DateInfo(scheduleItem.getDateFrom());
            List<EmployeeAttendanceEntry> intersectedEntries = getAttendancesThatIntersectsScheduleItem(
                    scheduleItem, attendances
            );
            // The placeholder keeps scheduled days with no attendance visible in the report.
            if (intersectedEntries.isEmpty()) {
                AttendanceInfoForPeriod attendancesInfo = new AttendanceInfoForPeriod(
                        null, Collections.emptyList(), Collections.emptyList(), scheduleItem, scheduleType
                );
                bizDateToScheduleItemAttendanceInfo.put(
                        opDateInfo,
                        attendancesInfo
                );
            } else {
                // Учёты, пересекающие график, независимо от ролей.
                List<EmployeeAttendanceEntry> intersectedEntriesDespiteRoles = getAttendancesThatIntersectsScheduleItem(
                        scheduleItem, allPeriodAttendances
                );

                // Every matched entry carries the same two lists, so any session can tell how many
                // attendances share its item.
                for (EmployeeAttendanceEntry entry : intersectedEntries) {
                    AttendanceInfoForPeriod attendancesInfo = new AttendanceInfoForPeriod(
                            entry, intersectedEntries, intersectedEntriesDespiteRoles, scheduleItem, scheduleType
                    );
                    bizDateToScheduleItemAttendanceInfo.put(
                            opDateInfo,
                            attendancesInfo
                    );
                }
            }
            // Under BYTIME the passed collection is modified, so a matched entry cannot be claimed
            // by a later item; under other types one attendance may appear under several
            // overlapping items.
            if (scheduleType == RoleScheduleType.BYTIME) {
                attendances.removeAll(intersectedEntries);
            }
            // Привязанные к графику учёты больше не считаются неразобранными, при любом типе оплаты.
            unassignedAttendances.removeAll(intersectedEntries);
        }

        return bizDateToScheduleItemAttendanceInfo;
    }

    /**
     * Makes a standalone BYTIME session for each attendance, keyed by its start date, and gives
     * each the whole context list.
     */
    private static Multimap<DateInfo, AttendanceInfoForPeriod> buildAttendancesByTime(
            List<EmployeeAttendanceEntry> attendances,
            List<EmployeeAttendanceEntry> contextAttendances
    ) {

        Multimap<DateInfo, AttendanceInfoForPeriod> builtAttendances = HashMultimap.create();
        for (EmployeeAttendanceEntry attendance : attendances) {
            DateInfo opDateInfo = new DateInfo(attendance.getDateFrom());
            builtAttendances.put(
                    opDateInfo,
                    new AttendanceInfoForPeriod(
                            attendance, contextAttendances, Collections.emptyList(), null, RoleScheduleType.BYTIME
                    )
            );
        }
        return builtAttendances;

    }

    /**
     * Opening total of the liabilities account for this user and department filter, as of the
     * given date.
     */
    private BigDecimal getSumTotalFor(@NotNull Date dateTo) {
        TransactionsDao transactionsDao = RestoServiceLocator.get(TransactionsDao.class);
        BigDecimal moneyTotal = transactionsDao.getTotalSum(
                dateTo, CafeSetup.getCafe().getAccounts().getEmployeeCurrentLiabilities(), departments, user
        );
        return moneyTotal;
    }

    /**
     * Matches attendances to a schedule item by interval overlap within the same department (two
     * null departments count as equal). A zero-length entry is also accepted when its instant lies
     * in [item start, item end); e.g. a 10:00–10:00 entry matches a 09:00–18:00 item.
     */
    private static List<EmployeeAttendanceEntry> getAttendancesThatIntersectsScheduleItem(EmployeeScheduleItem scheduleItem, Collection<EmployeeAttendanceEntry> entries) {
        List<EmployeeAttendanceEntry> r = new ArrayList<>();
        for (EmployeeAttendanceEntry entry : entries) {
            if ((DateInterval.isIntersects(scheduleItem.getDateInterval(), entry.getDateInterval()) ||
                    (
                            DateUtils.areEqual(entry.getDateFrom(), entry.getDateTo())
                                    && DateUtils.isBetweenIncludingLower(entry.getDateFrom(), scheduleItem.getDateFrom(), scheduleItem.getDateTo()
                            )
                    )
            ) && Objects.equals(scheduleItem.getDepartment(), entry.getDepartment())
            ){
                r.add(entry);
            }
        }
        return r;
    }
}
