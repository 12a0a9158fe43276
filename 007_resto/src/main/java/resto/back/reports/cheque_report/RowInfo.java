/*
 * Key for one report row: equality and hashing use only groupValue, the date is carried only for
 * display, and ordering is left to subclasses.
 */
package resto.back.reports.cheque_report;

import java.util.Date;

import resto.back.reports.ReportRow;
import resto.utils.DateUtils;

public abstract class RowInfo implements Comparable<RowInfo> {
    private final Object groupValue;
    private final Date date;

    protected RowInfo(Object groupValue, Date displayDate) {
        this.groupValue = groupValue;
        this.date = DateUtils.copyDate(displayDate);
    }

    public Date getDate() {
        return date;
    }

    /**
     * The default adds nothing; subclasses override it to fill extra cells.
     */
    public void setupAdditionColumns(ChequeReport report, ReportRow row) {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RowInfo)) return false;

        RowInfo rowInfo = (RowInfo) o;

        // groupValue must be non-null, or equals and hashCode throw NullPointerException.
        return groupValue.equals(rowInfo.groupValue);

    }

    @Override
    public int hashCode() {
        return groupValue.hashCode();
    }
}
