/*
 * Builds a SumInCurrencyPerOrder from a transaction's sum, currency, rate, sum in currency and
 * order id. A transaction without a currency is treated as being in the main currency.
 */
package resto.back.reports.olap.custom.payments;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Collection;

import org.jetbrains.annotations.Nullable;

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.OrderPaymentTransaction;
import resto.db.hibernate.Property;
import resto.front.currency.CurrencyEntity;
import resto.front.currency.SumInCurrencyPerOrder;

public class TransactionSumInCurrencyFunction implements TransactionResultFunction<SumInCurrencyPerOrder> {
    @Override
    public SumInCurrencyPerOrder apply(@Nullable final TransactionInfo value) {
        // A missing transaction yields zero sums and a zero rate, with no currency and no order
        // id.
        if(value == null)
            return new SumInCurrencyPerOrder(BigDecimal.ZERO, BigDecimal.ZERO, null, BigDecimal.ZERO, null);
        final CurrencyEntity currencyEntity = value.getCurrency();
        // Without a currency, the plain sum stands in for the currency sum and the main-currency
        // rate is used; for example, a sum of 100 with no currency gives a sum in currency of 100
        // alongside a sum of 100.
        final BigDecimal sumInCurrency = currencyEntity == null ?  value.getSum() : value.getSumInCurrency();
        final BigDecimal rate = currencyEntity == null ? TransactionCurrencyRateFunction.MAIN_CURRENCY_RATE : value.getCurrencyRate();
        return new SumInCurrencyPerOrder(sumInCurrency, value.getSum(), currencyEntity, rate, value.getOrderId());
    }

    @Override
    public Collection<Property<?>> getRequiredProperties() {
        // Every property read by apply is listed here.
        return Sets.<Property<?>>newHashSet(
                AccountingTransaction.TYPE,
                AccountingTransaction.SUM,
                OrderPaymentTransaction.CURRENCY_RATE,
                OrderPaymentTransaction.SUM_IN_CURRENCY,
                OrderPaymentTransaction.CURRENCY,
                OrderPaymentTransaction.ORDER_ID
        );
    }


}
