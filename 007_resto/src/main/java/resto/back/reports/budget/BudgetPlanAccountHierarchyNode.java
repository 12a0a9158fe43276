package resto.back.reports.budget;

import resto.db.DataClass;
import resto.db.Guid;

/**
 * A node of the budget account tree: the budget item account it stands for, whether its value is
 * subtracted from its parent's, and the name, id and type shown to the client. Nodes are compared
 * by identity: one node is made per report node.
 */
@DataClass
public class BudgetPlanAccountHierarchyNode {

    /**
     * Null until set.
     */
    private BudgetPlanItemAccount budgetAccount;
    /**
     * False unless set: the value is then added to the parent.
     */
    private boolean negate;
    /**
     * Name, id and type have setters only; nothing in this class reads them.
     */
    private String name;
    private Guid budgetPlanAccountId;
    private BudgetPlanNodeType type;

    public BudgetPlanItemAccount getBudgetAccount() {
        return budgetAccount;
    }

    public void setBudgetAccount(BudgetPlanItemAccount budgetAccount) {
        this.budgetAccount = budgetAccount;
    }

    public boolean isNegate() {
        return negate;
    }

    public void setNegate(boolean negate) {
        this.negate = negate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBudgetPlanAccountId(Guid budgetPlanAccountId) {
        this.budgetPlanAccountId = budgetPlanAccountId;
    }

    public void setType(BudgetPlanNodeType type) {
        this.type = type;
    }
}
