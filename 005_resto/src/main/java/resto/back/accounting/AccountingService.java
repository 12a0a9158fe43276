package resto.back.accounting;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.db.hibernate.HibernateUtil;
import resto.utils.DateUtils;

/**
 * Registers of accounts.
 */
public final class AccountingService {

    private AccountingService() {
    }

    /**
     * The register of the accounts on the business days from dateFrom through dateTo: the balance
     * before the first day and a line for each side of a transaction on one of the accounts
     * (positive when the money came to it). Only the transactions of the departments count (of all
     * for null); transactions between two of the accounts are left out when withInternal is false.
     *
     * @param counteragent only the transactions of this counteragent (all for null)
     */
    @NotNull
    public static AccountRecordList getRegisterRecordsByAccountsAndDepartments(@NotNull Collection<Account> accounts,
                                                                               @NotNull Date dateFrom, @NotNull Date dateTo,
                                                                               @Nullable resto.front.User counteragent,
                                                                               @Nullable Set<DepartmentEntity> departments,
                                                                               boolean withInternal) {
        // The two bounds come from the same business-day criteria. Transactions before start go
        // only into the start balance, and those from start up to end become lines.
        Date start = DateUtils.getBizDaysCriteria(dateFrom, dateTo).getFrom();
        Date end = DateUtils.getBizDaysCriteria(dateFrom, dateTo).getTo();
        BigDecimal startBalance = BigDecimal.ZERO;
        List<AccountRegisterRecord> records = new ArrayList<>();
        // Every transaction before end is fetched from the very first, because the earlier ones
        // make up the start balance. The work grows with the whole history.
        for (AccountingTransaction transaction : HibernateUtil.fetchAll(AccountingTransaction.class,
                AccountingTransaction.DATE.lessThan(end), AccountingTransaction.DATE, true)) {
            // When a set of departments is given, a transaction whose department is not in it is
            // skipped. An empty set skips every transaction.
            if (departments != null && !departments.contains(transaction.getDepartment())) {
                continue;
            }
            boolean to = accounts.contains(transaction.getAccountTo());
            boolean from = accounts.contains(transaction.getAccountFrom());
            // && binds tighter than ||: a transaction is skipped when neither side is one of the
            // accounts, or when both are and internal transactions are not wanted.
            if (!to && !from || to && from && !withInternal) {
                continue;
            }
            // The counteragent of the to side is checked when the to account is one of the
            // accounts, otherwise that of the from side. For an internal transaction only the to
            // side is checked.
            if (counteragent != null && !counteragent.equals(to ? transaction.getCounteragentTo() : transaction.getCounteragentFrom())) {
                continue;
            }
            // Example: a sum of 50 gives +50 when only the to side is one of the accounts, -50
            // when only the from side is, and 0 when both are. An internal move therefore never
            // changes the start balance.
            BigDecimal sum = BigDecimal.ZERO;
            if (to) {
                sum = sum.add(transaction.getSum());
            }
            if (from) {
                sum = sum.subtract(transaction.getSum());
            }
            if (transaction.getDate().before(start)) {
                startBalance = startBalance.add(sum);
            } else if (to && from) {
                records.add(new AccountRegisterRecord(transaction, transaction.getAccountTo(), transaction.getSum()));
                records.add(new AccountRegisterRecord(transaction, transaction.getAccountFrom(), transaction.getSum().negate()));
            } else {
                records.add(new AccountRegisterRecord(transaction, to ? transaction.getAccountTo() : transaction.getAccountFrom(), sum));
            }
        }
        return new AccountRecordList(startBalance, records);
    }
}
