/*
 * Builds and maintains annual profit-and-loss budget plans. It turns the P&L report tree into a
 * two-level map of budget nodes, pads plans with zero items, filters them by department and
 * conception, fills actual figures from posting data and checks save rules. createHierarchy climbs
 * from the P&L account nodes to their parents and converts each tree node into a
 * BudgetPlanAccountHierarchyNode backed by a stored BudgetPlanItemAccount, found or created in a
 * transaction. It then reshapes the map through postProcess. That parent-to-children map is the
 * shared structure: getBudgetPlan filters and pads items against its accounts, and
 * fillBudgetForYear sums account amounts up its groups. Several steps, hierarchy building
 * included, may save or rename BudgetPlanItemAccount entities.
 */
package resto.back.reports.budget;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

import resto.DisplayableException;
import resto.back.accounting.Account;
import resto.back.accounting.AccountType;
import resto.back.accounting.dao.pnl.DateDepartmentConceptionStructure;
import resto.back.documents.DocumentStatus;
import resto.back.reports.TreeReportNode;
import resto.back.reports.pnl.ProfitAndLossAccountHierarchy;
import resto.back.reports.pnl.ProfitAndLossDataSource;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.DepartmentEntity;
import resto.config.Conception;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.LocalizableValue;
import resto.db.PredefinedGuids;
import resto.front.User;
import resto.localization.generated.RestoServerResources;
import resto.permissions.Permission;
import resto.replication.ServerInstance;
import resto.utils.collect.AmountMap;

public class AnnualPnLBudgetServiceHelper {

    /**
     * Shared comparator used by sortForUi to order each child list by item-account name, breaking
     * ties by id so equal names still get a fixed order.
     */
    public static final BudgetPlanAccountHierarchyNodeComparator HIERARCHY_NODE_COMPARATOR = new BudgetPlanAccountHierarchyNodeComparator();

    /**
     * Loads a stored plan by id and reshapes it for the given departments. filterBudgetPlan first
     * drops items outside the budgeted accounts, departments or conceptions.
     * addBudgetPlanAbsentZeroItems then adds a new item for every missing month, account,
     * department and conception combination. A null department collection keeps and pads all
     * departments.
     */
    public static BudgetPlanDocumentListRecord getBudgetPlan(Guid budgetPlanId, Collection<DepartmentEntity> departments) {
        BudgetPlanDao dao = RestoServiceLocator.get(BudgetPlanDao.class);
        BudgetPlanDocumentListRecord budgetPlan = new BudgetPlanDocumentListRecord(dao.getBudgetPlan(budgetPlanId));
        filterBudgetPlan(budgetPlan, departments);
        addBudgetPlanAbsentZeroItems(budgetPlan, departments);
        return budgetPlan;
    }

    /**
     * Copies user-entered plan values from the stored version of the same budget onto the incoming
     * record. Items are matched by BudgetPlanItemNaturalKeyBean, and only plan value and value
     * type are overwritten; items with no stored match keep their values. The stored modification
     * date replaces the incoming one, and the incoming object itself is returned.
     */
    public static BudgetPlanDocumentListRecord fillBudgetPlans(BudgetPlanDocumentListRecord budget, Collection<DepartmentEntity> departments) {
        BudgetPlanDocumentListRecord prevBudget;
        prevBudget = AnnualPnLBudgetServiceHelper.getBudgetPlan(budget.getBudgetId(), departments);

        // Maps.uniqueIndex throws IllegalArgumentException if two stored items give equal natural
        // keys, so the stored plan must hold at most one item per key.
        Map<BudgetPlanItemNaturalKeyBean, BudgetPlanDocumentItemListRecord> keyToRecord = Maps.uniqueIndex(prevBudget.getItems(),
                BudgetPlanItemNaturalKeyBean::new);

        for (BudgetPlanDocumentItemListRecord record : budget.getItems()) {
            BudgetPlanDocumentItemListRecord prevRecord = keyToRecord.get(new BudgetPlanItemNaturalKeyBean(record));
            if (prevRecord != null) {
                record.setPlanValue(prevRecord.getPlanValue());
                record.setValueType(prevRecord.getValueType());
            }
        }
        budget.setDateModified(prevBudget.getDateModified());

        return budget;
    }

    /**
     * Rejects saving a P&L plan when another non-deleted P&L plan already exists for the calendar
     * year of this plan's start date. The plan being saved is excluded by id, so re-saving an
     * existing plan passes, and plans of other budget types never conflict.
     */
    public static void validateExistingBudgetPlan(BudgetPlanDocumentListRecord budgetPlan) {

        int year = getYearFromDate(budgetPlan.getStartDate());
        Guid saveBudgetPlanId = budgetPlan.getBudgetId();
        // Загружаем список документов "План бюджета" за выбранный период
        Collection<BudgetPlanDocumentListRecord> budgetPlans = AnnualPnLBudgetService
                .getBudgetPlanList(year, year);
        // Проверяем отсутствие документов "План бюджета" с тем же типом и за тот же период, обрабатываемый текущим
        for (BudgetPlanDocumentListRecord existingBudgetPlan : budgetPlans) {
            if (BudgetType.PNL == existingBudgetPlan.getBudgetType()
                    && !existingBudgetPlan.getBudgetId().equals(saveBudgetPlanId)
                    && existingBudgetPlan.getDocumentStatus() != DocumentStatus.DELETED) {
                throw DisplayableException.error(RestoServerResources.BUDGET_FOR_PERIOD_IS_CREATED, year);
            }
        }

    }

    /**
     * Finds the GROUP item account whose synthetic id equals the tree node id and renames it if
     * the node's name changed. When createAbsent is true and none matches, it saves a new GROUP
     * with that synthetic id, an empty name and useInBudget false; otherwise it returns null. The
     * scan and any write run in one transaction over every non-deleted item account, so each call
     * is linear in their number.
     */
    public static BudgetPlanItemAccount getOrCreateBudgetPlanItemAccount(boolean createAbsent, final TreeReportNode node) {
        final EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);

        BudgetPlanItemAccount result =  entityManager.<BudgetPlanItemAccount>callTransacted(
                () -> {
                    Collection<BudgetPlanItemAccount> budgetAccounts = entityManager
                            .getAllNotDeletedCopy(BudgetPlanItemAccount.class);
                    for (BudgetPlanItemAccount budgetAccount : budgetAccounts) {

                        // The null check keeps entries without a synthetic id from failing the
                        // equals call.
                        if (budgetAccount.getItemType() == BudgetPlanNodeType.GROUP
                                && budgetAccount.getSyntheticId() != null
                                && budgetAccount.getSyntheticId().equals(node.getId())) {

                            if (!budgetAccount.getName().equals(node.getName().getValue())) {
                                budgetAccount.setNameLocal(node.getName().getValue());
                                budgetAccount.update();
                            }
                            return budgetAccount;
                        }
                    }

                    if (createAbsent) {

                        BudgetPlanItemAccount newAccount = new BudgetPlanItemAccount(
                                Guid.next(),
                                new LocalizableValue(""),
                                BudgetPlanNodeType.GROUP);
                        newAccount.setSyntheticId(node.getId());
                        newAccount.setUseInBudget(false);
                        newAccount.save();

                        return newAccount;
                    } else {
                        return null;
                    }
                });

        return result;

    }

    /**
     * Counterpart for leaf nodes: matches an ACCOUNT item account by its linked Account and syncs
     * the name. If none matches, it creates a new ACCOUNT item named after the account with
     * useInBudget false, or returns null when createAbsent is false.
     */
    public static BudgetPlanItemAccount getOrCreateBudgetPlanItemAccount(boolean createAbsent, final Account acc) {
        final EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);

        BudgetPlanItemAccount result = entityManager.<BudgetPlanItemAccount>callTransacted(
                () -> {
                    Collection<BudgetPlanItemAccount> budgetAccounts = entityManager
                            .getAllNotDeletedCopy(BudgetPlanItemAccount.class);
                    for (BudgetPlanItemAccount budgetAccount : budgetAccounts) {

                        if (budgetAccount.getItemType() == BudgetPlanNodeType.ACCOUNT
                                && acc.equals(budgetAccount.getAccount())) {
                            if (!budgetAccount.getName().equals(acc.getName())) {
                                budgetAccount.setNameLocal(acc.getName());
                                budgetAccount.update();
                            }
                            return budgetAccount;
                        }
                    }

                    if (createAbsent) {
                        BudgetPlanItemAccount newAccount = new BudgetPlanItemAccount(
                                Guid.next(),
                                new LocalizableValue(""),
                                BudgetPlanNodeType.ACCOUNT);
                        newAccount.setAccount(acc);
                        newAccount.setNameLocal(acc.getName());
                        newAccount.setUseInBudget(false);
                        newAccount.save();

                        return newAccount;
                    } else {
                        return null;
                    }
                });

        return result;
    }

    /**
     * Year of the date in the default time zone, as the Joda DateTime constructor applies it.
     */
    public static int getYearFromDate(Date bpDate) {
        return new DateTime(bpDate).getYear();
    }

    /**
     * Enforces the session user's budget rights before a save; with no session user, both rights
     * count as granted. A user lacking the edit right is rejected outright. Without the status
     * right, an existing plan can be saved only if it is not already PROCESSED and its status is
     * unchanged. A new plan, meaning no stored BudgetPlan with that id, cannot be created at all
     * without it.
     */
    public static void validatePermissionsBudgetPlanSave(BudgetPlanDocumentListRecord newBudgetPlan) {

        User user = TerminalSessionImpl.getUserSafe();

        boolean canChangeStatus = user == null || user.hasPermission(Permission.CAN_EDIT_STATUS_BUDGET);
        boolean canSave = user == null || user.hasPermission(Permission.CAN_EDIT_BUDGET);

        if (!canSave) {
            throw DisplayableException.error(RestoServerResources.CANT_EDIT_BUDGET_NO_RIGHTS);
        }

        EntityManager em = RestoServiceLocator.get(EntityManager.class);

        BudgetPlan oldPlan = em.get(BudgetPlan.class, newBudgetPlan.getBudgetId());

        if (oldPlan != null) {

            if (!canChangeStatus) {
                // The stored status is checked, not the incoming one, so a processed plan stays
                // locked even if the request tries to change its status.
                if (oldPlan.getStatus() == DocumentStatus.PROCESSED) {
                    throw DisplayableException.error(RestoServerResources.CANT_EDIT_FINALIZED_BUDGET);
                }
                if (newBudgetPlan.getDocumentStatus() != oldPlan.getStatus()) {
                    throw DisplayableException.error(RestoServerResources.CANT_EDIT_STATUS_BUDGET_NO_RIGHTS);
                }
            }

        } else if (!canChangeStatus) {
            throw DisplayableException.error(RestoServerResources.CANT_CREATE_BUDGET_NO_RIGHTS);
        }
    }

    /**
     * Converts one P&L tree node into a budget hierarchy node backed by a stored item account.
     * Group nodes go through the synthetic-id lookup, and leaf nodes through the Account found in
     * nodeToAccountMap. The cache maps each tree node to a single node object, so the same
     * instance appears both as a map key and inside its parent's child list. A null result, from
     * no stored item with creation off, is not cached, so a later call repeats the lookup.
     */
    public static BudgetPlanAccountHierarchyNode convertTreeReportToBudgetHierarchyNode(boolean createAbsent,
                                                                                        TreeReportNode treeReportNode,
                                                                                        Map<TreeReportNode, Account> nodeToAccountMap,
                                                                                        Map<TreeReportNode, BudgetPlanAccountHierarchyNode> cache) {

        BudgetPlanAccountHierarchyNode cachedValue = cache.get(treeReportNode);
        if (cachedValue != null) {
            return cachedValue;
        }

        // For group nodes this value is not used; only the leaf branch reads it.
        Account acc = nodeToAccountMap.get(treeReportNode);

        BudgetPlanItemAccount itemAccount;
        if(treeReportNode.isGroup()) {
            itemAccount = getOrCreateBudgetPlanItemAccount(createAbsent, treeReportNode);
        } else {
            itemAccount = getOrCreateBudgetPlanItemAccount(createAbsent, acc);
        }

        if (itemAccount == null) {
            return null;
        }

        BudgetPlanAccountHierarchyNode node = new BudgetPlanAccountHierarchyNode();
        node.setBudgetAccount(itemAccount);
        node.setNegate(treeReportNode.isNegate());
        cache.put(treeReportNode, node);
        return node;
    }

    /**
     * Removes, in place, items whose counter account is absent from the partial hierarchy, whose
     * department is not listed, or whose conception does not belong to its department. The same
     * record is returned.
     */
    static BudgetPlanDocumentListRecord filterBudgetPlan(BudgetPlanDocumentListRecord budgetPlan,
                                                 Collection<DepartmentEntity> departmentEntities) {

        Iterator<BudgetPlanDocumentItemListRecord> itemsIterator = budgetPlan.getItems().iterator();
        BudgetPlanAccountHierarchy hierarchy = getPartialHierarchy();
        // Collects every item account that appears in the hierarchy, as a key or as a child; this
        // is the same set getActiveBudgetAccounts builds.
        Set<BudgetPlanItemAccount> usedAccs = new HashSet<>();
        for (BudgetPlanAccountHierarchyNode node : hierarchy.getResult().keySet()) {
            usedAccs.add(node.getBudgetAccount());
            for (BudgetPlanAccountHierarchyNode nodeInt : hierarchy.getResult().get(node)) {
                usedAccs.add(nodeInt.getBudgetAccount());
            }
        }
        // Per-call cache of each department's conceptions, so the lookup runs once per department
        // rather than once per item.
        Map<DepartmentEntity, Collection<Conception>> conceptionsByDepartments = Maps.newHashMap();
        while (itemsIterator.hasNext()) {
            BudgetPlanDocumentItemListRecord item = itemsIterator.next();

            // An item is removed if its account is not in the budgeted hierarchy, if its
            // department is not in the list (a null list keeps all departments), or if its conception
            // is not one of its department's conceptions.
            if (!usedAccs.contains(item.getCounterAccount())
                    || filteredByDepartment(departmentEntities, item) || filteredByConception(conceptionsByDepartments, item)) {
                itemsIterator.remove();
            }

        }

        return budgetPlan;
    }

    /**
     * True when the item's conception is not among its department's conceptions. On a standalone
     * RMS every conception counts as belonging to every department.
     */
    private static boolean filteredByConception(Map<DepartmentEntity, Collection<Conception>> conceptionsByDepartments,
                                                BudgetPlanDocumentItemListRecord item) {
        Collection<Conception> conceptions = conceptionsByDepartments.computeIfAbsent(item.getDepartment(),
                AnnualPnLBudgetServiceHelper::getDepartmentConceptions);

        return !conceptions.contains(item.getConception());
    }

    /**
     * True only for a non-null department list that lacks the item's department; a null list
     * filters nothing.
     */
    private static boolean filteredByDepartment(Collection<DepartmentEntity> departmentEntities,
                                                BudgetPlanDocumentItemListRecord item) {
        return departmentEntities != null && !departmentEntities.contains(item.getDepartment());
    }

    /**
     * Returns every item account in the partial hierarchy, parents and children alike,
     * deduplicated by a set. These are the accounts for which padding items are generated.
     */
    public static Collection<BudgetPlanItemAccount> getActiveBudgetAccounts() {
        BudgetPlanAccountHierarchy hierarchy = getPartialHierarchy();
        Map<BudgetPlanAccountHierarchyNode, List<BudgetPlanAccountHierarchyNode>> result = hierarchy.getResult();
        Set<BudgetPlanItemAccount> budgetPlanItemAccounts = new HashSet<>();

        for (Map.Entry<BudgetPlanAccountHierarchyNode, List<BudgetPlanAccountHierarchyNode>> entry : result.entrySet()) {
            budgetPlanItemAccounts.add(entry.getKey().getBudgetAccount());
            for (BudgetPlanAccountHierarchyNode childNode : entry.getValue()) {
                budgetPlanItemAccounts.add(childNode.getBudgetAccount());
            }
        }
        return budgetPlanItemAccounts;
    }

    /**
     * Adds one item per month 1 to 12 and per active account for this department and conception,
     * skipping any whose natural key is already in the given set. GROUP items get the AUTOMATIC
     * value type, and ACCOUNT items keep the BudgetPlanItem default. The key set is read here but
     * not extended.
     */
    private static void addForConception(BudgetPlanDocumentListRecord budgetPlan,
                                         Set<BudgetPlanItemNaturalKeyBean> existingItemsDescription,
                                         DepartmentEntity department,
                                         Conception conception,
                                         Collection<BudgetPlanItemAccount> activeBudgetAccounts) {

        for (int monthNum=1; monthNum <= 12; monthNum++) {
            List<BudgetPlanDocumentItemListRecord> budgetPlanItemsToAdd = Lists.newArrayList();
            for (BudgetPlanItemAccount acc : activeBudgetAccounts) {
                BudgetPlanItem item = new BudgetPlanItem();
                item.setPeriodInBudget(monthNum);
                item.setCounterAccount(acc);
                item.setBudgetPlanId(budgetPlan.getBudgetId());
                item.setDepartment(department);
                item.setConception(conception);
                if (acc.getItemType() == BudgetPlanNodeType.GROUP) {
                    item.setValueType(BudgetPlanItemValueType.AUTOMATIC);
                }
                if (!existingItemsDescription.contains(new BudgetPlanItemNaturalKeyBean(item))) {
                    budgetPlanItemsToAdd.add(new BudgetPlanDocumentItemListRecord(item));
                }
            }
            // Items are appended month by month, so for each month the list grows by the number of
            // active accounts whose key was missing.
            budgetPlan.getItems().addAll(budgetPlanItemsToAdd);
        }

    }

    /**
     * Pads the plan with missing items for every non-deleted department and each of its
     * non-deleted conceptions; a null department list means all departments. Example: two
     * departments with one conception each, five active accounts and an empty plan give 2 × 1 × 12
     * × 5 = 120 new items. The set of existing keys is taken once, before any padding.
     */
    static void addBudgetPlanAbsentZeroItems(BudgetPlanDocumentListRecord budgetPlan, Collection<DepartmentEntity> deps) {
        if (deps == null) {
            deps = RestoServiceLocator.get(EntityManager.class).getAll(DepartmentEntity.class);
        }
        Set<BudgetPlanItemNaturalKeyBean> existingItemsDescription =
                AnnualPnLBudgetServiceHelper.toBudgetItemBeanSet(budgetPlan);
        Collection<BudgetPlanItemAccount> budgetPlanItemAccounts = getActiveBudgetAccounts();

        for (DepartmentEntity department : deps) {
            if (!department.isDeleted()) {
                for (Conception conception : getDepartmentConceptions(department)) {
                    if (!conception.isDeleted()) {
                        addForConception(budgetPlan, existingItemsDescription, department, conception, budgetPlanItemAccounts);
                    }
                }
            }
        }
    }

    /**
     * On a standalone RMS every conception is treated as belonging to every department; otherwise
     * the department's own conceptions are used.
     */
    private static Collection<Conception> getDepartmentConceptions(DepartmentEntity department) {
        return ServerInstance.getCurrent().isStandaloneRms()
                ? RestoServiceLocator.get(EntityManager.class).getAll(Conception.class)
                : department.getConceptions();
    }

    /**
     * Builds a parent-to-children map by climbing the tree level by level from the given nodes.
     * Each round records every node under its parent and queues a parent only the first time it is
     * seen, so shared ancestors are climbed once. The loop stops after the roots, whose parent is
     * null. Example: with leaves a and b under g, and g under root r, round one gives g→{a,b},
     * round two gives r→{g}, and round three queues nothing. The parameter is reassigned, not
     * modified, so the caller's set is untouched.
     */
    public static HashMap<TreeReportNode, Set<TreeReportNode>> getPnLAccountHierarchy(Set<TreeReportNode> nodesToProcess) {
        HashMap<TreeReportNode, Set<TreeReportNode>> childrenMap = new HashMap<>();
        while (!nodesToProcess.isEmpty()) {
            Set<TreeReportNode> parents = new HashSet<>();
            for (TreeReportNode node : nodesToProcess) {
                TreeReportNode parent = node.getParent();
                if (parent != null) {
                    Set<TreeReportNode> children = childrenMap.get(parent);
                    if (children == null) {
                        children = new HashSet<>();
                        childrenMap.put(parent, children);
                        parents.add(parent);
                    }
                    children.add(node);
                }
            }
            nodesToProcess = parents;
        }
        return childrenMap;
    }

    /**
     * Fills actual figures into items from the first month needing data through December: this
     * year's into factValue, or the previous year's into factValueLastYear. Raw amounts per month,
     * department and conception are loaded once for that range, and income-type amounts are
     * sign-flipped. Each selected item reads its account's amount, or for a group the signed sum
     * over the hierarchy, and gets zero when its month has no data. If getMonthToStartFill returns
     * null, nothing is changed.
     */
    public static BudgetPlanDocumentListRecord fillBudgetForYear(BudgetPlanDocumentListRecord budgetPlan,
                                                                 @Nullable Collection<DepartmentEntity> departments,
                                                                 boolean previousYearData) {
        Integer affectiveMonth = getMonthToStartFill(previousYearData, budgetPlan, departments);
        if (affectiveMonth != null) {

            // The range runs from day 1 of the start month to December 31 of the plan's year; a
            // start month of 4 gives months 4 through 12. For previous-year data both ends move
            // back one year.
            DateTime dateFromStub = new DateTime(budgetPlan.getStartDate()).withMonthOfYear(affectiveMonth).withDayOfMonth(1);
            DateTime dateToStub = new DateTime(budgetPlan.getStartDate()).withMonthOfYear(12).withDayOfMonth(31);

            if (previousYearData) {
                dateFromStub = dateFromStub.minusYears(1);
                dateToStub = dateToStub.minusYears(1);
            }
            Date dateFrom = dateFromStub.toDate();
            Date dateTo = dateToStub.toDate();

            Map<DateDepartmentConceptionStructure, AmountMap<Account, BigDecimal>> rawData =
                    BudgetPlanDao.getRawDepartmentDateDataByAccounts(departments, dateFrom, dateTo);

            for (Map.Entry<DateDepartmentConceptionStructure, AmountMap<Account, BigDecimal>> entry : rawData.entrySet()) {
                AmountMap<Account, BigDecimal> amountMap = entry.getValue();

                // The negation is applied in place to the loaded map, so every later lookup, group
                // sums included, sees the flipped sign.
                for (Account account : new HashSet<>(amountMap.getKeys())) {
                    if (account.getType() == AccountType.INCOME || account.getType() == AccountType.OTHER_INCOME) {
                        amountMap.setAmount(account, amountMap.getAmount(account).negate());
                    }
                }
            }
            BudgetPlanAccountHierarchy hierarchy = AnnualPnLBudgetService.getFullHierarchy();

            for (BudgetPlanDocumentItemListRecord item : budgetPlan.getItems()) {
                // A null departments list means all departments.
                if (item.getPeriodInBudget() >= affectiveMonth
                        && (departments == null || departments.contains(item.getDepartment()))) {

                    // Key year matches the range loaded above: the plan year, or the year before
                    // for previous-year data.
                    int year = getYearCurrentOrPrev(previousYearData, budgetPlan);
                    DateDepartmentConceptionStructure key = createDateDepartmentConceptionStructureKey(year, item);
                    AmountMap<Account, BigDecimal> amountMap = rawData.get(key);
                    BigDecimal fact;
                    // A missing map means no data for that month, department and conception, which
                    // is stored as zero rather than left null. A non-null fact also keeps
                    // getMonthToStartFill from picking this item again.
                    if (amountMap != null) {
                        if (item.getCounterAccount().getItemType() == BudgetPlanNodeType.ACCOUNT) {
                            fact = amountMap.getAmount(item.getCounterAccount().getAccount());
                            if (fact == null) {
                                fact = BigDecimal.ZERO;
                            }
                        } else if (item.getCounterAccount().getItemType() == BudgetPlanNodeType.GROUP) {
                            // Groups are summed over the hierarchy returned by
                            // AnnualPnLBudgetService.getFullHierarchy, matched by synthetic id.
                            fact = getGroupFact(hierarchy, item, amountMap);
                        } else {
                            throw new IllegalStateException("item type can be either Account or Group");
                        }
                    } else {
                        fact = BigDecimal.ZERO;
                    }
                    if (previousYearData) {
                        item.setFactValueLastYear(fact);
                    } else {
                        item.setFactValue(fact);
                    }

                }
            }
        }

        return budgetPlan;
    }

    /**
     * Finds the hierarchy node whose GROUP item account shares the item's synthetic id, checking
     * each parent key and then its children, and returns that node's signed subtree sum. Returns
     * zero when no such group exists. A group found only as a child, with no entry of its own,
     * also yields zero.
     */
    private static BigDecimal getGroupFact(BudgetPlanAccountHierarchy hierarchy,
                                           BudgetPlanDocumentItemListRecord item,
                                           AmountMap<Account, BigDecimal> amountMap) {

        for (BudgetPlanAccountHierarchyNode node : hierarchy.getResult().keySet()) {
            if (node.getBudgetAccount().getItemType() == BudgetPlanNodeType.GROUP
                    && node.getBudgetAccount().getSyntheticId().equals(item.getCounterAccount().getSyntheticId())) {
                return getNodeValue(amountMap, hierarchy.getResult(), node);
            } else {
                for (BudgetPlanAccountHierarchyNode childNode : hierarchy.getResult().get(node)) {
                    if (childNode.getBudgetAccount().getItemType() == BudgetPlanNodeType.GROUP
                            && childNode.getBudgetAccount().getSyntheticId().equals(item.getCounterAccount().getSyntheticId())) {
                        return getNodeValue(amountMap, hierarchy.getResult(), childNode);
                    }
                }
            }
        }

        return BigDecimal.ZERO;
    }

    /**
     * Recursively sums a node's subtree: each ACCOUNT child adds its own amount, and then every
     * child's subtree value is added, or subtracted when the child is marked negate. The negate
     * flag therefore applies to a child's subtree value, not to an ACCOUNT child's own amount.
     * Example: group G holding account A (100) and negated group H holding account B (30) gives
     * 100 + 0 − 30 = 70. A node with no child list yields zero.
     */
    private static BigDecimal getNodeValue(AmountMap<Account, BigDecimal> amountMap,
                                           Map<BudgetPlanAccountHierarchyNode, List<BudgetPlanAccountHierarchyNode>> hierarchy,
                                           BudgetPlanAccountHierarchyNode node) {
        List<BudgetPlanAccountHierarchyNode> childNodes = hierarchy.get(node);

        BigDecimal fact = BigDecimal.ZERO;
        if (childNodes != null) {

            for (BudgetPlanAccountHierarchyNode childNode : childNodes) {
                if (childNode.getBudgetAccount().getItemType() == BudgetPlanNodeType.ACCOUNT) {
                    // amountMap.getAmount may return null for an account with no postings, which
                    // counts as zero here.
                    BigDecimal amount = amountMap.getAmount(childNode.getBudgetAccount().getAccount());
                    if (amount != null) {
                        fact = fact.add(amount);
                    }
                }
                BigDecimal childFact = getNodeValue(amountMap, hierarchy, childNode);
                if (childNode.isNegate()) {
                    fact = fact.subtract(childFact);
                } else {
                    fact = fact.add(childFact);
                }
            }

        }
        return fact;
    }

    private static DateDepartmentConceptionStructure createDateDepartmentConceptionStructureKey(Integer year,
                                                                                         BudgetPlanDocumentItemListRecord record) {
        // The key date is the first day of the month after the item's period. Period 3 gives day 1
        // of month 4, and period 12 gives day 1 of month 1 of the next year.
        Date date = new DateTime(year, record.getPeriodInBudget(), 1, 0, 0, 0)
                .plusMonths(1).toDate();
        return new DateDepartmentConceptionStructure(date,
                    record.getDepartment(),
                    isNullConception(record) ? null : record.getConception());
    }

    /**
     * True for a missing conception or the predefined NO_CONCEPTION one; both become a null
     * conception in the lookup key.
     */
    private static boolean isNullConception(BudgetPlanDocumentItemListRecord item) {
        return item.getConception() == null || item.getConception().getId().equals(PredefinedGuids.NO_CONCEPTION.getId());
    }

    /**
     * Picks the first month to fill: the earliest period of an ACCOUNT item in the selected
     * departments that has no fact value for the chosen year, adjusted by the database period
     * start date. If the period start lies in an earlier year, filling starts at month 1. If it
     * lies in the same year, the earlier of its month and the unfilled month wins. If it lies in a
     * later year, only the unfilled month counts, and null means nothing to fill. Example:
     * earliest unfilled period 6 and a period start in month 3 of the same year give 3.
     */
    private static Integer getMonthToStartFill(boolean prevYear,
                                               BudgetPlanDocumentListRecord budgetPlan,
                                               Collection<DepartmentEntity> departments) {
        Integer minUnfilledItemMonth = null;
        for (BudgetPlanDocumentItemListRecord item : budgetPlan.getItems()) {
            if (item.getCounterAccount().getItemType() == BudgetPlanNodeType.ACCOUNT
                    && (departments == null || departments.contains(item.getDepartment()))
                    && factValueIsNotSet(prevYear, item)
                    && (minUnfilledItemMonth == null || item.getPeriodInBudget() < minUnfilledItemMonth)) {
                minUnfilledItemMonth = item.getPeriodInBudget();
            }
        }

        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        DateTime startPeriod = new DateTime(em.getPeriodStartDate());
        int year = getYearCurrentOrPrev(prevYear, budgetPlan);
        if (startPeriod.getYear() < year) {
            minUnfilledItemMonth = 1;
        } else if (year == startPeriod.getYear()
                && (minUnfilledItemMonth == null || startPeriod.getMonthOfYear() < minUnfilledItemMonth)) {
            minUnfilledItemMonth = startPeriod.getMonthOfYear();

        }

        return minUnfilledItemMonth;
    }

    /**
     * Plan start year, or the year before when prevYear is set.
     */
    private static int getYearCurrentOrPrev(boolean prevYear, BudgetPlanDocumentListRecord budgetPlan) {
        DateTime yearDateTime = new DateTime(budgetPlan.getStartDate());
        if (prevYear) {
            yearDateTime = yearDateTime.minusYears(1);
        }
        return yearDateTime.getYear();
    }

    /**
     * Selects which fact field counts as unfilled: last year's for previous-year runs, otherwise
     * the current one.
     */
    private static boolean factValueIsNotSet(boolean lastYear, BudgetPlanDocumentItemListRecord item) {
        if (lastYear) {
            return item.getFactValueLastYear() == null;
        } else {
            return item.getFactValue() == null;
        }
    }

    /**
     * Hierarchy limited to item accounts marked useInBudget; used for filtering and padding plans.
     */
    public static BudgetPlanAccountHierarchy getPartialHierarchy() {
        return createHierarchy(true);
    }

    /**
     * Hierarchy that keeps item accounts not marked for budgeting, though empty groups are still
     * pruned.
     */
    public static BudgetPlanAccountHierarchy createFullHierarchy() {
        return createHierarchy(false);
    }

    /**
     * Builds the budget hierarchy from the P&L report tree. The inverse of the account-to-node map
     * lets leaf tree nodes find their Account. getPnLAccountHierarchy climbs from the account
     * nodes to build parent-child links, getResultMap converts them into budget nodes, and
     * postProcess reshapes the result. The root is the net-profit node, taken from the same cache
     * when present and otherwise looked up without creation, so it can be null.
     */
    private static BudgetPlanAccountHierarchy createHierarchy(boolean removeNotUsedInBudget) {

        ProfitAndLossAccountHierarchy plHierarchy = new ProfitAndLossAccountHierarchy();
        Collection<Account> plAccounts = ProfitAndLossDataSource.getPnLAccounts();

        for (Account account : plAccounts) {
            // The returned node is discarded; getAccountToNodes is read only after every P&L
            // account has gone through this call.
            plHierarchy.getAccountNode(account);
        }

        Map<Account, TreeReportNode> accountToNodes = plHierarchy.getAccountToNodes();
        Map<TreeReportNode, Account> nodesToAccount = new HashMap<>();
        for (Map.Entry<Account, TreeReportNode> entry : accountToNodes.entrySet()) {
            nodesToAccount.put(entry.getValue(), entry.getKey());
        }

        Map<TreeReportNode, Set<TreeReportNode>> childrenMap =
                AnnualPnLBudgetServiceHelper.getPnLAccountHierarchy(new HashSet<>(plHierarchy.getAccountToNodes().values()));
        TreeReportNode netProfitNode = plHierarchy.getNetProfitNode();

        Map<TreeReportNode, BudgetPlanAccountHierarchyNode> cache = new HashMap<>();
        Map<BudgetPlanAccountHierarchyNode, List<BudgetPlanAccountHierarchyNode>> resultMap =
                getResultMap(nodesToAccount, childrenMap, cache);
        resultMap = postProcess(removeNotUsedInBudget, resultMap);


        BudgetPlanAccountHierarchyNode rootNode = AnnualPnLBudgetServiceHelper
                .convertTreeReportToBudgetHierarchyNode(false, netProfitNode, nodesToAccount, cache);
        for (Map.Entry<BudgetPlanAccountHierarchyNode, List<BudgetPlanAccountHierarchyNode>> entry : resultMap.entrySet()) {
            // Copies name, id and type from each node's item account. A node that is both a key
            // and a child is simply set twice.
            setNodeFromAccount(entry.getKey());
            for (BudgetPlanAccountHierarchyNode node2 : entry.getValue()) {
                setNodeFromAccount(node2);
            }
        }
        return new BudgetPlanAccountHierarchy(resultMap, rootNode);
    }

    private static void setNodeFromAccount(BudgetPlanAccountHierarchyNode node) {
        node.setName(node.getBudgetAccount().getName());
        node.setBudgetPlanAccountId(node.getBudgetAccount().getId());
        node.setType(node.getBudgetAccount().getItemType());
    }

    /**
     * Converts every parent-to-children link into budget nodes. Missing item accounts are created
     * unless this server is a replicating RMS; there, unmatched tree nodes are skipped instead.
     * Parents that fail conversion are dropped with their links, unconvertible children are left
     * out of their list, and a parent with no surviving child gets no entry.
     */
    private static Map<BudgetPlanAccountHierarchyNode, List<BudgetPlanAccountHierarchyNode>> getResultMap(Map<TreeReportNode, Account> nodesToAccount,
                                                                                                          Map<TreeReportNode, Set<TreeReportNode>> childrenMap,
                                                                                                          Map<TreeReportNode, BudgetPlanAccountHierarchyNode> cache) {
        Map<BudgetPlanAccountHierarchyNode, List<BudgetPlanAccountHierarchyNode>> resultMap = new HashMap<>();
        boolean createAbsent = !ServerInstance.getCurrent().isReplicatingRMS();
        for (Map.Entry<TreeReportNode, Set<TreeReportNode>> entry : childrenMap.entrySet()) {
            BudgetPlanAccountHierarchyNode key = convertTreeReportToBudgetHierarchyNode(
                    createAbsent, entry.getKey(), nodesToAccount, cache);
            if (key == null) {
                continue;
            }

            List<BudgetPlanAccountHierarchyNode> values = new ArrayList<>();
            for (TreeReportNode node : entry.getValue()) {
                BudgetPlanAccountHierarchyNode keyIntern =
                        convertTreeReportToBudgetHierarchyNode(createAbsent, node, nodesToAccount, cache);
                if (keyIntern != null) {
                    values.add(keyIntern);
                }
            }
            if (!values.isEmpty()) {
                resultMap.put(key, values);
            }
        }
        return resultMap;
    }

    private static Map<BudgetPlanAccountHierarchyNode, List<BudgetPlanAccountHierarchyNode>>
        postProcess(boolean removeNotUsedInBudget,
                    Map<BudgetPlanAccountHierarchyNode, List<BudgetPlanAccountHierarchyNode>> resultMap) {
        // Order matters. Account-keyed parents are first turned into groups, then unbudgeted nodes
        // are removed if requested, then groups emptied by those removals are pruned. Only then
        // are child lists sorted and names copied from the item accounts.
        Map<BudgetPlanAccountHierarchyNode, List<BudgetPlanAccountHierarchyNode>> resultMapAdd =
                replaceAccountsWithGroups(resultMap);

        if (removeNotUsedInBudget) {
            removeNotUsedInBudget (resultMapAdd);
        }

        removeEmtyGroups (resultMapAdd);
        sortForUi (resultMapAdd);


        for (Map.Entry<BudgetPlanAccountHierarchyNode, List<BudgetPlanAccountHierarchyNode>> entry
                : resultMapAdd.entrySet()) {
            entry.getKey().setName(entry.getKey().getBudgetAccount().getName());

            for (BudgetPlanAccountHierarchyNode valNode : entry.getValue()) {
                valNode.setName(valNode.getBudgetAccount().getName());
            }
        }
        return resultMapAdd;
    }

    /**
     * Drops, in place, every child whose item account is not used in budget, then every parent key
     * with that flag off. Keys are removed after the loop because the entry set is being iterated.
     * The child set is reused and cleared for each entry.
     */
    private static void removeNotUsedInBudget(Map<BudgetPlanAccountHierarchyNode, List<BudgetPlanAccountHierarchyNode>> resultMap) {
        Set<BudgetPlanAccountHierarchyNode> keysToRemove = new HashSet<>();
        Set<BudgetPlanAccountHierarchyNode> valuesToRemove = new HashSet<>();
        for (Map.Entry<BudgetPlanAccountHierarchyNode, List<BudgetPlanAccountHierarchyNode>> entry : resultMap.entrySet()) {
            if (!entry.getKey().getBudgetAccount().getUseInBudget()) {
                keysToRemove.add(entry.getKey());
            }
            valuesToRemove.clear();

            for (BudgetPlanAccountHierarchyNode valueNode : entry.getValue()) {
                if (!valueNode.getBudgetAccount().getUseInBudget()) {
                    valuesToRemove.add(valueNode);
                }
            }
            entry.getValue().removeAll(valuesToRemove);
        }
        resultMap.keySet().removeAll(keysToRemove);
    }

    /**
     * Sorts each child list in place by name, then id; the map's own key order is not affected.
     */
    private static void sortForUi(Map<BudgetPlanAccountHierarchyNode, List<BudgetPlanAccountHierarchyNode>> resultMapAdd) {
        for (Map.Entry<BudgetPlanAccountHierarchyNode, List<BudgetPlanAccountHierarchyNode>> entry : resultMapAdd.entrySet()) {
            List<BudgetPlanAccountHierarchyNode> list = entry.getValue();
            Collections.sort(list, HIERARCHY_NODE_COMPARATOR);
        }
    }

    /**
     * Swaps each ACCOUNT-type parent key, an account whose tree node has children, for a GROUP
     * node whose synthetic id is that account's id, found or newly created. The group replaces the
     * account node in every child list and takes over its children. Iteration runs over the
     * original map's keys while edits go to a concurrent copy. The child lists are the same
     * objects in both maps, since the copy constructor copies only the mappings.
     */
    private static Map<BudgetPlanAccountHierarchyNode, List<BudgetPlanAccountHierarchyNode>> replaceAccountsWithGroups(Map<BudgetPlanAccountHierarchyNode, List<BudgetPlanAccountHierarchyNode>> resultMap) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        Iterator<BudgetPlanAccountHierarchyNode> resultIter = resultMap.keySet().iterator();
        Map<BudgetPlanAccountHierarchyNode, List<BudgetPlanAccountHierarchyNode>> resultMapAdd = new ConcurrentHashMap<>(resultMap);
        while (resultIter.hasNext()) {
            BudgetPlanAccountHierarchyNode node = resultIter.next();

            if (node.getBudgetAccount().getItemType() == BudgetPlanNodeType.ACCOUNT) {
                BudgetPlanItemAccount groupAccount = findExistingGroupAccountForReplace(em, node);
                if (groupAccount == null) {
                    groupAccount = createGroupAccount(em, node);
                }
                BudgetPlanAccountHierarchyNode newNode = new BudgetPlanAccountHierarchyNode();
                newNode.setBudgetAccount(groupAccount);
                newNode.setNegate(node.isNegate());

                for (Map.Entry<BudgetPlanAccountHierarchyNode, List<BudgetPlanAccountHierarchyNode>> entry : resultMapAdd.entrySet()) {
                    List<BudgetPlanAccountHierarchyNode> childCheckNodes = entry.getValue();
                    if (childCheckNodes.remove(node)) {
                        childCheckNodes.add(newNode);
                    }
                }

                List<BudgetPlanAccountHierarchyNode> children = resultMapAdd.get(node);
                // getNodeValue counts amounts only of ACCOUNT children, so placing the account
                // node under its new group keeps the account's own amount in the group total.
                children.add(node);
                resultMapAdd.remove(node);
                resultMapAdd.put(newNode, children);
            }
        }
        return resultMapAdd;
    }

    /**
     * Saves a new GROUP item account for an account that has child nodes. Its id comes from
     * Guid.named on the account id plus a suffix, its synthetic id is the account id, and it takes
     * the account's name.
     */
    private static BudgetPlanItemAccount createGroupAccount(EntityManager em, BudgetPlanAccountHierarchyNode node) {
        BudgetPlanItemAccount account = new BudgetPlanItemAccount(
                Guid.named(node.getBudgetAccount().getAccount().getId()+"group"),
                new LocalizableValue(""), BudgetPlanNodeType.GROUP);

        em.runTransacted(() -> {

            account.setSyntheticId(node.getBudgetAccount().getAccount().getId());
            account.setNameLocal(node.getBudgetAccount().getAccount().getName());
            account.save();

        });

        return account;
    }

    /**
     * Looks for a non-deleted GROUP item account whose synthetic id equals the account id,
     * renaming it in its own transaction when the account name changed. Returns null if none
     * exists, leaving creation to the caller.
     */
    private static BudgetPlanItemAccount findExistingGroupAccountForReplace(EntityManager em, BudgetPlanAccountHierarchyNode node) {
        Collection<BudgetPlanItemAccount> accounts = em.getAllNotDeletedCopy(BudgetPlanItemAccount.class);
        for (BudgetPlanItemAccount existAccount : accounts) {
            if (existAccount.getItemType() == BudgetPlanNodeType.GROUP
                    && existAccount.getSyntheticId().equals(node.getBudgetAccount().getAccount().getId())) {

                if (!existAccount.getName().equals(node.getBudgetAccount().getAccount().getName())) {
                    em.runTransacted(() -> {
                        existAccount.setNameLocal(node.getBudgetAccount().getAccount().getName());
                        existAccount.update();
                    });
                }
                return existAccount;

            }

        }
        return null;
    }

    /**
     * Prunes until a pass changes nothing. Each pass removes parent keys with empty child lists,
     * except the predefined P&L budget node, then removes GROUP children that are not used in
     * budget and have no entry as a key. Groups marked for budgeting stay as children even without
     * an entry. Example: with A→[B], B→[] and B unbudgeted, pass one removes key B and then B from
     * A's list. Pass two removes the now-empty A, and pass three changes nothing.
     */
    private static void removeEmtyGroups(Map<BudgetPlanAccountHierarchyNode, List<BudgetPlanAccountHierarchyNode>> resultMap) {
        boolean shouldContinue = true;
        while (shouldContinue) {
            shouldContinue = false;
            Iterator<BudgetPlanAccountHierarchyNode> iter = resultMap.keySet().iterator();
            while (iter.hasNext()) {
                BudgetPlanAccountHierarchyNode item = iter.next();
                if (resultMap.get(item).isEmpty() && !item.getBudgetAccount().getSyntheticId().equals(PredefinedGuids.PROFIT_AND_LOSS_BUDGET_NODE.getId())) {
                    iter.remove();
                    shouldContinue = true;
                }
            }
            for (Map.Entry<BudgetPlanAccountHierarchyNode, List<BudgetPlanAccountHierarchyNode>> entry : resultMap.entrySet()) {
                Iterator<BudgetPlanAccountHierarchyNode> iterator = entry.getValue().iterator();
                while(iterator.hasNext()) {
                    BudgetPlanAccountHierarchyNode item = iterator.next();
                    if (item.getBudgetAccount().getItemType() == BudgetPlanNodeType.GROUP && !item.getBudgetAccount().getUseInBudget()
                            && !resultMap.keySet().contains(item)) {
                        iterator.remove();
                        shouldContinue = true;
                    }
                }
            }
        }
    }

    /**
     * Returns the Accounts of every ACCOUNT node below the given node at any depth; group nodes
     * contribute only their descendants. An account node moved under its replacement group is
     * included through that group.
     */
    public static Set<Account> getAccountsToMakeNode(BudgetPlanAccountHierarchy hierarchy, BudgetPlanAccountHierarchyNode node) {
        Set<Account> incomeAccounts = new HashSet<>();
        for (BudgetPlanAccountHierarchyNode budgetPlanItemAccount : getRecursiveSubTree(hierarchy.getResult(), node)) {
            incomeAccounts.add(budgetPlanItemAccount.getBudgetAccount().getAccount());
        }
        return incomeAccounts;
    }

    /**
     * Depth-first walk listing ACCOUNT descendants in visiting order, with repeats if a node is
     * reachable by more than one path. A node with no entry yields an empty list.
     */
    private static List<BudgetPlanAccountHierarchyNode> getRecursiveSubTree(
            Map<BudgetPlanAccountHierarchyNode, List<BudgetPlanAccountHierarchyNode>> hierarchy,
            BudgetPlanAccountHierarchyNode node) {
        List<BudgetPlanAccountHierarchyNode> resultAccounts = Lists.newArrayList();
        if (hierarchy.get(node) != null) {
            for (BudgetPlanAccountHierarchyNode childNode : hierarchy.get(node)) {
                if (childNode.getBudgetAccount().getItemType() == BudgetPlanNodeType.ACCOUNT) {
                    resultAccounts.add(childNode);
                }
                resultAccounts.addAll(getRecursiveSubTree(hierarchy, childNode));
            }
        }

        return resultAccounts;
    }


    public static class BudgetPlanAccountHierarchyNodeComparator implements Comparator<BudgetPlanAccountHierarchyNode> {

        @Override
        public int compare(BudgetPlanAccountHierarchyNode o1, BudgetPlanAccountHierarchyNode o2) {
            // Equal names fall back to the item-account id, so the sorted order does not depend on
            // the list's input order.
            int result = o1.getBudgetAccount().getName().compareTo(o2.getBudgetAccount().getName());
            if (result == 0) {
                result = o1.getBudgetAccount().getId().compareTo(o2.getBudgetAccount().getId());
            }
            return result;
        }
    }

    /**
     * Natural keys of the record's items; addForConception uses them to skip items already
     * present.
     */
    public static Set<BudgetPlanItemNaturalKeyBean> toBudgetItemBeanSet(BudgetPlanDocumentListRecord budgetPlan) {
        Set<BudgetPlanItemNaturalKeyBean> items = new HashSet<>(budgetPlan.getItems().size());
        for (BudgetPlanDocumentItemListRecord item : budgetPlan.getItems()) {
            items.add(new BudgetPlanItemNaturalKeyBean(item));
        }
        return items;
    }

    /**
     * Same key set, built from a stored BudgetPlan's items.
     */
    public static Set<BudgetPlanItemNaturalKeyBean> toBudgetItemBeanSet(BudgetPlan budgetPlan) {
        return new HashSet<>(Collections2.transform(budgetPlan.getItems(),
                item -> new BudgetPlanItemNaturalKeyBean(item)));
    }
}
