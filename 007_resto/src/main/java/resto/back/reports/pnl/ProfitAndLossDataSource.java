package resto.back.reports.pnl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.back.accounting.Account;
import resto.back.accounting.AccountTypeGroup;
import resto.back.accounting.AccountingTransactionSpecification;
import resto.back.accounting.aggregation.TransactionAggregationStrategy;
import resto.back.accounting.dao.pnl.AccountingBalanceSelectorPnL;
import resto.back.accounting.dao.pnl.DateDepartmentConceptionStructure;
import resto.back.accounting.dao.pnl.PnLAccountingSelectorComparator;
import resto.back.accounting.dao.pnl.PnLSelectionType;
import resto.chain.corporation.DepartmentEntity;
import resto.config.Conception;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.hibernate.TypedProjection;
import resto.index.IntervalCriteria;
import resto.utils.collect.AmountMap;

/**
 * Агрегация данных ОПИУ
 */
public class ProfitAndLossDataSource {
    /** Проекция значения даты */
    protected final TypedProjection<Date> dateProjection;
    /** Компаратор даты */
    protected final Comparator<? super Date> dateComparator;

    /** Проекция точки */
    protected final TypedProjection<DepartmentEntity> departmentProjection;
    /** Компаратор точки */
    protected final Comparator<? super DepartmentEntity> departmentComparator;

    /** Проекция концепции */
    protected final TypedProjection<Conception> conceptionProjection;
    /** Компаратор концепции */
    protected final Comparator<? super Conception> conceptionComparator;

    /** Коллекция точек для отбора. */
    private Collection<DepartmentEntity> departments;
    /** Коллекция концепций для отбора. */
    private Collection<Conception> conceptions;

    /** Набор типов выборки бухтранзакций */
    private List<PnLSelectionType> compareOrder;

    /** Постпроцессоры выборки данных */
    private List<ProfitAndLossDataProcessor<DateDepartmentConceptionStructure>> postProcessors;

    /**
     * Passed through to the selection; it says whether postings without a conception are included.
     */
    private boolean includeNullConception;

    /**
     * Constructor
     * 
     * @param dateProjection проекция для даты
     * @param dateComparator компаратор для даты
     * @param departmentProjection проекция торговой точки
     * @param departmentComparator компаратор торговой точки
     * @param conceptionProjection проекция концепции
     * @param conceptionComparator компаратор концепции
     * @param conceptions коллекция концепций для отбора
     * @param departments коллекция точек
     * @param selection признаки выборки бухгалтерских проводок
     * @param includeNullConception признак включения проводок без концепций
     */
    public ProfitAndLossDataSource(
        TypedProjection<Date> dateProjection, Comparator<? super Date> dateComparator,
        TypedProjection<DepartmentEntity> departmentProjection, Comparator<? super DepartmentEntity> departmentComparator,
        TypedProjection<Conception> conceptionProjection, Comparator<? super Conception> conceptionComparator,
        Collection<Conception> conceptions,
        Collection<DepartmentEntity> departments,
        List<PnLSelectionType> selection,
        boolean includeNullConception)
    {
        this.dateComparator = dateComparator;
        this.dateProjection = dateProjection;
        this.departmentComparator = departmentComparator;
        this.departmentProjection = departmentProjection;
        this.conceptionComparator = conceptionComparator;
        this.conceptionProjection = conceptionProjection;
        this.conceptions = conceptions;
        this.departments = departments;
        this.compareOrder = selection;
        this.includeNullConception = includeNullConception;
        // Starts empty; processors are attached later with addPostProcessor.
        this.postProcessors = new ArrayList<ProfitAndLossDataProcessor<DateDepartmentConceptionStructure>>();
    }

    public Collection<DepartmentEntity> getDepartments() {
        return departments;
    }

    public void setDepartments(Collection<DepartmentEntity> departments) {
        this.departments = departments;
    }

    public Collection<Conception> getConceptions() {
        return conceptions;
    }

    public void setConceptions(Collection<Conception> conceptions) {
        this.conceptions = conceptions;
    }

    public List<PnLSelectionType> getCompareOrder() {
        return compareOrder;
    }

    public void setCompareOrder(List<PnLSelectionType> compareOrder) {
        this.compareOrder = compareOrder;
    }

    /**
     * Возвращает обороты по счетам ОПиУ,
     * сгруппированные по департаментам (точкам продаж),
     * концепциям и периодам в рамках
     * запрашиваемого диапазона дат.
     * 
     * @param dateCriteria диапазон дат
     *
     * @return обороты по счетам ОПиУ, сгруппированные по департаментам (точкам продаж),
     *         концепциям и периодам в рамках запрашиваемого диапазона дат
     */
    public Map<DateDepartmentConceptionStructure, AmountMap<Account, BigDecimal>> getData(@NotNull IntervalCriteria<Date> dateCriteria) {
        PnLAccountingSelectorComparator keyAndComparator = new PnLAccountingSelectorComparator();
        keyAndComparator.setDateProjection(dateProjection);
        keyAndComparator.setDateComparator(dateComparator);

        // Department and conception keys are set only when they are part of the selection, so data
        // not selected by them is not split by them.
        if (compareOrder.contains(PnLSelectionType.DEPARTMENT)) {
            keyAndComparator.setDepartmentComparator(departmentComparator);
            keyAndComparator.setDepartmentProjection(departmentProjection);
        }

        if (compareOrder.contains(PnLSelectionType.CONCEPTION)) {
            keyAndComparator.setConceptionComparator(conceptionComparator);
            keyAndComparator.setConceptionProjection(conceptionProjection);
        }

        // The order of the selection list gives the comparison order of the grouping keys.
        keyAndComparator.setComparatorOrder(compareOrder);

        // запрашиваем проводки
        Map<DateDepartmentConceptionStructure, AmountMap<Account, BigDecimal>> periodAmountMap =
            AccountingBalanceSelectorPnL.selectBalanceForDateDepartmentConception(dateCriteria,
            keyAndComparator,
            TransactionAggregationStrategy.SUM_BY_ACCOUNT,
            getAccountSpecification(), // выбираем проводки по счетам ОПиУ
            departments,
            conceptions,
            includeNullConception
        );
        
        // Post-processors run in the order they were added, and each one may change the same map
        // in place before it is returned.
        for (ProfitAndLossDataProcessor<DateDepartmentConceptionStructure> processor : postProcessors) {
            processor.process(periodAmountMap);
        }
        
        return periodAmountMap;
    }

    /**
     * Спецификация, отбирающая проводки по счетам доходов/расходов (ОПиУ)
     * @return спецификация проводок по счетам ОПиУ
     */
    public AccountingTransactionSpecification getAccountSpecification(){
        Collection<Account> earningsAccounts = new ArrayList<Account>();
        // Loads every account on each call and keeps only income/expense ones; the list is built
        // once and captured by the returned lambda.
        for (Account account : RestoServiceLocator.get(EntityManager.class).getAll(resto.back.accounting.Account.class)) {
            if (account.getType().getGroup() == AccountTypeGroup.INCOME_EXPENSES ) {
                earningsAccounts.add(account);
            }
        }
        // Only the account is checked; counteragent, product and direction are ignored.
        return (accountProperty, counteragentProperty, productProperty, directionFlag) ->
                accountProperty.isIn(earningsAccounts);
    }

    /**
     * Добавляет новый обработчик полученных данных.
     * 
     * @param postProcessor обработчик полученных данных
     */
    public void addPostProcessor(ProfitAndLossDataProcessor<DateDepartmentConceptionStructure> postProcessor) {
        postProcessors.add(postProcessor);
    }

    /**
     * Same filter as the specification, but returns the accounts themselves.
     */
    public static Collection<Account> getPnLAccounts() {
        Collection<Account> earningsAccounts = new ArrayList<Account>();
        for (Account account : RestoServiceLocator.get(EntityManager.class).getAll(resto.back.accounting.Account.class)) {
            if (account.getType().getGroup() == AccountTypeGroup.INCOME_EXPENSES) {
                earningsAccounts.add(account);
            }
        }
        return earningsAccounts;
    }

}
