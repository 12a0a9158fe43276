/*
 * Before entities load, converts voucher sales stored as CarOT accounting transactions into
 * VouchOT ones and fills in their nominal and voucher count. SQL first retypes the rows. The
 * transactions are then loaded through criteria, and their payment type ids are fetched over JDBC
 * into a map. Each row missing a nominal takes it from its VoucherPaymentType. Every correction is
 * written straight to the database with update statements, and the loaded objects themselves are
 * not changed.
 */
package resto.db.upgrade.script.v1_3;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.back.accounting.VoucherOrderTransaction;
import resto.db.DBUtil;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.TypedCriteria;
import resto.db.loaders.AllEntityLoaders;
import resto.db.upgrade.OldUpgradeScript;
import resto.front.payment.VoucherPaymentType;
import resto.utils.DecimalUtils;
import resto.utils.log4j.RestoLogger;

public class VoucherOrderTransactionsUpgrade extends OldUpgradeScript {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Only CarOT rows whose payment type entity has type VoucherPaymentType are retyped. A null
     * vouchersNum becomes 0, so the zero check further down picks those rows up.
     */
    private static final String UPDATE_VOUCHER_TRANSACTION_TYPE_QUERY =
            "update AccountingTransaction set " +
            "dtype = 'VouchOT'," +
            " vouchersNum = isnull(vouchersNum, 0)" +
            " from entity e" +
            " where AccountingTransaction.dtype = 'CarOT' and AccountingTransaction.paymentType = e.id and e.type = 'VoucherPaymentType'";

    /**
     * The caller appends a parenthesised id list from getInString to finish the in clause.
     */
    private static final String GET_PAYMENT_TYPES_QUERY = "select at.id TransactionId, e.id PaymentTypeId" +
            " from AccountingTransaction at" +
            " inner join entity e on at.paymentType = e.id" +
            " where at.id in ";

    private static final String UPDATE_NOMINAL_QUERY = "update AccountingTransaction set nominal = ? where id = ?";

    private static final String UPDATE_VOUCHERS_NUM_QUERY = "update AccountingTransaction set vouchersNum = ? where id = ?";

    @Override
    public void beforeLoadEntites() throws Exception {
        // меняем тип транзакций по продаже ваучеров на тип VoucherOrderTransaction
        DBUtil.execute(getConnection(), UPDATE_VOUCHER_TRANSACTION_TYPE_QUERY);

        // Runs after the retyping update, so the converted rows are among those loaded.
        List<VoucherOrderTransaction> transactions = TypedCriteria.forClass(VoucherOrderTransaction.class).list();
        if (transactions == null || transactions.isEmpty()) return;
        Map<Guid, Guid> paymentTypes = Maps.newHashMap();
        String query = GET_PAYMENT_TYPES_QUERY + getInString(transactions);
        // An SQLException while reading rows is rethrown through RestoException, which aborts the
        // upgrade.
        DBUtil.executeQuery(HibernateSession.getJDBCConnection(), query, resultSet -> {
            try {
                while (resultSet.next()) {
                    Guid transactionId = Guid.fromByteArray(resultSet.getBytes("TransactionId"));
                    Guid paymentTypeId = Guid.fromByteArray(resultSet.getBytes("PaymentTypeId"));                    paymentTypes.put(transactionId, paymentTypeId);
                }
            } catch (SQLException e) {
                throw RestoException.rethrow(e);
            }
        });
        for (VoucherOrderTransaction transaction : transactions) {
            BigDecimal nominal = transaction.getNominal();
            // A nominal is looked up only when it is missing; the value is written to the row and
            // reused for the count below.
            if (nominal == null) {
                Guid transactionId = transaction.getId();
                Guid paymentTypeId = paymentTypes.get(transactionId);
                // A transaction with no matching payment type row is logged and skipped entirely,
                // including the count step.
                if (paymentTypeId == null) {
                    LOG.warn.format("PaymentType not found for transaction with id = %s", transaction.getId());
                    continue;
                }
                VoucherPaymentType paymentType = AllEntityLoaders.getEntityLoader(VoucherPaymentType.class).load(VoucherPaymentType.class, paymentTypeId, null);
                DBUtil.prepareAndExecute(HibernateSession.getJDBCConnection(), UPDATE_NOMINAL_QUERY, paymentType.getNominal(), transaction.getId());
                nominal = paymentType.getNominal();
            }
            // Rows with a null or zero nominal keep their count. Only rows whose count is still 0
            // and that have a sum are filled.
            if (!DecimalUtils.isNullOrZero(nominal) && transaction.getVouchersNum() == 0 && transaction.getSum() != null) {
                // Counts whole vouchers, rounding up: a sum of 250 with a nominal of 100 gives
                // 2.5, stored as 3.
                int num = transaction.getSum().divide(nominal, 0, BigDecimal.ROUND_UP).intValue();
                DBUtil.prepareAndExecute(HibernateSession.getJDBCConnection(), UPDATE_VOUCHERS_NUM_QUERY, num, transaction.getId());
            }
        }
    }

    @NotNull
    @Override
    public String getId() {
        return "VoucherOrderTransactionsUpgrade";
    }

    /**
     * Builds an in list like ('id1','id2') from the string form of each transaction's Guid. A null
     * or empty collection gives (), though the caller returns before reaching that case.
     */
    private static String getInString(Collection<VoucherOrderTransaction> transactions) {
        if (transactions == null || transactions.isEmpty()) return "()";
        StringBuilder result = new StringBuilder();
        result.append('(');
        boolean first = true;
        for (VoucherOrderTransaction transaction : transactions) {
            if (!first) {
                result.append(',');
            }
            first = false;
            result.append('\'').append(transaction.getId()).append('\'');
        }
        result.append(')');
        return result.toString();
    }
}
