/*
 * Tree report result for a balance as of one date, which also stores the id of the net income row
 * so a client can locate that row in the tree.
 */
package resto.back.reports.balance;

import java.util.Date;

import resto.back.reports.TreeReport;
import resto.db.DataClass;
import resto.db.Guid;
import resto.utils.DateUtils;

@DataClass
public class BalanceReport extends TreeReport {
    private Date dateAt;
    private Guid netIncomeRowId;

    @SuppressWarnings("UnusedDecl") /* Serialization Constructor */
    protected BalanceReport() {
        // nop
    }

    public BalanceReport(final Date printDate,
                         final Date dateAt,
                         final Guid netIncomeRowId) {
        // The second argument is the fixed report name string given to TreeReport.
        super(printDate, "BalanceReport");
        this.dateAt = DateUtils.copyDate(dateAt);

        this.netIncomeRowId = netIncomeRowId;
    }

    public Date getDateAt() {
        return dateAt;
    }

    public Guid getNetIncomeRowId() {
        return netIncomeRowId;
    }
}
