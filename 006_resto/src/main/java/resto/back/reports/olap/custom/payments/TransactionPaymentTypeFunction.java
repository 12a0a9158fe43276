/*
 * Yields the payment type's name for a transaction, or a configurable fallback string (empty by
 * default) when the transaction or its payment type is missing. Unlike the payment-type-based
 * functions, it implements the interface directly and keeps its own fallback field.
 */
package resto.back.reports.olap.custom.payments;

import com.google.common.collect.Sets;

import java.util.Collection;

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.OrderPaymentTransaction;
import resto.db.hibernate.Property;

public class TransactionPaymentTypeFunction implements TransactionResultFunction<String> {

    private String noPaymentValue = "";

    @Override
    public String apply(final TransactionInfo transactionInfo) {
        if (transactionInfo == null ||
                transactionInfo.getPaymentType() == null) {
            return this.getNoTransactionValue();
        }

        return transactionInfo.getPaymentType().getName();
    }

    @Override
    public Collection<Property<?>> getRequiredProperties() {
        return Sets.<Property<?>>newHashSet(
                OrderPaymentTransaction.PAYMENT_TYPE,
                AccountingTransaction.TYPE
        );
    }

    /**
     * Returns the same field as getNoPaymentValue, so setNoPaymentValue changes the value that
     * apply falls back to.
     */
    public String getNoTransactionValue() {
        return noPaymentValue;
    }

    public String getNoPaymentValue() {
        return noPaymentValue;
    }

    public void setNoPaymentValue(final String noPaymentValue) {
        this.noPaymentValue = noPaymentValue;
    }
}
