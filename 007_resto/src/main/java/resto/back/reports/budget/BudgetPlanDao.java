/*
 * Stores budget plans and their items through the entity manager, and fills the fact columns of a
 * monthly budget DTO from accounting and sales data. On the write path, saveBudgetPlan either
 * creates a plan or merges client items into an existing one via fillWithNewItems, stamps it with
 * the terminal session's operation date and user, and records a user event, all inside one
 * runTransacted block. On the read path, items are reattached to plans by scanning the whole item
 * table on every call. The fill methods build the budget month's range and may shift it to the
 * same week and weekday of the previous week-year. They then query accounting balances or payment
 * events and write either the fact value or the last-year fact value into each day item. The class
 * keeps no instance state; every method fetches its collaborators from RestoServiceLocator or
 * static services.
 */
package resto.back.reports.budget;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;

import resto.back.accounting.Account;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.AccountingTransactionSpecification;
import resto.back.accounting.aggregation.TransactionAggregationStrategy;
import resto.back.accounting.dao.pnl.AccountingBalanceSelectorPnL;
import resto.back.accounting.dao.pnl.DateDepartmentConceptionStructure;
import resto.back.accounting.dao.pnl.PnLAccountingSelectorComparator;
import resto.back.accounting.dao.pnl.PnLSelectionType;
import resto.back.documents.DocumentStatus;
import resto.back.reports.DateDetalization;
import resto.back.reports.pnl.ProfitAndLossDataSource;
import resto.back.sales.CloseSessionEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.CorporationService;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.EntitiesCutoffStrategies;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.db.XMLConverter;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.TypedProjection;
import resto.event.UserEventBuilder;
import resto.index.IntervalCriteria;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.Named;
import resto.utils.collect.AmountMap;
import resto.web.EventsService;

public class BudgetPlanDao {

    /**
     * Shorthand for Guid.EMPTY; fillWithNewItems treats a DTO item whose id is null or equal to
     * this as not yet stored.
     */
    public static final Guid EMPTY_GUID = Guid.EMPTY;
    /**
     * Despite its name, it is used only as day-of-month 1 in getMonthlyBudgetPlanEndDay.
     */
    public static final int FIRST_MONTH_OF_YEAR = 1;

    /**
     * Устанавливает флаг удаления для бюджета
     * @param budgetPlanId код бюджета
     * @param deleted флаг удаления|невведения в действие
     */
    public void setDeletedStatus(@NotNull final Guid budgetPlanId, final boolean deleted) {
        final EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // The load, the status change and the event save run in the same runTransacted block.
        em.runTransacted(() -> {
            final BudgetPlan budgetPlan = em.getStrict(BudgetPlan.class, budgetPlanId);
            // updating() is called before the status changes and update() after, so the change is
            // made between the two calls.
            budgetPlan.updating();
            if (deleted) {
                budgetPlan.setStatus(DocumentStatus.DELETED);
                fireBudgetPlanEvent("budgetPlanDeleted");
            }
            else {
                // Undeleting always sets NEW, whatever status the plan had before it was deleted.
                budgetPlan.setStatus(DocumentStatus.NEW);
                fireBudgetPlanEvent("budgetPlanUndeleted");
            }
            budgetPlan.update();
        });

    }

    /**
     * копирует ранее введенный бюджет
     * @param budgetPlanId код копируемого бюджета
     * @return DTO скопированного бюджета для дальнейшего сохранения
     */
    public BudgetPlanDocumentListRecord copyBudgetPlan(@NotNull final Guid budgetPlanId) {

        // The plan is loaded with its items reattached from the full item table, so the clone
        // carries the current items.
        BudgetPlan budgetPlan = getBudgetPlan(budgetPlanId);
        if (budgetPlan != null) {
            final BudgetPlan newBudgetPlan =  XMLConverter.INSTANCE.deepClone(budgetPlan, EntitiesCutoffStrategies.getByValueCachedEntityStrategy(), true, false);
            // Creator and modifier are cleared; saveBudgetPlan fills a missing creator with the
            // current session user when the copy is saved.
            newBudgetPlan.setUserCreated(null);
            newBudgetPlan.setUserModified(null);
            BudgetPlanDocumentListRecord budgetPlanDocumentListRecord = new BudgetPlanDocumentListRecord(newBudgetPlan);
            //В скопированном бюджете для элементов необходимо установить новый UID бюджета
            for (BudgetPlanDocumentItemListRecord item : budgetPlanDocumentListRecord.getItems()) {
                // Each item gets the copy's budget id and a fresh id, so items saved from the copy
                // are stored under new ids and not under the source item ids.
                item.setBudgetPlanId(budgetPlanDocumentListRecord.getBudgetId());
                item.setId(Guid.next());
            }
            return budgetPlanDocumentListRecord;
        }
        else {
            throw new IllegalStateException("BugetPlan " + budgetPlanId + " not found");
        }
    }

    /**
     * Сохранение данных бюджета.
     * @param newPlanDto DTO бюджета для сохранения.
     */
    public void saveBudgetPlan(@NotNull final BudgetPlanDocumentListRecord newPlanDto) {
        final EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // The lookup is done before the transaction starts; a null result selects the create
        // branch here and the "budgetPlanCreated" event below.
        final BudgetPlan oldPlan = em.get(BudgetPlan.class, newPlanDto.getBudgetId());
        em.runTransacted(() -> {
            BudgetPlan plan = oldPlan;
            if (oldPlan == null) {
                //Создание нового бюджета
                plan = new BudgetPlan(newPlanDto.getBudgetId(), newPlanDto.getStartDate(), newPlanDto.getNumber());
                // A new plan is saved first, and only then filled with items between updating()
                // and update().
                plan.save();
                plan.updating();
                for (BudgetPlanDocumentItemListRecord itemDto : newPlanDto.getItems()) {
                    // Unfilled grid rows are dropped, and every kept item gets a new id whatever
                    // the DTO held.
                    if (itemIsFilled(itemDto)) {
                        itemDto.setId(Guid.next());
                        BudgetPlanItem newItem = new BudgetPlanItem(itemDto);
                        newItem.mergeSaveOrUpdate();
                        plan.getItems().add(newItem);
                    }
                }
                plan.update();
            }
            else {
                // перезаполняем существующий бюджет
                plan.setStartDate(newPlanDto.getStartDate());
                plan.setDocumentNumber(newPlanDto.getNumber());
                // For an existing plan only the start date and number are copied here; its items
                // are merged by fillWithNewItems.
                fillWithNewItems(plan, newPlanDto);
            }
            // This and the following fields are set in both branches.
            plan.setBudgetType(newPlanDto.getBudgetType());
            plan.setComment(newPlanDto.getComment());
            plan.setStatus(newPlanDto.getDocumentStatus());
            // The modification stamp is rewritten on every save, but the creation stamp only when
            // it is missing, so re-saving keeps the original creator.
            plan.setDateModified(TerminalSessionImpl.getOpDate());
            plan.setUserModified(TerminalSessionImpl.getUserSafe());
            if (plan.getDateCreated() == null) {
                plan.setDateCreated(TerminalSessionImpl.getOpDate());
            }
            if (plan.getUserCreated() == null) {
                plan.setUserCreated(TerminalSessionImpl.getUserSafe());
            }
            if (oldPlan == null) {
                fireBudgetPlanEvent("budgetPlanCreated");
            }
            else {
                fireBudgetPlanEvent("budgetPlanSaved");
            }
        });


    }

    private boolean itemIsFilled(final BudgetPlanDocumentItemListRecord item) {
        // Example: a plan value of 0 with both fact values null gives false; a plan value of 0
        // with a fact of 0 gives true, because a zero fact is not null.
        return !DecimalUtils.isNullOrZero(item.getPlanValue()) || item.getFactValue() != null || item.getFactValueLastYear() != null;
    }

    /**
     * Заполняет объект бюджета значениями в элементах.
     * Для не найденых элементов созается новый
     * @param plan объект бюджета для заполнения.
     * @param planDto DTO-бюджета для сохранения.
     */
    private void fillWithNewItems(final BudgetPlan plan, final BudgetPlanDocumentListRecord planDto) {
        //Делаем словарь элементов бюджета по uid
        final Map<Guid, BudgetPlanItem> idToItem = new HashMap<>();
        //Делаем словарь элементов бюджета по натуральному ключу
        final Map<BudgetPlanItemNaturalKeyBean, BudgetPlanItem> keyToItem = new HashMap<>();

        // Both indexes start from the persisted items; items absent from the DTO stay in idToItem
        // and so stay in the rebuilt list, which means this method never removes items.
        for (BudgetPlanItem item : plan.getItems()) {
            idToItem.put(item.getId(), item);

            keyToItem.put(new BudgetPlanItemNaturalKeyBean(item), item);
        }


        for (BudgetPlanDocumentItemListRecord itemDto : planDto.getItems()) {
            // An item without an id is new on the client and is stored only if filled.
            if (itemDto.getId() == null || EMPTY_GUID.equals(itemDto.getId())) {
                if (itemIsFilled(itemDto)) {
                    //Получим элемент по натуральному ключу
                    BudgetPlanItem existingItem = keyToItem.get(new BudgetPlanItemNaturalKeyBean(itemDto));
                    if (existingItem == null) {
                        //Если не нашли элемент - создаем новый
                        itemDto.setId(Guid.next());
                    }
                    else {
                        //Если элемент найден по натуральному ключу - просто переназначим код
                        itemDto.setId(existingItem.getId());
                    }
                    BudgetPlanItem newItem = new BudgetPlanItem(itemDto);
                    //Сохранение в базу вынесено из условия специально
                    //Дабы перезатереть старый элемент данными с клиента
                    //В данном случае элемента с подобным UID может и не быть
                    newItem.mergeSaveOrUpdate();
                    //Положем элемент в мапу
                    idToItem.put(itemDto.getId(), newItem);
                }
            } else if (idToItem.containsKey(itemDto.getId())) {
                BudgetPlanItem newItem = new BudgetPlanItem(itemDto);
                newItem.mergeSaveOrUpdate();
                idToItem.put(itemDto.getId(), newItem);
            }
        }
        //Пересобираем список элементов бюджета
        plan.setItems(Lists.newArrayList(idToItem.values()));
    }

    /**
     * получает список существующих бюджетов. Позиции заново привязываются к бюджетам при каждом запросе
     * @param budgetType null если позиции загружаются для бюджетов всех типов, иначе только для бюджетов этого типа
     * @return все бюджеты; у бюджетов другого типа список позиций пуст
     */
    public Collection<BudgetPlan> getBudgetPlans(BudgetType budgetType) {
        final EntityManager em = RestoServiceLocator.get(EntityManager.class);
        final Collection<BudgetPlan> budgetPlans = em.getAll(BudgetPlan.class);
        // All items are loaded once and matched to plans in a nested loop, so the cost grows with
        // plans × items.
        final Collection<BudgetPlanItem> budgetPlanItems = em.getAll(BudgetPlanItem.class);

        for (BudgetPlan budgetPlan : budgetPlans) {
            // Items are cleared before the type check, so plans of other types are returned with
            // empty item lists rather than omitted.
            budgetPlan.getItems().clear();
            if (budgetType != null && budgetPlan.getBudgetType() != budgetType) {
                continue;
            }
            for (BudgetPlanItem item : budgetPlanItems) {
                if (item.getBudgetPlanId().equals(budgetPlan.getId())) {
                    budgetPlan.getItems().add(item);
                }
            }
        }
        return budgetPlans;
    }

    /**
     * получает существующий бюджет, заново привязывая к нему позиции
     * @param budgetPlanId идентификатор получаемого бюджета
     * @return получаемый бюджет
     */
    public BudgetPlan getBudgetPlan(Guid budgetPlanId) {
        final EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        // getStrict is used here, while saveBudgetPlan uses get and branches on null.
        final BudgetPlan budgetPlan = entityManager.getStrict(BudgetPlan.class, budgetPlanId);
        final Collection<BudgetPlanItem> budgetPlanItems = entityManager.getAll(BudgetPlanItem.class);

        // Items are replaced rather than appended, so repeated calls on the same cached entity do
        // not duplicate them.
        budgetPlan.getItems().clear();
        for (BudgetPlanItem item : budgetPlanItems) {
            if (item.getBudgetPlanId().equals(budgetPlan.getId())) {
                budgetPlan.getItems().add(item);
            }
        }
        return budgetPlan;
    }


    private void fireBudgetPlanEvent(String eventType) {
        UserEventBuilder builder = new UserEventBuilder(eventType);
        // The event is saved at once; the callers in this class invoke this inside runTransacted.
        builder.getEvent().save();
    }

    /**
     * Метод построения оборотов по дате, подразделение, концепции.
     * Если возникнет необходимость, то можно вынести тип детализации в параметр
     * @param departments подразделения, для которых выбираются данные, null для всех
     * @return оборот в разрезе концепция/подразделение/дата (месяц)
     */
    @SuppressWarnings("unchecked")
    public static Map<DateDepartmentConceptionStructure, AmountMap<Account, BigDecimal>> getRawDepartmentDateDataByAccounts(
            @Nullable Collection<DepartmentEntity> departments, Date dateFrom, Date dateTo)
            throws IllegalStateException {

        // строим условие для отбора по датам
        if ((dateFrom != null) && (dateTo != null)) {

            // Both bounds are required; the interval is built from business days by DateUtils.
            IntervalCriteria<Date> dateCriteria = DateUtils.getBizDaysCriteria(dateFrom, dateTo);

            // Transaction dates are projected to month granularity, so each result key holds one
            // month.
            TypedProjection<Date> dateDetalization = DateDetalization.MONTH.getHandler()
                    .getTypedProjection(CorporationService.getCorporation().getDateFormatSettings(),
                            AccountingTransaction.DATE.getName());

            PnLAccountingSelectorComparator accountingSelectorSettings = new PnLAccountingSelectorComparator();
            accountingSelectorSettings.setDateComparator(Ordering.natural());
            accountingSelectorSettings.setDepartmentComparator(Named.COMPARATOR);
            accountingSelectorSettings.setConceptionComparator(Named.COMPARATOR);
            accountingSelectorSettings.setDateProjection(dateDetalization);
            accountingSelectorSettings.setDepartmentProjection(AccountingTransaction.DEPARTMENT.typedGroupValue());
            accountingSelectorSettings.setConceptionProjection(AccountingTransaction.CONCEPTION.typedGroupValue());
            // Results are ordered by date, then conception, then department.
            accountingSelectorSettings.setComparatorOrder(Arrays.asList(
                    PnLSelectionType.DATE,
                    PnLSelectionType.CONCEPTION,
                    PnLSelectionType.DEPARTMENT));

            // Balances are summed per account, and only P&L accounts are selected through
            // getAccountSpecification.
            return AccountingBalanceSelectorPnL.selectBalanceForDateDepartmentConception(
                    dateCriteria,
                    accountingSelectorSettings,
                    TransactionAggregationStrategy.SUM_BY_ACCOUNT,
                    getAccountSpecification(),
                    departments, null, false
            );
        }
        else {
            // When dateFrom is null the message names only dateFrom, even if dateTo is also null.
            throw new IllegalStateException("DateTo and DateFrom must be set: "
                    + (dateFrom == null ? "dateFrom is null; " : "dateTo is null"));
        }
    }

    private static AccountingTransactionSpecification getAccountSpecification() {
        Collection<Account> earningsAccounts = ProfitAndLossDataSource.getPnLAccounts();
        // The lambda ignores the counteragent, product and flag arguments; the P&L account list is
        // fetched once per call and captured.
        return (accountProperty, counteragentProperty, productProperty, fromFlag) -> accountProperty.isIn(earningsAccounts);
    }

    /**
     * Заполняет условно переменные Выручка (в разрезе дней)
     */
    public void fillMonthlyIncomeInfoForBudget(BudgetPlanDocumentListRecord budgetPlan, Collection<DepartmentEntity> departments, boolean fillPrevYear) {
        Date dateFrom = budgetPlan.getStartDate();
        // dateTo is the last second of the start date's month.
        Date dateTo = getMonthlyBudgetPlanEndDay(budgetPlan.getStartDate());

        // Returns early when the month is not past the period start and every item already has the
        // relevant fact.
        if (!shouldContinue(budgetPlan, fillPrevYear, dateTo)) return;

        int shiftDays = 0;
        if (fillPrevYear) {
            // Maps the start to the same ISO week and weekday of the previous week-year, typically
            // 364 days earlier, or 371 when that week-year has 53 weeks.
            Date dateFromLastYear = getLastYearDateByWeek(new DateTime(dateFrom)).toDate();
            Duration duration = new Duration(dateFromLastYear.getTime(), dateFrom.getTime());
            // shiftDays counts whole 24-hour spans between the two instants, truncated; it is
            // later used to move each item's date into the previous year's range.
            shiftDays = (int) duration.getStandardDays();
            dateFrom = dateFromLastYear;
            // dateTo is mapped by week on its own, while fillChequeInfoForBudget subtracts
            // shiftDays instead.
            dateTo = getLastYearDateByWeek(new DateTime(dateTo)).toDate();
        }
        PnLAccountingSelectorComparator accountingSelectorSettings = new PnLAccountingSelectorComparator();
        accountingSelectorSettings.setDateComparator(Ordering.natural());
        accountingSelectorSettings.setDepartmentComparator(Named.COMPARATOR);

        // Day granularity makes each data key a single day, matching the per-day items of a
        // monthly budget.
        @SuppressWarnings("unchecked")
        TypedProjection<Date> dateDetalization = DateDetalization.DAY.getHandler()
                .getTypedProjection(CorporationService.getCorporation().getDateFormatSettings(),
                        AccountingTransaction.DATE.getName());

        accountingSelectorSettings.setDateProjection(dateDetalization);

        accountingSelectorSettings.setDepartmentProjection(AccountingTransaction.DEPARTMENT.typedGroupValue());

        accountingSelectorSettings.setComparatorOrder(Arrays.asList(
                PnLSelectionType.DATE,
                PnLSelectionType.CONCEPTION,
                PnLSelectionType.DEPARTMENT));

        IntervalCriteria<Date> dateCriteria = DateUtils.getBizDaysCriteria(dateFrom, dateTo);

        Map<DateDepartmentConceptionStructure, AmountMap<Account, BigDecimal>> data =
                AccountingBalanceSelectorPnL.selectBalanceForDateDepartmentConception(
                dateCriteria,
                accountingSelectorSettings,
                TransactionAggregationStrategy.SUM_BY_ACCOUNT,
                getAccountSpecification(),
                departments, null, false
        );

        Set<Account> incomeAccounts = getIncomeAccounts();

        for (BudgetPlanDocumentItemListRecord item : budgetPlan.getItems()) {

            // Only MONTHLY_INCOME items are filled; all other item types are left unchanged.
            if (BudgetPlanNodeType.MONTHLY_INCOME != item.getCounterAccount().getItemType()) continue;

            // Skips period numbers larger than the number of days in the budget month.
            if (!hasValidDateForMonth(budgetPlan, item)) continue;

            DateTime itemDate = getBudgetItemDate(budgetPlan, item);
            if (fillPrevYear) {
                itemDate = itemDate.minusDays(shiftDays);
            }
            // fillItemWithData resolves to the instance overload, which looks up the per-account
            // balance data.
            fillItemWithData(data, incomeAccounts, item, itemDate, fillPrevYear);
        }
    }

    @SuppressWarnings("OverlyLongMethod")
    private void fillItemWithData(Map<DateDepartmentConceptionStructure, AmountMap<Account, BigDecimal>> data, Set<Account> incomeAccounts, BudgetPlanDocumentItemListRecord item, DateTime itemDate, boolean fillLastYear) {
        // The key uses the day after itemDate together with the item's department and conception;
        // for example, period 5 looks up data keyed to day 6 of the month.
        DateDepartmentConceptionStructure key = new DateDepartmentConceptionStructure(itemDate.plusDays(1).toDate(),
                item.getDepartment(), item.getConception());
        AmountMap<Account, BigDecimal> amountMap = data.get(key);
        // A missing key leaves the item's fact unchanged rather than setting it to zero.
        if (amountMap != null) {
            BigDecimal fact = BigDecimal.ZERO;
            // Only income accounts are summed, and the total is stored with its sign reversed.
            for (BigDecimal value : amountMap.getAmounts(incomeAccounts).values()) {
                fact = fact.add(value);
            }
            if (fillLastYear) {
                item.setFactValueLastYear(fact.negate());
            }
            else {
                item.setFactValue(fact.negate());
            }
        }
    }

    // Получяем счета по синтетическому ID группы
    private Set<Account> getIncomeAccounts() {
        BudgetPlanAccountHierarchy hierarchy = AnnualPnLBudgetService.getFullHierarchy();
        // The first GROUP node whose synthetic id equals the predefined P&L budget node supplies
        // the accounts.
        for (BudgetPlanAccountHierarchyNode node : hierarchy.getResult().keySet()) {
            if (node.getBudgetAccount().getItemType() == BudgetPlanNodeType.GROUP
                    && node.getBudgetAccount().getSyntheticId().equals(PredefinedGuids.PROFIT_AND_LOSS_BUDGET_NODE.getId())) {
                return AnnualPnLBudgetServiceHelper.getAccountsToMakeNode(hierarchy, node);
            }
        }
        // Without such a node in the hierarchy no fill can proceed.
        throw new IllegalStateException("Cant find PROFIT node");
    }

    @SuppressWarnings("OverlyLongMethod")
    public void fillChequeInfoForBudget(BudgetPlanDocumentListRecord budgetPlan, Collection<DepartmentEntity> departments, boolean fillPrevYear) {


        Date dateFrom = budgetPlan.getStartDate();
        // The range setup matches fillMonthlyIncomeInfoForBudget except for how dateTo is shifted
        // below.
        Date dateTo = getMonthlyBudgetPlanEndDay(budgetPlan.getStartDate());

        if (!shouldContinue(budgetPlan, fillPrevYear, dateTo)) return;

        int shiftDays = 0;
        if (fillPrevYear) {
            Date dateFromLastYear = getLastYearDateByWeek(new DateTime(dateFrom)).toDate();
            Duration duration = new Duration(dateFromLastYear.getTime(), dateFrom.getTime());
            shiftDays = (int) duration.getStandardDays();
            dateFrom = dateFromLastYear;
            // For the previous year, dateTo is moved back by the same number of days as dateFrom,
            // which keeps the range length.
            dateTo = new DateTime(dateTo).minusDays(shiftDays).toDate();
        }

        // The session subquery filters by business days on these LocalDate values, while the close
        // events above are fetched by the Date bounds.
        LocalDate dayFrom = new LocalDate(dateFrom);
        LocalDate dayTo = new LocalDate(dateTo);

        List<CloseSessionEvent> events = EventsService.getCloseSessionEvents(dateFrom, dateTo, null, departments);
        // Guava's uniqueIndex throws IllegalArgumentException if two events share a session id.
        Map<Guid, CloseSessionEvent> sessionIdToEvent = Maps.uniqueIndex(events, CloseSessionEvent::getSessionId);

        TypedProjection<BigDecimal> sumProjection = OrderPaymentEvent.SUM_AFTER_DISCOUNT.typedSum();

        // Because cheque shares are summed, the count per session can be fractional.
        TypedProjection<BigDecimal> countProjection = OrderPaymentEvent.ORDER_PART.typedSum(); // учитываем доли чека

        TypedProjection<Guid> sessionProjection = OrderPaymentEvent.SESSION_ID.typedGroupValue();

        TypedProjection<DepartmentEntity> departmentProjection = OrderPaymentEvent.DEPARTMENT.typedGroupValue();

        // split1 runs the lambda for groups of departments; each call builds its own projection
        // list and criteria.
        List<CriteriaResult> result = PropertyUtil.split1(departments, departmentsPart -> {
            ProjectionBuilder builder = new ProjectionBuilder();
            builder.append(sumProjection);
            builder.append(countProjection);
            builder.append(sessionProjection);
            builder.append(departmentProjection);

            // The subquery selects ids of sessions closed within the range in the current
            // department group.
            DetachedCriteria sessionCriteria = DetachedCriteria.forClass(CloseSessionEvent.class)
                    .add(CloseSessionEvent.DATE.satisfies(DateUtils.getBizDaysCriteria(dayFrom, dayTo)))
                    .add(CloseSessionEvent.DEPARTMENT.isIn(departmentsPart))
                    .setProjection(CloseSessionEvent.SESSION_ID.value());

            Criteria criteria = HibernateSession.get().createCriteria(OrderPaymentEvent.class);
            criteria.add(OrderPaymentEvent.SESSION_ID.isIn(sessionCriteria));
            criteria.add(OrderPaymentEvent.CRITERION_ORDER_NOT_STORNED);
            // Исключаем нулевые чеки
            Conjunction conjunction = Restrictions.conjunction();
            // A payment is excluded only when it has zero guests and a zero sum without discount;
            // for example, zero guests with a positive sum are kept.
            conjunction.add(OrderPaymentEvent.NUM_GUESTS.isEqualTo(0));
            conjunction.add(OrderPaymentEvent.SUM_WITHOUT_DISCOUNT.isEqualTo(BigDecimal.ZERO));
            criteria.add(Restrictions.not(conjunction));

            // Rows come back grouped by session and department, each carrying the summed amount
            // and summed cheque share.
            return builder.buildAndList(criteria);
        });

        Map<DepartmentEntity, AmountMap<Date, BigDecimal>> departmentGroupedSalesSum = new HashMap<>();
        Map<DepartmentEntity, AmountMap<Date, BigDecimal>> departmentGroupedOrderCount = new HashMap<>();
        Map<DepartmentEntity, Set<Date>> departmentDateKeys = new HashMap<>();

        for (CriteriaResult row : result) {
            DepartmentEntity department = row.get(departmentProjection);

            // The three per-department maps are created lazily together, so they always hold the
            // same department keys.
            AmountMap<Date, BigDecimal> groupedSalesSum = departmentGroupedSalesSum.get(department);
            if(groupedSalesSum == null) {
                departmentGroupedSalesSum.put(department, AmountMap.newInstance());
                groupedSalesSum = departmentGroupedSalesSum.get(department);
            }

            AmountMap<Date, BigDecimal> groupedOrderCount = departmentGroupedOrderCount.get(department);
            if(groupedOrderCount == null) {
                departmentGroupedOrderCount.put(department, AmountMap.newInstance());
                groupedOrderCount = departmentGroupedOrderCount.get(department);
            }

            Set<Date> keys = departmentDateKeys.get(department);
            if(keys == null) {
                departmentDateKeys.put(department, new HashSet<>());
                keys = departmentDateKeys.get(department);
            }

            BigDecimal salesSum = row.get(sumProjection);
            BigDecimal orderCount = row.get(countProjection);

            Guid sessionId = row.get(sessionProjection);
            // The session's close event supplies the day that the row is attributed to.
            CloseSessionEvent sessionEvent = sessionIdToEvent.get(sessionId);

            // Приводим дату закрытия смены к началу дня
            Date startOfPeriod = DateDetalization.DAY.getHandler()
                    .getStartOfPeriod(sessionEvent.getDate(), CorporationService.getCorporation().getDateFormatSettings());

            // The day key is recorded even when both sums are null, so getAvgCheque still visits
            // that day.
            keys.add(startOfPeriod);
            if (salesSum != null) {
                groupedSalesSum.add(startOfPeriod, salesSum);
            }
            if (orderCount != null) {
                groupedOrderCount.add(startOfPeriod, orderCount);
            }
        }

        Map<DepartmentEntity, AmountMap<Date, BigDecimal>> avgChequeMap = getAvgCheque(departmentGroupedSalesSum,
                departmentGroupedOrderCount, departmentDateKeys);

        for (BudgetPlanDocumentItemListRecord item : budgetPlan.getItems()) {
            // Every item with a valid day is considered, but only average-cheque and cheque-count
            // items are written.
            if (!hasValidDateForMonth(budgetPlan, item)) continue;
            DateTime dateInResultSet = getBudgetItemDate(budgetPlan, item);
            if (fillPrevYear) {
                dateInResultSet = dateInResultSet.minusDays(shiftDays);
            }
            if (BudgetPlanNodeType.MONTHLY_AVERAGE_CHEQUE == item.getCounterAccount().getItemType()) {
                // The static overload is used; unlike income items, the lookup uses the item's own
                // day without adding one.
                fillItemWithData(avgChequeMap, item, dateInResultSet.toDate(), fillPrevYear);
            }
            else if (BudgetPlanNodeType.MONTHLY_CHEQUES_NUM == item.getCounterAccount().getItemType()) {
                fillItemWithData(departmentGroupedOrderCount, item, dateInResultSet.toDate(), fillPrevYear);
            }
        }
    }

    private boolean shouldContinue(BudgetPlanDocumentListRecord budgetPlan, boolean fillPrevYear, Date dateTo) {
        Date periodStartDate = RestoServiceLocator.get(EntityManager.class).getPeriodStartDate();
        // Months ending after the entity manager's period start date are always refreshed.
        if (dateTo.after(periodStartDate)) return true;
        for (BudgetPlanDocumentItemListRecord item : budgetPlan.getItems()) {
            // Otherwise work is needed only if some item lacks the fact being filled; a plan with
            // no items returns false.
            if ((!fillPrevYear && item.getFactValue() == null) || (fillPrevYear && item.getFactValueLastYear() == null)) return true;
        }
        return false;
    }

    protected static DateTime getLastYearDateByWeek(DateTime dateFromDt) {
        // Joda uses ISO weeks, so the week-year can differ from the calendar year near the new
        // year.
        int dayOfWeek = dateFromDt.getDayOfWeek();
        int year = dateFromDt.getWeekyear();
        // Keeps the ISO week number and weekday while stepping back one week-year.
        return dateFromDt.withWeekyear(year - 1).withDayOfWeek(dayOfWeek);
    }


    private static void fillItemWithData(Map<DepartmentEntity, AmountMap<Date, BigDecimal>> avgChequeMap, BudgetPlanDocumentItemListRecord item, Date dateInResultSet, boolean fillLastYear) {
        // A department with no sales data gets a fact of zero instead of being left unchanged.
        AmountMap<Date, BigDecimal> amountMap = avgChequeMap.get(item.getDepartment());
        if (fillLastYear) {
            if (amountMap == null) {
                item.setFactValueLastYear(BigDecimal.ZERO);
            }
            else {
                item.setFactValueLastYear(amountMap.getAmount(dateInResultSet));
            }
        }
        else {
            if (amountMap == null) {
                item.setFactValue(BigDecimal.ZERO);
            }
            else {
                item.setFactValue(amountMap.getAmount(dateInResultSet));
            }
        }
    }

    /**
     * Averages are computed per department and per day from the summed sales and cheque counts.
     */
    private static Map<DepartmentEntity, AmountMap<Date, BigDecimal>> getAvgCheque(Map<DepartmentEntity, AmountMap<Date, BigDecimal>> departmentGroupedSalesSum,
                                                                                   Map<DepartmentEntity, AmountMap<Date, BigDecimal>> departmentGroupedOrderCount,
                                                                                   Map<DepartmentEntity, Set<Date>> departmentDateKeys) {
        Map<DepartmentEntity, AmountMap<Date, BigDecimal>> result = new HashMap<>();

        for (Map.Entry<DepartmentEntity, Set<Date>> entry : departmentDateKeys.entrySet()) {
            AmountMap<Date, BigDecimal> avgChequeMap = AmountMap.newInstance();
            for (Date date : entry.getValue()) {
                BigDecimal guestCount = departmentGroupedOrderCount.get(entry.getKey()).getAmount(date);
                BigDecimal salesSum = departmentGroupedSalesSum.get(entry.getKey()).getAmount(date);

                // Example: 1500 over 12 cheques gives 125; DECIMAL64 keeps 16 significant digits,
                // and a count of zero or less yields zero instead of a division error.
                BigDecimal totalAvgCheque = (guestCount.signum() > 0)
                        ? salesSum.divide(guestCount, MathContext.DECIMAL64)
                        : BigDecimal.ZERO;
                avgChequeMap.add(date, totalAvgCheque);
            }

            result.put(entry.getKey(), avgChequeMap);
        }

        return result;
    }

    private static boolean hasValidDateForMonth(BudgetPlanDocumentListRecord budgetPlan, BudgetPlanDocumentItemListRecord item) {
        // Uses the default-time-zone Calendar to get the number of days in the budget month.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(budgetPlan.getStartDate());
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Example: period 31 in a 30-day month returns false, so that item is skipped.
        return item.getPeriodInBudget() <= maxDay;
    }

    // Номер периода элемента интерпретируем как номер дня в месяце бюджета
    private static DateTime getBudgetItemDate(BudgetPlanDocumentListRecord budgetPlan, BudgetPlanDocumentItemListRecord item) {
        // The time of day is taken from the plan's start date.
        return new DateTime(budgetPlan.getStartDate())
                .withDayOfMonth(item.getPeriodInBudget());
    }

    public static Date getMonthlyBudgetPlanEndDay(Date budgetPlanStartDate) {
        // Example: a start on day 15 of a 30-day month goes to day 15 of the next month, then to
        // day 1 at 00:00:00, then back one second to day 30 at 23:59:59.
        return new DateTime(budgetPlanStartDate).plusMonths(1).withDayOfMonth(FIRST_MONTH_OF_YEAR)
                .withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).minusSeconds(1).toDate();
    }

}
