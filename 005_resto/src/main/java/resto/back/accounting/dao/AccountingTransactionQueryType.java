package resto.back.accounting.dao;

import java.util.Date;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.ATransactionBalance;
import resto.back.accounting.ATransactionSum;
import resto.back.accounting.AccountingTransaction;
import resto.event.RestoEvent;
import resto.index.IntervalCriteria;

/**
 * Which rows a part of an accounting query reads: one side of the transactions (TO, FROM), the
 * stored daily balances (ROLLUP) or the stored sums (UNION). The stored tables keep the side's
 * properties (account, counteragent, product...) without a side prefix.
 */
public enum AccountingTransactionQueryType {
    TO(Boolean.TRUE, AccountingTransaction.class),
    FROM(Boolean.FALSE, AccountingTransaction.class),
    ROLLUP(null, ATransactionBalance.class),
    UNION(null, ATransactionSum.class);

    /**
     * A single part with no side prefix, for the stored tables, whose columns are not split by
     * side.
     */
    private static final AccountingTransaction.Part STORED_PART = new AccountingTransaction.Part(null);

    @Nullable
    private final Boolean toFlag;

    @NotNull
    private final Class<? extends RestoEvent> persistedClass;

    AccountingTransactionQueryType(@Nullable Boolean toFlag, @NotNull Class<? extends RestoEvent> persistedClass) {
        this.toFlag = toFlag;
        this.persistedClass = persistedClass;
    }

    /**
     * True for the TO side, false for the FROM side, null for the stored tables.
     */
    @Nullable
    public Boolean getToFlag() {
        return toFlag;
    }

    @NotNull
    public Class<? extends RestoEvent> getPersistedClass() {
        return persistedClass;
    }

    /**
     * Properties of the queried side (own) or of the other side; the stored tables have one set of
     * properties.
     */
    @NotNull
    public AccountingTransaction.Part getPartProperties(boolean own) {
        if (toFlag == null) {
            return STORED_PART;
        }
        // The argument is true for the own side of TO and for the other side of FROM, so TO and
        // FROM swap the roles of the two parts.
        return AccountingTransaction.getPartProperties(own == toFlag);
    }

    @NotNull
    public AccountingTransaction.Part getCounterPartProperties() {
        // For ROLLUP and UNION this is the same part as the own side.
        return getPartProperties(false);
    }

    /**
     * The rows dated within the interval.
     */
    @NotNull
    public Criterion getDateCriterion(@NotNull IntervalCriteria<Date> dateCriteria) {
        // Uses the common RestoEvent date property, so one criterion fits the transactions and
        // both stored tables.
        return RestoEvent.DATE.satisfies(dateCriteria);
    }
}
