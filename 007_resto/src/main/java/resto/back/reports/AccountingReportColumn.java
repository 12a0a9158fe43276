/*
 * Holds one dated column of an accounting report: a date and a per-account balance map that starts
 * empty.
 */
package resto.back.reports;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.validator.NotNull;

import resto.back.accounting.Account;
import resto.db.DataClass;
import resto.utils.DateUtils;

@DataClass
public class AccountingReportColumn {
    private Date date;
    @NotNull
    private Map<Account, BigDecimal> balance;

    protected AccountingReportColumn() {
    }

    public AccountingReportColumn(Date date) {
        this.date = DateUtils.copyDate(date);
        this.balance = new HashMap<Account, BigDecimal>();
    }

    public Date getDate() {
        return date;
    }

    /**
     * Returns the live map, not a copy, so callers fill the column by putting amounts into it.
     */
    public Map<Account, BigDecimal> getBalance() {
        return balance;
    }
}
