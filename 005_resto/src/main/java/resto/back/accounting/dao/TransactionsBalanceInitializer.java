/*
 * Fills two per-day summary tables of accounting transactions, each with a single INSERT ...
 * SELECT run over the session's JDBC connection. calculateSummarizedTransactions handles the
 * balance table first and the sums table second. For each table, summarizeIfEmpty opens a
 * Hibernate session and asks for the earliest date in the table. It runs the insert only when that
 * date is null, which is the case for an empty table. Both SQL texts are format strings with one
 * placeholder, which is replaced by the database's expression for a new GUID, giving the id column
 * of the inserted rows.
 */
package resto.back.accounting.dao;

import java.sql.Connection;
import java.util.Date;

import resto.back.accounting.ATransactionBalance;
import resto.back.accounting.ATransactionSum;
import resto.db.DBUtil;
import resto.db.hibernate.HibernateSession;
import resto.event.RestoEvent;
import resto.utils.log4j.RestoLogger;

/**
 * Fills the per-day summaries of the accounting transactions: ATransactionBalance (the change of
 * each account's balance by department, counteragent and product) and ATransactionSum (the sums
 * moved between each pair of accounts by department). A table that already holds rows is taken as
 * summarized; an emptied table (for example after the database shrink) is filled again from all
 * transactions.
 */
public class TransactionsBalanceInitializer {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * The "to" side of a transaction adds its sum and amount to the account, the "from" side
     * subtracts them. A NULL sum or amount counts as 0.
     */
    private static final String BALANCE_SQL =
            "INSERT INTO ATransactionBalance (                                          \n" +
            "            id                                                             \n" +
            "          , revision                                                       \n" +
            "          , lastModifyNode                                                 \n" +
            "          , \"date\"                                                       \n" +
            "          , department                                                     \n" +
            "          , account                                                        \n" +
            "          , counteragent                                                   \n" +
            "          , product                                                        \n" +
            "          , amount                                                         \n" +
            "          , \"sum\"                                                        \n" +
            "          )                                                                \n" +
            "     SELECT %1$s AS id                                                     \n" +
            "          , 0 AS revision                                                  \n" +
            "          , NULL AS lastModifyNode                                         \n" +
            "          , t.\"date\"                                                     \n" +
            "          , t.department                                                   \n" +
            "          , t.account                                                      \n" +
            "          , t.counteragent                                                 \n" +
            "          , t.product                                                      \n" +
            "          , SUM(t.amount)                                                  \n" +
            "          , SUM(t.\"sum\")                                                 \n" +
            "       FROM (SELECT CAST(\"date\" AS date) AS \"date\"                     \n" +
            "                  , department                                             \n" +
            "                  , to_account AS account                                  \n" +
            "                  , to_counteragent AS counteragent                        \n" +
            "                  , to_product AS product                                  \n" +
            "                  , COALESCE(to_amount, 0) AS amount                       \n" +
            "                  , COALESCE(\"sum\", 0) AS \"sum\"                        \n" +
            "               FROM AccountingTransaction                                  \n" +
            "              WHERE to_account IS NOT NULL                                 \n" +
            "          UNION ALL                                                        \n" +
            "             SELECT CAST(\"date\" AS date)                                 \n" +
            "                  , department                                             \n" +
            "                  , from_account                                           \n" +
            "                  , from_counteragent                                      \n" +
            "                  , from_product                                           \n" +
            "                  , -COALESCE(from_amount, 0)                              \n" +
            "                  , -COALESCE(\"sum\", 0)                                  \n" +
            "               FROM AccountingTransaction                                  \n" +
            "              WHERE from_account IS NOT NULL                               \n" +
            "            ) t                                                            \n" +
            "   GROUP BY t.\"date\"                                                     \n" +
            "          , t.department                                                   \n" +
            "          , t.account                                                      \n" +
            "          , t.counteragent                                                 \n" +
            "          , t.product                                                      \n" +
            ";\n";

    /**
     * Unlike the balance insert, this one groups whole transactions rather than sides: each row is
     * one day, one department and one ordered pair of from and to accounts, holding the total of
     * "sum". Either account may be NULL, and NULL values form their own group in GROUP BY. Casting
     * "date" to date drops the time of day, so all transactions of one day fall into one row.
     * Example: transactions of 30 and 20 from A to B on the same day give one row from A to B with
     * 50.
     */
    private static final String SUM_SQL =
            "INSERT INTO ATransactionSum (                                              \n" +
            "            id                                                             \n" +
            "          , revision                                                       \n" +
            "          , lastModifyNode                                                 \n" +
            "          , \"date\"                                                       \n" +
            "          , department                                                     \n" +
            "          , from_account                                                   \n" +
            "          , to_account                                                     \n" +
            "          , \"sum\"                                                        \n" +
            "          )                                                                \n" +
            "     SELECT %1$s AS id                                                     \n" +
            "          , 0 AS revision                                                  \n" +
            "          , NULL AS lastModifyNode                                         \n" +
            "          , CAST(\"date\" AS date) AS \"date\"                             \n" +
            "          , department                                                     \n" +
            "          , from_account                                                   \n" +
            "          , to_account                                                     \n" +
            "          , SUM(COALESCE(\"sum\", 0)) AS \"sum\"                           \n" +
            "       FROM AccountingTransaction                                          \n" +
            "   GROUP BY CAST(\"date\" AS date)                                         \n" +
            "          , department                                                     \n" +
            "          , from_account                                                   \n" +
            "          , to_account                                                     \n" +
            ";\n";

    /**
     * Each table is filled in its own session, so a failure on the second leaves the first
     * filled; a later run skips it.
     */
    public static void calculateSummarizedTransactions() {
        // The balance insert unions the to sides (sum and amount as they are) with the from sides
        // (negated) and groups them by day, department, account, counteragent and product.
        // Example: on one day, 100 moved from B into A and 40 moved from A to C give A +60, B -100
        // and C +40, provided department, counteragent and product agree.
        summarizeIfEmpty(ATransactionBalance.class, BALANCE_SQL);
        // This call is independent of the previous one, so the sums table is checked even when the
        // balance table was already filled.
        summarizeIfEmpty(ATransactionSum.class, SUM_SQL);
    }

    private static void summarizeIfEmpty(Class<? extends RestoEvent> summaryClass, String sqlFormat) {
        // The simple class name appears only in the log messages.
        String table = summaryClass.getSimpleName();
        // The emptiness check and the insert run inside one HibernateSession.exec call.
        HibernateSession.exec(() -> {
            // The minimum date is null when the table has no rows, so one aggregate query decides
            // emptiness without loading any entity.
            Date calculated = (Date) HibernateSession.get().createCriteria(summaryClass)
                    .setProjection(RestoEvent.DATE.min())
                    .uniqueResult();
            // Any existing row makes the whole table count as summarized, so a partly filled table
            // is left as it is.
            if (calculated != null) {
                LOG.debug.format("Calculating summarized transactions (%s)... already present", table);
                return;
            }
            Connection connection = HibernateSession.getJDBCConnection();
            // String.format puts the database's new-GUID function text in place of %1$s in the
            // SELECT list, where it is evaluated for each inserted row. The SQL texts must contain
            // no other % sign, because String.format would read it as a format specifier.
            int affected = DBUtil.prepareAndExecuteUpdate(connection,
                    String.format(sqlFormat, DBUtil.getGuidNewIdFunction(connection)));
            // affected is the number of grouped rows inserted, not the number of transactions
            // read.
            LOG.debug.format("Calculating summarized transactions (%s)... %d rows", table, affected);
        });
    }
}
