/*
 * Gives a payment's currency rate, using MAIN_CURRENCY_RATE when the transaction has no rate and
 * zero when there is no transaction.
 */
package resto.back.reports.olap.custom.payments;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Collection;

import org.jetbrains.annotations.Nullable;

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.OrderPaymentTransaction;
import resto.db.hibernate.Property;

/**
 * Курс валюты оплаты. При отсутствии курса использует значение по-умолчанию
 */
public class TransactionCurrencyRateFunction implements TransactionResultFunction<BigDecimal> {
    /**
     * Marks the main currency and is also the rate of an empty result in
     * SumWithCurrencyOrderPaymentTransactionStrategy. Its scale is 1, so equals against
     * BigDecimal.ONE returns false while compareTo returns 0.
     */
    public static final BigDecimal MAIN_CURRENCY_RATE = new BigDecimal("1.0");

    private String noPaymentValue = "";

    @Override
    public BigDecimal apply(@Nullable TransactionInfo value) {
        if (value == null) {
          // A missing transaction gives zero, not the main rate, so such rows differ from payments
          // that only lack a rate.
          return BigDecimal.ZERO;
        }

        return value.getCurrencyRate() == null ? MAIN_CURRENCY_RATE : value.getCurrencyRate();
    }

    @Override
    public Collection<Property<?>> getRequiredProperties() {
        return Sets.newHashSet(AccountingTransaction.TYPE, OrderPaymentTransaction.CURRENCY_RATE);
    }

    public String getNoTransactionValue() {
        return noPaymentValue;
    }

    public String getNoPaymentValue() {
        return noPaymentValue;
    }

    public void setNoPaymentValue(String noPaymentValue) {
        this.noPaymentValue = noPaymentValue;
    }
}
