/*
 * Gives the card type name of a payment transaction for a report column, or the configurable
 * noTransactionValue when the transaction is null or the name is blank.
 */
package resto.back.reports.olap.custom.payments;

import com.google.common.collect.Sets;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.CardOrderTransaction;
import resto.back.accounting.CreditOrderTransaction;
import resto.db.hibernate.Property;

/**
 * Название платежной системы оплаты чеками.
 */
public class TransactionCardTypeNameFunction implements TransactionResultFunction<String> {
    private String noTransactionValue = "";

    @Override
    public String apply(TransactionInfo transactionInfo) {
        String result = null;
        if (transactionInfo != null) {
            result = transactionInfo.get(CardOrderTransaction.CARD_TYPE_NAME);
        }
        // isNotBlank treats names made only of whitespace as missing, so they also give
        // noTransactionValue.
        return StringUtils.isNotBlank(result) ? result : noTransactionValue;
    }

    @Override
    public Collection<Property<?>> getRequiredProperties() {
        return Sets.newHashSet(AccountingTransaction.TYPE, CardOrderTransaction.CARD_TYPE_NAME, CreditOrderTransaction.COUNTERAGENT);
    }

    public String getNoTransactionValue() {
        return noTransactionValue;
    }

    public void setNoTransactionValue(String noTransactionValue) {
        this.noTransactionValue = noTransactionValue;
    }
}
