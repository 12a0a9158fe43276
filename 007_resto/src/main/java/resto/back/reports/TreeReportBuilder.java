/*
 * Fills a TreeReport from one map of node values per data column. build first follows each node's
 * parent links upward to group nodes by parent and find the roots. It then recurses depth-first
 * from each root, appending rows and computing per-column subtotals that flow back up to the
 * parents. Each node's expand mode decides which rows appear, while totals are summed whether or
 * not rows are shown. Extra nodes to display must be registered with addNeccessaryNode before
 * build is called.
 */
package resto.back.reports;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoExecutor;
import resto.core.RestoServiceLocator;
import resto.db.Guid;
import resto.utils.DataSetColumn;
import resto.utils.DataSetRow;
import resto.utils.Exceptions;

public class TreeReportBuilder {

    // входные данные и состояние построения
    private final TreeReport report;
    /**
     * Nodes that have an entry in at least one data map; filled by build.
     */
    private Set<TreeReportNode> leafNodes;
    /**
     * Maps each parent to its children, kept in TreeSets so that siblings come out in the nodes'
     * natural order.
     */
    private Map<TreeReportNode, Set<TreeReportNode>> childrenMap;
    /**
     * One map per data column: map i feeds report.getDataColumns().get(i).
     */
    private final List<Map<TreeReportNode, BigDecimal>> data;
    private final int columnCount;
    /**
     * Nodes that get a row even without data, showing zeros, as long as their ancestors display
     * their children.
     */
    private final List<TreeReportNode> neccessaryNodes = new ArrayList<TreeReportNode>();

    /**
     * @param data   данные высчитываемые для отображения
     * @param report сам отчет для заполнения
     */
    public TreeReportBuilder(List<Map<TreeReportNode, BigDecimal>> data, TreeReport report) {
        this.columnCount = data.size();
        this.report = report;
        // Each data map needs a matching data column, because processNode indexes both by the same
        // position.
        if (report.getDataColumns().size() != columnCount) {
            throw Exceptions.illegalArgument("Columns count does not match data size");
        }
        this.data = data;
    }

    public void addNeccessaryNode(TreeReportNode node) {
        neccessaryNodes.add(node);
    }

    public void build() {
        // Checks through RestoExecutor that the code runs inside its context before the report is
        // touched.
        RestoServiceLocator.get(RestoExecutor.class).assertInsideContext();
        // список всех значений
        leafNodes = new HashSet<TreeReportNode>();
        for (Map<TreeReportNode, BigDecimal> dataColumn : data) {
            leafNodes.addAll(dataColumn.keySet());
        }
        // придется построить дерево значений для вывода
        Set<TreeReportNode> rootNodes = new TreeSet<TreeReportNode>();
        childrenMap = new HashMap<TreeReportNode, Set<TreeReportNode>>();
        // сбор данных для построения таблицы
        Set<TreeReportNode> nodesToProcess = new HashSet<TreeReportNode>(leafNodes);
        nodesToProcess.addAll(neccessaryNodes);
        // Climbs one level per pass. A parent is queued only when it first gets a child set, so
        // each ancestor is expanded once. Example: leaves A1 and A2 sit under A, and A sits under
        // R. Pass one maps A to both leaves, pass two maps R to A, and pass three finds R as a
        // root.
        while (!nodesToProcess.isEmpty()) {
            Set<TreeReportNode> parents = new HashSet<TreeReportNode>();
            for (TreeReportNode node : nodesToProcess) {
                TreeReportNode parent = node.getParent();
                if (parent == null) {
                    // нашли корневой узел
                    rootNodes.add(node);
                } else {
                    Set<TreeReportNode> children = childrenMap.get(parent);
                    if (children == null) {
                        children = new TreeSet<TreeReportNode>();
                        childrenMap.put(parent, children);
                        parents.add(parent);
                    }
                    children.add(node);
                }
            }
            nodesToProcess = parents;
        }
        // теперь рекурсивно проход. в глубину
        for (TreeReportNode node : rootNodes) {
            processNode(0, 0, node, true);
        }
        // убираем завершающую пустую строку
        if (!report.getRows().isEmpty()) {
            DataSetRow lastRow = report.getRows().get(report.getRows().size() - 1);
            if (((ReportRow)lastRow).getType() == ReportRowType.EMPTY) {
                report.removeRow(lastRow);
            }
        }
    }

    /**
     * Returns the node's per-column totals: the children's totals combined by their negate flags,
     * plus the node's own value. When appendRows is false, because an ancestor hides its children,
     * totals are still computed but no rows are added.
     */
    private BigDecimal[] processNode(int level, int aligment, TreeReportNode node, boolean appendRows) {
        // подузлы имеются?
        boolean hasChildren = childrenMap.containsKey(node);
        // непосредственное значение узла есть?
        boolean containsValue = leafNodes.contains(node);
        // -- выберем режим отображения
        boolean appendSelfNode = node.getExpandMode().isAppendSelf();
        boolean appendSubNodes = hasChildren && node.getExpandMode().isAppendChildren();
        // дочерние значения от которых и будем считать
        BigDecimal[] totals = new BigDecimal[columnCount];
        Arrays.fill(totals, BigDecimal.ZERO);
        // идентификатор для строк
        Guid id = node.getId();
        // само значение для вывода
        DataSetRow selfRow = null;
        if (appendSelfNode && appendRows) {
            // A parent in NO_ROOT mode gets no heading row, so its children appear without one;
            // the group total still gets its own row when the children are expanded.
            if (!hasChildren || node.getExpandMode() != NodeExpandMode.NO_ROOT) {
                selfRow = appendRow(level, aligment, node.getName().getValue(), id, appendSubNodes ? ReportRowType.GROUP_ROOT : ReportRowType.LEAF);
            }
        }
        // теперь рекурсивно по дочерним узлам
        if (hasChildren) {
            // Children go one level deeper only when they are shown and the mode asks for it.
            // Alignment grows by the node's own flag regardless.
            int childLevel = appendSubNodes && node.getExpandMode().isIncreaseLevel() ? level + 1 : level;
            int childAligment = node.isAligmentIncreased() ? aligment + 1 : aligment;
            for (TreeReportNode child : childrenMap.get(node)) {
                BigDecimal[] subTotals = processNode(childLevel, childAligment, child, appendSubNodes && appendRows);
                // складываем со всеми
                for (int i = 0; i < columnCount; i++) {
                    totals[i] = addNodeValue(totals[i], child, subTotals[i]);
                }
            }
            // если есть значение прибавляю результат к нему, показываю отдельной строкой
            if (containsValue) {
                DataSetRow otherRow = null;
                if (appendSubNodes && appendRows) {
                    // A parent that also has its own data shows that data as an extra leaf row
                    // among its children, under its other-name.
                    otherRow = appendRow(childLevel, childAligment, node.getNameOther(), id, ReportRowType.LEAF);
                }
                for (int i = 0; i < columnCount; i++) {
                    BigDecimal value = getValue(i, node);
                    // The node's own value is added unnegated here, since its parent applies
                    // the node's flag to the returned total.
                    totals[i] = totals[i].add(value);
                    if (otherRow != null) {
                        report.set(otherRow, report.getDataColumns().get(i), value);
                    }
                }
            }
            // добавляю итоговую строку группы
            if (appendSelfNode && appendRows) {
                // With the children shown, the total gets its own GROUP_TOTAL row followed by an
                // EMPTY spacer. Otherwise the totals go into the heading row, if there is one.
                // Example: children worth 5 and 3, with the second negated, plus an own value of 1
                // give 3.
                DataSetRow totalRow = appendSubNodes
                        ? appendRow(level, aligment, node.getNameTotal(), id, ReportRowType.GROUP_TOTAL)
                        : selfRow;
                for (int i = 0; i < columnCount; i++) {
                    if (totalRow != null) {
                        report.set(totalRow, report.getDataColumns().get(i), totals[i]);
                    }
                }
                if (appendSubNodes) {
                    appendRow(level, aligment, "", null, ReportRowType.EMPTY);
                }
            }
        } else if (containsValue) {
            for (int i = 0; i < columnCount; i++) {
                // A node with data and no children reports its own values, with zero for any
                // column map that lacks it.
                totals[i] = getValue(i, node);
                if (selfRow != null) {
                    report.set(selfRow, report.getDataColumns().get(i), totals[i]);
                }
            }
        } else if (selfRow != null) {
            // A shown node with neither children nor data, such as a necessary node, gets zeros in
            // every data column.
            for (DataSetColumn dataColumn : report.getDataColumns()) {
                report.set(selfRow, dataColumn, BigDecimal.ZERO);
            }
        }
        return totals;
    }

    private static BigDecimal addNodeValue(BigDecimal total, TreeReportNode node, BigDecimal nodeValue) {
        // Negated child totals are subtracted: a total of 10 and a child value of 4 give 6.
        return node.isNegate() ? total.subtract(nodeValue) : total.add(nodeValue);
    }

    // возвращает значение в указанной колонке по узлу (или ноль если набор не содержит такой ключ)
    private BigDecimal getValue(int column, TreeReportNode value) {
        Map<TreeReportNode, BigDecimal> map = data.get(column);
        return map.containsKey(value) ? map.get(value) : BigDecimal.ZERO;
    }

    // добавляет строку
    private @NotNull DataSetRow appendRow(int level, int aligment, String name, Guid id, ReportRowType rowType) {
        // Added through report.addRow, so the row passes the ReportRow type check; spacer rows get
        // a null id.
        ReportRow row = new ReportRow(level, aligment, rowType);
        report.addRow(row);
        report.set(row, report.getIdColumn(), id);
        report.set(row, report.getNameColumn(), name);
        return row;
    }
}
