package resto.back.reports.pnl;

import java.math.BigDecimal;
import java.util.Map;

import resto.back.reports.ReportColumn;
import resto.back.reports.ReportRow;
import resto.back.reports.TreeReportNode;

/**
 * Строитель дополнительной колонки в отчет.
 */
public interface ColumnBuilder {

    /**
     * Создает дополнительную колонку.
     * 
     * @param accountHierarchy иерархия счетов
     * @param dateColumn исходная колонка отчета
     * @return созданная колонка
     */
    ReportColumn createColumn(ProfitAndLossAccountHierarchy accountHierarchy, ProfitAndLossDataColumn dateColumn);

    /**
     * Заполняет данные для дополнительной колонки отчета
     * 
     * @param accountHierarchy иерархия счетов
     * @param mainColumnData данные исходной колонки
     * @param report отчет
     * @param mainColumn исходная колонка
     * @return заполненные данные для дополнительной колонки
     */
    Map<ReportRow, BigDecimal> getColumnData(
            ProfitAndLossAccountHierarchy accountHierarchy,
            Map<TreeReportNode, BigDecimal> mainColumnData,
            ProfitAndLossReport report,
            ProfitAndLossDataColumn mainColumn);
}
