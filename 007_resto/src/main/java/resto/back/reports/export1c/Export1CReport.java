/*
 * Describes an export report as a table of eleven columns and a reporting period. The public
 * constructor creates every column in a fixed sequence, then fixes each column's type and layout.
 * Export1CReportBuilder reads the columns back through the getters to fill rows, accumulate sums
 * per day and sort. The operation type column is hidden and exists to carry an enum value used for
 * ordering rows. The protected constructor leaves all columns and both dates null, so only the
 * public constructor yields a usable report.
 */
package resto.back.reports.export1c;

import java.util.Date;

import resto.back.reports.ReportColumn;
import resto.back.reports.RestoReport;
import resto.back.reports.TextAligment;
import resto.caller.TerminalSessionImpl;
import resto.db.DataClass;
import resto.utils.ColumnType;
import resto.utils.DateUtils;

@DataClass
public class Export1CReport extends RestoReport {

    // Колонки
    private ReportColumn columnDate;
    /**
     * Holds the Export1COperationType value of each row; it has no title and is never displayed.
     */
    private ReportColumn columnOperationType;
    private ReportColumn columnOperationName;
    private ReportColumn columnDocumentTypeName;
    private ReportColumn columnDocumentNumber;
    private ReportColumn columnDebitAccount;
    private ReportColumn columnCreditAccount;
    private ReportColumn columnSum;
    /**
     * Holds the VAT rate only for VAT rows; other rows leave it null.
     */
    private ReportColumn columnNdsPercent;
    private ReportColumn columnCounteragent;
    private ReportColumn columnStores;
    
    // Период
    private Date dateFrom;
    /**
     * The period bounds are kept with the report so the exported table carries the dates it was
     * built for.
     */
    private Date dateTo;

    
    protected Export1CReport() {}

    /**
     * Создает отчет для экспорта в 1С
     */
    public Export1CReport(Date dateFrom, Date dateTo) {
        // The report is stamped with the terminal's operational date, not with dateFrom or dateTo,
        // and is named after this class.
        super(TerminalSessionImpl.getOpDate(), Export1CReport.class.getSimpleName());
        this.dateFrom = DateUtils.copyDate(dateFrom);
        this.dateTo = DateUtils.copyDate(dateTo);

        // Every column below also sets auto width, so widths follow content rather than fixed
        // sizes.
        setAutoWidth(true);

        columnDate = addColumn(createColumn("date", ColumnType.DATE));
        columnDate.setAutoWidth(true);

        // Created directly with a null name instead of through createColumn, because this column
        // needs no caption.
        columnOperationType = addColumn(new ReportColumn(null, ColumnType.OBJECT));
        columnOperationType.setDisplayable(false);
        columnOperationType.setAutoWidth(true);

        columnOperationName = addColumn(createColumn("operation", ColumnType.STRING));
        columnOperationName.setAutoWidth(true);

        columnDocumentTypeName = addColumn(createColumn("document_type", ColumnType.STRING));
        columnDocumentTypeName.setAutoWidth(true);

        // Integer typed; a row gets a value only when the source number was purely numeric.
        columnDocumentNumber = addColumn(createColumn("document_session_number", ColumnType.INTEGER));
        columnDocumentNumber.setAutoWidth(true);

        columnDebitAccount = addColumn(createColumn("debit", ColumnType.STRING));
        // Debit and credit hold values taken from the operation mapping and are left-aligned
        // explicitly.
        columnDebitAccount.setAligment(TextAligment.LEFT);
        columnDebitAccount.setAutoWidth(true);

        columnCreditAccount = addColumn(createColumn("credit", ColumnType.STRING));
        columnCreditAccount.setAligment(TextAligment.LEFT);
        columnCreditAccount.setAutoWidth(true);

        columnSum = addColumn(createColumn("sum", ColumnType.MONEY));
        columnSum.setAutoWidth(true);

        // PERCENT column for the VAT rate; empty on rows without a separated VAT part.
        columnNdsPercent = addColumn(createColumn("VAT", ColumnType.PERCENT));
        columnNdsPercent.setAutoWidth(true);

        columnCounteragent = addColumn(createColumn("counteragent", ColumnType.STRING));
        columnCounteragent.setAutoWidth(true);

        columnStores = addColumn(createColumn("stores", ColumnType.STRING));
        columnStores.setAutoWidth(true);
    }
    
    public ReportColumn getColumnDate() {
        return columnDate;
    }

    public ReportColumn getColumnOperationType() {
        return columnOperationType;
    }

    public ReportColumn getColumnOperationName() {
        return columnOperationName;
    }

    public ReportColumn getColumnDocumentTypeName() {
        return columnDocumentTypeName;
    }

    public ReportColumn getColumnDocumentNumber() {
        return columnDocumentNumber;
    }

    public ReportColumn getColumnDebitAccount() {
        return columnDebitAccount;
    }

    public ReportColumn getColumnCreditAccount() {
        return columnCreditAccount;
    }

    public ReportColumn getColumnStores() {
        return columnStores;
    }

    public ReportColumn getColumnCounteragent() {
        return columnCounteragent;
    }

    public ReportColumn getColumnSum() {
        return columnSum;
    }

    public ReportColumn getColumnNdsPercent() {
        return columnNdsPercent;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

}
