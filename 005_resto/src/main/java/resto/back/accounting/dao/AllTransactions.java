/*
 * Builds one Hibernate condition that matches accounting transactions where either side pairs the
 * given account with the given counteragent.
 */
package resto.back.accounting.dao;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;

import resto.back.accounting.Account;
import resto.back.accounting.AccountingTransaction;
import resto.front.User;

/**
 * Conditions on all accounting transactions.
 */
public final class AllTransactions {

    private AllTransactions() {
    }

    /** Transactions with a side on the account kept for the counteragent. */
    @NotNull
    public static Criterion buildTransactionsCriterionFor(@NotNull User counteragent, @NotNull Account account) {
        // Account and counteragent must match on the same side, so a transaction with the account
        // on one side and the counteragent on the other does not match. Because the two conditions
        // are joined by OR, a transaction that matches on both sides is still one result.
        return Restrictions.or(
                Restrictions.and(AccountingTransaction.FROM.getAccount().isEqualTo(account),
                        AccountingTransaction.FROM.getCounteragent().isEqualTo(counteragent)),
                Restrictions.and(AccountingTransaction.TO.getAccount().isEqualTo(account),
                        AccountingTransaction.TO.getCounteragent().isEqualTo(counteragent)));
    }
}
