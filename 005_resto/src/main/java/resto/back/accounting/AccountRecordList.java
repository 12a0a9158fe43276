package resto.back.accounting;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The register of accounts for a period: the balance at its start, its lines and the balance at
 * its end.
 */
public class AccountRecordList {

    @NotNull
    private final BigDecimal startBalance;
    @NotNull
    private final List<AccountRegisterRecord> records;

    public AccountRecordList(@NotNull BigDecimal startBalance, @NotNull List<AccountRegisterRecord> records) {
        this.startBalance = startBalance;
        this.records = records;
    }

    @NotNull
    public BigDecimal getStartBalance() {
        return startBalance;
    }

    @NotNull
    public List<AccountRegisterRecord> getRecords() {
        // The view is read-only for callers, but the list given to the constructor is kept as it
        // is, so later changes to that list show through here.
        return Collections.unmodifiableList(records);
    }

    /** The balance at the end: the start balance and the sums of the lines. */
    @NotNull
    public BigDecimal getSumTotal() {
        // Example: a start balance of 100 with lines of +30 and -45 gives 85. With no lines the
        // start balance is returned as it is.
        BigDecimal total = startBalance;
        for (AccountRegisterRecord record : records) {
            total = total.add(record.getSum());
        }
        return total;
    }
}
