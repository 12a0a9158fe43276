/*
 * Holds one accounting transaction's column values as a map from Property keys to values. Callers
 * fill it through put and read it back with the generic get or with typed accessors for sum,
 * payment type, transaction type, currency, rate, sum in currency and order id. The report
 * functions in this package receive an instance and read the keys they need from it.
 */
package resto.back.reports.olap.custom.payments;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.OrderPaymentTransaction;
import resto.back.accounting.TransactionType;
import resto.db.Guid;
import resto.db.hibernate.Property;
import resto.front.currency.CurrencyEntity;
import resto.front.payment.PaymentType;
import resto.utils.DecimalUtils;

class TransactionInfo implements Comparable, Cloneable {

    /**
     * Values are stored untyped, so a key with no entry and a key stored with null both read back
     * as null.
     */
    private Map<Property<?>, Object> info = Maps.newHashMap();

    public TransactionInfo() {
    }

    /**
     * Copies the other instance's entries into this new map, so later puts on either instance do
     * not affect the other; the value objects themselves are shared.
     */
    public TransactionInfo(TransactionInfo transactionInfo) {
        info.putAll(transactionInfo.info);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Property<T> property) {
        // Unchecked cast: if the Property's type does not match what was stored, a
        // ClassCastException surfaces where the caller uses the result.
        return (T)info.get(property);
    }

    public BigDecimal getSum() {
        // SUM may be stored as a BigDecimal or as another numeric type; a BigDecimal is returned
        // as is, and anything else goes through DecimalUtils.toBigDecimal.
        return info.get(AccountingTransaction.SUM) instanceof BigDecimal ?
                (BigDecimal) info.get(AccountingTransaction.SUM) :
                DecimalUtils.toBigDecimal(get(AccountingTransaction.SUM));
    }

    public PaymentType getPaymentType() {
        return get(OrderPaymentTransaction.PAYMENT_TYPE);
    }

    public TransactionType getTransactionType() {
        return get(AccountingTransaction.TYPE);
    }

    public CurrencyEntity getCurrency() {
        return get(OrderPaymentTransaction.CURRENCY);
    }

    public BigDecimal getCurrencyRate() {
        return get(OrderPaymentTransaction.CURRENCY_RATE);
    }

    public BigDecimal getSumInCurrency() {
        return get(OrderPaymentTransaction.SUM_IN_CURRENCY);
    }

    public Guid getOrderId()
    {
        return get(OrderPaymentTransaction.ORDER_ID);
    }

    public void put(@NotNull Property<?> property, @Nullable Object value) {
        info.put(property, value);
    }

    public int compareTo(@NotNull final TransactionInfo ti) {
        // Instances are ordered by their hashCode values, so two instances with equal hash codes
        // compare as 0.
        final int h1 = hashCode();
        final int h2 = ti.hashCode();
        return Integer.compare(h1, h2);
    }

    @Override
    public int compareTo(@NotNull Object o) {
        // Bridge for the raw Comparable; an argument that is not a TransactionInfo throws
        // ClassCastException.
        return compareTo((TransactionInfo) o);
    }
}
