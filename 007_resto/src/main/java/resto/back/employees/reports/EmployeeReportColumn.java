/*
 * A report column that adds an EmployeeReportColumnGroup to the base label and type, set at
 * construction and only read afterwards.
 */
package resto.back.employees.reports;

import resto.back.reports.ReportColumn;
import resto.db.DataClass;
import resto.utils.ColumnType;

@DataClass
public class EmployeeReportColumn extends ReportColumn {
    private EmployeeReportColumnGroup group;

    protected EmployeeReportColumn() {}

    public EmployeeReportColumn(String label, ColumnType type, EmployeeReportColumnGroup group) {
        super(label, type);

        this.group = group;
    }

    public EmployeeReportColumnGroup getGroup() {
        return group;
    }
}
