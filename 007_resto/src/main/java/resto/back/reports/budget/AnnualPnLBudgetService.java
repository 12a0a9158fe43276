/*
 * Remote service, registered under the name in its annotation, for annual profit-and-loss budget
 * plans: listing, creating, filling with facts, copying, saving, soft deletion and
 * account-hierarchy queries. Each operation is static and obtains BudgetPlanDao or EntityManager
 * from RestoServiceLocator per call, so the class keeps no state between calls. Most of the work
 * goes to AnnualPnLBudgetServiceHelper; this class sequences validation, helper calls and DAO
 * writes. Creating budgets and updating hierarchy usage are refused or skipped on a replicating
 * RMS server instance.
 */
package resto.back.reports.budget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

import resto.DisplayableException;
import resto.back.documents.DocumentStatus;
import resto.brand.out.BrandInfo;
import resto.caller.Arg;
import resto.caller.Op;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.localization.generated.RestoServerResources;
import resto.replication.ServerInstance;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;
import resto.utils.log4j.RestoLogger;

@RemoteService(name = "accounting_budget_plan_service")
public class AnnualPnLBudgetService {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Number of months in a calendar year, exposed as a public constant.
     */
    public static final int MONTHES_IN_YEAR = 12;

    /**
     * Получить список плановых бюджетов за указанный диапазон лет
     *
     * @return коллекция данных документа ПККО
     */
    @Op
    public static Collection<BudgetPlanDocumentListRecord> getBudgetPlanList(@Arg("yearFrom") Integer yearFrom,
                                                                             @Arg("yearTo") Integer yearTo
   ) {
        // Loads every PNL plan and filters by year in memory, so the DAO query does not depend on
        // the range.
        Collection<BudgetPlanDocumentListRecord> result = new ArrayList<>();
        BudgetPlanDao dao = RestoServiceLocator.get(BudgetPlanDao.class);

        for (BudgetPlan bp : dao.getBudgetPlans(BudgetType.PNL)) {
            int year = AnnualPnLBudgetServiceHelper.getYearFromDate(bp.getStartDate());
            // Since && binds tighter than ||, each bound applies only when it is non-null and both
            // are inclusive; with yearFrom 2020 and yearTo null, a plan starting in 2019 is
            // skipped and one in 2025 is kept.
            if ((yearFrom != null) && (year < yearFrom) || (yearTo != null) && (year > yearTo)) {
                continue;
            }
            result.add(new BudgetPlanDocumentListRecord(bp));
        }
        return result;
    }

    /**
     * Создать новый пустой отчёт
     *
     * @param year        год, на который будет составлен бюджет
     * @param departments подразделения
     * @return данные документа ПККО
     */
    @Op
    @UsesDB
    public static BudgetPlanDocumentListRecord createBudgetPlan(@Arg("date") int year,
                                                                @Arg("departments") @Nullable Collection<DepartmentEntity> departments) {

        // Runs before anything is built, so a replicating RMS gets a displayable error instead of
        // a draft.
        validateNotConnectedRms();

        // Budget years start on January 1 at midnight in Joda's default time zone; the year is
        // derived back from this start date when listing.
        DateTime dateTime = new DateTime(year, 1, 1, 0, 0, 0);
        Date startDate = dateTime.toDate();

        // Returns an in-memory record with a new id and NEW status; this method makes no DAO save
        // call.
        BudgetPlanDocumentListRecord budgetPlan = new BudgetPlanDocumentListRecord();
        budgetPlan.setBudgetId(Guid.next());
        budgetPlan.setStartDate(startDate);
        budgetPlan.setBudgetType(BudgetType.PNL);
        budgetPlan.setDocumentStatus(DocumentStatus.NEW);
        AnnualPnLBudgetServiceHelper.addBudgetPlanAbsentZeroItems(budgetPlan, departments);
        return budgetPlan;
    }

    private static void validateNotConnectedRms() {
        if (ServerInstance.getCurrent().isReplicatingRMS()) {
            throw DisplayableException.error(RestoServerResources.CANT_CREATE_BUDGET_ON_CONNECTED_RMS,
                    BrandInfo.CHAIN_APP_WIN);
        }
    }

    /**
     * Заполнить фактическими значениями
     * @param budgetPlan бюджет
     * @param departments подразделения
     * @param fillWithLastYearFacts признак заполнения фактами за прошлый год
     * @return данные бюджета, заполненные фактами
     */
    @Op
    @UsesDB
    public static BudgetPlanDocumentListRecord fillBudgetPlanWithFacts(@Arg("budgetPlan") @NotNull BudgetPlanDocumentListRecord budgetPlan,
                                                                       @Arg("departments") @Nullable Collection<DepartmentEntity> departments,
                                                                       @Arg("fillWithLastYearFacts") boolean fillWithLastYearFacts) {
        BudgetPlanDocumentListRecord filledBudget = budgetPlan;

        // The current-year pass always runs first, and the optional last-year pass receives its
        // output; each helper call may return a different record, hence the reassignment.
        filledBudget = AnnualPnLBudgetServiceHelper.fillBudgetForYear(filledBudget, departments, false);
        if (fillWithLastYearFacts) {
            filledBudget = AnnualPnLBudgetServiceHelper.fillBudgetForYear(filledBudget, departments, true);
        }
        // Plans are filled only for a record that has a creating user.
        if (filledBudget.getUserCreated() != null) {
            filledBudget = AnnualPnLBudgetServiceHelper.fillBudgetPlans(filledBudget, departments);
        }

        return filledBudget;
    }

    /**
     * Скрыть или отобразить данные документа ПККО
     * @param budgetPlan данные бюджета
     * @param deleted является ли удалённым
     */
    @Op
    public static void setDeletedStatus(@Arg("budgetPlan") @NotNull BudgetPlanDocumentListRecord budgetPlan,
                                        @Arg("deleted") boolean deleted
   ) {
        // Validation runs only when restoring a plan; marking it deleted is always allowed.
        if (!deleted) {
            AnnualPnLBudgetServiceHelper.validateExistingBudgetPlan(budgetPlan);
        }
        BudgetPlanDao budgetPlanDao = RestoServiceLocator.get(BudgetPlanDao.class);
        budgetPlanDao.setDeletedStatus(budgetPlan.getBudgetId(), deleted);
    }

    /**
     * Сохранение данных документа ПККО
     * @param budgetPlan коллекция данных для сохранения документа ПККО
     * @throws resto.DisplayableException
     */
    @Op
    @UsesDB
    public static void saveBudgetPlan(@Arg("budgetPlan") @NotNull BudgetPlanDocumentListRecord budgetPlan)
            throws DisplayableException
   {
        // A plan being saved as DELETED skips the existing-plan validation, matching
        // setDeletedStatus, but the permission check below still runs for it.
        if (budgetPlan.getDocumentStatus() != DocumentStatus.DELETED) {
            AnnualPnLBudgetServiceHelper.validateExistingBudgetPlan(budgetPlan);
        }

        BudgetPlanDao budgetPlanDao = RestoServiceLocator.get(BudgetPlanDao.class);

        // The permission check must precede the DAO save, since a failure there throws before
        // anything is written.
        AnnualPnLBudgetServiceHelper.validatePermissionsBudgetPlanSave(budgetPlan);

        budgetPlanDao.saveBudgetPlan(budgetPlan);
    }

    /**
     * Получить копию бюджета
     *
     * @param budgetPlanId        идентификатор бюджета
     * @return данные бюджетного документа
     */
    @Op
    public static BudgetPlanDocumentListRecord copyOfBudgetPlan(@Arg("budgetPlan") @NotNull Guid budgetPlanId,
                                                                @Arg("departments") @Nullable Collection<DepartmentEntity> departments
   ) {
        BudgetPlanDao budgetPlanDao = RestoServiceLocator.get(BudgetPlanDao.class);
        // The DAO produces the copy from the stored plan; it is then filtered to the given
        // departments before the helper adds items for them.
        BudgetPlanDocumentListRecord budgetPlanDocumentListRecord = budgetPlanDao.copyBudgetPlan(budgetPlanId);

        AnnualPnLBudgetServiceHelper.filterBudgetPlan(budgetPlanDocumentListRecord, departments);
        AnnualPnLBudgetServiceHelper.addBudgetPlanAbsentZeroItems(budgetPlanDocumentListRecord, departments);
        return budgetPlanDocumentListRecord;
    }

    /**
     * Получить данные для конкретного бюджета
     *
     * @param budgetPlanId идентификатор бюджетного отчета
     * @param departments подразделения
     * @return данные бюджетного документа
     */
    @Op
    public static BudgetPlanDocumentListRecord getBudgetPlan(@Arg("budgetPlanId") @NotNull Guid budgetPlanId,
                                                             @Arg("departments") @Nullable Collection<DepartmentEntity> departments) {
        return AnnualPnLBudgetServiceHelper.getBudgetPlan(budgetPlanId, departments);
    }

    /**
     * Получить частичную иерархию счетов
     * @return иерархия счетов для ПККО
     */
    @Op
    public static BudgetPlanAccountHierarchy getHierarchy() {
        return AnnualPnLBudgetServiceHelper.getPartialHierarchy();
    }

    /**
     * Получить полную иерархию счетов
     *
     * @return полная иерархия счетов
     */
    @Op
    public static BudgetPlanAccountHierarchy getFullHierarchy() {
        return AnnualPnLBudgetServiceHelper.createFullHierarchy();
    }

    /**
     * Обновить информацию об использовании счетов модуля БДР
     *
     * @param budgetAccountsToDisable список идентификаторов счетов, которые нужно скрыть
     */
    @Op
    public static void updateHierarchyUsage(@Arg("disable") @NotNull List<Guid> budgetAccountsToDisable) {
        // A replicating RMS only logs a warning and returns, leaving usage flags unchanged.
        if (ServerInstance.getCurrent().isReplicatingRMS()) {
            LOG.warn("Replicating RMS does not update BudgetPlanItemAccount entities");
            return;
        }

        // Works on copies of all non-deleted accounts and rewrites every one: ids in the list get
        // useInBudget false, all others true, so the list is the complete set to hide rather than
        // a delta.
        Collection<BudgetPlanItemAccount> existingAccounts =
                RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(BudgetPlanItemAccount.class);
        for (BudgetPlanItemAccount account : existingAccounts) {
            // Each change is bracketed by updating() and update(), as the entity setters in this
            // package do.
            account.updating();
            if (budgetAccountsToDisable.contains(account.getId())) {
                account.setUseInBudget(false);
            } else {
                account.setUseInBudget(true);
            }
            account.update();
        }
    }
}
