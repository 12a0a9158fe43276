/*
 * Immutable key that joins an account with an optional counteragent. Equality and hash both read
 * the two parts, so pairs built separately from equal parts find each other in hash maps and sets.
 */
package resto.back.reports;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.front.User;

/**
 * An account together with a counteragent the account is kept for; the counteragent may be null.
 */
public final class AccountCounteragentPair {

    @NotNull
    private final Account account;
    @Nullable
    private final User counteragent;

    public AccountCounteragentPair(@NotNull Account account, @Nullable User counteragent) {
        this.account = account;
        this.counteragent = counteragent;
    }

    @NotNull
    public static AccountCounteragentPair create(@NotNull Account account, @Nullable User counteragent) {
        return new AccountCounteragentPair(account, counteragent);
    }

    @NotNull
    public Account getAccount() {
        return account;
    }

    @Nullable
    public User getCounteragent() {
        return counteragent;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, and because the class is final no subclass can make
        // equality one-sided.
        if (!(o instanceof AccountCounteragentPair)) {
            return false;
        }
        AccountCounteragentPair other = (AccountCounteragentPair) o;
        // account is compared directly because it is never null by contract; counteragent goes
        // through Objects.equals, so two null counteragents count as equal.
        return account.equals(other.account) && Objects.equals(counteragent, other.counteragent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(account, counteragent);
    }
}
