/*
 * Builds and fills ATransactionSumSession with daily sums of 'PWT' accounting transactions that
 * have a session and a product, grouped by day, department, session, source account, product and
 * size. calculateSummarizedTransactions first reads the date bounds of both tables in one
 * Hibernate session. It then walks month by month through summarizeSessionsIfEmpty, which skips
 * any range that already has summary rows and otherwise runs one INSERT ... SELECT. If that hits
 * an integrity constraint violation, the table is truncated and everything from the first month on
 * is summarized in one pass.
 */
package resto.back.accounting.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import resto.RestoException;
import resto.back.accounting.ATransactionSumSession;
import resto.back.accounting.AccountingTransaction;
import resto.db.DBUtil;
import resto.db.hibernate.HibernateSession;
import resto.event.RestoEvent;
import resto.utils.DateUtils;
import resto.utils.log4j.RestoLogger;

public class TransactionsSumSessionInitializer {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    public static void calculateSummarizedTransactions() {
        LOG.debug("Calculating summarized session writeoff cost transactions (ATransactionSumSession)...");
        // The four dates are set inside a lambda, which can only capture effectively final locals,
        // so AtomicReference serves as a mutable holder.
        AtomicReference<Date> minSumSessionDateRef = new AtomicReference<>();
        AtomicReference<Date> maxSumSessionDateRef = new AtomicReference<>();
        AtomicReference<Date> minTransactionDateRef = new AtomicReference<>();
        AtomicReference<Date> maxTransactionDateRef = new AtomicReference<>();
        HibernateSession.exec(() -> {
            minSumSessionDateRef.set((Date) HibernateSession.get().createCriteria(ATransactionSumSession.class)
                    .setProjection(RestoEvent.DATE.min())
                    .uniqueResult());
            maxSumSessionDateRef.set((Date) HibernateSession.get().createCriteria(ATransactionSumSession.class)
                    .setProjection(RestoEvent.DATE.max())
                    .uniqueResult());
            // Transaction bounds count only rows with a session id, matching the session_id filter
            // of the insert SQL.
            minTransactionDateRef.set((Date) HibernateSession.get().createCriteria(AccountingTransaction.class)
                    .setProjection(AccountingTransaction.DATE.min())
                    .add(AccountingTransaction.SESSION_ID.isNotNull())
                    .uniqueResult());
            maxTransactionDateRef.set((Date) HibernateSession.get().createCriteria(AccountingTransaction.class)
                    .setProjection(AccountingTransaction.DATE.max())
                    .add(AccountingTransaction.SESSION_ID.isNotNull())
                    .uniqueResult());
        });

        // Work is needed when the summary table is empty, when a session transaction is earlier
        // than the earliest summary, or when the latest transaction falls on a later day than the
        // latest summary. Both sides of that last test are truncated to start of day, since stored
        // summary dates carry no time.
        if (minSumSessionDateRef.get() == null
                || maxSumSessionDateRef.get() == null
                || minTransactionDateRef.get() != null && minTransactionDateRef.get().before(minSumSessionDateRef.get())
                || maxTransactionDateRef.get() != null && DateUtils.toStartOfTheDay(maxTransactionDateRef.get()).after(DateUtils.toStartOfTheDay(maxSumSessionDateRef.get())))
        {
            // The range starts on the first day of the earliest transaction's month, or of the
            // current month when there are no session transactions.
            LocalDate fromDate = (minTransactionDateRef.get() == null ? LocalDate.now().withDayOfMonth(1) : DateUtils.toLocalDate(minTransactionDateRef.get()).withDayOfMonth(1));
            // toDate is exclusive, the first day of the month after the latest transaction. With
            // the earliest on the 15th of one month and the latest on the 2nd of the month two
            // later, the loop makes three monthly calls. With no transactions, toDate equals
            // fromDate and the loop runs zero times.
            LocalDate toDate = (maxTransactionDateRef.get() == null ? fromDate : DateUtils.toLocalDate(maxTransactionDateRef.get()).withDayOfMonth(1).plusMonths(1));
            LocalDate month = fromDate;
            try {
                // Each month gets its own call and session. A month that already holds any summary
                // row is skipped whole, so a rerun only fills months that are still empty.
                while (month.isBefore(toDate)) {
                    summarizeSessionsIfEmpty(month, month.plusMonths(1));
                    month = month.plusMonths(1);
                }
            } catch (RuntimeException e) {
                // The constraint error can be wrapped by Hibernate or the caller layers, so the
                // cause chain is searched for an SQLException.
                SQLException sqlException = RestoException.getCauseOfType(e, SQLException.class);
                // SQLState class 23: integrity constraint violation
                if (sqlException != null && sqlException.getSQLState() != null && sqlException.getSQLState().startsWith("23")) {
                    LOG.error.format(e, "Incremental calculation of ATransactionSumSession failed due to database inconsistency (some sessions linked to more than one operational day). " +
                            "Truncating table and trying to summarize all at once...");
                    // Truncation runs in its own session and finishes first.
                    // summarizeSessionsIfEmpty asserts that no session is open, and it would skip
                    // the range if old rows remained.
                    HibernateSession.exec(() -> {
                        DBUtil.prepareAndExecuteUpdate(HibernateSession.getJDBCConnection(), "TRUNCATE TABLE ATransactionSumSession");
                    });
                    // With the table now empty, one call from fromDate to the maximum date
                    // summarizes every remaining transaction at once.
                    summarizeSessionsIfEmpty(fromDate, DateUtils.toLocalDate(DateUtils.MAX_DATE));
                } else {
                    throw e;
                }
            }
            LOG.debug("Calculating summarized session writeoff cost transactions (ATransactionSumSession)... done");
        } else {
            LOG.debug("Calculating summarized session writeoff cost transactions (ATransactionSumSession)... nothing to do");
        }
    }

    /**
     * Inserts summaries for transactions dated from dateFrom up to but not including dateTo,
     * unless the summary table already has a row dated in that range. It must be called with no
     * Hibernate session open, because it opens its own.
     */
    private static void summarizeSessionsIfEmpty(LocalDate dateFrom, LocalDate dateTo) {
        HibernateSession.assetNotOpened();
        HibernateSession.exec(() -> {
            // The minimum date is only an existence probe: a non-null result means the range was
            // already summarized.
            Date calculated = (Date) HibernateSession.get().createCriteria(ATransactionSumSession.class)
                    .add(RestoEvent.DATE.betweenIncludingLower(DateUtils.toDate(dateFrom), DateUtils.toDate(dateTo)))
                    .setProjection(RestoEvent.DATE.min())
                    .uniqueResult();
            if (calculated != null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("NOT calculating summarized session writeoff cost transactions (ATransactionSumSession) in interval: %s..%s - already present",
                            dateFrom, dateTo));
                }
                return;
            }

            Connection connection = HibernateSession.getJDBCConnection();
            // Row ids come from the database's own GUID function, which is placed into the %1$s
            // slot of the SQL.
            String newIdFunction = DBUtil.getGuidNewIdFunction(connection);
            // COALESCE makes null sums and amounts count as zero rather than nulling a group's
            // total. Casting "date" to date both groups the rows per day and stores the date
            // without time. The two ? bounds form a half-open range and are bound in order,
            // dateFrom then dateTo.
            String sql = String.format(
                    "INSERT INTO ATransactionSumSession (                           \n" +
                            "            id                                                 \n" +
                            "          , revision                                           \n" +
                            "          , lastModifyNode                                     \n" +
                            "          , \"date\"                                           \n" +
                            "          , department                                         \n" +
                            "          , session_id                                         \n" +
                            "          , from_account                                       \n" +
                            "          , to_product                                         \n" +
                            "          , to_productSize                                     \n" +
                            "          , \"sum\"                                            \n" +
                            "          , to_amount                                          \n" +
                            "          )                                                    \n" +
                            "     SELECT %1$s AS id                                         \n" +
                            "          , 0 AS revision                                      \n" +
                            "          , NULL AS lastModifyNode                             \n" +
                            "          , CAST(\"date\" AS date) AS \"date\"                 \n" +
                            "          , department                                         \n" +
                            "          , session_id                                         \n" +
                            "          , from_account                                       \n" +
                            "          , to_product                                         \n" +
                            "          , to_productSize                                     \n" +
                            "          , SUM(COALESCE(\"sum\", 0)) AS \"sum\"               \n" +
                            "          , SUM(COALESCE(\"to_amount\", 0)) AS \"to_amount\"   \n" +
                            "       FROM AccountingTransaction                              \n" +
                            "      WHERE dtype = 'PWT'                                      \n" +
                            "        AND session_id IS NOT NULL                             \n" +
                            "        AND to_product IS NOT NULL                             \n" +
                            "        AND ? <= \"date\" AND \"date\" < ?                     \n" +
                            "   GROUP BY CAST(\"date\" AS date)                             \n" +
                            "          , department                                         \n" +
                            "          , session_id                                         \n" +
                            "          , from_account                                       \n" +
                            "          , to_product                                         \n" +
                            "          , to_productSize                                     \n" +
                            ";\n"
                    , newIdFunction);
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Calculating summarized session writeoff cost transactions (ATransactionSumSession) in interval: %s..%s", dateFrom, dateTo));
            }
            // Returns the number of inserted summary rows, which is logged only at debug level.
            int affected = DBUtil.prepareAndExecuteUpdate(connection, sql, dateFrom, dateTo);
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("%d rows affected", affected));
            }
        });
    }

}
