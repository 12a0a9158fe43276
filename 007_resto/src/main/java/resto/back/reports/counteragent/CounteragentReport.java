/*
 * Builds a transaction statement for one supplier or client over a date interval. The constructor
 * maps the user to the cafe's suppliers account or client deposits account, rejects any other
 * user, and lays out five columns. build() loads the transactions on that account with that
 * counteragent inside the interval, merged into one row per operation and ordered newest first. It
 * fills a running balance column by starting from a figure at the interval end and walking
 * backward through the rows.
 */
package resto.back.reports.counteragent;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.Transient;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.accounting.Account;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.TransactionType;
import resto.back.accounting.dao.TransactionsDao;
import resto.back.reports.ReportColumn;
import resto.back.reports.ReportRow;
import resto.back.reports.ReportRowType;
import resto.back.reports.RestoReport;
import resto.core.RestoServiceLocator;
import resto.db.DataClass;
import resto.db.hibernate.HibernateSession;
import resto.front.CafeSetup;
import resto.front.User;
import resto.index.IntervalCriteria;
import resto.localization.LocalizationUtil;
import resto.utils.ColumnType;

@DataClass
public class CounteragentReport extends RestoReport {
    /**
     * Excluded from persistence by the JPA Transient annotation; dateFrom and dateTo keep the
     * interval bounds as plain fields.
     */
    @Transient
    private final IntervalCriteria<Date> dateCriteria;

    private User counteragent;
    private Date dateFrom;
    private Date dateTo;

    private Account account;

    private ReportColumn dateColumn;
    private ReportColumn operationTypeColumn;
    private ReportColumn sumColumn;
    private ReportColumn restColumn;
    private ReportColumn numberColumn;

    @SuppressWarnings("unused")
    protected CounteragentReport() {
        dateCriteria = null;
    }

    public CounteragentReport(User user, @NotNull IntervalCriteria<Date> dateCriteria) {
        super(new Date(), "CounteragentReport");
        this.dateCriteria = dateCriteria;
        // The account must be resolved first: the query in build() matches transactions by this
        // account, and a user that is neither supplier nor client has none.
        account = getUserAccount(user);
        if (account == null)
            throw RestoException.format("User is not client or supplier");
        counteragent = user;

        dateFrom = dateCriteria.getFrom();
        dateTo = dateCriteria.getTo();

        dateColumn = createColumn("date", ColumnType.DATE);
        dateColumn.setSortable(true);
        operationTypeColumn = createColumn("operation", ColumnType.STRING);
        sumColumn = createColumn("sum", ColumnType.MONEY);
        restColumn = createColumn("rest", ColumnType.MONEY);
        numberColumn = createColumn("number", ColumnType.INTEGER);

        // Display order is date, operation, number, sum, rest, which differs from the creation
        // order above.
        this.addColumn(dateColumn);
        this.addColumn(operationTypeColumn);
        this.addColumn(numberColumn);
        this.addColumn(sumColumn);
        this.addColumn(restColumn);
    }

    public void build() {

        TransactionsDao transactionsDao = RestoServiceLocator.get(TransactionsDao.class);
        // Negated DAO total up to the interval end; it serves as the balance after the newest row
        // and is unwound row by row below.
        BigDecimal initialBalance = transactionsDao.getTotalSum(dateCriteria.getTo(), counteragent).negate();

        Criteria criteria = HibernateSession.get().createCriteria(AccountingTransaction.class);
        // Keeps transactions inside the interval where either the source side or the target side
        // is this counteragent on this account.
        criteria.add(AccountingTransaction.DATE.satisfies(dateCriteria))
                .add(Restrictions.or(
                        Restrictions.and(
                                AccountingTransaction.FROM.getCounteragent().isEqualTo(counteragent),
                                AccountingTransaction.FROM.getAccount().isEqualTo(account)),
                        Restrictions.and(
                                AccountingTransaction.TO.getCounteragent().isEqualTo(counteragent),
                                AccountingTransaction.TO.getAccount().isEqualTo(account))));
        // Grouping by type, number, source account and document id merges the postings of one
        // operation into a single row, summing SUM and taking the latest DATE as max_date; this
        // order fixes the row[] indexes read below.
        criteria.setProjection(Projections.projectionList()
                .add(AccountingTransaction.DATE.max(),"max_date")
                .add(AccountingTransaction.TYPE.groupBy())
                .add(AccountingTransaction.SUM.sum())
                .add(AccountingTransaction.NUM.groupBy())
                .add(AccountingTransaction.FROM.getAccount().groupBy())
                .add(AccountingTransaction.DOCUMENT_ID.groupBy()));

        // Newest first, because the running balance is computed backward from the interval end.
        criteria.addOrder(Order.desc("max_date"));
        List<Object[]> result = criteria.list();

        for (Object[] row : result) {
            ReportRow reportRow = new ReportRow(0, 0, ReportRowType.LEAF);
            addRow(reportRow);
            Date tmpDate = (Date) row[0];
            // Copies the value into a plain Date instance owned by the row.
            Date date = new Date(tmpDate.getTime());
            TransactionType type = (TransactionType) row[1];
            BigDecimal sum = (BigDecimal) row[2];
            String num = (String) row[3];
            Account accountFrom = (Account) row[4];

            set(reportRow, dateColumn, date);
            set(reportRow, operationTypeColumn, LocalizationUtil.getEnumName(type));
            set(reportRow, sumColumn, sum);
            set(reportRow, restColumn, initialBalance);
            // rest shows the balance after this row; this row's effect is then undone so the next,
            // older row gets the balance before it. Example: balance 100 and a sum of 30 leaving
            // the report account give rest 100 here and 70 for the next row; 30 arriving gives
            // 130.
            if (accountFrom.equals(account)) {
                initialBalance = initialBalance.subtract(sum);
            } else {
                initialBalance = initialBalance.add(sum);
            }
            set(reportRow, numberColumn, num);
        }
    }

    /**
     * The supplier check comes first, so a user who is both supplier and client gets the suppliers
     * account; null for anyone who is neither.
     */
    @Nullable
    private static Account getUserAccount(User user) {
        if(user.isSupplier()) {
            return CafeSetup.getCafe().getAccounts().getSuppliersAccount();
        } else if (user.isClient())
            return CafeSetup.getCafe().getAccounts().getClientDeposits();
        else
            return null;
    }
}
