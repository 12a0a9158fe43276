/*
 * Immutable key for grouping transaction turnovers by department, conception, account, cash flow
 * category and counterpart account. Keys are compared by value with null-safe equality on all five
 * fields, so keys with the same nulls in the fields not grouped by fall into one group. hashCode
 * uses the same five fields, which keeps the key usable in hash maps and sets.
 */
package resto.back.accounting.aggregation;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.back.accounting.CashFlowCategory;
import resto.chain.corporation.DepartmentEntity;
import resto.config.Conception;

/**
 * Key of a grouped turnover; a field that turnovers are not grouped by is null.
 */
public final class GroupKey {

    @Nullable
    private final DepartmentEntity department;
    @Nullable
    private final Conception conception;
    @Nullable
    private final Account account;
    @Nullable
    private final CashFlowCategory cashFlowCategory;
    @Nullable
    private final Account counterPartAccount;

    /**
     * Pass null for each field that turnovers are not grouped by. The constructor does not check
     * which fields are set.
     */
    public GroupKey(@Nullable DepartmentEntity department, @Nullable Conception conception, @Nullable Account account,
                    @Nullable CashFlowCategory cashFlowCategory, @Nullable Account counterPartAccount) {
        this.department = department;
        this.conception = conception;
        this.account = account;
        this.cashFlowCategory = cashFlowCategory;
        this.counterPartAccount = counterPartAccount;
    }

    @Nullable
    public DepartmentEntity getDepartment() {
        return department;
    }

    @Nullable
    public Conception getConception() {
        return conception;
    }

    @Nullable
    public Account getAccount() {
        return account;
    }

    @Nullable
    public CashFlowCategory getCashFlowCategory() {
        return cashFlowCategory;
    }

    @Nullable
    public Account getCounterPartAccount() {
        return counterPartAccount;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GroupKey)) {
            return false;
        }
        GroupKey other = (GroupKey) o;
        // Objects.equals treats two nulls as equal, so fields left out of grouping never split a
        // group. For example, keys (department A, null, account 1, null, null) built from two
        // transactions are equal.
        return Objects.equals(department, other.department) && Objects.equals(conception, other.conception)
                && Objects.equals(account, other.account) && Objects.equals(cashFlowCategory, other.cashFlowCategory)
                && Objects.equals(counterPartAccount, other.counterPartAccount);
    }

    @Override
    public int hashCode() {
        return Objects.hash(department, conception, account, cashFlowCategory, counterPartAccount);
    }

    @Override
    public String toString() {
        // Prints the five fields in constructor order, with absent fields printed as null.
        return "{" + department + ", " + conception + ", " + account + ", " + cashFlowCategory + ", " + counterPartAccount + '}';
    }
}
