package resto.back.accounting;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A line of the register of an account: a transaction that moved money on it, with the signed sum
 * (positive when it came to the account) and the account on the other side.
 */
public class AccountRegisterRecord {

    /** The account on the other side of the transaction. */
    public static final com.google.common.base.Function<AccountRegisterRecord, Account> TRANSACTION_ACCOUNT =
            AccountRegisterRecord::getTransactionAccount;

    @NotNull
    private final AccountingTransaction transaction;
    @NotNull
    private final Account account;
    @NotNull
    private final BigDecimal sum;

    public AccountRegisterRecord(@NotNull AccountingTransaction transaction, @NotNull Account account, @NotNull BigDecimal sum) {
        this.transaction = transaction;
        this.account = account;
        this.sum = sum;
    }

    @NotNull
    public AccountingTransaction getTransaction() {
        return transaction;
    }

    /** The account of the register. */
    @NotNull
    public Account getAccount() {
        return account;
    }

    /** The account on the other side of the transaction. */
    @Nullable
    public Account getTransactionAccount() {
        // When the register account is the to side, the from account is returned; in every other
        // case the to account is returned. For an internal transaction, each of its two lines gets
        // the account of the other side. The result is null when that side has no account.
        return account.equals(transaction.getAccountTo()) ? transaction.getAccountFrom() : transaction.getAccountTo();
    }

    /** The sum: positive when it came to the account, negative when it left. */
    @NotNull
    public BigDecimal getSum() {
        return sum;
    }
}
