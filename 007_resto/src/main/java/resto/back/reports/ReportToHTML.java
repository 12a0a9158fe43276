/*
 * Renders a RestoReport as an HTML table string. The header has one th per displayable column, and
 * the body has one tr per report row with a td per displayable column. CSS classes carry the row
 * type, column type and column code, so styling can tell them apart. Cell text comes from getValue
 * and the column type's formatter, with the first visible cell indented by the row's level. A
 * static helper wraps the table in a minimal page and writes it to a file for testing.
 */
package resto.back.reports;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

import resto.RestoException;
import resto.utils.ColumnType;
import resto.utils.DataSetColumn;
import resto.utils.XmlHtmlSerializer;
import resto.utils.log4j.RestoLogger;

public class ReportToHTML {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * These prefixes are joined with lower-cased enum names or column codes to form CSS classes; a
     * GROUP_TOTAL row gets reportRowType_group_total.
     */
    private static final String ROW_TYPE_PREFIX = "reportRowType_";
    private static final String COLUMN_TYPE_PREFIX = "reportColumnType_";
    private static final String COLUMN_CODE_PREFIX = "reportColumn_";

    private final RestoReport report;

    public ReportToHTML(RestoReport report) {
        this.report = report;
    }

    public String toHTML() {
        XmlHtmlSerializer html = new XmlHtmlSerializer();

        // The table id is the report's simple class name, so reports of different classes get
        // different ids.
        html.startTag("table").addClass("restoReport").attr("id", report.getClass().getSimpleName());

        html.startTag("thead");
        html.startTag("tr").addClass("reportHeader");

        for (DataSetColumn dsColumn : report.getColumns()) {
            // Every column of the report must be a ReportColumn; any other DataSetColumn makes
            // this cast throw ClassCastException.
            ReportColumn column = (ReportColumn) dsColumn;
            if (column.isDisplayable()) {
                html.startTag("th").addClass(COLUMN_TYPE_PREFIX + column.getType().name().toLowerCase(Locale.ROOT));
                if (column.getCode() != null) {
                    html.addClass(COLUMN_CODE_PREFIX + column.getCode());
                }
                // A null name writes a non-breaking space so the header cell is not empty.
                if (column.getName() != null) {
                    html.text(column.getName());
                } else {
                    html.nbsp();
                }
                html.endTag(); // th
            }
        }

        html.endTag("tr").endTag("thead");

        html.startTag("tbody");

        for (ReportRow row : report.getReportRows()) {
            html.startTag("tr").addClass(ROW_TYPE_PREFIX + row.getType().name().toLowerCase(Locale.ROOT));

            // This counts displayable columns only, so when the first column is hidden the
            // indentation goes into the second column, which has visible index 0.
            int columnVisibleIndex = -1;
            // созданеие очередного ряда (строки) таблицы отчета 
            for (DataSetColumn dataSetColumn : report.getColumns()) { //цикл по значению в ряду
                ReportColumn column = (ReportColumn) dataSetColumn;
                if (column.isDisplayable()) {
                    columnVisibleIndex++;
                    html.startTag("td").addClass(COLUMN_TYPE_PREFIX + column.getType().name().toLowerCase(Locale.ROOT));
                    if (column.getCode() != null) {
                        html.addClass(COLUMN_CODE_PREFIX + column.getCode());
                    }
                    Object value = report.getValue(row, column);  // извлекаю значение для данной строки и конкретной колонки
                    // Null values never reach renderCellContent; they become a non-breaking space
                    // here.
                    if (value != null) {
                        renderCellContent(html, value, column, columnVisibleIndex, row); // добавляю его в html
                    } else {
                        html.nbsp();
                    }
                    html.endTag("td");
                }
            }
            html.endTag("tr");
        }

        html.endTag("tbody");

        html.endTag("table");

        return html.toHtml();
    }

    /**
     * Indents only when columnIndex is 0, with three non-breaking spaces per row level, then
     * writes the formatted value in a span of class content.
     */
    public static void renderCellContent(XmlHtmlSerializer html, Object value, ReportColumn column, int columnIndex, ReportRow row) {
        if (columnIndex == 0) {
            for (int i = row.getLevel(); i > 0; i--) {
                html.nbsp().nbsp().nbsp();
            }
        }
        html.startTag("span").addClass("content").text(getValueStr(value, column.getType())).endTag();
    }

    /**
     * Null becomes an empty string; anything else is formatted by the column type.
     */
    public static String getValueStr(Object value, ColumnType type) {
        if (value == null) {
            return "";
        }
        return type.formatValue(value);
    }

    /**
     * Генерирует HTML документ для указанного отчета и записывает в файл указанного имени.
     * Файл после завершения работы JVM автоматически удаляется.
     * Использутеся в основном для тестирования/дебаг.
     *
     * @param report   объект отчета
     * @param fileName файл, куда записать
     */
    public static void saveTestReport(RestoReport report, String fileName) {
        // Only the table is built here; the page head and body wrapper are written around it
        // below.
        String html = toHTML(report);
        File file = new File(fileName);
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file);
            fileWriter.append("<html><head><style type=\"text/css\">\n@import url(\"web/css/back_reports.css\" );\n</style>\n<meta http-equiv=\"content-type\" content=\"text/html;charset=windows-1251\"></head><body>");//windows-1251
            fileWriter.append(html);
            fileWriter.append("</body>");
            LOG.info("wrote report to " + file.getAbsolutePath());
        } catch (IOException e) {
            throw RestoException.wrap(e).format("Can't write to: %s", fileName);
        } finally {
            try {
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (IOException e) {
                LOG.error.format(e, "Error closing writer");
            }
        }
        file.deleteOnExit();

    }

    public static String toHTML(RestoReport report) {
        return new ReportToHTML(report).toHTML();
    }
}
