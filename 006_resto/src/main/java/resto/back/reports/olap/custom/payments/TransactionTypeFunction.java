/*
 * Yields the name of the transaction's TYPE enum constant, or an empty string when no transaction
 * is given; TYPE is the only property it requires.
 */
package resto.back.reports.olap.custom.payments;

import java.util.Collection;
import java.util.Collections;

import resto.back.accounting.AccountingTransaction;
import resto.db.hibernate.Property;

public class TransactionTypeFunction implements TransactionResultFunction<String> {
    @Override
    public String apply(final TransactionInfo value) {
        return value != null ? value.get(AccountingTransaction.TYPE).name() : "";
    }

    @Override
    public Collection<Property<?>> getRequiredProperties() {
        return Collections.<Property<?>>singleton(AccountingTransaction.TYPE);
    }
}
