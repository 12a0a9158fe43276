package resto.back.reports.olap.custom.payments;

import java.util.Collection;
import java.util.Collections;

import resto.back.accounting.AccountingTransaction;
import resto.db.hibernate.Property;

/**
 * Идентификатор транзакции.
 */
public class TransactionIdFunction implements TransactionResultFunction<String> {
    @Override
    public String apply(TransactionInfo value) {
        // A present transaction is expected to carry an ID; toString runs without a
        // null check.
        return value == null ? "" : value.get(AccountingTransaction.ID).toString();
    }

    @Override
    public Collection<Property<?>> getRequiredProperties() {
        return Collections.singleton(AccountingTransaction.ID);
    }
}
