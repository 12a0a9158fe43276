/*
 * A remote service whose static operations build staff reports from accounting transactions,
 * attendance entries and user records. Most operations normalise their date arguments and then
 * hand the work to a dedicated builder or report object: personal reports, salary reports,
 * attendance by role and department, and labor costs. Transaction queries cover only the given
 * employee on the current cafe's employee current liabilities account, and advances are excluded
 * from the recent-transactions list. The class holds no state besides its logger.
 */
package resto.back.employees.reports;

import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import resto.back.accounting.Account;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.TransactionType;
import resto.back.accounting.TransactionWrapper;
import resto.back.accounting.dao.AllTransactions;
import resto.back.accounting.dao.TransactionsDao;
import resto.back.employees.EmployeeAttendanceEntry;
import resto.back.employees.EmployeeHelper;
import resto.back.employees.EmployeeIntervalEntry;
import resto.back.employees.EmployeeTransactionsAggregatedInfo;
import resto.back.employees.PaymentTable;
import resto.back.employees.dao.EmployeeAttendanceEntriesDao;
import resto.back.reports.BusinessDateSettings;
import resto.caller.Arg;
import resto.caller.Op;
import resto.chain.corporation.CorporationService;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.front.CafeSetup;
import resto.front.Role;
import resto.front.User;
import resto.index.IntervalCriteria;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;
import resto.rpc.VisibleForFront;
import resto.utils.DateInfo;
import resto.utils.DateInterval;
import resto.utils.DateUtils;
import resto.utils.log4j.RestoLogger;

/**
 * Предоставляет связанные с персоналом отчеты
 */
@RemoteService(name = "employeesReports")
public class EmployeesReportsService {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    @SuppressWarnings("unchecked")
    @Op
    @UsesDB
    @VisibleForFront(impersonationMode = VisibleForFront.ImpersonationMode.REQUIRED)
    public static List<PersonalReportRow> selectPersonalReportRows(@Arg("user") User user,
                                                                   @Arg("dateInterval") DateInterval dateInterval) {
        return new PersonalReportBuilder(user, null, dateInterval).buildRows();
    }

    @Op
    @UsesDB
    public static PersonalReport selectPersonalReport(
            @Arg("user") User user,
            @Arg("dateInterval") DateInterval dateInterval,
            @Arg("departments") @Nullable Set<DepartmentEntity> departments) {
        // Only delegates; the default for a null interval is applied in
        // selectPersonalReportByDepartment.
        return selectPersonalReportByDepartment(user, dateInterval, departments);
    }

    private static PersonalReport selectPersonalReportByDepartment(User user, DateInterval dateInterval,  @Nullable Set<DepartmentEntity> departments) {
        BusinessDateSettings businessDateSettings =
                CafeSetup.getCafe().getBusinessDateSettings();
        final DateInterval interval;
        if (dateInterval != null) {
            interval = dateInterval;
        } else {
            // With no interval given, the report runs from the value getStartOfMonth returns for
            // today up to today. LocalDate drops the time of day, so today here is its midnight.
            Date today = new LocalDate(new Date()).toDate();
            Date someDayInMonth = CorporationService.getCorporation().getDateFormatSettings().getStartOfMonth(today);
            interval = new DateInterval(someDayInMonth, today);
        }
        return new PersonalReport(user, departments, interval, businessDateSettings);
    }

    @Op
    @UsesDB
    public static SalaryReport selectSalaryReportByDepartments(
            @Arg("dateInterval") @NotNull DateInterval dateInterval,
            @Arg("departmentsSet") @Nullable Set<DepartmentEntity> departmentsSet,
            @Arg("showAllEmployees") boolean showAllEmployees) {

        // The requested dates are widened to whole days: the start moves to the beginning of its
        // day and the end to the end of its day.
        Date startDate = DateUtils.toStartOfTheDay(dateInterval.getDateFrom());
        Date endDate = DateUtils.toEndOfTheDay(dateInterval.getDateTo());

        // The end is moved back one millisecond, so the interval the report receives ends just
        // before the value toEndOfTheDay returned.
        Date internalEndDate = new Date(endDate.getTime() - 1);

        DateInterval internalDateInterval = new DateInterval(startDate, internalEndDate);

        SalaryReport report =
            new SalaryReport(
                    internalDateInterval,
                    SalaryReport.getDefaultColumnDefinitions(false),
                    departmentsSet
                    );
        // The flag is set before build() runs, and the same built report object is returned.
        report.setShowAllEmployees(showAllEmployees);

        report.build();

        return report;
    }

    @Op
    @UsesDB
    public static Map<User, List<AttendanceInfoForDay>> getEmployerAttendanceInfosForRoles(
            @Arg("roles") @Nullable List<Role> roles,
            @Arg("dateInterval") @NotNull DateInterval interval
            ) {
        // Roles may be null. The builder gets every not-deleted employee, and the result is its
        // answer for a null department.
        Collection<User> employees = getActiveEmployees();

        EmployeeAttendancesInfoBuilder builder = new EmployeeAttendancesInfoBuilder(interval, employees, roles);

        return builder.getEmployeeAttendanceInfosForDepartment(null);
    }

    @Op
    @UsesDB
    public static Map<DepartmentEntity, Map<User, List<AttendanceInfoForDay>>> getEmployerAttendanceInfosForRolesByDepartments(
            @Arg("roles") @Nullable List<Role> roles,
            @Arg("departments") @NotNull List<DepartmentEntity> departments,
            @Arg("dateInterval") @NotNull DateInterval interval
            ) {
        Map<DepartmentEntity, Map<User, List<AttendanceInfoForDay>>> result = Maps.newHashMapWithExpectedSize(departments.size());

        Collection<User> employees = getActiveEmployees();

        // A single builder, made once from all not-deleted employees, is queried for each
        // department in list order.
        EmployeeAttendancesInfoBuilder builder = new EmployeeAttendancesInfoBuilder(interval, employees, roles);

        for(DepartmentEntity department : departments) {
            Map<User, List<AttendanceInfoForDay>> map = builder.getEmployeeAttendanceInfosForDepartment(department);
            // Departments whose attendance map comes back empty are left out, so the result may
            // hold fewer entries than departments passed in.
            if (!map.isEmpty()) {
                result.put(department, map);
            }
        }

        return result;
    }

    @NotNull
    private static Collection<User> getActiveEmployees() {
        // Loads a copy of every not-deleted User and keeps those whose isEmployee is true. No
        // other filter applies, including no date check.
        Collection<User> employees =
            RestoServiceLocator.get(EntityManager.class).
                getAllNotDeletedCopy(User.class).stream().
                    filter(User::isEmployee).collect(Collectors.toList());

        return employees;
    }

    @Op
    @UsesDB
    @VisibleForFront(impersonationMode = VisibleForFront.ImpersonationMode.REQUIRED)
    public static EmployeeTransactionsAggregatedInfo getEmployeeTransactionTotalsOnDate(@Arg("employee") User employee,
                                                                                        @Arg("interval") DateInterval interval) {
        // The same range, which includes its lower bound, limits both the transaction query and
        // the sales calculation.
        IntervalCriteria<Date> dateRange = IntervalCriteria.betweenIncludingLower(interval.getDateFrom(), interval.getDateTo());

        Account account = CafeSetup.getCafe().getAccounts().getEmployeeCurrentLiabilities();

        TransactionsDao transactionsDao = RestoServiceLocator.get(TransactionsDao.class);

        // Transactions are taken in ascending order for this employee on the employee current
        // liabilities account.
        Iterator<? extends TransactionWrapper> resultIterator = transactionsDao.selectRange(dateRange,
                account,
                employee,
                TransactionsDao.SortOrder.ASCENDING);

        Map<Guid, BigDecimal> result = EmployeeHelper.calcDishSales(dateRange, Collections.singleton(employee), null);

        // Sales are calculated for this employee alone and read back by the employee's id. The
        // iterator is then passed on through a raw Iterator cast.
        BigDecimal salesSum = result.get(employee.getId());

        return new EmployeeTransactionsAggregatedInfo((Iterator) resultIterator, salesSum);
    }

    @Op
    @UsesDB
    @VisibleForFront(impersonationMode = VisibleForFront.ImpersonationMode.REQUIRED)
    public static List<EmployeeTransactionInfo> getLastUserTransactionsInfo(@Arg("employee") User employee,
                                                                            @Arg("maxResults") int maxResults) {
        // Rows keep the iteration order of the set from getLastUserTransactions.
        Set<AccountingTransaction> trs = getLastUserTransactions(employee, maxResults);

        return Lists.newArrayList(Iterables.transform(trs, EmployeeTransactionInfo.FUNCTION_CREATE_FROM_ACCOUNTING_TRANSACITON));
    }

    /**
     * Runs two queries. The first takes up to maxResults non-advance liabilities transactions of
     * the employee dated before the end of the current business day, newest first. The second,
     * with no row limit, takes every such transaction from the newest one's date up to the start
     * of the following business day. The second list goes first into a LinkedHashSet and the first
     * is appended, so equal transactions appear once, at their first position. The result can
     * therefore hold more than maxResults items.
     */
    static Set<AccountingTransaction> getLastUserTransactions(User employee, int maxResults) {

        // One day is added to now and turned into the start of that business day, which becomes
        // the exclusive upper bound of the first query.
        Date tomorrow = new DateTime(new Date()).plusDays(1).toDate();
        BusinessDateSettings businessDateSettings =
                CafeSetup.getCafe().getBusinessDateSettings();
        Date bizDateEnd = businessDateSettings.getStartOfDay(tomorrow);

        if (LOG.isTraceEnabled())
            LOG.trace(String.format("will find last %s transactions with date before: %s", maxResults, bizDateEnd));

        final Criterion employerTransactionsCriterion = buildEmployeeTransactionsWithoutAdvanceCriterion(employee);

        Criteria criteria = HibernateSession.get().createCriteria(AccountingTransaction.class);
        criteria.add(HibernateUtil.and(
                AccountingTransaction.DATE.lessThan(bizDateEnd),
                employerTransactionsCriterion
                ));
        criteria.addOrder(AccountingTransaction.DATE.sortDesc());
        criteria.setMaxResults(maxResults);

        List<AccountingTransaction> transactions = criteria.list();
        if (LOG.isTraceEnabled())
            LOG.trace(String.format("fetched %s transactions: %s", transactions.size(), transactions));

        // With no transactions, an empty immutable set is returned and the second query is
        // skipped.
        if (transactions.isEmpty())
            return Collections.emptySet();

        final Date latestTransactionDate = transactions.get(0).getDate();

        // The newest transaction's date plus one day, taken to the start of its business day, is
        // the upper bound of the second query. Its lower bound is the newest date itself, which is
        // included.
        Date lastBizDateEnd = businessDateSettings.getStartOfDay(new DateTime(latestTransactionDate).plusDays(1).toDate());

        IntervalCriteria<Date> intervalCriteria = IntervalCriteria.betweenIncludingLower(latestTransactionDate, lastBizDateEnd);

        if (LOG.isTraceEnabled())
            LOG.trace(String.format("will find transactions of last biz date in: %s", intervalCriteria));

        criteria = HibernateSession.get().createCriteria(AccountingTransaction.class);
        criteria.add(HibernateUtil.and(
                AccountingTransaction.DATE.satisfies(intervalCriteria),
                employerTransactionsCriterion
                ));
        criteria.addOrder(AccountingTransaction.DATE.sortDesc());

        List<AccountingTransaction> lastDayTransactions = criteria.list();

        if (LOG.isTraceEnabled())
            LOG.trace(String.format("fetched %s transactions of last biz day: %s",
                                    lastDayTransactions.size(), lastDayTransactions));

        LinkedHashSet<AccountingTransaction> result = Sets.newLinkedHashSet(lastDayTransactions);
        result.addAll(transactions);
        return result;
    }

    /**
     * Criterion, built by AllTransactions, for transactions of this employee on the current cafe's
     * employee current liabilities account.
     */
    private static Criterion buildEmployeeTransactionsCriterion(User employee) {
        Account ACCOUNT_EMPLOYEE_CURRENT_LIABILITIES =
            CafeSetup.getCafe().getAccounts().getEmployeeCurrentLiabilities();

        return AllTransactions.buildTransactionsCriterionFor(
                employee,
                ACCOUNT_EMPLOYEE_CURRENT_LIABILITIES);
    }

    private static Criterion buildEmployeeTransactionsWithoutAdvanceCriterion(User employee) {
        final Criterion employerTransactionsCriterion = buildEmployeeTransactionsCriterion(employee);

        // Adds a type check that excludes ADVANCE transactions; getLastUserTransactions uses it
        // for both of its queries.
        return HibernateUtil.and(
                employerTransactionsCriterion,
                AccountingTransaction.TYPE.isNotEqualTo(TransactionType.ADVANCE)
                );
    }

    @Op
    @UsesDB
    public static LaborCostsAggregatedInfo getEmployeesCost(
            @Arg("users") List<User> users,
            @Arg("dateFrom") DateInfo dateFrom,
            @Arg("dateTo") DateInfo dateTo) {
        // Today's date is passed to the builder alongside the requested range.
        PaymentTable paymentTable = RestoServiceLocator.get(PaymentTable.class);
        LaborCostReportBuilder builder = new LaborCostReportBuilder(paymentTable);
        return builder.build(users, dateFrom, dateTo, new DateInfo(new Date()));
    }

    @Op
    @UsesDB
    public static Set<User> getUsersWorkedInPeriod(
            @Arg("dateFrom") DateInfo dateFrom,
            @Arg("dateTo") DateInfo dateTo) {
        EmployeeAttendanceEntriesDao attendanceDao = RestoServiceLocator.get(EmployeeAttendanceEntriesDao.class);
        // Both bounds are exclusive and the upper one is the day after dateTo. For example, when
        // dateFrom equals dateTo, the range runs from that day's date to the next day's, with
        // neither endpoint included.
        IntervalCriteria<Date> period = IntervalCriteria.betweenExclusive(dateFrom.toDate(), dateTo.plusDays(1).toDate());
        Collection<EmployeeAttendanceEntry> periodAttendances = attendanceDao.getAllThatIntersects(period);
        // Each intersecting attendance entry is mapped to its employee, and the HashSet keeps each
        // user once however many entries they have.
        Set<User> users = new HashSet<>(Collections2.transform(periodAttendances, EmployeeIntervalEntry.FUNCTION_EMPLOYEE));
        return users;
    }
}
