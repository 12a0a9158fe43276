/*
 * Builds a LaborCostsAggregatedInfo for a list of employees over a date period, mixing recorded
 * accounting data with estimates from work schedules. build stores the user list in a field, then
 * calls the fill and evaluate methods in turn; each reads that list and adds into the same result
 * object. The business start of the current day splits the period. Salary transactions are read
 * for the part before it, and schedule-based estimates are made for the part from it onward.
 * Income transactions give the profit figures, and amounts earlier in the month than the period go
 * into month-to-date totals.
 */
package resto.back.employees.reports;

import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

import resto.back.accounting.Account;
import resto.back.accounting.AccountType;
import resto.back.accounting.TransactionWrapper;
import resto.back.accounting.dao.TransactionsDao;
import resto.back.employees.EmployeeScheduleItem;
import resto.back.employees.PaymentStrategy;
import resto.back.employees.PaymentTable;
import resto.back.employees.dao.EmployeeScheduleItemDao;
import resto.back.reports.BusinessDateSettings;
import resto.chain.corporation.CorporationService;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.front.CafeSetup;
import resto.front.User;
import resto.index.IntervalCriteria;
import resto.utils.DateInfo;
import resto.utils.DateInterval;
import resto.utils.DateUtils;
import resto.utils.collect.AmountMap;
import resto.utils.collect.CollectionsUtil;
import resto.utils.log4j.RestoLogger;

public class LaborCostReportBuilder {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Read once from the cafe setup when the builder is created; it gives the business start of
     * the current day in build and is handed to each result.
     */
    private final BusinessDateSettings bizDateSettings = CafeSetup.getCafe().getBusinessDateSettings();

    private final PaymentTable paymentTable;
    /**
     * Set by every build call and read by all helper methods, so the helpers only work after build
     * has assigned it; each new build call replaces it.
     */
    private List<User> users;

    public LaborCostReportBuilder(PaymentTable paymentTable) {
        this.paymentTable = paymentTable;
    }

    public BusinessDateSettings getBizDateSettings() {
        return bizDateSettings;
    }

    public LaborCostsAggregatedInfo build(List<User> users, DateInfo dateFrom, DateInfo dateTo, DateInfo currentDate) {

        Date bizDateFrom = dateFrom.toDate();
        Date bizDateTo   = dateTo.toDate();

        // java.util.Date counts years from 1900 and months from zero, hence the +1900 and the raw
        // month. The month is that of the period start, so a period spanning two months still uses
        // the first month's start.
        Date bizStartOfMonth = CorporationService.getCorporation().getDateFormatSettings().getStartOfMonth(
                bizDateFrom.getYear() + 1900, bizDateFrom.getMonth() );

        // The calendar start of the current date is used only for the schedule list, while the
        // business start of the current day separates actual costs from estimated ones.
        Date startOfCurrentDate = currentDate.toDate();
        Date bizStartOfCurrentDate = bizDateSettings.getStartOfDay(currentDate);

        if( LOG.isDebugEnabled() ) {
            LOG.debug( "will calc LaborCost for " );
            LOG.debug( String.format("   biz dates period: %s", new DateInterval(bizDateFrom, bizDateTo)) );
            LOG.debug( String.format("   biz start of month: %s", bizStartOfMonth) );
            LOG.debug( String.format("   start of current date: %s", startOfCurrentDate) );
            LOG.debug( String.format("   biz start of current date: %s", bizStartOfCurrentDate) );
        }

        // Запомнить для работы в других методах
        this.users = users;

        LaborCostsAggregatedInfo result = new LaborCostsAggregatedInfo( bizDateSettings );

        fillProfit( bizStartOfMonth, new DateInterval(bizDateFrom, bizDateTo), result );
        fillStrategies( bizDateFrom, result );

        // Actual salary costs are read only for the part of the period already begun. With the
        // period from day 1 to day 10 and today starting on day 5, transactions are read up to day
        // 5; if today starts on or before day 1, nothing is read.
        if( bizStartOfCurrentDate.after(bizDateFrom) ) {
            DateInterval interval = new DateInterval(bizDateFrom, Ordering.natural().min(bizStartOfCurrentDate, bizDateTo) );
            fillLaborCosts( bizStartOfMonth, interval, result );
        }

        // Called every time; it returns at once when the business start of today is not before the
        // period end, so a fully past period gets no estimates.
        evaluateLaborCosts( bizStartOfMonth, bizStartOfCurrentDate, new DateInterval(bizDateFrom, bizDateTo), result );
        fillScheduleItems( startOfCurrentDate, new DateInterval(dateFrom, dateTo), result );

        return result;
    }

    // Заполнение стратегий выплат
    private void fillStrategies(Date bizDateFrom, LaborCostsAggregatedInfo result) {
        // Чтоб проставить правильную стратегию - берем дату на ~конец~ dateFrom
        final Date timeToDetermineStrategy = new LocalDate(bizDateFrom).toDateTimeAtStartOfDay().plusDays(1).minusSeconds(1).toDate();
        // Users with no strategy at that moment are skipped; strategies are appended in the order
        // of the users list, so a user listed twice adds a strategy twice.
        for (User user : users) {
            PaymentStrategy paymentStrategy = paymentTable.getByDate(user, timeToDetermineStrategy);
            if (paymentStrategy != null) {
                result.addPaymentStrategy(paymentStrategy);
            }
        }
    }

    /**
     * Сбор прибыли за интервал
     *
     * @param bizMonthStart начало месяца, в котором попали в интервал
     * @param bizDateInteval интервал
     * @param result Накопитель результата
     */
    private void fillProfit(Date bizMonthStart, DateInterval bizDateInteval, LaborCostsAggregatedInfo result) {

        if( LOG.isTraceEnabled() ) {
            LOG.trace( String.format("fill profits for start of month: %s, interval: %s", bizMonthStart, bizDateInteval ) );
        }

        // Атомарность по-хорошему здесь нужна...
        List<Account> incomeAccounts = new ArrayList<>();
        // Every account is loaded and kept only if its type is INCOME; the transactions of each
        // kept account are then queried separately.
        for( Account ac : RestoServiceLocator.get( EntityManager.class ).getAll( Account.class ) ) {
            if( ac.getType() == AccountType.INCOME ) {
                incomeAccounts.add( ac );
            }
        }

        // Gathers the amounts of all income accounts by date before a single addToProfit call,
        // since addToProfit replaces the value of a date already present rather than summing it.
        AmountMap<DateInfo, BigDecimal> incomeByDate = AmountMap.empty();
        for( Account ac : incomeAccounts ) {

            // The query starts at the month start, not the period start, so earlier transactions
            // of the month can feed the month-to-date profit.
            Collection<? extends TransactionWrapper> txs =
                    CollectionsUtil.collect(RestoServiceLocator.get(TransactionsDao.class).selectRange(
                            IntervalCriteria.betweenIncludingLower(bizMonthStart, bizDateInteval.getDateTo() ), ac,
                            TransactionsDao.SortOrder.ASCENDING) );

            if( LOG.isDebugEnabled() ) {
                LOG.debug( String.format("%s income txs selected", txs.size() ) );
            }

            for( TransactionWrapper tx : txs ) {
                // Sums are negated when counted as profit, so a stored -100 becomes 100.
                // Transactions before the period start only raise the month-to-date total; the
                // rest are bucketed by the DateInfo of their date.
                if( tx.getDate().before(bizDateInteval.getDateFrom()) ) {
                    result.incProfitFromMonthStart( tx.getSum().negate() );
                } else {
                    DateInfo bizDate = new DateInfo( tx.getDate() );
                    incomeByDate.add( bizDate, tx.getSum().negate() );
                }
            }
        }

        result.addToProfit( incomeByDate );
    }

    /**
     * Сбор фактических связок с начала месяца до текущей даты
     *
     */
    private void fillLaborCosts(Date bizDateStartOfMonth, DateInterval bizDateInterval, LaborCostsAggregatedInfo result) {

        // One query on the cafe's salary expense account serves all users; it starts at the month
        // start so that earlier salary in the month feeds the month-to-date total.
        final Collection<? extends TransactionWrapper> transactions =
                CollectionsUtil.collect( RestoServiceLocator.get( TransactionsDao.class ).selectRange(
                    IntervalCriteria.betweenIncludingLower(bizDateStartOfMonth, bizDateInterval.getDateTo()),
                    CafeSetup.getCafe().getAccounts().getSalaryExpense(), TransactionsDao.SortOrder.ASCENDING) );

        if( LOG.isDebugEnabled() ) {
            LOG.debug( String.format("%s labor cost txs selected", transactions.size() ) );
        }

        // Фильтруем транзации, которые относятся именно к рассмативаемому пользователю.
        for(User user : users) {

            if( LOG.isTraceEnabled() ) {
                LOG.trace( String.format("fill labor cost for user %s, start of month: %s, interval: %s",
                        user, bizDateStartOfMonth, bizDateInterval ) );
            }

            // Keeps transactions whose secondary part's counteragent equals this user, so
            // transactions for counteragents outside the users list are never counted.
            Iterable<? extends TransactionWrapper> userTransactions =
                Iterables.filter(transactions, tx->user.equals(tx.getSecondaryPart().getCounteragent()));

            int userTransactionsCount = 0;
            for( TransactionWrapper tx : userTransactions ) {
                // Unlike income, salary sums keep their stored sign. Those before the interval
                // start go into one shared month total, not into this user's per-date costs.
                if (tx.getDate().before(bizDateInterval.getDateFrom())) {
                    result.incLaborCostFromMonthStart( tx.getSum() );
                } else {
                    result.incLaborCostFor( user, tx.getDate(), tx.getSum() );
                }
                userTransactionsCount++;
            }

            if( LOG.isTraceEnabled() ) {
                LOG.trace( String.format("%s labor cost txs for user %s was processed", userTransactionsCount, user) );
            }
        }

    }

    private void evaluateLaborCosts(Date bizStartOfMonth, Date bizCurDate, DateInterval bizDateInterval, LaborCostsAggregatedInfo result) {

        if( LOG.isTraceEnabled() ) {
            LOG.trace( String.format("eval labor cost for start of month: %s, current date: %s, interval: %s",
                    bizStartOfMonth, bizCurDate, bizDateInterval ) );
        }

        if( !bizCurDate.before(bizDateInterval.getDateTo()) ) {
            if( LOG.isTraceEnabled() ) {
                LOG.trace("all interval in the past, labor cost will not be evaluated");
            }
            return;
        }

        // Schedules are taken from the later of the month start and today's business start up to
        // the period end, so days already begun are left to fillLaborCosts.
        final IntervalCriteria<Date> selectionInterval = IntervalCriteria.betweenIncludingLower(
                Ordering.natural().max(bizStartOfMonth, bizCurDate), bizDateInterval.getDateTo() );

        // Ограничиваемся будущими расписаниями.
        for(User user : users) {

            if( LOG.isTraceEnabled() ) {
                LOG.trace( String.format("eval labor cost for user %s", user ) );
            }

            Collection<EmployeeScheduleItem> scheduleItems =  RestoServiceLocator.get( EmployeeScheduleItemDao.class )
                    .getAllByDateFrom( user, selectionInterval );

            if( LOG.isDebugEnabled() ) {
                LOG.debug( String.format("%s schedule items selected", scheduleItems.size() ) );
            }

            // Вычисляем планируемую связку по каждому расписанию
            for (EmployeeScheduleItem scheduleItem : scheduleItems) {
                // Будущее, считаем рассчитанным (по тарифу на расписание)
                final BigDecimal payment = paymentTable.evaluatePaymentFor(scheduleItem, null);

                // When today comes before the period start, the selection also holds schedules
                // between today and the period start. With the period from day 10 and today on day
                // 5, items starting on days 5 to 9 go to the month total, and those from day 10 go
                // to the employee's per-date costs.
                if (DateUtils.isAfterOrEqual(scheduleItem.getDateFrom(), bizDateInterval.getDateFrom())) {
                    result.incLaborCostFor( scheduleItem, payment );
                } else {
                    // По расписанию начатом до начала интервала расчитываем от начала месяца
                    result.incLaborCostFromMonthStart( payment );
                }
            }
        }

    }

    /**
     * Lists schedules for the result using calendar dates, namely the period's DateInfo values and
     * the calendar start of the current date, not the business dates used for costs.
     */
    private void fillScheduleItems(Date curDate, DateInterval dateInterval, LaborCostsAggregatedInfo result) {

        if( LOG.isTraceEnabled() ) {
            LOG.trace( String.format("fill schedule items for current date: %s, interval: %s", curDate, dateInterval ) );
        }

        // A period that ends at or before the current date gets no schedule items.
        if( !curDate.before(dateInterval.getDateTo()) ) {
            if( LOG.isTraceEnabled() ) {
                LOG.trace("all interval in the past, no schedule items should be returned");
            }
            return;
        }

        // Selection starts at the later of the period start and the current date, so only
        // schedules from the current date onward are listed.
        IntervalCriteria<Date> selectionInterval = IntervalCriteria.betweenIncludingLower(
                Ordering.natural().max(dateInterval.getDateFrom(), curDate), dateInterval.getDateTo());

        for( User user : users ) {

            if( LOG.isTraceEnabled() ) {
                LOG.trace( String.format("fill schedule items for user %s", user) );
            }

            Collection<EmployeeScheduleItem> scheduleItems =  RestoServiceLocator.get(EmployeeScheduleItemDao.class)
                    .getAllByDateFrom( user, selectionInterval );

            if( LOG.isDebugEnabled() ) {
                LOG.debug( String.format("%s schedule items selected", scheduleItems.size() ) );
            }

            result.addScheduleItems( scheduleItems );

        }
    }

}
