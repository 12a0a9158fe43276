/*
 * Holds a budget account hierarchy as a map from each node to a list of nodes, plus a separate
 * root node. It only stores what the constructor or setters are given. The no-argument constructor
 * leaves both fields null until the setters are called.
 */
package resto.back.reports.budget;

import java.util.List;
import java.util.Map;

import resto.db.DataClass;

@DataClass
public class BudgetPlanAccountHierarchy {

    private Map<BudgetPlanAccountHierarchyNode, List<BudgetPlanAccountHierarchyNode>> result;
    private BudgetPlanAccountHierarchyNode rootNode;

    protected BudgetPlanAccountHierarchy() {
    }

    public BudgetPlanAccountHierarchy(
            Map<BudgetPlanAccountHierarchyNode, List<BudgetPlanAccountHierarchyNode>> result,
            BudgetPlanAccountHierarchyNode rootNode)
    {
        this.result = result;
        this.rootNode = rootNode;
    }

    public Map<BudgetPlanAccountHierarchyNode, List<BudgetPlanAccountHierarchyNode>> getResult() {
        return result;
    }

    public void setResult(Map<BudgetPlanAccountHierarchyNode, List<BudgetPlanAccountHierarchyNode>> result) {
        this.result = result;
    }

    public BudgetPlanAccountHierarchyNode getRootNode() {
        return rootNode;
    }

    public void setRootNode(BudgetPlanAccountHierarchyNode rootNode) {
        this.rootNode = rootNode;
    }
}
