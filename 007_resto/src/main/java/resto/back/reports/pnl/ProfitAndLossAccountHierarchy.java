/*
 * Models the tree behind the profit and loss report, with eight predefined nodes held in static
 * fields and shared by every instance. Net profit is the root. Ordinary profit, other income and
 * other expenses hang under net profit. Gross profit and expenses hang under ordinary profit, and
 * income and cost of goods sold hang under gross profit. Each instance also keeps a cache of
 * account nodes built on demand. An account sits under its parent account's node, and a top-level
 * account sits under the node for its account type.
 */
package resto.back.reports.pnl;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import resto.RestoException;
import resto.back.accounting.Account;
import resto.back.accounting.AccountType;
import resto.back.accounting.AccountTypeGroup;
import resto.back.reports.NodeExpandMode;
import resto.back.reports.TreeReportNode;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoReportResources;

/**
 * Иерархия узлов отчета ОПиУ: предопределенные узлы и узлы счетов доходов/расходов.
 */
public class ProfitAndLossAccountHierarchy {
    /**
     * Root of the tree: its parent argument is null, and it uses NO_ROOT expand mode like gross
     * profit.
     */
    private static final TreeReportNode NET_PROFIT_NODE =
            new TreeReportNode(RestoReportResources.ProfitAndLossReport_net_income, 
                    LocalizationUtil.getMessage(RestoReportResources.ProfitAndLossReport_net_income), null,
            Integer.valueOf(10000), NodeExpandMode.NO_ROOT, false, false);
            
    private static final TreeReportNode ORDINARY_PROFIT_NODE = new TreeReportNode(
            RestoReportResources.ProfitAndLossReport_ordinary_profit,
            LocalizationUtil.getMessage(RestoReportResources.ProfitAndLossReport_ordinary_profit),
            NET_PROFIT_NODE,
            Integer.valueOf(11000), NodeExpandMode.DEFAULT, false, false);
            
    private static final TreeReportNode GROSS_PROFIT_NODE = new TreeReportNode(
            RestoReportResources.ProfitAndLossReport_gross_profit,
            LocalizationUtil.getMessage(RestoReportResources.ProfitAndLossReport_gross_profit),
            ORDINARY_PROFIT_NODE,
            Integer.valueOf(11100), NodeExpandMode.NO_ROOT, false, false) {
        // Gross profit's total row uses the node's own name value instead of the label the base
        // class would build.
        @Override
        public String getNameTotal() {
            return getName().getValue();
        }
    };
    
    /**
     * The last constructor flag is false for income and other income and true for cost of goods
     * sold, expenses and other expenses. The flag before it is false for every predefined node and
     * true for account nodes.
     */
    private static final TreeReportNode INCOME_NODE = new TreeReportNode(RestoReportResources.ProfitAndLossReport_income,
            LocalizationUtil.getMessage(RestoReportResources.ProfitAndLossReport_income),
            GROSS_PROFIT_NODE,
            Integer.valueOf(11110), NodeExpandMode.DEFAULT, false,
            false);
            
    private static final TreeReportNode COST_OF_GOODS_SOLD_NODE = new TreeReportNode(RestoReportResources.ProfitAndLossReport_cost_of_goods_sold,
            LocalizationUtil.getMessage(RestoReportResources.ProfitAndLossReport_cost_of_goods_sold),
            GROSS_PROFIT_NODE,
            Integer.valueOf(11120), NodeExpandMode.DEFAULT, false,
            true);
            
    private static final TreeReportNode EXPENSES_NODE = new TreeReportNode(RestoReportResources.ProfitAndLossReport_expenses,
            LocalizationUtil.getMessage(RestoReportResources.ProfitAndLossReport_expenses),
            ORDINARY_PROFIT_NODE,
            Integer.valueOf(11300), NodeExpandMode.DEFAULT, false,
            true);
            
    private static final TreeReportNode OTHER_INCOME_NODE = new TreeReportNode(RestoReportResources.ProfitAndLossReport_other_income,
            LocalizationUtil.getMessage(RestoReportResources.ProfitAndLossReport_other_income),
            NET_PROFIT_NODE,
            Integer.valueOf(13100), NodeExpandMode.DEFAULT, false,
            false);
            
    private static final TreeReportNode OTHER_EXPENSES_NODE = new TreeReportNode(RestoReportResources.ProfitAndLossReport_other_expenses,
            LocalizationUtil.getMessage(RestoReportResources.ProfitAndLossReport_other_expenses),
            NET_PROFIT_NODE,
            Integer.valueOf(13200), NodeExpandMode.DEFAULT, false,
            true);
    

    
    /**
     * Per-instance cache that getAccountNode fills. Each account maps to exactly one node instance
     * as long as this hierarchy object lives.
     */
    private final Map<Account, TreeReportNode> accountToNodes = Maps.newHashMap();

    /**
     * Список статически созданных узлов для заполнения иерархии отчета
     * @return список статически созданных узлов
     */
    public static Collection<TreeReportNode> getPredefinedNodes() {
        // Builds a new fixed-size list on each call, with each parent placed before its children.
        return Arrays.asList(NET_PROFIT_NODE,
                ORDINARY_PROFIT_NODE,
                GROSS_PROFIT_NODE,
                INCOME_NODE,
                COST_OF_GOODS_SOLD_NODE,
                EXPENSES_NODE,
                OTHER_INCOME_NODE,
                OTHER_EXPENSES_NODE);
    }
    
    /**
     * Rejects any type outside the INCOME_EXPENSES group first. The switch maps the five supported
     * types to their nodes, and any other type in that group also throws.
     */
    public TreeReportNode getAccountTypeNode(AccountType accountType) {
        if (accountType.getGroup() != AccountTypeGroup.INCOME_EXPENSES) {
            throw RestoException.format("Invalid account type: %s", accountType);
        }
        switch (accountType) {
            case INCOME:
                return INCOME_NODE;
            case EXPENSES:
                return EXPENSES_NODE;
            case COST_OF_GOODS_SOLD:
                return COST_OF_GOODS_SOLD_NODE;
            case OTHER_INCOME:
                return OTHER_INCOME_NODE;
            case OTHER_EXPENSES:
                return OTHER_EXPENSES_NODE;
            default:
                throw RestoException.format("Unknown income/expense account type: %s", accountType);
        }
    }

    /**
     * Resolves the parent node before creating the child. For a chain A > B > C with nothing
     * cached, asking for C recurses to B and then to A. A is placed under its type node, then B
     * under A, then C under B, and each one is cached on the way back.
     */
    public TreeReportNode getAccountNode(Account account) {
        // принадлежит ли счет категории доходов/расходов
        if (account.getType().getGroup() != AccountTypeGroup.INCOME_EXPENSES) {
            throw RestoException.format("Invalid account type: %s", account.getType());
        }
        // узел в иерархии
        TreeReportNode node = getAccountToNodes().get(account);
        // если не нашли то создаем
        if (node == null) {
            // определяем родительский узел
            TreeReportNode parent;
            // The parent account goes through the same group check. A parent of another group
            // makes the whole call throw.
            if (account.getParent() != null) {
                parent = getAccountNode(account.getParent());
            } else {
                parent = getAccountTypeNode(account.getType());
            }
            // Account nodes use the account id, name and code in the constructor slots where
            // predefined nodes use a resource key, a localized message and a fixed number.
            node = new TreeReportNode(account.getId(), account.getName(), parent, account.getCode(),
                    NodeExpandMode.DEFAULT, true, false);

            // Caching keeps node identity stable. NodePercentColumnBuilder.isSubchild compares
            // parents with ==, so a second node for the same account would drop out of base sums.
            getAccountToNodes().put(account, node);
        }
        return node;
    }

    /**
     * Returns the live cache and not a copy, so callers can read or change it directly.
     */
    public Map<Account, TreeReportNode> getAccountToNodes() {
        return accountToNodes;
    }

    /**
     * Like the other node getters below, this returns the shared static instance, which is the
     * same for every hierarchy object.
     */
    public TreeReportNode getNetProfitNode() {
        return NET_PROFIT_NODE;
    }

    public TreeReportNode getOrdinaryProfitNode() {
        return ORDINARY_PROFIT_NODE;
    }

    public TreeReportNode getGrossProfitNode() {
        return GROSS_PROFIT_NODE;
    }

    public TreeReportNode getIncomeNode() {
        return INCOME_NODE;
    }

    public TreeReportNode getCostOfGoodsSoldNode() {
        return COST_OF_GOODS_SOLD_NODE;
    }

    public TreeReportNode getExpensesNode() {
        return EXPENSES_NODE;
    }

    public TreeReportNode getOtherIncomeNode() {
        return OTHER_INCOME_NODE;
    }

    public TreeReportNode getOtherExpensesNode() {
        return OTHER_EXPENSES_NODE;
    }
}
