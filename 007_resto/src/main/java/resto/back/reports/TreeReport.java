/*
 * Lays a report out as a tree. A hidden ID column and a name column come first, and the data
 * columns are kept in their own list and placed after them in the report's columns. The second
 * constructor argument is used as the report code.
 */
package resto.back.reports;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.validator.NotNull;

import resto.db.DataClass;
import resto.utils.ColumnType;

@DataClass
public class TreeReport extends RestoReport {
    private ReportColumn idColumn;
    private ReportColumn nameColumn;
    @NotNull
    private List<ReportColumn> dataColumns;

    protected TreeReport() {
    }

    public TreeReport(Date printDate, String reportName) {
        super(printDate, reportName);
        idColumn = new ReportColumn("", ColumnType.ID);
        idColumn.setDisplayable(false);
        addColumn(idColumn);
        nameColumn = new ReportColumn("", ColumnType.STRING);
        addColumn(nameColumn);
        dataColumns = new ArrayList<ReportColumn>();
    }

    public ReportColumn getIdColumn() {
        return idColumn;
    }

    public ReportColumn getNameColumn() {
        return nameColumn;
    }

    public List<ReportColumn> getDataColumns() {
        return dataColumns;
    }

    public void addDataColumn(ReportColumn column) {
        addDataColumn(column, dataColumns.size());
    }

    public void addDataColumn(ReportColumn column, int index) {
        // Converts a position among the data columns to a report-wide position, which relies on
        // the data columns being last. With 2 fixed columns and 3 data columns, index 1 gives 1 +
        // 5 - 3 = 3.
        int globalIndex = index + getColumns().size() - dataColumns.size();
        dataColumns.add(index, column);
        addColumn(column, globalIndex);
    }
}
