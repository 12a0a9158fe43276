/*
 * Describes a money-typed report column tied to a date interval, storing copies of the dates
 * passed to the constructor.
 */
package resto.back.reports.pnl;

import java.util.Date;

import resto.back.reports.ReportColumn;
import resto.db.DataClass;
import resto.utils.ColumnType;
import resto.utils.DateUtils;

/**
 * Колонка отчета по ОПИУ
 */
@DataClass
public class ProfitAndLossDataColumn extends ReportColumn {

    private Date dateFrom;
    private Date dateTo;

    /**
     * Creates a column with both dates left null.
     */
    protected ProfitAndLossDataColumn() {}

    public ProfitAndLossDataColumn(String name, Date dateFrom, Date dateTo) {
        super(name, ColumnType.MONEY);
        this.dateFrom = DateUtils.copyDate(dateFrom);
        this.dateTo = DateUtils.copyDate(dateTo);
    }
    
    /**
     * Returns the stored field itself, so changes made by a caller reach this column.
     */
    public Date getDateFrom() {
        return dateFrom;
    }
    
    public Date getDateTo() {
        return dateTo;
    }
}
