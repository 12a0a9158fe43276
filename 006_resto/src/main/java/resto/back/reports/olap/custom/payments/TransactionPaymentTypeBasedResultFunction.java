/*
 * Base for report functions that derive a value from a transaction's payment type alone. apply
 * handles a missing transaction or payment type by returning the configurable no-transaction
 * value. Otherwise it hands the non-null payment type to the subclass's evaluate.
 */
package resto.back.reports.olap.custom.payments;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import resto.back.accounting.OrderPaymentTransaction;
import resto.db.hibernate.Property;
import resto.front.payment.PaymentType;

public abstract class TransactionPaymentTypeBasedResultFunction<T> implements TransactionResultFunction<T> {
    /**
     * This is a shared immutable set, so subclasses that need more properties must override
     * getRequiredProperties rather than add to it.
     */
    public final static Set<Property<?>> DEFAULT_REQUIRED_PROPERTIES =
       Collections.<Property<?>>singleton(OrderPaymentTransaction.PAYMENT_TYPE);

    @Nullable
    private T noTransactionValue = null;

    @Override
    @Nullable
    public T apply(final TransactionInfo transactionInfo) {
        // The payment type is checked here so that evaluate never receives null.
        if (transactionInfo == null ||
                transactionInfo.getPaymentType() == null) {
            return this.getNoTransactionValue();
        }

        return this.evaluate(transactionInfo.getPaymentType());
    }

    @Nullable
    public abstract T evaluate(final PaymentType paymentType);

    @Override
    public Collection<Property<?>> getRequiredProperties() {
        return DEFAULT_REQUIRED_PROPERTIES;
    }

    @Nullable
    public T getNoTransactionValue() {
        return noTransactionValue;
    }

    public void setNoTransactionValue(@Nullable final T noTransactionValue) {
        this.noTransactionValue = noTransactionValue;
    }
}
