/*
 * Holds a printable report as a table. It extends DataSet, accepts only ReportRow and ReportColumn
 * entries, and keeps a separate list of ReportBand entries beside the rows. The full constructor
 * fills the header data: a new Guid, the print date, the company name and a localized title.
 * Readers get unmodifiable views of the rows, columns and bands. Subclasses build localized
 * columns with createColumn and can fill a total row with countTotalSum.
 */
package resto.back.reports;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.NonNls;

import resto.back.employees.reports.EmployeeReportColumn;
import resto.db.DataClass;
import resto.db.Guid;
import resto.front.CafeSetup;
import resto.localization.LocalizationUtil;
import resto.utils.ColumnType;
import resto.utils.DataSet;
import resto.utils.DataSetColumn;
import resto.utils.DataSetRow;
import resto.utils.DateUtils;
import resto.utils.Exceptions;

/**
 * Отчет. Представляет собой табличные данные.
 */
@DataClass
public class RestoReport extends DataSet {

    private Date printDate;
    private String companyName;
    private String reportName;
    private String reportCode;
    @NotNull
    private List<ReportBand> bands;
    private boolean autoWidth = false;

    /**
     * Read through isAllowSort; there is no setter here, so only subclasses change it.
     */
    protected boolean allowSort = false;

    public RestoReport() {
    }

    /**
     * The title is looked up under the localization key formed by the report code plus "_name".
     */
    public RestoReport(Date printDate, String reportCode) {
        super(Guid.next());
        this.bands = new ArrayList<ReportBand>();

        this.printDate = DateUtils.copyDate(printDate);
        this.companyName = CafeSetup.getCompanyName();
        this.reportCode = reportCode;
        this.reportName = LocalizationUtil.getMessage(reportCode + "_name");
    }

    public boolean isAutoWidth() {
        return autoWidth;
    }

    public void setAutoWidth(boolean autoWidth) {
        this.autoWidth = autoWidth;
    }

    public Date getPrintDate() {
        return printDate;
    }

    public String getCompanyName() {
        return companyName;
    }

    /**
     * Возвращает локализованное наименование отчета
     */
    public String getReportName() {
        return reportName;
    }


    public List<ReportRow> getReportRows() {
        return Collections.unmodifiableList(super.getRows());
    }

    public List<ReportColumn> getReportColumns() {
        return Collections.unmodifiableList(super.getColumns());
    }

    public List<ReportBand> getReportBands() {
        return Collections.unmodifiableList(bands);
    }

    @Override
    public <T extends DataSetRow> T addRow(@org.jetbrains.annotations.NotNull T row, int index) {
        // Any row that is not a ReportRow causes an illegal-argument exception, so every row in
        // the set is a ReportRow.
        if (!(row instanceof ReportRow))
            throw Exceptions.illegalArgument("Illegal row type: %s", row.getClass());
        return super.addRow(row, index);
    }

    @Override
    public <T extends DataSetColumn> T addColumn(@org.jetbrains.annotations.NotNull T column, int index) {
        // Any column that is not a ReportColumn is rejected the same way, so every column is a
        // ReportColumn.
        if (!(column instanceof ReportColumn))
            throw Exceptions.illegalArgument("Illegal column type: %s", column.getClass());
        return super.addColumn(column, index);
    }

    public ReportBand addBand(@org.jetbrains.annotations.NotNull ReportBand band) {
        this.bands.add(band);
        return band;
    }

	/**
	 * The index follows List.add: it must be from 0 to the current band count, otherwise an
	 * IndexOutOfBoundsException is thrown.
	 */
	public ReportBand addBand(@org.jetbrains.annotations.NotNull ReportBand band, int index) {
		this.bands.add(index, band);
		return band;
	}

    public void removeBand(@org.jetbrains.annotations.NotNull ReportBand band) {
        // Removal matches by equals, and a band that is not in the list causes an illegal-argument
        // exception instead of being ignored.
        if (!this.bands.remove(band))
            throw Exceptions.illegalArgument("Band not found: %s", band);
    }

    public boolean isAllowSort() {
        return this.allowSort;
    }




    /**
     * Вычисляет сумму по колонке для строк, стоящих до итоговой строки,
     * и записывает её в итоговую строку
     */
    protected void countTotalSum(EmployeeReportColumn column, ReportRow totalRow) {
        // The sum starts as null, so a column with no values above the total leaves the total row
        // unset rather than writing zero. Rows at or below totalRow are skipped, and if totalRow
        // is not in the report, every row counts. Example: values 5, null and 7 above the total
        // give 12.
        BigDecimal sum = null;
        for (ReportRow row : getReportRows()) {
            if(row == totalRow)
                break;

            BigDecimal value = getBigDecimal(row, column);
            if (value != null) {
                sum = sum == null ? value : sum.add(value);
            }
        }
        if(sum != null)
            set(totalRow, column, sum);
    }

    /**
     * Возвращает код отчета
     */
    public String getReportCode() {
        return reportCode;
    }



    protected ReportColumn createColumn(@NonNls String code, ColumnType type) {
        // The column title comes from the key reportCode + '_' + code, and the raw code is passed
        // as the third constructor argument.
        return new ReportColumn(LocalizationUtil.getMessage(getReportCode() + '_' + code), type, code);
    }
}
