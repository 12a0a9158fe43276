/*
 * Builds a percent column that sits next to a money column of the profit and loss report.
 * createColumn makes a right-aligned PERCENT column named by the subclass and copies the resizable
 * and moveable flags from the source column. getColumnData asks the subclass for one base value
 * taken from the source column's node data. It then expresses each report row's value in that
 * source column as a percent of the base.
 */
package resto.back.reports.pnl;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import resto.back.reports.ReportColumn;
import resto.back.reports.ReportRow;
import resto.back.reports.TextAligment;
import resto.back.reports.TreeReportNode;
import resto.utils.ColumnType;
import resto.utils.DecimalUtils;

/**
 * Строитель процентной колонки.
 */
public abstract class AbstractPercentColumnBuilder implements ColumnBuilder {

    /**
     * Возвращает базовое значение для колонки.
     * 
     * @param accountHierarchy иерархия счетов
     * @param columnData данные колонки
     * @return базовое значение для колонки
     */
    protected abstract BigDecimal getBaseValue(
            ProfitAndLossAccountHierarchy accountHierarchy, Map<TreeReportNode, BigDecimal> columnData);

    /**
     * Возвращает имя колонки в отчете
     * 
     * @param accountHierarchy иерархия счетов
     * 
     * @return имя колонки в отчете
     */
    protected abstract String getColumnName(ProfitAndLossAccountHierarchy accountHierarchy);

    @Override
    public ReportColumn createColumn(ProfitAndLossAccountHierarchy accountHierarchy, ProfitAndLossDataColumn dateColumn) {
        ReportColumn column = new ReportColumn(getColumnName(accountHierarchy), ColumnType.PERCENT);
        column.setAligment(TextAligment.RIGHT);
        column.setResizable(dateColumn.isResizable());
        column.setMoveable(dateColumn.isMoveable());
        return column;
    }

    @Override
    public Map<ReportRow, BigDecimal> getColumnData(
            ProfitAndLossAccountHierarchy accountHierarchy,
            Map<TreeReportNode, BigDecimal> mainColumnData,
            ProfitAndLossReport report,
            ProfitAndLossDataColumn mainColumn
    ) {
        Map<ReportRow, BigDecimal> result = new HashMap<>();
        BigDecimal baseValue = getBaseValue(accountHierarchy, mainColumnData);
        // A null or zero base returns an empty map, so no row gets a percent and no division by
        // zero is attempted.
        if ((baseValue == null) || (baseValue.signum() == 0)) {
            return result;
        }
        for (ReportRow row : report.getReportRows()) {
            BigDecimal nodeValue = report.getBigDecimal(row, mainColumn);
            // Rows with no value in the source column are left out of the result rather than shown
            // as zero.
            if (nodeValue == null) {
                continue;
            }
            // movePointRight(2) multiplies by 100 before the division. For example, a row value of
            // 250 and a base of 1000 give 25000 / 1000 = 25, and the money strategy applies its
            // own rounding.
            BigDecimal percent = DecimalUtils.MATH_MONEY_STRATEGY.divide(nodeValue.movePointRight(2), baseValue);
            result.put(row, percent);
        }
        return result;
    }
}
