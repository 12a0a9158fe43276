/*
 * Holds a profit and loss tree report together with its date interval, whose dates are copied on
 * construction. It also keeps an optional list of per-column meta information that a caller sets
 * after construction.
 */
package resto.back.reports.pnl;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import resto.back.accounting.dao.pnl.DateDepartmentConceptionStructure;
import resto.back.reports.TreeReport;
import resto.db.DataClass;
import resto.utils.DateUtils;

/**
 * Сводный p&l
 */
@DataClass
public class ProfitAndLossReport extends TreeReport {

    /**
     * Stays null until setColumnsMetaInformation is called, and the getter then keeps returning
     * null.
     */
    private List<DateDepartmentConceptionStructure> columnsMetaInformation = null;

    private Date dateFrom;
    private Date dateTo;

    /**
     * Leaves the dates and the meta list null.
     */
    protected ProfitAndLossReport() {
    }

    public ProfitAndLossReport(Date printDate, Date dateFrom, Date dateTo) {
        super(printDate, "ProfitAndLossReport");
        this.dateFrom = DateUtils.copyDate(dateFrom);
        this.dateTo = DateUtils.copyDate(dateTo);
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public List<DateDepartmentConceptionStructure> getColumnsMetaInformation() {
        // Gives a read-only view over the stored list and not a copy. Later changes made through
        // the list reference passed to the setter still show through it.
        return columnsMetaInformation != null ? Collections.unmodifiableList(columnsMetaInformation) : null;
    }

    /**
     * Stores the caller's list reference as it is, and null is accepted.
     */
    public void setColumnsMetaInformation(List<DateDepartmentConceptionStructure> columnsMetaInformation) {
        this.columnsMetaInformation = columnsMetaInformation;
    }
}
