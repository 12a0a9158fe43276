/*
 * Report row that adds an isTotal flag to the base row's level, alignment and type. The shorter
 * constructors default alignment to 0 and isTotal to false; in the summary report only the grand
 * total row is created with the flag set to true.
 */
package resto.back.reports.counteragent_summary;

import resto.back.reports.ReportRow;
import resto.back.reports.ReportRowType;
import resto.db.DataClass;

@DataClass
public class CounteragentSummaryReportRow extends ReportRow {
    private boolean isTotal = false;

    protected CounteragentSummaryReportRow() {
    }

    public CounteragentSummaryReportRow(int level, ReportRowType type) {
        this(level, 0, type, false);
    }

    public CounteragentSummaryReportRow(int level, int aligment, ReportRowType type) {
        this(level, aligment, type, false);
    }

    public CounteragentSummaryReportRow(int level, int aligment, ReportRowType type, boolean isTotal) {
        super(level, aligment, type);
        this.isTotal = isTotal;
    }

    public void setIsTotal(boolean isTotal) {
        this.isTotal = isTotal;
    }
}
