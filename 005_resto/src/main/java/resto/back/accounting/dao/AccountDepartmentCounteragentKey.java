/*
 * Value key that pairs a required account with an optional department and counteragent, for
 * holding balances per account, department and counteragent in hash-based collections. A null
 * department or counteragent matches only another null in equals.
 */
package resto.back.accounting.dao;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.chain.corporation.DepartmentEntity;
import resto.front.User;

/**
 * Счёт, подразделение и контрагент вместе, сравниваются по значению: ключ остатков счетов в
 * разрезе подразделений и контрагентов.
 */
public class AccountDepartmentCounteragentKey {

    @NotNull
    private final Account account;
    @Nullable
    private final DepartmentEntity department;
    @Nullable
    private final User counteragent;

    public AccountDepartmentCounteragentKey(@NotNull Account account, @Nullable DepartmentEntity department,
                                            @Nullable User counteragent) {
        this.account = account;
        this.department = department;
        this.counteragent = counteragent;
    }

    @NotNull
    public Account getAccount() {
        return account;
    }

    @Nullable
    public DepartmentEntity getDepartment() {
        return department;
    }

    @Nullable
    public User getCounteragent() {
        return counteragent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares by exact class, so an instance of a subclass never equals a key of this class.
        if (o == null || getClass() != o.getClass()) return false;
        AccountDepartmentCounteragentKey that = (AccountDepartmentCounteragentKey) o;
        // The account is compared directly because it is not null. The two nullable fields go
        // through Objects.equals.
        return account.equals(that.account) && Objects.equals(department, that.department)
                && Objects.equals(counteragent, that.counteragent);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal keys get equal hash codes.
        return Objects.hash(account, department, counteragent);
    }

    @Override
    public String toString() {
        return "AccountDepartmentCounteragentKey{account=" + account + ", department=" + department
                + ", counteragent=" + counteragent + '}';
    }
}
