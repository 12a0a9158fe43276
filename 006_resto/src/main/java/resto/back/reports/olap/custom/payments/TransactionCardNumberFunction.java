/*
 * Gives the card number text for a payment transaction column, with a configurable fallback when
 * nothing is found. apply reads the card number property and, for credit transactions, prefers the
 * slip of the counteragent's auth card. getRequiredProperties lists the type, card number and
 * counteragent properties that apply reads.
 */
package resto.back.reports.olap.custom.payments;

import com.google.common.collect.Sets;

import java.util.Collection;

import org.springframework.util.StringUtils;

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.CardOrderTransaction;
import resto.back.accounting.CreditOrderTransaction;
import resto.back.accounting.TransactionType;
import resto.db.hibernate.Property;
import resto.front.User;

/**
 * Номер карты, с помощью которой произведена оплата.
 */
public class TransactionCardNumberFunction implements TransactionResultFunction<String> {
    /**
     * Returned for a null transaction and whenever the found text is null, empty or only
     * whitespace.
     */
    private String noTransactionValue = "";

    @Override
    public String apply(TransactionInfo transactionInfo) {
        String result = null;
        if (transactionInfo != null) {
            result = transactionInfo.get(CardOrderTransaction.CARD_NUMBER);
            
            //Попробуем вытащить данные из гостя, предположим что это _возможно_ безнал по карте
            if (transactionInfo.getTransactionType() == TransactionType.CREDIT) {
                User guest = transactionInfo.get(CreditOrderTransaction.COUNTERAGENT);
                if (guest != null && guest.getAuthCard() != null) {
                    String slip = guest.getAuthCard().getSlip();
                    // A slip with text replaces any card number already read; an empty slip keeps
                    // the card number.
                    if (StringUtils.hasText(slip)) {
                        result = slip;
                    }
                }
            }
        }
        return StringUtils.hasText(result) ? result : noTransactionValue;
    }

    @Override
    public Collection<Property<?>> getRequiredProperties() {
        return Sets.newHashSet(AccountingTransaction.TYPE, CardOrderTransaction.CARD_NUMBER, CreditOrderTransaction.COUNTERAGENT);
    }

    public String getNoTransactionValue() {
        return noTransactionValue;
    }

    public void setNoTransactionValue(String noTransactionValue) {
        this.noTransactionValue = noTransactionValue;
    }
}
