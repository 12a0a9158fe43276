/*
 * Returns the name of the counteragent read through AccountingTransaction.TO.getCounteragent(), or
 * an empty string when the transaction or the counteragent is missing.
 */
package resto.back.reports.olap.custom.payments;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.Nullable;

import resto.back.accounting.AccountingTransaction;
import resto.db.hibernate.Property;
import resto.front.User;

public class TransactionCounteragentFunction implements TransactionResultFunction<String> {
    private String noPaymentValue = "";

    @Override
    public String apply(@Nullable TransactionInfo value) {
        if (value == null) {
            return "";
        }
        User counteragent = value.get(AccountingTransaction.TO.getCounteragent());
        // A counteragent whose name is null gives null, not an empty string.
        return counteragent != null ? counteragent.getName() : "";
    }

    @Override
    public Collection<Property<?>> getRequiredProperties() {
        return Collections.singleton(AccountingTransaction.TO.getCounteragent());
    }

    public String getNoPaymentValue() {
        return noPaymentValue;
    }

    public void setNoPaymentValue(String noPaymentValue) {
        this.noPaymentValue = noPaymentValue;
    }
}
