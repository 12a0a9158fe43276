/*
 * Gives the name of the incentive program a payment was made under, or an empty string when the
 * transaction or its program is missing.
 */
package resto.back.reports.olap.custom.payments;

import java.util.Collection;
import java.util.Collections;

import resto.back.employees.IncentivePayment;
import resto.db.hibernate.Property;

/**
 *  Подпрограмма стимулирования по которой был произведен платеж.
 */
public class TransactionIncentiveProgramFunction implements TransactionResultFunction<String> {
    @Override
    public String apply(TransactionInfo transactionInfo) {
        // The property is read twice, once for the null check and once for the name.
        return transactionInfo != null && transactionInfo.get(IncentivePayment.INCENTIVE_PROGRAM) != null ?
                transactionInfo.get(IncentivePayment.INCENTIVE_PROGRAM).getName() : "";
    }

    @Override
    public Collection<Property<?>> getRequiredProperties() {
        return Collections.singletonList(IncentivePayment.INCENTIVE_PROGRAM);
    }
}
