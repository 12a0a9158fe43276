/*
 * Money-typed report column for a balance report that carries the date range it covers, passing
 * each date through DateUtils.copyDate and returning the stored values from its getters.
 */
package resto.back.reports.balance;

import java.util.Date;

import resto.back.reports.ReportColumn;
import resto.db.DataClass;
import resto.utils.ColumnType;
import resto.utils.DateUtils;

@DataClass
public class BalanceDataColumn extends ReportColumn {
    private Date dateFrom;
    private Date dateTo;

    @SuppressWarnings("UnusedDecl") /* Serialization Constructor */
    protected BalanceDataColumn() {
        // nop
    }

    public BalanceDataColumn(
            final String name,
            final Date dateFrom,
            final Date dateTo) {
        // The column type is fixed to MONEY for every balance column; only the name and dates
        // vary.
        super(name, ColumnType.MONEY);

        this.dateFrom = DateUtils.copyDate(dateFrom);

        this.dateTo = DateUtils.copyDate(dateTo);
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }
}
