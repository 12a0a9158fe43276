/*
 * Turns the counteragent user of a credit transaction into text for a report column through a
 * replaceable userInfoFunction. Null and non-credit transactions pass null to that function, so
 * the function decides what those rows show; the default gives the user's name or an empty string.
 */
package resto.back.reports.olap.custom.payments;

import com.google.common.base.Function;
import com.google.common.collect.Sets;

import java.util.Collection;

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.CreditOrderTransaction;
import resto.back.accounting.TransactionType;
import resto.db.hibernate.Property;
import resto.front.User;

/**
 * Гость, который воспользовался повесомой оплатой. Имеет смысл только для
 * транзакций, в которых указаны гости - {@link TransactionType#CREDIT}
 */
public class TransactionCreditUserFunction implements TransactionResultFunction<String> {

    /**
     * Accepts null and returns an empty string for it, which apply needs for rows that are not
     * credit transactions.
     */
    private static final com.google.common.base.Function<User, String> DEFAULT_FUNCTION = user -> {
        return user != null ? user.getName() : "";
    };

    private String noTransactionValue = "";
    private Function<User, String> userInfoFunction = DEFAULT_FUNCTION;

    @Override
    public String apply(TransactionInfo transactionInfo) {
        User counteragent = transactionInfo != null ? (transactionInfo.getTransactionType() == TransactionType.CREDIT ?
                transactionInfo.get(CreditOrderTransaction.COUNTERAGENT) : null) : null;
        return userInfoFunction.apply(counteragent);
    }

    public String getNoTransactionValue() {
        return noTransactionValue;
    }

    @Override
    public Collection<Property<?>> getRequiredProperties() {
        return Sets.newHashSet(AccountingTransaction.TYPE, CreditOrderTransaction.COUNTERAGENT);
    }

    public void setNoTransactionValue(String noTransactionValue) {
        this.noTransactionValue = noTransactionValue;
    }

    public Function<User, String> getUserInfoFunction() {
        return userInfoFunction;
    }

    /**
     * A replacement must handle a null user, because apply passes null whenever the transaction is
     * missing or its type is not CREDIT.
     */
    public void setUserInfoFunction(Function<User, String> userInfoFunction) {
        this.userInfoFunction = userInfoFunction;
    }
}
