/*
 * Builds the tree skeleton for a balance report and places accounts into it on demand. The
 * constructor creates two root nodes, assets and liabilities-plus-equity, and under the equity
 * branch adds fixed nodes for equity accounts, income/expenses, retained earnings and net income.
 * Account-type and account nodes are created lazily on first request and cached in two maps, so
 * repeated calls for the same key return the same node. An account's parent node is found by
 * recursing up its parent chain until a type or group node from the skeleton is reached.
 */
package resto.back.reports.balance;

import com.google.common.collect.Maps;

import java.util.Locale;
import java.util.Map;

import resto.back.accounting.Account;
import resto.back.accounting.AccountType;
import resto.back.accounting.AccountTypeGroup;
import resto.back.reports.NodeExpandMode;
import resto.back.reports.TreeReportNode;
import resto.core.RestoServiceLocator;
import resto.db.Guid;
import resto.localization.LocalizationUtil;
import resto.localization.LocalizedMessagesImpl;
import resto.localization.RestoMessageSourceAccessor;
import resto.localization.generated.RestoReportResources;

public class BalanceAccountHierarchy {
    private final TreeReportNode assetsNode;
    private final TreeReportNode liabilitiesEquityNode;
    private final TreeReportNode liabilitiesNode;
    private final TreeReportNode equityAccountsNode;
    private final TreeReportNode incomeExpensesNode;
    private final TreeReportNode retainedEarningsNode;
    private final TreeReportNode netIncomeNode;
    private final TreeReportNode retainedEarningsNegatedNode;
    /**
     * Caches that guarantee one node per account and per account type; every lookup goes through
     * the getters, so filling these maps directly would also affect which node later calls return.
     */
    private final Map<Account, TreeReportNode> accountNodes = Maps.newHashMap();
    private final Map<AccountType, TreeReportNode> typeNodes = Maps.newHashMap();

    public BalanceAccountHierarchy() {
        // The locale is used only to upper-case the two root headers, so the case conversion
        // follows the configured default language rather than the JVM locale.
        final Locale requestLocale = RestoServiceLocator.get(RestoMessageSourceAccessor.class).getDefaultLocale();

        // Roots have a null parent; 0 and 1 here order the assets header before the
        // liabilities-plus-equity header.
        assetsNode = new TreeReportNode(RestoReportResources.BalanceReport_assets,
                LocalizationUtil.getMessage(RestoReportResources.BalanceReport_assets).toUpperCase(requestLocale),
                null, 0, NodeExpandMode.DEFAULT, false, false);

        liabilitiesEquityNode = new TreeReportNode(RestoReportResources.BalanceReport_liabilities_equity,
                LocalizationUtil.getMessage(RestoReportResources.BalanceReport_liabilities_equity).toUpperCase(requestLocale),
                null, 1, NodeExpandMode.DEFAULT, false, false);

        liabilitiesNode = new TreeReportNode(RestoReportResources.BalanceReport_liabilities,
                LocalizationUtil.getMessage(RestoReportResources.BalanceReport_liabilities),
                liabilitiesEquityNode, 0, NodeExpandMode.DEFAULT, false, false);

        // Kept in a local variable because it is reached only through its children; nothing
        // outside the constructor refers to it directly.
        final TreeReportNode equityNode = new TreeReportNode(RestoReportResources.BalanceReport_equity,
                LocalizationUtil.getMessage(RestoReportResources.BalanceReport_equity),
                liabilitiesEquityNode, 1, NodeExpandMode.DEFAULT, false, false);

        // Unnamed group with ONLY_CHILDREN, so accounts of type EQUITY appear directly under the
        // equity heading without a row of their own; its sibling value 1 places it first among
        // equity's children.
        equityAccountsNode = new TreeReportNode(Guid.next(), "", equityNode, 1, NodeExpandMode.ONLY_CHILDREN,
                false, false);

        incomeExpensesNode = new TreeReportNode(RestoReportResources.BalanceReport_income_expenses,
                LocalizationUtil.getMessage(RestoReportResources.BalanceReport_income_expenses),
                equityNode, 2, NodeExpandMode.ONLY_CHILDREN, false, false);

        retainedEarningsNode = new TreeReportNode(
                RestoReportResources.BalanceReport_retained_earnings,
                LocalizationUtil.getMessage(RestoReportResources.BalanceReport_retained_earnings),
                equityNode, 3, NodeExpandMode.ONLY_TOTAL, false, false);

        netIncomeNode = new TreeReportNode(RestoReportResources.BalanceReport_net_income,
                LocalizationUtil.getMessage(RestoReportResources.BalanceReport_net_income),
                equityNode, 4, NodeExpandMode.ONLY_TOTAL, false, false);
        // Replaces the id assigned from the resource key with a fresh Guid, so this node's id does
        // not match the resource-keyed id used by the other fixed nodes.
        netIncomeNode.setId(Guid.next());

        // Created as a child of net income with an empty label and an empty string, not a number,
        // as its fourth argument.
        retainedEarningsNegatedNode = new TreeReportNode(
                Guid.next(), "", netIncomeNode, "", NodeExpandMode.DEFAULT, false, false);
    }

    public TreeReportNode getAccountTypeGroupNode(AccountTypeGroup typeGroup) {
        // Both INCOME_EXPENSES and EQUITY groups map to the income/expenses node; any other group
        // yields null, which makes a new type node a root.
        switch (typeGroup) {
            case ASSETS:
                return getAssetsNode();
            case INCOME_EXPENSES:
            case EQUITY:
                return getIncomeExpensesNode();
            case LIABILITIES:
                return getLiabilitiesNode();
            default:
                return null;
        }
    }

    public TreeReportNode getAccountTypeNode(AccountType accountType) {
        // EQUITY accounts bypass the type cache and the group lookup and always land in the fixed
        // equity-accounts node.
        if (accountType == AccountType.EQUITY)
            return equityAccountsNode;

        // The type node is built once and cached; accountType.ordinal() is passed as its fourth
        // argument, matching declaration order among siblings.
        TreeReportNode node = getTypeNodes().get(accountType);
        if (node == null) {
            TreeReportNode parent = getAccountTypeGroupNode(accountType.getGroup());
            node = new TreeReportNode(
                    new LocalizedMessagesImpl(LocalizationUtil.getEnumNameResId(accountType)),
                    LocalizationUtil.getEnumName(accountType),
                    parent,
                    accountType.ordinal(),
                    NodeExpandMode.DEFAULT,
                    false,
                    false);
            getTypeNodes().put(accountType, node);
        }
        return node;
    }

    public TreeReportNode getAccountNode(Account account) {
        // A null account maps to the net income node, so callers may pass an absent account and
        // still get a node to accumulate into.
        if (account == null)
            return getNetIncomeNode();
        TreeReportNode node = getAccountNodes().get(account);
        if (node == null) {
            final boolean isChildAccount = account.getParent() != null;
            final TreeReportNode parent;
            // The income/expense test comes before the parent test, so income/expense sub-accounts
            // are flattened directly under net income instead of nesting under their parent. For a
            // child asset account B whose parent is A, getAccountNode(B) first calls
            // getAccountNode(A), which reaches assetsNode through the type node, giving assets,
            // type, A, B.
            if (account.getType().getGroup() == AccountTypeGroup.INCOME_EXPENSES)
                parent = getNetIncomeNode();
            else if (isChildAccount)
                parent = getAccountNode(account.getParent());
            else
                parent = getAccountTypeNode(account.getType());
            // Account nodes take the account's id, so a report row can be traced back to its
            // account, and the account code as the fourth argument.
            node = new TreeReportNode(
                account.getId(),
                account.getName(),
                parent,
                account.getCode(),
                NodeExpandMode.DEFAULT,
                true, // each node created by this method is hyperlinked
                    false
            );
            getAccountNodes().put(account, node);
        }
        return node;
    }

    public TreeReportNode getAssetsNode() {
        return assetsNode;
    }

    public TreeReportNode getLiabilitiesEquityNode() {
        return liabilitiesEquityNode;
    }

    public TreeReportNode getLiabilitiesNode() {
        return liabilitiesNode;
    }

    public TreeReportNode getRetainedEarningsNode() {
        return retainedEarningsNode;
    }

    public TreeReportNode getNetIncomeNode() {
        return netIncomeNode;
    }

    public TreeReportNode getRetainedEarningsNegatedNode() {
        return retainedEarningsNegatedNode;
    }

    public TreeReportNode getIncomeExpensesNode() {
        return incomeExpensesNode;
    }

    /**
     * Return the live cache maps rather than copies.
     */
    public Map<Account, TreeReportNode> getAccountNodes() {
        return accountNodes;
    }

    public Map<AccountType, TreeReportNode> getTypeNodes() {
        return typeNodes;
    }
}
