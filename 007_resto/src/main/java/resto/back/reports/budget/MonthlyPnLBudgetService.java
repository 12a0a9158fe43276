/*
 * Provides the remote operations for monthly budget plans: listing, creating, copying, loading,
 * filling with facts, saving, and marking a plan deleted or restored. Plans are read and written
 * through BudgetPlanDao. Every plan handed back is padded by addBudgetPlanAbsentZeroItems with one
 * item per department, per day 1 to 31, and per monthly node type. It is then narrowed by
 * filterBudgetPlanForDepartments, which changes the record's item list in place. Saving and
 * restoring first check, through validateExistingBudgetPlan, that no other non-deleted monthly
 * plan covers the same month; saving then checks permissions.
 */
package resto.back.reports.budget;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import resto.DisplayableException;
import resto.back.accounting.Account;
import resto.back.accounting.AccountType;
import resto.back.accounting.AccountingTransactionSpecification;
import resto.back.documents.DocumentStatus;
import resto.brand.out.BrandInfo;
import resto.caller.Arg;
import resto.caller.IgnoreUsageCheck;
import resto.caller.Op;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.localization.generated.RestoServerResources;
import resto.permissions.Permission;
import resto.replication.ServerInstance;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;
import resto.utils.DateUtils;

/**
 * Сервис работы с месячными планами
 */
@RemoteService(name = "accounting_month_budget_service")
public class MonthlyPnLBudgetService {
    /**
     * The three item kinds every monthly plan carries per department and day; EnumSet iterates
     * them in enum declaration order, which sets the order in which padding items are appended.
     */
    public static final Set<BudgetPlanNodeType> MONTHLY_NODE_TYPES = EnumSet.of(
            BudgetPlanNodeType.MONTHLY_AVERAGE_CHEQUE,
            BudgetPlanNodeType.MONTHLY_CHEQUES_NUM,
            BudgetPlanNodeType.MONTHLY_INCOME
    );
    /**
     * Padding always creates days 1 to 31, even for shorter months; getBudgetItemsForPeriod drops
     * the days past a month's real length.
     */
    public static final int MAX_DAYS_IN_MONTH = 31;

    @Op
    @IgnoreUsageCheck("Будет использоваться позже для месячных планов на отдельном экране")
    public static Collection<BudgetPlanDocumentListRecord> getBudgetPlanList(@Arg("dateFrom") Date dateFrom, @Arg("dateTo") Date dateTo) {
        Collection<BudgetPlanDocumentListRecord> result = new ArrayList<BudgetPlanDocumentListRecord>();

        BudgetPlanDao dao = RestoServiceLocator.get(BudgetPlanDao.class);
        for (BudgetPlan bp : dao.getBudgetPlans(BudgetType.MON)) {
            // A plan matches only if it lies wholly inside the range: it starts on or after
            // dateFrom, and its month ends on or before dateTo. Deleted plans are not skipped
            // here.
            boolean isAfter = DateUtils.isAfterOrEqual(bp.getStartDate(), dateFrom);
            Date budgetEnd = getMonthlyBudgetPlanEndDay(bp.getStartDate());
            // dateTo is cut to midnight by LocalDate before comparing, while the plan's end keeps
            // the time of day of its start date.
            boolean isBefore = DateUtils.isBeforeOrEqual(budgetEnd, new LocalDate(dateTo).toDate());
            if (isAfter && isBefore)
                result.add(new BudgetPlanDocumentListRecord(bp));
        }

        return result;
    }

    /**
     * Unlike getBudgetPlanList, this skips deleted plans and returns each match fully loaded and
     * reduced to its MONTHLY_INCOME items.
     */
    public static List<BudgetPlanDocumentListRecord> getIncomePlans(final Date dateFrom, final Date dateTo, @Nullable final DepartmentEntity department) {
        BudgetPlanDao dao = RestoServiceLocator.get(BudgetPlanDao.class);
        Collection<BudgetPlan> incomePlans = dao.getBudgetPlans(BudgetType.MON);
        List<BudgetPlanDocumentListRecord> result = new ArrayList<>(incomePlans.size());
        for (BudgetPlan bp : incomePlans) {
            if (bp.getStatus() == DocumentStatus.DELETED) {
                continue;
            }

            boolean afterStart = DateUtils.isAfterOrEqual(bp.getStartDate(), dateFrom);
            Date budgetEnd = getMonthlyBudgetPlanEndDay(bp.getStartDate());
            boolean beforeEnd = DateUtils.isBeforeOrEqual(budgetEnd, dateTo);

            if (afterStart && beforeEnd) {
                // The single department is wrapped in a one-element list, so the list passed on is
                // never null and the all-departments default in addBudgetPlanAbsentZeroItems does
                // not apply.
                BudgetPlanDocumentListRecord planRecord = getBudgetPlan(bp.getId(), Arrays.asList(department));
                // Cheque-count and average-cheque items are removed, leaving only income items.
                filterBudgetPlanForType(planRecord, BudgetPlanNodeType.MONTHLY_INCOME);
                result.add(planRecord);
            }
        }
        return result;
    }

    /**
     * Функция возвращает ежемесячные показатели за интересующий период
     *
     * @param dateFromMonth - дата начала периода
     * @param dateToMonth   - дата конца периода
     * @return Коллекция объектов ежемесячных показателей на каждый день периода
     */
    public static Map<Date, BudgetPlanDocumentItemListRecord> getBudgetItemsForPeriod(final Date dateFromMonth, final Date dateToMonth,
                                                                                      @Nullable final DepartmentEntity departmentEntity) {
        // Получаем месячные планы
        List<BudgetPlanDocumentListRecord> incomePlans = getIncomePlans(dateFromMonth, dateToMonth, departmentEntity);
        // Keyed by calendar day, so when several records fall on the same date only the last one
        // put stays.
        Map<Date, BudgetPlanDocumentItemListRecord> itemDateMap = new HashMap<>();

        // Проходим по месячным планам (Бюджету) и раскладываем строки на каждый день по отдельности
        for (BudgetPlanDocumentListRecord incomePlan : incomePlans) {
            Date startDate = incomePlan.getStartDate();
            // Last day of the start month: go forward one month, take that month's first day, step
            // back one day; for a 30-day month this gives 30.
            int maxDayInMonth = new LocalDate(startDate).plusMonths(1).withDayOfMonth(1).minusDays(1).getDayOfMonth();
            for (BudgetPlanDocumentItemListRecord record : incomePlan.getItems()) {
                int periodDay = record.getPeriodInBudget();
                // Padding days beyond the month's length, such as 31 in a 30-day month, are
                // skipped; withDayOfMonth would throw on them.
                if (periodDay > maxDayInMonth) {
                    continue;
                }
                LocalDate recordDate = new LocalDate(startDate).withDayOfMonth(periodDay);
                Date date = recordDate.toDate();
                itemDateMap.put(date, record);
            }
        }

        return itemDateMap;
    }

    /**
     * Throws a user-facing error when this server replicates from a chain server, so budgets
     * cannot be created on such a server.
     */
    private static void validateNotConnectedRms() {
        if (ServerInstance.getCurrent().isReplicatingRMS()) {
            throw DisplayableException.error(RestoServerResources.CANT_CREATE_BUDGET_ON_CONNECTED_RMS, BrandInfo.CHAIN_APP_WIN);
        }
    }

    @Op
    @UsesDB
    public static BudgetPlanDocumentListRecord createBudgetPlan(@Arg("date") @NotNull Date date,
                                                                @Arg("departments") @Nullable Collection<DepartmentEntity> departments) {
        // The replication check comes first, so nothing is built on a replicating server.
        validateNotConnectedRms();

        BudgetType budgetType = BudgetType.MON;
        BudgetPlanDocumentListRecord budgetPlan = new BudgetPlanDocumentListRecord();

        // A fresh id, never yet saved: the plan exists only in the returned record until
        // saveBudgetPlan is called with it.
        budgetPlan.setBudgetId(Guid.next());
        budgetPlan.setStartDate(date);
        budgetPlan.setBudgetType(budgetType);

        // The new plan has no items, so every department, day and type combination is added with
        // default values.
        addBudgetPlanAbsentZeroItems(departments, budgetPlan);

        return filterBudgetPlanForDepartments(budgetPlan, departments);
    }

    @Op
    public static void setDeletedStatus(@Arg("budgetPlan") @NotNull BudgetPlanDocumentListRecord budgetPlan, @Arg("deleted") boolean deleted) {
        // Only restoring a plan runs the duplicate-month check, since deleting one cannot create a
        // clash.
        if (!deleted) {
            validateExistingBudgetPlan(budgetPlan);
        }

        BudgetPlanDao budgetPlanDao = RestoServiceLocator.get(BudgetPlanDao.class);
        budgetPlanDao.setDeletedStatus(budgetPlan.getBudgetId(), deleted);
    }

    @Op
    @UsesDB
    public static void saveBudgetPlan(@Arg("budgetPlan") @NotNull BudgetPlanDocumentListRecord budgetPlan) throws DisplayableException {
        // The duplicate-month check runs before the permission check, so a clash is reported even
        // to a user who lacks rights.
        validateExistingBudgetPlan(budgetPlan);

        BudgetPlanDao budgetPlanDao = RestoServiceLocator.get(BudgetPlanDao.class);
        validatePermissionsBudgetPlanSave(budgetPlan);
        budgetPlanDao.saveBudgetPlan(budgetPlan);
    }

    @Op
    public static BudgetPlanDocumentListRecord copyOfBudgetPlan(@Arg("budgetPlan") @NotNull Guid budgetPlanId, @Arg("departments") @Nullable Collection<DepartmentEntity> departments) {
        BudgetPlanDao budgetPlanDao = RestoServiceLocator.get(BudgetPlanDao.class);
        BudgetPlanDocumentListRecord budgetPlanDocumentListRecord = budgetPlanDao.copyBudgetPlan(budgetPlanId);
        // Here filtering runs before padding, the reverse of getBudgetPlan; padding only adds
        // items for the given departments, so the result holds the same items either way.
        filterBudgetPlanForDepartments(budgetPlanDocumentListRecord, departments);

        addBudgetPlanAbsentZeroItems(departments, budgetPlanDocumentListRecord);
        return budgetPlanDocumentListRecord;
    }

    @Op
    public static BudgetPlanDocumentListRecord getBudgetPlan(@Arg("budgetPlanId") @NotNull Guid budgetPlanId, @Arg("departments") @Nullable Collection<DepartmentEntity> departments) {
        BudgetPlanDao dao = RestoServiceLocator.get(BudgetPlanDao.class);
        // Wraps the stored plan in a list record; padding and filtering then change only that
        // record's item list.
        BudgetPlanDocumentListRecord budgetPlan = new BudgetPlanDocumentListRecord(dao.getBudgetPlan(budgetPlanId));

        addBudgetPlanAbsentZeroItems(departments, budgetPlan);

        return filterBudgetPlanForDepartments(budgetPlan, departments);
    }

    @Op
    @UsesDB
    public static BudgetPlanDocumentListRecord fillBudgetPlanWithFactsNew(@Arg("budgetPlan") @NotNull BudgetPlanDocumentListRecord budgetPlan,
                                                                          @Arg("departments") @Nullable Collection<DepartmentEntity> departments,
                                                                          @Arg("fillPrevYear") boolean fillPrevYear) {
        BudgetPlanDao dao = RestoServiceLocator.get(BudgetPlanDao.class);

        // The false and true flags load the current and the previous year's facts; the previous
        // year is loaded only when fillPrevYear is set.
        dao.fillChequeInfoForBudget(budgetPlan, departments, false);
        if (fillPrevYear) {
            dao.fillChequeInfoForBudget(budgetPlan, departments, true);
        }
        dao.fillMonthlyIncomeInfoForBudget(budgetPlan, departments, false);
        if (fillPrevYear) {
            dao.fillMonthlyIncomeInfoForBudget(budgetPlan, departments, true);
        }

        // The same record that was passed in is filtered in place, padded, and returned.
        BudgetPlanDocumentListRecord filledBudget = filterBudgetPlanForDepartments(budgetPlan, departments);
        addBudgetPlanAbsentZeroItems(departments, filledBudget);

        // Only a plan with a creator set goes on to get its planned values back from the stored
        // version; the others keep only facts and zero padding.
        if (filledBudget.getUserCreated() != null) {
            filledBudget = fillBudgetPlans(filledBudget, departments);
        }

        return filledBudget;
    }

    /**
     * Reloads the stored plan by id and copies each stored plan value onto the item with the same
     * natural key; items with no stored counterpart keep their current value.
     */
    private static BudgetPlanDocumentListRecord fillBudgetPlans(BudgetPlanDocumentListRecord budget, Collection<DepartmentEntity> departments) {
        BudgetPlanDocumentListRecord prevBudget = getBudgetPlan(budget.getBudgetId(), departments);
        // Maps.uniqueIndex throws IllegalArgumentException if two stored items share a natural
        // key.
        Map<BudgetPlanItemNaturalKeyBean, BudgetPlanDocumentItemListRecord> keyToRecord = Maps.uniqueIndex(
                prevBudget.getItems(),
                (Function<BudgetPlanDocumentItemListRecord, BudgetPlanItemNaturalKeyBean>) item -> new BudgetPlanItemNaturalKeyBean(item));

        for (BudgetPlanDocumentItemListRecord record : budget.getItems()) {
            BudgetPlanDocumentItemListRecord prevRecord = keyToRecord.get(new BudgetPlanItemNaturalKeyBean(record));
            if (prevRecord != null) {
                record.setPlanValue(prevRecord.getPlanValue());
            }
        }

        // Keeps the stored modification date instead of one set while filling.
        budget.setDateModified(prevBudget.getDateModified());

        return budget;
    }

    private static AccountingTransactionSpecification getAccountSpecification() {
        Collection<Account> earningsAccounts = new ArrayList<Account>();
        for (Account account : RestoServiceLocator.get(EntityManager.class).getAll(Account.class)) {
            if (account.getType() == AccountType.INCOME) {
                earningsAccounts.add(account);
            }
        }
        return (accountProperty, counteragentProperty, productProperty, directionFlag) -> accountProperty.isIn(earningsAccounts);
    }

    /**
     * A null collection means no filtering, and the plan comes back unchanged. Otherwise items
     * whose department is not in the collection are removed from the plan's own list, and the same
     * object is returned.
     */
    private static BudgetPlanDocumentListRecord filterBudgetPlanForDepartments(BudgetPlanDocumentListRecord budgetPlan, @Nullable Collection<DepartmentEntity> departmentEntities) {
        if (departmentEntities == null) {
            return budgetPlan;
        }

        Iterator<BudgetPlanDocumentItemListRecord> itemsIterator = budgetPlan.getItems().iterator();
        while (itemsIterator.hasNext()) {
            BudgetPlanDocumentItemListRecord item = itemsIterator.next();
            if (!departmentEntities.contains(item.getDepartment())) {
                itemsIterator.remove();
            }
        }
        return budgetPlan;
    }

    /**
     * Removes, in place, every item whose counter account has a different node type.
     */
    private static void filterBudgetPlanForType(BudgetPlanDocumentListRecord budgetPlan, BudgetPlanNodeType type) {
        Iterator<BudgetPlanDocumentItemListRecord> itemsIterator = budgetPlan.getItems().iterator();
        while (itemsIterator.hasNext()) {
            BudgetPlanDocumentItemListRecord item = itemsIterator.next();
            if (item.getCounterAccount().getItemType() != type) {
                itemsIterator.remove();
            }
        }
    }

    /**
     * CAN_EDIT_BUDGET is needed for any save. Without CAN_EDIT_STATUS_BUDGET a user may not create
     * a plan, may not edit a plan already in PROCESSED status, and may not change a plan's status.
     * For example, a user with edit rights but no status rights can save an existing non-processed
     * plan only if its status is unchanged.
     */
    private static void validatePermissionsBudgetPlanSave(BudgetPlanDocumentListRecord newBudgetPlan) {
        boolean canSave = TerminalSessionImpl.getUserSafe().hasPermission(Permission.CAN_EDIT_BUDGET);
        if (!canSave) {
            throw DisplayableException.error(RestoServerResources.CANT_EDIT_BUDGET_NO_RIGHTS);
        }
        boolean canChangeStatus = TerminalSessionImpl.getUserSafe().hasPermission(Permission.CAN_EDIT_STATUS_BUDGET);
        EntityManager em = RestoServiceLocator.get(EntityManager.class);

        // A missing stored plan means this save would create it.
        BudgetPlan oldPlan = em.get(BudgetPlan.class, newBudgetPlan.getBudgetId());
        if (oldPlan != null) {
            if (!canChangeStatus) {
                if (oldPlan.getStatus() == DocumentStatus.PROCESSED) {
                    throw DisplayableException.error(RestoServerResources.CANT_EDIT_FINALIZED_BUDGET);
                } else if (newBudgetPlan.getDocumentStatus() != oldPlan.getStatus()) {
                    throw DisplayableException.error(RestoServerResources.CANT_EDIT_STATUS_BUDGET_NO_RIGHTS);
                }
            }
        } else {
            if (!canChangeStatus) {
                throw DisplayableException.error(RestoServerResources.CANT_CREATE_BUDGET_NO_RIGHTS);
            }
        }
    }

    /**
     * Returns the first non-deleted budget account of the given node type, loading all such
     * accounts on each call; createItem calls it once for every padding item.
     */
    private static BudgetPlanItemAccount getBudgetPlanItemAccount(final BudgetPlanNodeType type) {
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        Collection<BudgetPlanItemAccount> budgetAccounts = entityManager.getAllNotDeletedCopy(BudgetPlanItemAccount.class);
        for (BudgetPlanItemAccount budgetAccount : budgetAccounts) {
            if (budgetAccount.getItemType() == type) {
                return budgetAccount;
            }
        }
        // Reached when no non-deleted account of this type exists, so padding and plan creation
        // fail with this exception.
        throw new IllegalStateException("BudgetPlanItemAccount for monthly KPI " + type.toString() + " not found");
    }

    /**
     * Builds an unsaved item carrying only the account, day, plan id and department, which
     * together make up its natural key; value fields keep their defaults.
     */
    private static BudgetPlanItem createItem(BudgetPlanDocumentListRecord bpd, int day, BudgetPlanNodeType type, DepartmentEntity department) {
        BudgetPlanItem item = new BudgetPlanItem();
        item.setCounterAccount(getBudgetPlanItemAccount(type));
        item.setPeriodInBudget(day);
        item.setBudgetPlanId(bpd.getBudgetId());
        item.setDepartment(department);
        return item;
    }

    /**
     * Throws when another non-deleted monthly plan, with a different id, lies within the month of
     * this plan's start date.
     */
    private static void validateExistingBudgetPlan(BudgetPlanDocumentListRecord budgetPlan) {
        Guid saveBudgetPlanId = budgetPlan.getBudgetId();
        // getBudgetPlanList also returns deleted plans, which is why the loop below skips them
        // itself.
        Collection<BudgetPlanDocumentListRecord> budgetPlans = getBudgetPlanList(budgetPlan.getStartDate(), getMonthlyBudgetPlanEndDay(budgetPlan.getStartDate()));
        for (BudgetPlanDocumentListRecord bp : budgetPlans) {
            // The plan being checked is skipped by id, so saving an existing plan again does not
            // clash with itself.
            if (BudgetType.MON != bp.getBudgetType() || bp.getBudgetId().equals(saveBudgetPlanId) || DocumentStatus.DELETED == bp.getDocumentStatus()) {
                continue;
            }
            // The message names the start date of the plan being checked, not of the one it
            // clashes with.
            throw new DisplayableException(
                    String.format(LocalizationUtil.getMessage(RestoServerErrors.DocumentHasAlreadyBeenCreatedForPeriod), DateUtils.DATE_FORMAT.format(budgetPlan.getStartDate()))
            );
        }
    }

    /**
     * Returns the last day of the start date's month, keeping its time of day. A start on day 15
     * of a 31-day month gives day 31 of the same month.
     */
    public static Date getMonthlyBudgetPlanEndDay(Date budgetPlanStartDate) {
        return new DateTime(budgetPlanStartDate).plusMonths(1).withDayOfMonth(1).minusDays(1).toDate();
    }

    private static void addBudgetPlanAbsentZeroItems(@Nullable Collection<DepartmentEntity> departments, BudgetPlanDocumentListRecord budgetPlan) {
        // A null department list means all non-deleted departments, as in the annual plan.
        if (departments == null) {
            departments = RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(DepartmentEntity.class);
        }
        // Natural keys of items already present; only combinations not found here are added, so
        // padding a plan twice adds nothing the second time.
        Set<BudgetPlanItemNaturalKeyBean> existingItemsDescription = AnnualPnLBudgetServiceHelper.toBudgetItemBeanSet(budgetPlan);

        // заполняем бюджет
        for (DepartmentEntity department : departments) {
            // For each department this tries 31 days times 3 types, that is 93 items, before the
            // key check.
            for (int itemDate = 1; itemDate <= MAX_DAYS_IN_MONTH; itemDate++) {
                List<BudgetPlanDocumentItemListRecord> budgetPlanItemsToAdd = Lists.newArrayList();
                for (BudgetPlanNodeType type : MONTHLY_NODE_TYPES) {
                    BudgetPlanItem item = createItem(budgetPlan, itemDate, type, department);
                    if (!existingItemsDescription.contains(new BudgetPlanItemNaturalKeyBean(item))) {
                        budgetPlanItemsToAdd.add(new BudgetPlanDocumentItemListRecord(item));
                    }
                }
                // The new items are appended after the existing ones, one day at a time.
                budgetPlan.getItems().addAll(budgetPlanItemsToAdd);
            }
        }
    }
}
