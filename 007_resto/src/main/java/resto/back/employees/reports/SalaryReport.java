/*
 * Builds a salary report with one row per employee and role over a date interval, optionally
 * narrowed to a set of departments or to one employee. build() loads the building context, then
 * validates payroll documents against the interval in loadPayrolls, which fills periodPayrolls and
 * laterPayrolls or throws a displayable error. It then gathers sales sums and employee-liability
 * transactions into one map keyed by UserAndRole, with amounts per report column, and adds opening
 * balances and accepted work minutes. Finally it writes the rows. The payroll id sets steer both
 * the transaction query in getPayrollsCriterion and the column choice in buildData, so
 * loadPayrolls must run before any query. Amounts are tied to a role through schedule items,
 * attendances or the employee's effective main role, all read from the context.
 */
package resto.back.employees.reports;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.Transient;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

import resto.DisplayableException;
import resto.RestoException;
import resto.back.accounting.Account;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.TransactionType;
import resto.back.accounting.dao.TransactionsDao;
import resto.back.documents.DocumentStatus;
import resto.back.documents.DocumentType;
import resto.back.documents.DocumentsDao;
import resto.back.employees.CounteragentTransaction;
import resto.back.employees.EmployeeAttendanceEntry;
import resto.back.employees.EmployeeWorkTimeHelper;
import resto.back.employees.JurPersonDepartmentPair;
import resto.back.employees.PaymentStrategy;
import resto.back.employees.PenaltyOrBonusTransaction;
import resto.back.employees.PenaltyOrBonusType;
import resto.back.employees.UserAndRole;
import resto.back.employees.payroll.Payroll;
import resto.back.reports.AccountCounteragentPair;
import resto.back.reports.ReportRow;
import resto.back.reports.ReportRowType;
import resto.back.reports.TextAligment;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.DataClass;
import resto.db.DefaultBool;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.IndexedProperty;
import resto.db.hibernate.Property;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.PropertyValues;
import resto.front.CafeSetup;
import resto.front.Role;
import resto.front.User;
import resto.index.IntervalCriteria;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoReportResources;
import resto.localization.generated.RestoServerErrors;
import resto.utils.ColumnType;
import resto.utils.DataSetRow;
import resto.utils.DateInterval;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.Named;
import resto.utils.Pair;
import resto.utils.Util;
import resto.utils.collect.AmountMap;
import resto.utils.log4j.RestoLogger;
import resto.utils.math.Decimal;

/**
 * Зарплатный отчет
 */
@DataClass
public class SalaryReport extends EmployeeReport {

    /**
     * Used only to log the row counts returned by the database queries, at trace or debug level.
     */
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Widened to whole days by the main constructor. All queries, the payroll checks and the
     * payment strategy lookup read this normalized copy.
     */
    @NotNull
    private DateInterval dateInterval;
    /**
     * When set, every transaction and sales query is narrowed to this counteragent or waiter, and
     * build() gives the employee a row even without data unless showAllEmployees is on.
     */
    @Nullable
    private User employee;
    /**
     * A null set means no department filter in the predicates and the payroll check. An empty set
     * makes getDepartmentPredicate reject every user.
     */
    @Nullable
    private Set<DepartmentEntity> departmentsSet;
    /**
     * When true, build() also lists every non-system employee who passes the department predicate,
     * even with no amounts.
     */
    @DefaultBool(false)
    private boolean showAllEmployees = false;

    /**
     * Ids of loaded payrolls whose dates overlap the report interval, filled by loadPayrolls. When
     * this is empty, payroll-type transactions are taken by date alone, and advances without a
     * document dated after the period are added.
     */
    @Transient
    @NotNull
    private transient Collection<Guid> periodPayrolls = Sets.newLinkedHashSet();

    /**
     * Ids of loaded payrolls that do not overlap the interval. buildData puts their transactions
     * in no column, neither payments nor opening balance.
     */
    @Transient
    @NotNull
    private transient Collection<Guid> laterPayrolls = Sets.newLinkedHashSet();

    /**
     * Holds the schedule items, attendances, payment strategies and role history that the role
     * lookups read. build() loads it before anything else.
     */
    @Transient
    @NotNull
    private final SalaryReportBuildingContext context;

    /**
     * Assigned at the start of build(). loadPayrolls and the showAllEmployees branch read it.
     */
    @Transient
    private transient EntityManager em;

    private EmployeeReportColumn employeeNameColumn;
    private EmployeeReportColumn employeeCodeColumn;

    private EmployeeReportColumn employeeRoleColumn;
    /**
     * Column with no title that holds the user id. getEmployeeRow uses it to find a user's row.
     */
    private EmployeeReportColumn employeeIdColumn;
    private EmployeeReportColumn employeeInitialBalanceColumn;
    private EmployeeReportColumn employeeSteadySalarySumColumn;
    private EmployeeReportColumn employeeAdvanceSumColumn;
    /**
     * Shows accepted time as formatted text. It is a STRING column, so the hidden minutes column
     * below carries the value that group and total sums are built from.
     */
    private EmployeeReportColumn employeeAcceptedHoursColumn;
    private EmployeeReportColumn employeeAcceptedMinutesColumn;
    private EmployeeReportColumn employeePaymentPerHourSumColumn;

    private EmployeeReportColumn receiptsDishSumColumn;
    private EmployeeReportColumn receiptsOrderSumColumn;
    private EmployeeReportColumn receiptsPaymentColumn;
    private EmployeeReportColumn otherPaymentsColumn;

    /**
     * Sum of all non-payroll transactions for a user and role. It is the base of the total column.
     */
    private EmployeeReportColumn totalEarnings;
    /**
     * The advance and payments columns hold payroll-type transactions, negated. Both are
     * subtracted from totalEarnings to get totalColumn.
     */
    private EmployeeReportColumn advanceColumn;
    private EmployeeReportColumn paymentsColumn;
    private EmployeeReportColumn totalColumn;
    /**
     * Set per row to the opening balance plus totalColumn.
     */
    private EmployeeReportColumn employeeOutgoingBalanceColumn;


    /**
     * Precedence makes this null OR (non-empty AND assigned). A null set accepts every user, an
     * empty set rejects every user, and any other set requires assignment to it.
     */
    private Predicate<User> getDepartmentPredicate() {
        return user -> departmentsSet == null || !departmentsSet.isEmpty() && user.isAssignedToDepartments(departmentsSet);
    }

    /**
     * Builds the default extra columns in display order. With includeSchedulePenalties, three
     * PENALTY columns are inserted before the general penalty column, told apart only by their
     * early-leaving, late-coming and miss flags.
     */
    public static List<EmployeeReportColumnDefinition> getDefaultColumnDefinitions(boolean includeSchedulePenalties) {
        List<EmployeeReportColumnDefinition> definitions = new ArrayList<>();

        // One column gathers both TARIFF_HOUR and EMPLOYEE_PAYMENT transactions.
        definitions.add(new EmployeeReportColumnDefinition(ImmutableSet.of(TransactionType.TARIFF_HOUR, TransactionType.EMPLOYEE_PAYMENT), null,
                LocalizationUtil.getMessage(RestoReportResources.SalaryReport_tariff_hour)));
        definitions.add(new EmployeeReportColumnDefinition(TransactionType.CASH_SHORTAGE, null,
                LocalizationUtil.getMessage(RestoReportResources.SalaryReport_shortage)));
        if (includeSchedulePenalties) {
            final EmployeeReportColumnDefinition earlyLeaving = new EmployeeReportColumnDefinition(TransactionType.PENALTY, null,
                    LocalizationUtil.getMessage(RestoReportResources.SalaryReport_early_penalty));
            earlyLeaving.setEarlyLeavingPenalty(true);
            definitions.add(earlyLeaving);
            final EmployeeReportColumnDefinition lateComingPenalty = new EmployeeReportColumnDefinition(TransactionType.PENALTY, null,
                    LocalizationUtil.getMessage(RestoReportResources.SalaryReport_late_penalty));
            lateComingPenalty.setLateComingPenalty(true);
            definitions.add(lateComingPenalty);
            final EmployeeReportColumnDefinition missPenalty = new EmployeeReportColumnDefinition(TransactionType.PENALTY, null,
                    LocalizationUtil.getMessage(RestoReportResources.SalaryReport_miss_penalty));
            missPenalty.setMissPenalty(true);
            definitions.add(missPenalty);
        }
        // The general penalty column also takes OUTGOING_INVOICE_REVENUE and OUTGOING_SERVICE
        // transactions. getColumn decides which PENALTY amounts go here and which go to the
        // flagged columns.
        definitions.add(new EmployeeReportColumnDefinition(EnumSet.of(TransactionType.PENALTY, TransactionType.OUTGOING_INVOICE_REVENUE,
                TransactionType.OUTGOING_SERVICE), null, LocalizationUtil.getMessage(RestoReportResources.SalaryReport_other_penalty)));
        definitions.add(new EmployeeReportColumnDefinition(TransactionType.BONUS, null,
                LocalizationUtil.getMessage(RestoReportResources.SalaryReport_other_bonuses)));
        definitions.add(new EmployeeReportColumnDefinition(TransactionType.CREDIT, null,
                LocalizationUtil.getMessage(RestoReportResources.SalaryReport_credit)));

        return definitions;
    }

    /**
     * Leaves the final context null. build() calls context.load(), so it needs an instance made by
     * one of the other constructors.
     */
    @SuppressWarnings({"UnusedDeclaration", "unused"})
    protected SalaryReport() {
        dateInterval = null;
        context = null;
    }

    /**
     * Department-filtered report with no single employee.
     */
    public SalaryReport(@NotNull DateInterval dateInterval, @NotNull List<EmployeeReportColumnDefinition> columnDefinitions,
                        @Nullable Set<DepartmentEntity> departmentsSet) {
    	this(dateInterval, columnDefinitions, departmentsSet, null);
    }
    
    /**
     * Single-employee report. Its department set is null, so no department filter applies.
     */
    public SalaryReport(@NotNull DateInterval dateInterval, @NotNull List<EmployeeReportColumnDefinition> columnDefinitions,
                        @Nullable User employee) {
    	this(dateInterval, columnDefinitions, null, employee);
    }

    /**
     * Exactly one of departmentsSet and employee is passed by the public constructors. Everything
     * else is set up here.
     */
    private SalaryReport(
            @NotNull DateInterval dateInterval,
            @NotNull List<EmployeeReportColumnDefinition> columnDefinitions,
            @Nullable Set<DepartmentEntity> departmentsSet,
            @Nullable User employee
        ) {
        super(new Date(), "SalaryReport");

        // Receives the interval parameter as given, not the whole-day copy assigned to the field
        // below.
        context = new SalaryReportBuildingContext(dateInterval, employee);
        setAutoWidth(true);
        // Интервал расширяется до полных дней: с начала первого дня до 23:59:59 последнего.
        this.dateInterval = new DateInterval(
                new LocalDate(dateInterval.getDateFrom()).toDate(),
                new LocalDate(dateInterval.getDateTo()).toLocalDateTime(new LocalTime(23, 59, 59)).toDate());
        this.employee = employee;
        this.departmentsSet = departmentsSet;

        employeeNameColumn = addCol(LocalizationUtil.getMessage(RestoReportResources.SalaryReport_employeeName), ColumnType.STRING, TextAligment.LEFT, EmployeeReportColumnGroup.TARIFF);
        employeeCodeColumn = addCol(LocalizationUtil.getMessage(RestoReportResources.SalaryReport_employeeCode), ColumnType.STRING, TextAligment.LEFT, EmployeeReportColumnGroup.TARIFF);

        employeeRoleColumn = addCol(LocalizationUtil.getMessage(RestoReportResources.SalaryReport_employeeMainRole), ColumnType.OBJECT, TextAligment.LEFT, EmployeeReportColumnGroup.TARIFF);
        employeeRoleColumn.setGroupIndex(0);
        // Has no title and no alignment. It holds only the user id for lookups.
        employeeIdColumn = addCol(null, ColumnType.STRING, null, EmployeeReportColumnGroup.TARIFF);

        employeeInitialBalanceColumn = addCol(LocalizationUtil.getMessage(RestoReportResources.SalaryReport_employeeInitialBalance), ColumnType.MONEY, TextAligment.RIGHT, EmployeeReportColumnGroup.TRANSACTIONS);

        employeeSteadySalarySumColumn = addCol(LocalizationUtil.getMessage(RestoReportResources.SalaryReport_employeeSteadySalarySum), ColumnType.MONEY, TextAligment.RIGHT, EmployeeReportColumnGroup.TARIFF);
        employeeAdvanceSumColumn = addCol(LocalizationUtil.getMessage(RestoReportResources.SalaryReport_employeeAdvanceSum), ColumnType.MONEY, TextAligment.RIGHT, EmployeeReportColumnGroup.TARIFF);
        employeeAcceptedHoursColumn = addCol(LocalizationUtil.getMessage(RestoReportResources.SalaryReport_employeeAcceptedHours), ColumnType.STRING, TextAligment.RIGHT, EmployeeReportColumnGroup.TARIFF);
        // Reuses the hours title but is hidden. The summary flags make the report sum the
        // DurationInMinutes values for group and total rows.
        employeeAcceptedMinutesColumn = addCol(LocalizationUtil.getMessage(RestoReportResources.SalaryReport_employeeAcceptedHours), ColumnType.OBJECT, TextAligment.RIGHT, EmployeeReportColumnGroup.TARIFF);
        employeeAcceptedMinutesColumn.setDisplayable(false);
        employeeAcceptedMinutesColumn.setShowTotalSum(true);
        employeeAcceptedMinutesColumn.setShowGroupSum(true);
        employeeAcceptedMinutesColumn.setSummaryCustom(true);
        employeePaymentPerHourSumColumn = addCol(LocalizationUtil.getMessage(RestoReportResources.SalaryReport_employeePaymentPerHourSum), ColumnType.MONEY, TextAligment.RIGHT, EmployeeReportColumnGroup.TARIFF);

        receiptsDishSumColumn = addCol(LocalizationUtil.getMessage(RestoReportResources.SalaryReport_employeeDishesSales), ColumnType.MONEY, TextAligment.RIGHT, EmployeeReportColumnGroup.SALES);
        receiptsOrderSumColumn = addCol(LocalizationUtil.getMessage(RestoReportResources.SalaryReport_employeeOrdersSales), ColumnType.MONEY, TextAligment.RIGHT, EmployeeReportColumnGroup.SALES);
        receiptsDishSumColumn.setCode("sumReceipts");

        receiptsPaymentColumn = addCol(LocalizationUtil.getMessage(RestoReportResources.SalaryReport_salesPercent), ColumnType.MONEY, TextAligment.RIGHT, EmployeeReportColumnGroup.TRANSACTIONS);
        receiptsPaymentColumn.setCode("receiptsPayment");

        // Extra columns from the definitions are created between the sales-percent column and the
        // other-payments column.
        for (EmployeeReportColumnDefinition item : columnDefinitions) {
            addAdditionalColumn(item);
        }
        otherPaymentsColumn = addCol(LocalizationUtil.getMessage(RestoReportResources.SalaryReport_otherPayments), ColumnType.MONEY, TextAligment.RIGHT, EmployeeReportColumnGroup.TRANSACTIONS);

        otherPaymentsColumn.setCode("otherPayment");

        totalEarnings = addCol(LocalizationUtil.getMessage(RestoReportResources.SalaryReport_totalEarnings), ColumnType.MONEY, TextAligment.RIGHT, EmployeeReportColumnGroup.TRANSACTIONS);
        totalEarnings.setCode("totalEarnings");
        // These addCol calls take an explicit code as their first argument, unlike the earlier
        // ones.
        advanceColumn = addCol("advanceColumn", LocalizationUtil.getMessage(RestoReportResources.SalaryReport_advances), ColumnType.MONEY, TextAligment.RIGHT, EmployeeReportColumnGroup.TRANSACTIONS);
        paymentsColumn = addCol("paymentsColumn", LocalizationUtil.getMessage(RestoReportResources.SalaryReport_payments), ColumnType.MONEY, TextAligment.RIGHT, EmployeeReportColumnGroup.TRANSACTIONS);
        totalColumn = addCol("total", LocalizationUtil.getMessage(RestoReportResources.SalaryReport_total), ColumnType.MONEY, TextAligment.RIGHT, EmployeeReportColumnGroup.TRANSACTIONS);
        employeeOutgoingBalanceColumn = addCol(LocalizationUtil.getMessage(RestoReportResources.SalaryReport_employeeOutgoingBalance), ColumnType.MONEY, TextAligment.RIGHT, EmployeeReportColumnGroup.TRANSACTIONS);
    }

    public void build() {
	    // Fetched here because the field is transient. loadPayrolls and the showAllEmployees
	    // branch need it.
	    em = RestoServiceLocator.get(EntityManager.class);
        // Must run before any role or payment strategy lookup below.
        context.load();

        // Must precede every query, because getPayrollsCriterion and buildData read periodPayrolls
        // and laterPayrolls. It can throw DisplayableException, which ends the build before any
        // row is added.
        loadPayrolls();

        // One AmountMap of column sums per user and role. Sales, the two transaction passes, extra
        // advances and balances all add into it through mapByUserAndRole.
        Map<UserAndRole, AmountMap<EmployeeReportColumn, BigDecimal>> transactionsData = Maps.newHashMap();

        fillSalesData(transactionsData);
        
        // First pass: transactions with the employee-liabilities account on the FROM side, keyed
        // by the FROM counteragent. The PartType tells buildData how getCreditSum should sign the
        // sum.
        buildData(
    		AccountingTransaction.FROM.getAccount(),
			AccountingTransaction.TO.getAccount(),
    		AccountingTransaction.FROM.getCounteragent(),
            AccountingTransaction.PartType.FROM,
            transactionsData);

        // Second pass: the same for the TO side, adding into the same map.
        buildData(
            AccountingTransaction.TO.getAccount(),
            AccountingTransaction.FROM.getAccount(),
            AccountingTransaction.TO.getCounteragent(),
            AccountingTransaction.PartType.TO,
            transactionsData);

        // сотрудники из найденных продаж и проводок добавляются в контекст построения
        context.addEmployees(transactionsData.keySet().stream().map(UserAndRole::getUser).collect(Collectors.toSet()));

        // Если отчетов выплат за период нет, учитываем выплаты без документа,
        // проведенные начиная с конца периода
        if (periodPayrolls.isEmpty()) {
            // Only reached when no payroll overlaps the interval. These are the undocumented
            // payroll-type transactions dated at or after the interval end, added to
            // paymentsColumn per user and main role.
            AmountMap<UserAndRole, BigDecimal> advanceAmounts = selectAdditionalAdvanceAmounts();
            for (UserAndRole key : advanceAmounts.getKeys()) {
                AmountMap<EmployeeReportColumn, BigDecimal> amountMap = mapByUserAndRole(transactionsData, key);
                BigDecimal advance = advanceAmounts.getAmount(key);
                amountMap.add(paymentsColumn, advance);
            }
        }


        // The listed employees start as the distinct users of every key found so far.
        List<User> employeesSorted = transactionsData.keySet().stream()
            .map(key -> key.getUser())
            .distinct()
            .collect(Collectors.toList());

        // Show-all mode adds users with no key yet that pass three checks: they are employees,
        // they are not system users, and they pass the department predicate. In this mode the
        // selected employee appears only through these filters.
        if (isShowAllEmployees()) {
            List<User> users = em.getAllNotDeletedCopy(User.class);

            // The allMatch scans every key for each user, so the cost grows with users times keys.
            employeesSorted.addAll(Collections2.filter(users, Predicates.and(
                user -> transactionsData.keySet().stream()
                    .allMatch(key -> !Objects.equals(key.getUser(), user)),
                User.IS_EMPLOYEE_PREDICATE,
                Predicates.not(User.IS_SYSTEM_PREDICATE),
                getDepartmentPredicate()
            )));
        } else {
            if (employee != null && !employeesSorted.contains(employee)) {
                // выбранный сотрудник выводится в отчет в любом случае
                employeesSorted.add(employee);
            }
        }
        // The sort fixes the row order, whichever branch added the users.
        Collections.sort(employeesSorted, LocalizableNamePersistedEntity.COMPARATOR);

        // Runs after the employee list is final. It may create new keys, so role lists must be
        // read from transactionsData only after this call.
        buildBalances(employeesSorted, transactionsData);

        // Minutes are computed only for the listed employees.
        Map<UserAndRole, Integer> acceptedMinutes = calculateAcceptedMinutes(Sets.newHashSet(employeesSorted));

        AmountMap<EmployeeReportColumn, BigDecimal> totalMap = AmountMap.newInstance();

        for (User user : employeesSorted) {

            // A user's roles are every role in the user's keys plus every role with a positive
            // minute count, without duplicates and sorted. A role can be null when no role was
            // found.
            List<Role> rolesSorted = Stream.concat(
                    transactionsData.keySet().stream().filter(key -> user.equals(key.getUser())).map(UserAndRole::getRole),
                    acceptedMinutes.entrySet().stream()
                            .filter(entry -> entry.getKey().getUser().equals(user) && entry.getValue() != null && entry.getValue() > 0)
                            .map(Map.Entry::getKey).map(UserAndRole::getRole)
                )
                .distinct()
                .sorted(LocalizableNamePersistedEntity.COMPARATOR)
                .collect(Collectors.toList());

            // A user with no role still gets one row, under the main role.
            if (rolesSorted.isEmpty()) {
                // сотрудник без ролей выводится одной строкой с основной ролью
                rolesSorted.add(user.getMainRole());
            }

            // One leaf row per role. Each row repeats the name, code and id columns.
            for (Role role : rolesSorted) {
                ReportRow row = addRow(new ReportRow(0, 0, ReportRowType.LEAF));

                set(row, employeeNameColumn, user.getName());
                set(row, employeeCodeColumn, user.getCode());
                setValue(row, employeeRoleColumn, role);
                set(row, employeeIdColumn, user.getId());

                // The strategy is taken as of the interval end.
                PaymentStrategy paymentStrategy = context.getPaymentStrategy(user, dateInterval.getDateTo());

                if (paymentStrategy != null) {
                    DepartmentEntity salaryDepartment = paymentStrategy.getSalaryDepartment();
                    // Tariff columns are filled when either of two conditions holds. Either the
                    // strategy names a salary department that is inside the filter, or the filter
                    // is null. Or it names no salary department and the user is assigned to the
                    // filter departments.
                    boolean userPaid = salaryDepartment != null && (departmentsSet == null || departmentsSet.contains(paymentStrategy.getSalaryDepartment()));
                    boolean userAssigned = salaryDepartment == null && user.isAssignedToDepartments(departmentsSet);

                    if (role != null && (userPaid || userAssigned)) {
                        // First value is the pay per hour, second is the fixed salary. Zero or
                        // null values are left blank.
                        Pair<BigDecimal, BigDecimal> payment = paymentStrategy.getPayment(role);
                        if (payment != null) {
                            BigDecimal steadySalary = payment.getSecond();
                            set(row, employeeSteadySalarySumColumn, DecimalUtils.isNullOrZero(steadySalary) ? null : steadySalary);

                            // The advance comes from the user, not from the role, so each of a
                            // user's role rows shows the same value.
                            BigDecimal advance = user.getAdvance();
                            set(row, employeeAdvanceSumColumn, DecimalUtils.isNullOrZero(advance) ? null : advance);

                            BigDecimal paymentPerHour = payment.getFirst();
                            set(row, employeePaymentPerHourSumColumn, DecimalUtils.isNullOrZero(paymentPerHour) ? null : paymentPerHour);
                        }
                    }
                }

                UserAndRole userAndRole = UserAndRole.of(user, role);

                // No map means this user and role has no amounts, so only the tariff and time
                // columns are filled.
                AmountMap<EmployeeReportColumn, BigDecimal> mapByEmployee = transactionsData.get(userAndRole);
                if (mapByEmployee != null) {
                    // Example: earnings 1000, payments 300 and advance 200 give a total of 500.
                    // With an opening balance of 50 the outgoing balance is 550.
                    BigDecimal employeeTotal = mapByEmployee.getAmount(totalEarnings)
                            .subtract(mapByEmployee.getAmount(paymentsColumn))
                            .subtract(mapByEmployee.getAmount(advanceColumn));
                    mapByEmployee.setAmount(totalColumn, employeeTotal);
                    mapByEmployee.setAmount(employeeOutgoingBalanceColumn, mapByEmployee.getAmount(employeeInitialBalanceColumn).add(employeeTotal));

                    // Every column in the map is written to the row, including the total and
                    // outgoing balance just set.
                    for (EmployeeReportColumn column : mapByEmployee.getKeys()) {
                        BigDecimal amount = mapByEmployee.getAmount(column);
                        totalMap.add(column, amount);

                        set(row, column, amount);
                    }
                }

                // Minutes can be null for a role that came only from transactions. The hours text
                // is then left out, but the hidden column still gets a DurationInMinutes holding
                // null.
                Integer minutes = acceptedMinutes.get(userAndRole);
                if (minutes != null) {
                    set(row, employeeAcceptedHoursColumn, AttendanceInfoForPeriod.formatTimeString(minutes));
                }

                setValue(row, employeeAcceptedMinutesColumn, new DurationInMinutes(minutes));
            }
        }
    }

    /**
     * Sources are tried in order: the schedule item's role, then the attendance entry's role, then
     * a date-based choice. buildData passes only ids, so the date branch is skipped there and the
     * caller falls back to the main role. fillSalesData passes only a date and department.
     */
    @Nullable
    private Role getEffectiveRole(
        @NotNull User employee,
        @Nullable Guid scheduleItemId,
        @Nullable Guid attendanceId,
        @Nullable Date date,
        @Nullable DepartmentEntity department
    ) {
        Role result = null;

        if (scheduleItemId != null) {
            // Assumes the context knows every schedule item id that transactions refer to.
            result = context.getScheduleItem(scheduleItemId).getRole();
        }

        if (result == null && attendanceId != null) {
            result = context.getAttendance(attendanceId).getRole();
        }

        if (result == null && date != null) {
            List<EmployeeAttendanceEntry> attendancesOnDate = context.getAttendances(employee, date, department);
            // With one attendance that day, its effective role wins, even when it is null.
            if (attendancesOnDate.size() == 1) {
                result = attendancesOnDate.get(0).getEffectiveRole();
            } else if (!attendancesOnDate.isEmpty()) {

                // With several attendances, the main role wins if one of them has it. Example:
                // cook and waiter shifts with main role waiter give waiter. With main role
                // manager, the choice goes to the attendance that starts latest.
                Role mainRole = context.getEffectiveOrDefaultMainRole(employee, date);
                if (mainRole != null && attendancesOnDate.stream().anyMatch(att -> mainRole.equals(att.getEffectiveRole()))) {
                    result = mainRole;
                } else {
                    Optional<Role> optionalRole = attendancesOnDate
                        .stream()
                        .sorted((att1, att2) -> att2.getDateFrom().compareTo(att1.getDateFrom()))
                        .map(EmployeeAttendanceEntry::getEffectiveRole)
                        .filter(role -> role != null)
                        .findFirst();

                    if (optionalRole.isPresent()) {
                        result = optionalRole.get();
                    }
                }
            }
            // Also covers a date with no attendances, or none with a role.
            if (result == null) {
                result = context.getEffectiveMainRole(employee, date);
            }
        }
        return result;
    }

    /**
     * A report interval may either avoid payroll periods entirely or match them exactly in every
     * filtered department. Otherwise this method throws a DisplayableException naming the
     * acceptable start and end dates and the uncovered gaps.
     */
    private void loadPayrolls() {
        DocumentsDao documentsDao = RestoServiceLocator.get(DocumentsDao.class);
        // Without a filter, every non-deleted department must be covered.
        Set<DepartmentEntity> departments = this.departmentsSet != null ? this.departmentsSet : Sets.newHashSet(em.getAllNotDeletedCopy(DepartmentEntity.class));
        // Loads NEW and PROCESSED payrolls of the departments, using an interval criterion that
        // starts at the report's first day.
        Collection<Payroll> payrolls = documentsDao.getDocumentsByDepartmentsAndStatus(
                Payroll.class,
                IntervalCriteria.greaterOrEqualsThan(dateInterval.getDateFrom()),
                departments,
                EnumSet.of(DocumentStatus.NEW, DocumentStatus.PROCESSED));

        // With no payrolls, both id sets stay empty and transactions are selected by date only.
        if (payrolls.isEmpty()) {
            return;
        }

        // бросает исключение, если отчеты выплат одного подразделения пересекаются
        Map<DepartmentEntity, NavigableMap<LocalDate, Payroll>> periodsMap = buildPeriodsMap(payrolls);

        // Start and end day of each overlapping payroll, mapped to the departments that have one
        // there.
        Multimap<LocalDate, DepartmentEntity> periodStarts = HashMultimap.create();
        Multimap<LocalDate, DepartmentEntity> periodEnds = HashMultimap.create();

        for (Payroll payroll : payrolls) {
            // A payroll overlaps when it starts before the interval end and ends no earlier than
            // the interval start. Example: for days 1 to 31, a payroll from day 25 to day 5 of the
            // next month overlaps, and one starting on day 1 of the next month goes to
            // laterPayrolls.
            if (payroll.getDateFrom().before(dateInterval.getDateTo()) && !payroll.getDateTo().before(dateInterval.getDateFrom())) {
                DepartmentEntity department = payroll.getDepartment();
                periodStarts.put(new LocalDate(payroll.getDateFrom()), department);
                periodEnds.put(new LocalDate(payroll.getDateTo()), department);
                periodPayrolls.add(payroll.getId());
            } else {
                laterPayrolls.add(payroll.getId());
            }
        }

        // Only payrolls outside the interval were found, so build() proceeds as if there were
        // none.
        if (periodPayrolls.isEmpty()) {
            // отчета выплат нет для периода
            return;
        }

        LocalDate from = new LocalDate(dateInterval.getDateFrom());
        LocalDate to = new LocalDate(dateInterval.getDateTo());

        Collection<DepartmentEntity> departmentsWithPayrollsAtStart = periodStarts.get(new LocalDate(from));
        Collection<DepartmentEntity> departmentsWithPayrollsAtEnd = periodEnds.get(new LocalDate(to));
        // Valid only when the set of departments with a payroll starting on the first day, and the
        // set with one ending on the last day, both equal the full department set.
        if (departments.equals(departmentsWithPayrollsAtStart) && departments.equals(departmentsWithPayrollsAtEnd)) {
            // во всех подразделениях отчеты выплат начинаются в начале периода и заканчиваются в его конце
            return;
        }

        // A day is suggested as a start or end only if every department has a payroll starting or
        // ending on it.
        Predicate<Collection<DepartmentEntity>> areAllDepartmentsPresent = Predicates.equalTo(departments);

        // TreeSets list the suggested days in ascending order.
        Set<LocalDate> validStartDates = Sets.newTreeSet(Maps.filterValues(periodStarts.asMap(), areAllDepartmentsPresent).keySet());
        Set<LocalDate> validEndDates = Sets.newTreeSet(Maps.filterValues(periodEnds.asMap(), areAllDepartmentsPresent).keySet());

        // The comparator orders the gap messages for the error text.
        Map<PeriodDepartmentKey, String> periodsWithoutPayrolls = new TreeMap<>(PeriodDepartmentKey.COMPARATOR);

        //В сообщении будет указано, на каких подразделениях и в каких периодах нет отчетов выплат
        for (DepartmentEntity department: departments) {
            NavigableMap<LocalDate, Payroll> periods = periodsMap.get(department);

            // If a department has no payroll starting on or after the first day, or none starting
            // on or before the last day, the whole interval is reported as uncovered for it.
            if (periods == null || periods.ceilingKey(from) == null || periods.floorEntry(to) == null) {
                periodsWithoutPayrolls.putAll(convertToPeriodMessageMap(department, from, to));
            } else {
                // The first payroll starting on or after the interval start, and the end day of
                // the last payroll starting on or before the interval end.
                LocalDate firstPayrollStart = periods.ceilingKey(from);
                Map.Entry<LocalDate, Payroll> lastPayrollEntry = periods.floorEntry(to);
                LocalDate lastPayrollEnd = new LocalDate(lastPayrollEntry.getValue().getDateTo());

                // Example: for days 1 to 31, a first start on day 5 leaves days 1 to 4 uncovered.
                // A last end on day 25 leaves days 26 to 31 uncovered.
                if (from.isBefore(firstPayrollStart.minusDays(1)) || lastPayrollEnd.plusDays(1).isBefore(to)) {
                    periodsWithoutPayrolls.putAll(getPeriodsWithoutPayrollsInDepartment(department, from, to, firstPayrollStart, lastPayrollEnd));
                }
            }
        }

        // Both branches throw. Suggested start and end days are included only when each list is
        // non-empty.
        if (!(validStartDates.isEmpty() || validEndDates.isEmpty())) {
            Joiner joiner = Joiner.on(", ");

            throw new DisplayableException(
                    LocalizationUtil.getMessage(RestoServerErrors.SalaryReport_wrong_period_with_applicable_dates,
                            DateUtils.localDateFormatFunction().apply(from),
                            DateUtils.localDateFormatFunction().apply(to),
                            joiner.join(Iterables.transform(validStartDates, DateUtils.localDateFormatFunction())),
                            joiner.join(Iterables.transform(validEndDates, DateUtils.localDateFormatFunction())))
                            + (periodsWithoutPayrolls.isEmpty() ? "" : "\n" + Joiner.on("\n").join(periodsWithoutPayrolls.values()))
            );
        } else {
            throw new DisplayableException(
                    LocalizationUtil.getMessage(RestoServerErrors.SalaryReport_wrong_period,
                            DateUtils.localDateFormatFunction().apply(from),
                            DateUtils.localDateFormatFunction().apply(to))
                            + (periodsWithoutPayrolls.isEmpty() ? "" : "\n" + Joiner.on("\n").join(periodsWithoutPayrolls.values()))
            );
        }
    }

    /**
     * Formats one gap as its two days plus the department name.
     */
    private static String formatWrongPeriodItem(Named department, LocalDate from, LocalDate to) {
        return  LocalizationUtil.getMessage(RestoServerErrors.SalaryReport_wrong_period_item,
                DateUtils.localDateFormatFunction().apply(from),
                DateUtils.localDateFormatFunction().apply(to),
                department.getName());
    }

    /**
     * Returns up to two entries: the gap before the first payroll start and the gap after the last
     * payroll end.
     */
    private static Map<PeriodDepartmentKey, String> getPeriodsWithoutPayrollsInDepartment(
            Named department, LocalDate from, LocalDate to, LocalDate startPeriod, LocalDate endPeriod
    ) {
        Map<PeriodDepartmentKey, String> map = new HashMap<>();

        if (from.isBefore(startPeriod.minusDays(1))) {
            map.putAll(convertToPeriodMessageMap(department, from, startPeriod.minusDays(1)));
        }
        if (endPeriod.plusDays(1).isBefore(to)) {
            map.putAll(convertToPeriodMessageMap(department, endPeriod.plusDays(1), to));
        }
        return map;
    }

    /**
     * The key carries both dates and the department name, so gaps of different departments never
     * overwrite each other in the sorted map.
     */
    private static Map<PeriodDepartmentKey, String> convertToPeriodMessageMap(Named department, LocalDate from, LocalDate to){
        PeriodDepartmentKey key = new PeriodDepartmentKey(from, to, department.getName());
        String message = formatWrongPeriodItem(department, from, to);
        return Collections.singletonMap(key, message);
    }


    /**
     * Строит и возвращает карту, в ключах которой - подразделения, а в значениях - мапа, в которой
     * ключами являются даты начала отчетов выплат, а значениями - сами отчеты выплат.
     *
     * @throws RestoException если даты хотя бы двух отчетов выплат одного подразделения пересекаются
     */
    @VisibleForTesting
    protected static Map<DepartmentEntity, NavigableMap<LocalDate, Payroll>> buildPeriodsMap(
            @NotNull
            Collection<Payroll> payrolls)  throws RestoException {
        // Per department, start day to payroll. A payroll that conflicts is never inserted, so
        // later ones are checked only against accepted payrolls.
        Map<DepartmentEntity, NavigableMap<LocalDate, Payroll>> periodsMap = new HashMap<>();

        Collection<org.javatuples.Pair<Payroll, Payroll>> conflictingPayrolls = new ArrayList<>();

        for (Payroll payroll : payrolls) {
            LocalDate from = new LocalDate(payroll.getDateFrom());
            LocalDate to = new LocalDate(payroll.getDateTo());

            NavigableMap<LocalDate, Payroll> periods = periodsMap.computeIfAbsent(payroll.getDepartment(), d -> new TreeMap<>());

            // The latest accepted payroll starting on or before the new end, and the earliest
            // starting on or after the new start.
            Map.Entry<LocalDate, Payroll> lowerEntry = periods.floorEntry(to);
            Map.Entry<LocalDate, Payroll> higherEntry = periods.ceilingEntry(from);

            // Whole days are compared, so touching days conflict. Example: an existing payroll for
            // days 1 to 15 and a new one for days 10 to 20 conflict through the lower entry, and
            // so do 1 to 15 and 15 to 20, while 1 to 15 and 16 to 20 do not.
            if (lowerEntry != null && !new LocalDate(lowerEntry.getValue().getDateTo()).isBefore(from)) {
                Payroll existing = lowerEntry.getValue();
                conflictingPayrolls.add(org.javatuples.Pair.with(existing, payroll));
            } else if (higherEntry != null && !higherEntry.getKey().isAfter(to)) {
                Payroll existing = higherEntry.getValue();
                conflictingPayrolls.add(org.javatuples.Pair.with(existing, payroll));
            } else {
                periods.put(from, payroll);
            }
        }
        // All conflicts are collected first, so the single exception lists each clashing pair on
        // its own line.
        StringBuilder sb = new StringBuilder();
        for (org.javatuples.Pair<Payroll, Payroll> pair: conflictingPayrolls) {
            sb.append(
                LocalizationUtil.getMessage(
                    RestoServerErrors.SalaryReport_payroll_dup_item,
                    pair.getValue0().getDepartment().getName(),
                    pair.getValue0().getDepartment().getShortName(),
                    pair.getValue0().getDocumentNumber(),
                    DateUtils.DATE_FORMAT.format(pair.getValue0().getDateFrom()),
                    DateUtils.DATE_FORMAT.format(pair.getValue0().getDateTo()),
                    pair.getValue1().getDocumentNumber(),
                    DateUtils.DATE_FORMAT.format(pair.getValue1().getDateFrom()),
                    DateUtils.DATE_FORMAT.format(pair.getValue1().getDateTo())

                )
            );
            sb.append("\n");
        }
        if (!conflictingPayrolls.isEmpty()) {
            throw new DisplayableException(
                LocalizationUtil.getMessage(RestoServerErrors.SalaryReport_payroll_dup) + "\n" + sb
            );
        }
        return periodsMap;
    }

    /**
     * Sums accepted minutes per user and role across departments, for the given employees only.
     * Example: 480 minutes in one department and 300 in another give 780.
     */
    private Map<UserAndRole, Integer> calculateAcceptedMinutes(Set<User> employees) {
        Map<UserAndRole, Integer> attendanceInfos = Maps.newHashMap();

        // Without a filter, every department from getAllCopy is used.
        Collection<DepartmentEntity> departments = departmentsSet == null ?
            Sets.newHashSet(RestoServiceLocator.get(EntityManager.class).getAllCopy(DepartmentEntity.class)) : departmentsSet;

        // The end passed to the helper is one day after the interval end.
        Map<JurPersonDepartmentPair, Map<UserAndRole, List<AttendanceInfoForDay>>> attendanceInfoByDepartments =
                EmployeeWorkTimeHelper.buildWorkedTimeInfoByRolesForDepartments(context, departments, new DateInterval(dateInterval.getDateFrom(), new DateTime(dateInterval.getDateTo()).plusDays(1).toDate()));

        for (Map<UserAndRole, List<AttendanceInfoForDay>> forDepartment : attendanceInfoByDepartments.values()) {
            for (Map.Entry<UserAndRole, List<AttendanceInfoForDay>> entry : forDepartment.entrySet()) {
                User user = entry.getKey().getUser();
                if (employees.contains(user)) {
                    // Starts from the sum already collected in earlier departments, or from zero.
                    int minutes = Util.guardNull(attendanceInfos.get(entry.getKey()), 0);
                    for (AttendanceInfoForDay infoForDay : entry.getValue()) {
                        minutes += infoForDay.getTotalMinutes();
                    }
                    attendanceInfos.put(entry.getKey(), minutes);
                }
            }
        }

        return attendanceInfos;
    }

    /**
     * Adds each employee's liability balance at the start of the period to the opening balance
     * column. buildData may already have put earlier payroll transactions in that column.
     */
    private void buildBalances(Iterable<User> employees, Map<UserAndRole, AmountMap<EmployeeReportColumn, BigDecimal>> transactionsData) {
        TransactionsDao dao = RestoServiceLocator.get(TransactionsDao.class);
        Account employeeCurrentLiabilities = CafeSetup.getCafe().getAccounts().getEmployeeCurrentLiabilities();

        // входящий баланс на начало периода
        AmountMap<AccountCounteragentPair, BigDecimal> initial = dao.getTotalGroupedDetailedSumByDepartments(dateInterval.getDateFromStrict(), departmentsSet);

        for (User employee : employees) {
            Role role = context.getEffectiveMainRole(employee, dateInterval.getDateFromStrict());

            // The stored liability amount is negated before use.
            BigDecimal balance = initial.getAmount(AccountCounteragentPair.create(employeeCurrentLiabilities, employee)).negate();

            // A key is created when the balance is non-zero, when a main role is known at the
            // start, or when a null-role key already exists. The key uses the start-of-period main
            // role, which may add a new row.
            if (balance.signum() != 0 || role != null || transactionsData.containsKey(UserAndRole.of(employee, null))) {
                AmountMap<EmployeeReportColumn, BigDecimal> amountMap = mapByUserAndRole(transactionsData, UserAndRole.of(employee, role));
                amountMap.add(employeeInitialBalanceColumn, balance);
            }
        }
    }

    /**
     * Finds payroll-type transactions without a document, dated at or after the interval end, that
     * credit or debit the employee-liabilities account. It sums them per user and their main role
     * at the interval end.
     */
    private AmountMap<UserAndRole, BigDecimal> selectAdditionalAdvanceAmounts() {
        Account employeeCurrentLiabilities = CafeSetup.getCafe().getAccounts().getEmployeeCurrentLiabilities();

        // The query runs once per part of departmentsSet produced by PropertyUtil.split1, and the
        // row lists are combined.
        List<Object[]> dataList = PropertyUtil.split1(departmentsSet, (PropertyValues departmentsSetPart) -> {
            Criteria criteria = HibernateSession.get().createCriteria(AccountingTransaction.class)
                .add(AccountingTransaction.TYPE.isIn(DocumentType.PAYROLL.getTransactionTypes()))
                .add(AccountingTransaction.DEPARTMENT.isIn(departmentsSetPart))
                .add(HibernateUtil.or(
                    HibernateUtil.and(
                        AccountingTransaction.SUM.lessThan(Decimal.ZERO),
                        AccountingTransaction.FROM.getAccount().isEqualTo(employeeCurrentLiabilities),
                        employee == null ? AccountingTransaction.FROM.getCounteragent().isNotNull() : AccountingTransaction.FROM.getCounteragent().isEqualTo(employee)
                    ), HibernateUtil.and(
                    AccountingTransaction.SUM.greaterThan(Decimal.ZERO),
                    AccountingTransaction.TO.getAccount().isEqualTo(employeeCurrentLiabilities),
                    employee == null ? AccountingTransaction.TO.getCounteragent().isNotNull() : AccountingTransaction.TO.getCounteragent().isEqualTo(employee)
                )))
                .add(AccountingTransaction.DATE.greaterOrEquals(dateInterval.getDateTo()))
                .add(AccountingTransaction.DOCUMENT_ID.isNull())
            ;
            // Row layout: type, summed amount, from account, to account, from counteragent, to
            // counteragent. The type only splits the groups.
            criteria.setProjection(Projections.projectionList()
                .add(AccountingTransaction.TYPE.groupBy())
                .add(AccountingTransaction.SUM.sum())
                .add(AccountingTransaction.FROM.getAccount().groupBy())
                .add(AccountingTransaction.TO.getAccount().groupBy())
                .add(AccountingTransaction.FROM.getCounteragent().groupBy())
                .add(AccountingTransaction.TO.getCounteragent().groupBy())
            );
            return criteria.list();
        });

        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("got %s advance avances rows from db", dataList.size()));
        }

        AmountMap<UserAndRole, BigDecimal> futureEmployeeAdvanceAmounts = AmountMap.newInstance();
        for (Object[] dataRow : dataList) {
            BigDecimal sum = DecimalUtils.toBigDecimal((Decimal) dataRow[1]);
            Account accountFrom = (Account) dataRow[2];
            Account accountTo = (Account) dataRow[3];
            User counteragentFrom = (User) dataRow[4];
            User counteragentTo = (User) dataRow[5];
            if (sum != null) {
                // A FROM-side amount is negated and a TO-side amount kept. One row can add to both
                // counteragents when both sides are the liabilities account.
                if (accountFrom.equals(employeeCurrentLiabilities) && !shouldSkipCounteragent(counteragentFrom)) {
                    Role role = context.getEffectiveMainRole(counteragentFrom, dateInterval.getDateToStrict());
                    futureEmployeeAdvanceAmounts.add(UserAndRole.of(counteragentFrom, role), sum.negate());
                }
                if (accountTo.equals(employeeCurrentLiabilities) && !shouldSkipCounteragent(counteragentTo)) {
                    Role role = context.getEffectiveMainRole(counteragentTo, dateInterval.getDateToStrict());
                    futureEmployeeAdvanceAmounts.add(UserAndRole.of(counteragentTo, role), sum);
                }
            }
        }
        return futureEmployeeAdvanceAmounts;
    }

    /**
     * Turns grouped liability transactions on one side into column amounts. Payroll types become
     * payments, advances or opening balance depending on their document, and every other type
     * counts as earnings.
     */
    private void buildData(
        IndexedProperty<Account> accountProperty, Property<Account> secondaryAccountProperty,
        Property<User> counteragentProperty,
        AccountingTransaction.PartType part,
        Map<UserAndRole, AmountMap<EmployeeReportColumn, BigDecimal>> dataToPopulate
    ) {
        List<Object[]> transactionDataList = listTransactions(accountProperty, secondaryAccountProperty, counteragentProperty);

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("got %s rows from db", transactionDataList.size()));
        }

        // Row layout follows listTransactions: type, penalty or bonus type, sum, counteragent,
        // secondary account, document id, attendance id, schedule item id.
        for (Object[] dataRow : transactionDataList) {
            TransactionType trType = (TransactionType) dataRow[0];
            PenaltyOrBonusType penType = (PenaltyOrBonusType) dataRow[1];
            BigDecimal sum = DecimalUtils.toBigDecimal((Decimal) dataRow[2]);
            User counteragent = (User) dataRow[3];
            Guid documentId = (Guid) dataRow[5];
            Guid attendanceEntryId = (Guid) dataRow[6];
            Guid scheduleItemId = (Guid) dataRow[7];

            // Null and non-employee counteragents add nothing.
            if (shouldSkipCounteragent(counteragent)) {
                continue;
            }

            if (sum != null) {
                sum = part.getCreditSum(sum);
                // Only the schedule item and attendance are consulted. Without them, the
                // employee's main role at the interval end is used.
                Role role = getEffectiveRole(counteragent, scheduleItemId, attendanceEntryId, null, null);
                if (role == null) {
                    role = context.getEffectiveMainRole(counteragent, dateInterval.getDateToStrict());
                }

                AmountMap<EmployeeReportColumn, BigDecimal> mapByUserAndRole = mapByUserAndRole(dataToPopulate, UserAndRole.of(counteragent, role));

                if (DocumentType.PAYROLL.getTransactionTypes().contains(trType)) {
                    // Payroll transactions count as advance or payment when no payroll overlaps
                    // the period, or when they belong to an overlapping payroll. The sign is
                    // flipped so these columns can be subtracted from earnings.
                    if (periodPayrolls.isEmpty() || documentId != null && periodPayrolls.contains(documentId)) {
                        EmployeeReportColumn column =
                            (trType == TransactionType.ADVANCE)
                                ? advanceColumn
                                : paymentsColumn;
                        mapByUserAndRole.add(column, sum.negate());
                    } else if (!laterPayrolls.contains(documentId)) {
                        mapByUserAndRole.add(employeeInitialBalanceColumn, sum);
                    }
                } else {
                    // Each non-payroll amount is added twice: to totalEarnings and to the column
                    // getColumn picks for the type and penalty type.
                    mapByUserAndRole.add(totalEarnings, sum);
                    EmployeeReportColumn reportColumn = getColumn(trType, penType);
                    mapByUserAndRole.add(reportColumn, sum);
                }
            }
        }
    }

    /**
     * Adds dish sales and order sales per waiter and role. The role is resolved from attendances
     * on the sale time in the sale's department.
     */
    private void fillSalesData(
        Map<UserAndRole, AmountMap<EmployeeReportColumn, BigDecimal>> dataToPopulate
    ) {
        List<Object[]> dishSales = listDishesSales();
        for (Object[] dataRow : dishSales) {
            User waiter = (User) dataRow[0];
            Date saleDate = (Date) dataRow[1];
            DepartmentEntity department = (DepartmentEntity) dataRow[2];

            BigDecimal salesSum = (BigDecimal) dataRow[3];
            // Groups with a null sum are skipped.
            if (salesSum != null) {
                Role role = getEffectiveRole(waiter, null, null, saleDate, department);
                mapByUserAndRole(dataToPopulate, UserAndRole.of(waiter, role))
                    .add(receiptsDishSumColumn, salesSum);
            }
        }

        List<Object[]> orderSales = listOrdersSales();
        for (Object[] dataRow : orderSales) {
            User waiter = (User) dataRow[0];
            Date saleDate = (Date) dataRow[1];
            DepartmentEntity department = (DepartmentEntity) dataRow[2];

            BigDecimal salesSum = (BigDecimal) dataRow[3];
            if (salesSum != null) {
                Role role = getEffectiveRole(waiter, null, null, saleDate, department);
                mapByUserAndRole(dataToPopulate, UserAndRole.of(waiter, role))
                    .add(receiptsOrderSumColumn, salesSum);
            }
        }
    }

    /**
     * Returns the map for the key, creating and storing an empty one on first use so callers can
     * add to it.
     */
    private static AmountMap<EmployeeReportColumn, BigDecimal> mapByUserAndRole(
        Map<UserAndRole, AmountMap<EmployeeReportColumn, BigDecimal>> dataToPopulate,
        UserAndRole userAndRole
    ) {
        AmountMap<EmployeeReportColumn, BigDecimal> mapByUser = dataToPopulate.get(userAndRole);
        if (mapByUser == null) {
            mapByUser = AmountMap.newInstance();
            dataToPopulate.put(userAndRole, mapByUser);
        }
        return mapByUser;
    }

    /**
     * Selects transactions whose given account is employee liabilities, within the department
     * parts and the payroll criterion. Grouping by every projected field returns one row per
     * distinct combination with its summed amount.
     */
    @NotNull
    private List<Object[]> listTransactions(
        IndexedProperty<Account> accountProperty,
        Property<Account> secondaryAccountProperty,
        Property<User> counteragentProperty
    ) {
        List<Object[]> result = PropertyUtil.split1(departmentsSet, (PropertyValues departmentsSetPart) -> {
            Criteria transactionCriteria = HibernateSession.get().createCriteria(AccountingTransaction.class)
                .add(accountProperty.isEqualTo(CafeSetup.getCafe().getAccounts().getEmployeeCurrentLiabilities()))
                .add(AccountingTransaction.DEPARTMENT.isIn(departmentsSetPart))
                .add(getPayrollsCriterion());

            // Narrows to the selected employee, otherwise requires any counteragent.
            if (employee != null) {
                transactionCriteria.add(counteragentProperty.isEqualTo(employee));
            } else {
                transactionCriteria.add(counteragentProperty.isNotNull());
            }

            transactionCriteria.setProjection(Projections.projectionList()
                .add(AccountingTransaction.TYPE.groupBy())
                .add(PenaltyOrBonusTransaction.PENALTY_OR_BONUS_TYPE.groupBy())
                .add(AccountingTransaction.SUM.sum())
                .add(counteragentProperty.groupBy())
                .add(secondaryAccountProperty.groupBy())
                .add(AccountingTransaction.DOCUMENT_ID.groupBy())
                .add(CounteragentTransaction.ATTENDANCE_ENTRY_ID.groupBy())
                .add(CounteragentTransaction.SCHEDULE_ITEM_ID.groupBy())
            );

            return transactionCriteria.list();
        });

        return result;
    }

    /**
     * Dish sums with a positive discounted amount, in the interval with the lower bound included,
     * not deleted. The joined order must not be storned, where a null flag counts as not storned.
     */
    private List<Object[]> listDishesSales() {
        List<Object[]> result = PropertyUtil.split1(departmentsSet, (PropertyValues departmentsSetPart) -> {
            Criteria criteria = HibernateSession.get().createCriteria(ItemSaleEvent.class)
                .add(ItemSaleEvent.DATE.betweenIncludingLower(dateInterval.getDateFrom(), dateInterval.getDateTo()))
                .add(ItemSaleEvent.WAITER.isOptionalEqualTo(employee))
                .add(ItemSaleEvent.DEPARTMENT.isIn(departmentsSetPart))
                .add(ItemSaleEvent.CRITERION_NOT_DELETED)
                .add(ItemSaleEvent.DISH_DISCOUNT_SUM.greaterThan(BigDecimal.ZERO))
                .createAlias(ItemSaleEvent.ORDER.getName(), "ope")
                .add(Restrictions.disjunction()
                    .add(Restrictions.isNull("ope." + OrderPaymentEvent.STORNED.getName()))
                    .add(Restrictions.eq("ope." + OrderPaymentEvent.STORNED.getName(), false))
                );
            // Grouping includes print time, so each distinct print time gives its own row and its
            // own role lookup.
            criteria.setProjection(Projections.projectionList()
                .add(ItemSaleEvent.WAITER.groupBy())
                .add(ItemSaleEvent.PRINT_TIME.groupBy())
                .add(ItemSaleEvent.DEPARTMENT.groupBy())
                .add(ItemSaleEvent.DISH_DISCOUNT_SUM.sum()));
            return criteria.list();
        });
        return result;
    }

    /**
     * Order sums after discount, grouped by waiter, close time and department, under the same
     * interval, waiter and department filters.
     */
    private List<Object[]> listOrdersSales() {
        List<Object[]> result = PropertyUtil.split1(departmentsSet, (PropertyValues departmentsSetPart) -> {
            Criteria criteria = HibernateSession.get().createCriteria(OrderPaymentEvent.class)
                .add(OrderPaymentEvent.DATE.betweenIncludingLower(dateInterval.getDateFrom(), dateInterval.getDateTo()))
                .add(OrderPaymentEvent.WAITER.isOptionalEqualTo(employee))
                .add(OrderPaymentEvent.DEPARTMENT.isIn(departmentsSetPart))
                .add(OrderPaymentEvent.CRITERION_NOT_DELETED)
                .add(OrderPaymentEvent.CRITERION_ORDER_NOT_STORNED)
                .add(OrderPaymentEvent.SUM_AFTER_DISCOUNT.greaterThan(BigDecimal.ZERO));
            criteria.setProjection(Projections.projectionList()
                .add(OrderPaymentEvent.WAITER.groupBy())
                .add(OrderPaymentEvent.CLOSE_TIME.groupBy())
                .add(OrderPaymentEvent.DEPARTMENT.groupBy())
                .add(OrderPaymentEvent.SUM_AFTER_DISCOUNT.sum()));
            return criteria.list();
        });
        return result;
    }

    /**
     * Always takes transactions dated inside the interval. When overlapping payrolls exist, it
     * also takes payroll-type transactions with a document dated at or after the interval end, and
     * buildData then sorts these by document.
     */
    private Criterion getPayrollsCriterion() {
        Criterion inPeriod = AccountingTransaction.DATE.betweenIncludingLower(
                dateInterval.getDateFrom(),
                dateInterval.getDateTo()
            );
        return periodPayrolls.isEmpty()
                ? inPeriod
                : Restrictions.or(
                        inPeriod,
                        // проводки отчёта выплат могут выходить за период его действия
                        Restrictions
                            .conjunction()
                            .add(AccountingTransaction.DOCUMENT_ID.isNotNull())
                            .add(AccountingTransaction.DATE.greaterOrEquals(dateInterval.getDateTo()))
                            .add(AccountingTransaction.TYPE.isIn(DocumentType.PAYROLL.getTransactionTypes())));
    }

    /**
     * True for null or non-employee counteragents.
     */
    private static boolean shouldSkipCounteragent(@Nullable User counteragent) {
        return counteragent == null || !counteragent.isEmployee();
    }

    @Override
    public EmployeeReportColumn getOtherPaymentsColumn() {
        return otherPaymentsColumn;
    }

    @Override
    public EmployeeReportColumn getColumnReceiptsPayment() {
        return receiptsPaymentColumn;
    }

    public EmployeeReportColumn getAdvanceColumn() {
        return advanceColumn;
    }

    public EmployeeReportColumn getPaymentsColumn() {
        return paymentsColumn;
    }

    public EmployeeReportColumn getTotalEarnings() {
        return totalEarnings;
    }

    public EmployeeReportColumn getTotalColumn() {
        return totalColumn;
    }

    /**
     * Scans rows linearly by the id column and returns the first match, which is the first of the
     * user's role rows.
     */
    @Nullable
    public DataSetRow getEmployeeRow(User user) {
        for (DataSetRow row : getRows()) {
            if (user.getId().equals(getGuid(row, employeeIdColumn))) {
                return row;
            }
        }
        return null;
    }

    public boolean isShowAllEmployees() {
        return showAllEmployees;
    }

    public void setShowAllEmployees(boolean showAllEmployees) {
        this.showAllEmployees = showAllEmployees;
    }

    /**
     * Lists the interval, employee and department filter, which set what the report covers.
     */
    @Override
    protected String toStringOverride() {
        return String.format("SalaryReport{dateInterval=%s, employee=%s, departmentsSet=%s}",
            dateInterval, employee, departmentsSet);
    }
}
