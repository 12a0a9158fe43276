/*
 * Finds the company of whoever pays a transaction: first the card owner company, then, only for
 * credit transactions, the company of the counteragent user. The value found, possibly null, goes
 * through Util.guardNull before it is returned. getRequiredProperties returns an immutable set of
 * the three properties apply reads.
 */
package resto.back.reports.olap.custom.payments;

import com.google.common.collect.ImmutableSet;

import java.util.Collection;

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.CardOrderTransaction;
import resto.back.accounting.CreditOrderTransaction;
import resto.back.accounting.TransactionType;
import resto.db.hibernate.Property;
import resto.front.User;
import resto.utils.Util;

/**
 *  Компания пользователя оплачивающего заказ, если это безнализация.
 */
public class TransactionCounteragentCompanyFunction implements TransactionResultFunction<String> {
    @Override
    public String apply(TransactionInfo transactionInfo) {

        String company = transactionInfo != null ? transactionInfo.get(CardOrderTransaction.CARD_OWNER_COMPANY) : null;

        // Only a null company falls through to the counteragent; an empty string from the card is
        // kept.
        if (company == null) {
            User counteragent = transactionInfo != null ? (transactionInfo.getTransactionType() == TransactionType.CREDIT ?
                    transactionInfo.get(CreditOrderTransaction.COUNTERAGENT) : null) : null;
            if (counteragent != null) {
                company = counteragent.getCompany();
            }
        }
        return Util.guardNull(company);
    }

    @Override
    public Collection<Property<?>> getRequiredProperties() {
        return ImmutableSet.of(
                AccountingTransaction.TYPE,
                CreditOrderTransaction.COUNTERAGENT,
                CardOrderTransaction.CARD_OWNER_COMPANY);
    }
}
