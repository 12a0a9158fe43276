/*
 * Gives the ISO name of a payment's currency, using the corporation's currency when the
 * transaction has none, and the configurable noPaymentValue when there is no transaction.
 */
package resto.back.reports.olap.custom.payments;

import com.google.common.collect.Sets;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.OrderPaymentTransaction;
import resto.chain.corporation.CorporationService;
import resto.db.hibernate.Property;

/** Валюта оплаты. При отсутствии валюты использует значение валюты из настроек. */
public class TransactionCurrencyFunction implements TransactionResultFunction<String> {
    private String noPaymentValue = "";

    @Override
    public String apply(@Nullable TransactionInfo value) {
        if (value == null) {
          return getNoPaymentValue();
        }

        // Payments without a currency thus show the main currency's ISO name, which
        // SumWithCurrencyOrderPaymentTransactionStrategy matches against payments with no
        // currency.
        return (value.getCurrency() == null ? CorporationService.getCorporation().getCurrency() : value.getCurrency()).getIsoName();
    }

    @Override
    public Collection<Property<?>> getRequiredProperties() {
        return Sets.newHashSet(OrderPaymentTransaction.CURRENCY, AccountingTransaction.TYPE);
    }

    /**
     * Returns the same field as getNoPaymentValue.
     */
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
