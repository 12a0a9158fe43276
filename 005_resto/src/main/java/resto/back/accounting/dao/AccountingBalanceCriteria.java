package resto.back.accounting.dao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import resto.index.IntervalCriteria;

/**
 * How the balance at the start of a period is read: the whole days before the period from the
 * stored daily balances (or the stored sums), the rest of the period's first day from the
 * transactions themselves.
 */
public class AccountingBalanceCriteria {

    @NotNull
    private final List<CriteriaPart> balanceParts = new ArrayList<>();
    @NotNull
    private final List<CriteriaPart> sumParts = new ArrayList<>();
    @NotNull
    private final List<CriteriaPart> rawParts = new ArrayList<>();

    private AccountingBalanceCriteria() {
    }

    /**
     * @param useBalances   read whole days from the stored daily balances
     * @param useSums       read whole days from the stored sums (when balances are not used)
     * @param period        the period whose start balance is read; its start is the end of all parts
     */
    @NotNull
    public static AccountingBalanceCriteria create(boolean useBalances, boolean useSums, @NotNull IntervalCriteria<Date> period) {
        AccountingBalanceCriteria result = new AccountingBalanceCriteria();
        Date end = period.getFrom();
        if (end == null) {
            // the period has no start, so nothing is before it
            return result;
        }
        // With no stored data, every transaction before the start is read raw, up to its exact
        // time.
        if (!useBalances && !useSums) {
            result.rawParts.add(new CriteriaPart(IntervalCriteria.lessThan(end), false));
            return result;
        }
        // Midnight of the start's day in the default time zone. Example: a start of 10:30 reads
        // the whole days before 00:00 from the stored rows, and 00:00 to 10:30 from the
        // transactions.
        Date dayStart = new LocalDate(end).toDate();
        (useBalances ? result.balanceParts : result.sumParts).add(new CriteriaPart(IntervalCriteria.lessThan(dayStart), false));
        // A start exactly at midnight needs no raw part, because its interval would be empty.
        if (dayStart.before(end)) {
            result.rawParts.add(new CriteriaPart(IntervalCriteria.betweenIncludingLower(dayStart, end), false));
        }
        return result;
    }

    @NotNull
    public List<CriteriaPart> getBalanceParts() {
        // Read-only views. Only create adds parts, so the lists do not change after it returns.
        return Collections.unmodifiableList(balanceParts);
    }

    @NotNull
    public List<CriteriaPart> getSumParts() {
        return Collections.unmodifiableList(sumParts);
    }

    @NotNull
    public List<CriteriaPart> getRawParts() {
        return Collections.unmodifiableList(rawParts);
    }

    /**
     * The dates one part reads, and whether its amounts are subtracted.
     */
    public static class CriteriaPart {
        @NotNull
        private final IntervalCriteria<Date> dateCriteria;
        /**
         * When true, the part's amounts are subtracted. create always passes false.
         */
        private final boolean negate;

        public CriteriaPart(@NotNull IntervalCriteria<Date> dateCriteria, boolean negate) {
            this.dateCriteria = dateCriteria;
            this.negate = negate;
        }

        @NotNull
        public IntervalCriteria<Date> getDateCriteria() {
            return dateCriteria;
        }

        public boolean isNegate() {
            return negate;
        }

        @Override
        public String toString() {
            return (negate ? "-" : "+") + dateCriteria;
        }
    }
}
