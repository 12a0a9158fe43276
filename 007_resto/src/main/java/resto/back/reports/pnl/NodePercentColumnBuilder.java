package resto.back.reports.pnl;

import java.math.BigDecimal;
import java.util.Map;

import resto.back.reports.TreeReportNode;

/**
 * Percent column whose base is the sum of the source values of one node and every node below it.
 */
public abstract class NodePercentColumnBuilder extends AbstractPercentColumnBuilder {

    /**
     * Возвращает базовый узел для расчета базового значения колонки. Сумма подсчитывается
     * только для поддеревьев данного узла.
     * 
     * @param accountHierarchy иерархия счетов
     * @return базовый узел для расчета базового значения колонки
     */
    protected abstract TreeReportNode getBaseNode(ProfitAndLossAccountHierarchy accountHierarchy);

    @Override
    protected BigDecimal getBaseValue(ProfitAndLossAccountHierarchy accountHierarchy, Map<TreeReportNode, BigDecimal> columnData) {
        BigDecimal sum = BigDecimal.ZERO;
        TreeReportNode baseNode = getBaseNode(accountHierarchy);
        for (Map.Entry<TreeReportNode, BigDecimal> entry : columnData.entrySet()) {
            // The base node itself counts as well, so a value stored directly on it is part of the
            // sum.
            if (isSubchild(entry.getKey(), baseNode)) {
                sum = sum.add(entry.getValue());
            }
        }
        // Returns zero when nothing lies under the base node, and the caller then leaves the
        // percent column empty.
        return sum;
    }

    /**
     * Признак, что узел {@code child} совпадает с {@code parent} или входит в число его потомков
     * 
     * @param child узел, который проверяется на потомка
     * @param parent узел-родитель
     * @return {@code true} - если {@code child} равен {@code parent} или находится ниже него в иерархии.
     */
    private boolean isSubchild(TreeReportNode child, TreeReportNode parent) {
        TreeReportNode p = child;
        while (p != null) {
            // Nodes are compared by identity, so the base must be the same node instance that sits
            // in the hierarchy.
            if (p == parent) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }

    /**
     * Возвращает имя колонки в отчете
     * 
     * @param accountHierarchy иерархия счетов
     * 
     * @return имя колонки в отчете
     */
    @Override
    protected String getColumnName(ProfitAndLossAccountHierarchy accountHierarchy) {
        // Calls the base node again, so subclasses must return the same node here as for the sum.
        return "% / " + getBaseNode(accountHierarchy).getName();
    }
}
