/*
 * Fills in a missing paymentType on AccountingTransaction rows before entities load. For each
 * listed transaction dtype, a default payment type is found by matching the payment type class's
 * simple name inside the cls attribute of entity XML. Rows of that dtype with a null paymentType
 * then get that payment type's id. Dtypes whose class has no matching payment type are left
 * untouched.
 */
package resto.db.upgrade.script.v1_3;

import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.db.DBUtil;
import resto.db.Guid;
import resto.db.QueryBuilder;
import resto.db.ResultSetProcessor;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;
import resto.front.payment.CashPaymentType;
import resto.front.payment.CreditPaymentType;
import resto.front.payment.NonCashPaymentType;
import resto.front.payment.PaymentType;
import resto.front.payment.VoucherPaymentType;

public class PaymentTypeInOrderTransactionsUpgrade extends OldUpgradeScript {
	
	/**
	 * Prefix of a LIKE query. getDefaultPaymentType appends the class simple name, the closing
	 * quote and the wildcard; for example, CashPaymentType gives like '%cls="CashPaymentType"%'.
	 */
	private static final String SELECT_DEFAULT_PAYMENT_TYPE_QUERY = "select id, deleted from entity where type = 'PaymentType' and xml like '%cls=\"";
	private static final String UPDATE_PAYMENT_TYPE_QUERY = "update AccountingTransaction set paymentType = ? where paymentType is null and dtype = ?";

	@Override
	public void beforeLoadEntites() throws Exception {
		Map<String, Guid> dtypeToPaymentType = Maps.newHashMap();
		
		// Several dtypes map to the same class, and each addEntry call runs its own lookup query.
		addEntry("OPreT", CashPaymentType.class, dtypeToPaymentType);
		addEntry("CreOT", CreditPaymentType.class, dtypeToPaymentType);
		addEntry("OPCT", CashPaymentType.class, dtypeToPaymentType);
		addEntry("CarOT", NonCashPaymentType.class, dtypeToPaymentType);
		addEntry("VouchOT", VoucherPaymentType.class, dtypeToPaymentType);
		addEntry("CshOT", CashPaymentType.class, dtypeToPaymentType);
		
		for (Map.Entry<String, Guid> entry : dtypeToPaymentType.entrySet()) {
			// Only rows whose paymentType is null change, so rows that already have a value keep
			// it.
			new QueryBuilder(UPDATE_PAYMENT_TYPE_QUERY, entry.getValue(), entry.getKey()).execute(HibernateSession.getJDBCConnection());
		}
	}

	private void addEntry(String dtype, Class<? extends PaymentType> cls, Map<String, Guid> dtypeToPaymentType) {
		final Guid guid = getDefaultPaymentType(cls);
		// A null guid means no payment type matched, and that dtype gets no update.
		if (guid != null) {
			dtypeToPaymentType.put(dtype, guid);
		}
	}

	private Guid getDefaultPaymentType(Class<? extends PaymentType> cls) {
		PaymentTypeResultProcessor resultProcessor = new PaymentTypeResultProcessor();
		DBUtil.executeQuery(HibernateSession.getJDBCConnection(), SELECT_DEFAULT_PAYMENT_TYPE_QUERY
				+ cls.getSimpleName() + "\"%'", resultProcessor);
		return resultProcessor.getId();
	}

	@Override
	@NotNull
	public String getId() {
		return "PaymentTypeInOrderTransactionsUpgrade";
	}

	private class PaymentTypeResultProcessor implements ResultSetProcessor {
		private Guid id;

		// takes the first non-deleted payment type, otherwise the first deleted one
		@Override
		public void process(ResultSet resultSet) {
			try {
				while (resultSet.next()) {
					final byte[] bytes = resultSet.getBytes("id");
					final boolean deleted = resultSet.getBoolean("deleted");
					// Rows with a null id are skipped, and once an id is held, later deleted rows
					// cannot replace it. For example, rows deleted X, deleted Y, live Z yield X
					// first and then Z.
					if (bytes == null || id != null && deleted) {
						continue;
					}
					id = Guid.fromByteArray(bytes);
					if (!deleted) {
						return;
					}
				}
			} catch (SQLException e) {
				// An SQL error is only logged, and the id found so far, possibly null, is still
				// returned.
				log().warn.stacktrace(e);
			}
		}

		public Guid getId() {
			return id;
		}

		public void setId(Guid id) {
			this.id = id;
		}
	}

}
