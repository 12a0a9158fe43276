/*
 * Builds a cash-flow report whose rows are the type and three hierarchy levels of the cash-flow
 * category, whose columns are department, conception and account name, and whose values are start
 * balance, incoming, outgoing and final balance. build goes through buildDao, which, like
 * buildCustom, funnels into buildCustomImpl with a different BuildPartFunction; buildOlap instead
 * passes equivalent filters to the OLAP report service. buildCustomImpl calls the part function
 * four times, for balance before the start date and turnover inside the period, each for both
 * sides of a transaction. It merges the resulting ItemKey-keyed amount maps into one data row per
 * key without its counter account. The accounts considered come from buildCashFlowAccountsList,
 * and the department set is fixed at construction.
 */
package resto.back.reports.cashflow;

import com.google.common.annotations.VisibleForTesting;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.hibernate.Criteria;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.accounting.Account;
import resto.back.accounting.AccountType;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.CashFlowCategory;
import resto.back.accounting.aggregation.GroupField;
import resto.back.accounting.aggregation.GroupKey;
import resto.back.accounting.aggregation.ValueField;
import resto.back.accounting.dao.TransactionsDao;
import resto.back.reports.olap.OlapReportService;
import resto.back.reports.olap.OlapReports;
import resto.back.reports.olap.custom.functions.CashFlowCategoryHierarchyFunction;
import resto.back.reports.olap.custom.transactions.TransactionSumStrategy;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.Report;
import resto.back.reports.olap.engine.impl.filter.FilterDateRangeCriteria;
import resto.back.reports.olap.engine.impl.filter.FilterIncludeValuesCriteria;
import resto.chain.corporation.CorporatedEntity;
import resto.chain.corporation.DepartmentEntity;
import resto.config.Conception;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.PersistedEntity;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.PropertyValues;
import resto.front.CafeSetup;
import resto.index.IntervalCriteria;
import resto.utils.ComparablePair;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.Named;
import resto.utils.collect.AmountMap;
import resto.utils.log4j.RestoLogger;
import resto.utils.math.Decimal;

/**
 * Создатель произвольных отчетов о движении денежных средств.
 */
public class CashFlowReportBuilder
{
    /**
     * Used only for trace output of the per-part amount maps, which is built only when trace is
     * enabled.
     */
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * The referenced names are compile-time String constants, so they already hold their values
     * here although they are declared further down.
     */
    private static final Collection<String> ROW_FIELDS = Arrays.asList(
        CashFlowReportBuilder.CATEGORY_TYPE,
        CashFlowReportBuilder.CATEGORY_LEVEL_1,
        CashFlowReportBuilder.CATEGORY_LEVEL_2,
        CashFlowReportBuilder.CATEGORY_LEVEL_3);

    /**
     * These literal names serve as the column grouping fields, as OLAP filter keys in buildOlap
     * and as data-row keys in buildCustomImpl, so all three uses must spell them identically.
     */
    private static final Collection<String> COL_FIELDS = Arrays.asList(
        "Department",
        "Conception",
        "Account.Name");

    /**
     * Each data row produced by buildCustomImpl carries exactly these four value keys.
     */
    private static final Collection<String> AGGREGATE_FIELDS = Arrays.asList(
        CashFlowReportBuilder.START_BALANCE_MONEY,
        CashFlowReportBuilder.SUM_INCOMING,
        CashFlowReportBuilder.SUM_OUTGOING,
        CashFlowReportBuilder.FINAL_BALANCE_MONEY);

    /**
     * The two strategies receive single (account type, amount) pairs from asValuesCollection and
     * turn them into the incoming and the outgoing figure of a row.
     */
    private static final TransactionSumStrategy INCOMING = new TransactionSumStrategy(false, TransactionSumStrategy.Direction.INCOMING);
    private static final TransactionSumStrategy OUTGOING = new TransactionSumStrategy(false, TransactionSumStrategy.Direction.OUTGOING);

    /** Поля вывода отчета. */
    private static final String CATEGORY_TYPE = "CashFlowCategory.Type";
    private static final String CATEGORY_LEVEL_1 = "CashFlowCategory.HierarchyLevel1";
    private static final String CATEGORY_LEVEL_2 = "CashFlowCategory.HierarchyLevel2";
    private static final String CATEGORY_LEVEL_3 = "CashFlowCategory.HierarchyLevel3";
    /**
     * The four value keys below are written into each row in buildCustomImpl: start balance by
     * put, the other three by merge.
     */
    private static final String START_BALANCE_MONEY = "StartBalance.Money.Plain";
    private static final String SUM_INCOMING = "Sum.Incoming";
    private static final String SUM_OUTGOING = "Sum.Outgoing";
    private static final String FINAL_BALANCE_MONEY = "FinalBalance.Money.Plain";

    /** Иерархия категорий. */
    private static final CashFlowCategoryHierarchyFunction CATEGORY_LEVEL_1_FUNCTION = new CashFlowCategoryHierarchyFunction(0);
    /**
     * The index passed to the hierarchy function is one less than the level in the field name, so
     * level 2 uses index 1 and level 3 uses index 2.
     */
    private static final CashFlowCategoryHierarchyFunction CATEGORY_LEVEL_2_FUNCTION = new CashFlowCategoryHierarchyFunction(1);
    private static final CashFlowCategoryHierarchyFunction CATEGORY_LEVEL_3_FUNCTION = new CashFlowCategoryHierarchyFunction(2);

    /** Вспомогательные функции. */
    private static final BiFunction<? super Object, ? super Object, ?> BIGDECIMAL_ADD = (a, b) -> ((BigDecimal) a).add((BigDecimal) b);

    /** Параметры отчета. */
    @NotNull
    private final Date reportDateFrom;
    @NotNull
    private final Date reportDateTo;
    /** Рестораны, по которым ранается отчет. Если {@code null} - все рестораны. */
    @Nullable
    private final Set<DepartmentEntity> departments;

    /**
     * Конструктор.
     */
    public CashFlowReportBuilder(
            @NotNull final LocalDate reportDateFrom,
            @NotNull final LocalDate reportDateTo,
            @Nullable final Collection<DepartmentEntity> departments)
    {
        // reportDateFrom is also the split point: balances are summed up to it and turnovers start
        // from it.
        this.reportDateFrom = DateUtils.toDate(reportDateFrom);
        this.reportDateTo = DateUtils.toDate(reportDateTo);
        // Copying into a LinkedHashSet removes duplicate departments and keeps their order; null
        // is kept so the DAO and OLAP paths apply no department filter.
        this.departments = null == departments ? null : new LinkedHashSet<>(departments);
    }

    /**
     * Построить и вернуть отчет.
     */
    public Report build()
    {
        // The public entry point uses the DAO-based variant.
        return buildDao();
    }

    /**
     * Построить и вернуть отчет используя OLAP-реализацию.
     */
    @VisibleForTesting
    public Report buildOlap()
    {
        // фильтры
        final Map<String, FilterCriteria<?>> filters = new HashMap<>();
        // The period filter uses the date field of the transactions OLAP report, bounded by the
        // two report dates.
        filters.put(
                OlapReports.TRANSACTIONS.getDateOlapField(),
                new FilterDateRangeCriteria(reportDateFrom, true, reportDateTo, false));
        // The OLAP filter works on the Account.Name field, so the cash-flow accounts are matched
        // by their names rather than by entity.
        final Collection<String> accountNames = buildCashFlowAccountsList().stream()
                .map(LocalizableNamePersistedEntity::getName)
                .collect(Collectors.toSet());
        filters.put("Account.Name", new FilterIncludeValuesCriteria(accountNames));
        // With no department set, no department filter is added and the OLAP report covers every
        // department it returns.
        if (departments != null) {
            final Collection<String> departmentNames = departments.stream()
                    .map(CorporatedEntity::getName)
                    .collect(Collectors.toSet());
            filters.put("Department", new FilterIncludeValuesCriteria(departmentNames));
        }

        // построение отчета
        final Report report = OlapReportService.buildReport(
            OlapReports.TRANSACTIONS,
            false,
            CashFlowReportBuilder.ROW_FIELDS,
            CashFlowReportBuilder.COL_FIELDS,
            CashFlowReportBuilder.AGGREGATE_FIELDS,
            filters
        );

        // The OLAP report service builds the whole report, so none of the custom merging below
        // applies to this path.
        return report;
    }

    /**
     * Построить и вернуть отчет по собственной реализации используя Hibernate-запросы.
     */
    @VisibleForTesting
    public Report buildCustom()
    {
        // Supplies buildHibernatePart, which queries transactions with Hibernate criteria and
        // yields signed sums for both transaction sides.
        return buildCustomImpl(this::buildHibernatePart);
    }

    /**
     * Построить и вернуть отчет по собственной реализации используя DAO.
     */
    @VisibleForTesting
    public Report buildDao()
    {
        // Supplies buildDaoPart, which returns data only for the toFlag=true side and an empty map
        // for the other.
        return buildCustomImpl(this::buildDaoPart);
    }

    /**
     * Построить и вернуть отчет по собственной реализации используя указанную функцию.
     */
    @VisibleForTesting
    private Report buildCustomImpl(@NotNull final BuildPartFunction function)
    {
        // The grouping and aggregation field lists are filled first so the report describes the
        // same layout as the OLAP variant.
        final Report report = new Report();

        // поля вывода отчета
        report.getGroupingRowFields().addAll(CashFlowReportBuilder.ROW_FIELDS);
        report.getGroupingColFields().addAll(CashFlowReportBuilder.COL_FIELDS);
        report.getAggregationFields().addAll(CashFlowReportBuilder.AGGREGATE_FIELDS);

        // данные начального остатка
        final AmountMap<ItemKey, BigDecimal> startBalances = AmountMap.newInstance();
        // Start balance covers everything from DateUtils.MIN_DATE up to the report start; with
        // buildTurnover=false the keys carry no counter account, so they already have the
        // partial-key form used for the lookup below.
        startBalances.addAll(function.buildPart(false, DateUtils.MIN_DATE, reportDateFrom, false));
        // The second call adds the other side of the transactions: in the Hibernate path a
        // transfer of 100 from cash account A to cash account B gives A -100 from this pair of
        // calls and B +100.
        startBalances.addAll(function.buildPart(false, DateUtils.MIN_DATE, reportDateFrom, true));

        // данные оборотов
        final AmountMap<ItemKey, BigDecimal> sumsFrom = function.buildPart(true, reportDateFrom, reportDateTo, false);
        final AmountMap<ItemKey, BigDecimal> sumsTo = function.buildPart(true, reportDateFrom, reportDateTo, true);

        // ключи данных
        final Set<ItemKey> keys = new LinkedHashSet<>();
        // The union keeps insertion order, and keys present only in the balance map still produce
        // a row, with zero turnover.
        keys.addAll(startBalances.getKeys());
        keys.addAll(sumsFrom.getKeys());
        keys.addAll(sumsTo.getKeys());

        // данные по операциям и остаткам
        final Map<ItemKey, Map<String, Object>> dataItems = new LinkedHashMap<>();
        for (final ItemKey key : keys) {
            // Dropping the counter account merges all turnovers of an account with different
            // counterparts into one row; in the DAO path balance keys also have a null category,
            // so balances form rows of their own.
            final ItemKey partialKey =
                new ItemKey(key.cashFlowCategory, key.department, key.conception, key.account, null);

            // агрегат данных
            final Map<String, Object> dataItem =
                dataItems.computeIfAbsent(partialKey, k -> new LinkedHashMap<>());

            // поля
            dataItem.put(CashFlowReportBuilder.CATEGORY_TYPE,
                         null == key.cashFlowCategory ? null : key.cashFlowCategory.getType());
            // Category and name fields are rewritten each time a key maps to an existing row, but
            // they come from parts kept in partialKey, so the values do not change.
            dataItem.put(CashFlowReportBuilder.CATEGORY_LEVEL_1,
                         CashFlowReportBuilder.CATEGORY_LEVEL_1_FUNCTION.apply(key.cashFlowCategory));
            dataItem.put(CashFlowReportBuilder.CATEGORY_LEVEL_2,
                         CashFlowReportBuilder.CATEGORY_LEVEL_2_FUNCTION.apply(key.cashFlowCategory));
            dataItem.put(CashFlowReportBuilder.CATEGORY_LEVEL_3,
                         CashFlowReportBuilder.CATEGORY_LEVEL_3_FUNCTION.apply(key.cashFlowCategory));
            dataItem.put("Department",
                         Named.FUNCTION_NAME.apply(key.department));
            dataItem.put("Conception",
                         Named.FUNCTION_NAME.apply(key.conception));
            dataItem.put("Account.Name",
                         Named.FUNCTION_NAME.apply(key.account));

            // The balance map has no counter-account dimension, so partialKey is the lookup key;
            // every key sharing a partial key therefore gets the same start balance.
            final BigDecimal startBalance = startBalances.getAmount(partialKey);
            // Each sum is passed to the strategies together with the type of the key's account, as
            // a single-element collection.
            final Collection<ComparablePair<AccountType, Decimal>> sumFrom =
                asValuesCollection(key, sumsFrom.getAmount(key));
            final Collection<ComparablePair<AccountType, Decimal>> sumTo =
                asValuesCollection(key, sumsTo.getAmount(key));
            // Incoming and outgoing each combine the contributions from both transaction sides of
            // this key.
            final BigDecimal incoming = CashFlowReportBuilder.INCOMING.collapseValues(sumFrom)
                                                            .add(CashFlowReportBuilder.INCOMING.collapseValues(sumTo));
            final BigDecimal outgoing = CashFlowReportBuilder.OUTGOING.collapseValues(sumFrom)
                                                            .add(CashFlowReportBuilder.OUTGOING.collapseValues(sumTo));

            // значения
            dataItem.put(CashFlowReportBuilder.START_BALANCE_MONEY,
                         startBalance);
            // Start balance is put because it is identical for all keys of a row, while the sums
            // are merged with BIGDECIMAL_ADD: the first key inserts, later keys add, so incoming
            // 50 and 30 from two counter accounts give 80.
            dataItem.merge(CashFlowReportBuilder.SUM_INCOMING,
                           incoming,
                           CashFlowReportBuilder.BIGDECIMAL_ADD);
            dataItem.merge(CashFlowReportBuilder.SUM_OUTGOING,
                           outgoing,
                           CashFlowReportBuilder.BIGDECIMAL_ADD);
            // Only net turnover is accumulated here; with incoming 80 and outgoing 20 the row
            // holds 60 until the start balance is added in the next loop.
            dataItem.merge(CashFlowReportBuilder.FINAL_BALANCE_MONEY,
                           incoming.subtract(outgoing),
                           CashFlowReportBuilder.BIGDECIMAL_ADD);
        }

        // корректировка конечного остатка значениями начального
        for (final Map<String, Object> dataItem : dataItems.values()) {
            // Adding the start balance in a separate pass adds it exactly once per row, where
            // doing it in the loop above would add it once per counter-account key; start 100 and
            // net 60 give a final balance of 160, and a row without a start balance adds zero.
            final BigDecimal startBalance = (BigDecimal) dataItem.getOrDefault(CashFlowReportBuilder.START_BALANCE_MONEY, BigDecimal.ZERO);
            dataItem.merge(CashFlowReportBuilder.FINAL_BALANCE_MONEY,
                           startBalance,
                           CashFlowReportBuilder.BIGDECIMAL_ADD);
        }

        // Rows follow the first appearance of their partial key in the key set.
        report.getData().addAll(dataItems.values());
        return report;
    }

    /**
     * Строит и возвращает список счетов, по которым требуется отработать.
     */
    private Collection<Account> buildCashFlowAccountsList()
    {
        // денежные счета
        final Collection<Account> cashFlowAccounts = RestoServiceLocator.get(EntityManager.class)
                .getAllNotDeletedCopy(Account.class)
                .stream()
                .filter(a -> a.getType() == AccountType.CASH)
                .collect(Collectors.toSet());

        // счет предоплаты поставщикам и счет денег, выданных под отчет
        cashFlowAccounts.add(CafeSetup.getCafe().getAccounts().getSuppliersAdvancePaymentAccount());
        // The supplier advance-payment account and the money-given-on-account account are added to
        // the CASH-type accounts; being a set, the collection keeps a single entry if either is
        // already there.
        cashFlowAccounts.add(CafeSetup.getCafe().getAccounts().getMoneyGivenOnAccount());

        // A new list is built from all non-deleted accounts on each call, and both part builders
        // call this once per part.
        return cashFlowAccounts;
    }

    /**
     * Строит и возвращает карту сумм на интервале дат для набора кафе и требуемых счетов,
     * сгруппированную по статьям, кафе, концепциям и счету операции.
     * <br>{@code buildTurnover=false} <-> остаток (без корреспондирующего счета)
     * <br>{@code buildTurnover=true} <-> оборот с учетом корреспондирующего счета
     * <br>{@code toFlag=false} <-> суммы берутся с обратным знаком
     *
     * @param buildTurnover строить ли данные оборотов или остатка
     * @param dateFrom      начальная дата диапазона
     * @param dateTo        конечная дата диапазона
     * @param toFlag        какую часть проводки требуется отработать
     * @return карта сумм по информационным полям
     */
    private AmountMap<ItemKey, BigDecimal> buildHibernatePart(boolean buildTurnover, Date dateFrom, Date dateTo, boolean toFlag)
    {
        // The query runs through PropertyUtil.split1 over the department set; each call gets a
        // departmentsPart used in the department IN condition, and the returned row lists form
        // resultRows.
        final List<Object[]> resultRows =
            PropertyUtil.split1(departments, (PropertyValues departmentsPart) -> {

                // свойства требуемой части проводки
                final AccountingTransaction.Part part =
                        AccountingTransaction.getPartProperties(toFlag);

                // столбцы запроса
                final ProjectionList projectionList = Projections.projectionList()
                        // группировка
                        .add(AccountingTransaction.CASH_FLOW_CATEGORY.groupBy())
                        .add(AccountingTransaction.DEPARTMENT.groupBy())
                        .add(AccountingTransaction.CONCEPTION.groupBy())
                        .add(part.getAccount().groupBy());
                // For turnover, the account of the opposite side becomes one more grouping column;
                // this column order must match the positional reading below.
                if (buildTurnover) {
                    final AccountingTransaction.Part counterPart =
                            AccountingTransaction.getPartProperties(!toFlag);
                    projectionList.add(counterPart.getAccount().groupBy());
                }
                // суммирование
                projectionList.add(AccountingTransaction.SUM.sum());

                // счета
                final Collection<Account> cashFlowAccounts = buildCashFlowAccountsList();

                // запрос
                final IntervalCriteria<Date> dateIntervalCriteria =
                        new IntervalCriteria<>(dateFrom, false, dateTo, true);
                // Only the processed side of the transaction is restricted to cash-flow accounts,
                // so the counter account may be any account.
                final Criteria criteria =
                        HibernateSession.get().createCriteria(AccountingTransaction.class)
                                .setProjection(projectionList)
                                .add(AccountingTransaction.DATE.satisfies(dateIntervalCriteria))
                                .add(AccountingTransaction.DEPARTMENT.isIn(departmentsPart))
                                .add(part.getAccount().isIn(cashFlowAccounts));

                // With several projected columns, each result row is an Object[] in projection
                // order.
                return criteria.list();
            });

        final AmountMap<ItemKey, BigDecimal> amountMap = AmountMap.newInstance();
        for (final Object[] row : resultRows) {

            int idx = 0;
            // Columns are read by position in the order they were added to the projection list.
            final CashFlowCategory cashFlowCategory = (CashFlowCategory) row[idx++];
            final DepartmentEntity department = (DepartmentEntity) row[idx++];
            final Conception conception = (Conception) row[idx++];
            final Account account = (Account) row[idx++];
            final Account contrAccount =
                    buildTurnover ? (Account) row[idx++] : null;
            // A null sum is turned into zero by DecimalUtils.guardNulls before conversion to
            // BigDecimal.
            BigDecimal sum = DecimalUtils.guardNulls((Decimal) row[idx++]).toBigDecimal();
            // The count check fails the build when the projection and the reading code disagree on
            // the number of columns.
            if (idx != row.length) {
                throw RestoException.format("Report not implemented: %d columns expected but %d found", idx, row.length);
            }

            // знак суммы
            if (!toFlag) {
                // The from side of a transaction is negated, so money leaving a cash account
                // reduces its amount while the to side adds.
                sum = sum.negate();
            }

            // добавляем в карту сумм
            amountMap.add(new ItemKey(cashFlowCategory, department, conception, account, contrAccount), sum);
        }

        // Entries are listed sorted by their string form, and the text is only assembled when
        // trace logging is on.
        if (CashFlowReportBuilder.LOG.isTraceEnabled()) {
            CashFlowReportBuilder.LOG.trace(String.format("buildPart(%tF, %tF, %s):%n%s",
                    dateFrom, dateTo, toFlag,
                    amountMap.getAmounts()
                            .entrySet()
                            .stream()
                            .map(String::valueOf)
                            .sorted()
                            .collect(Collectors.joining(System.lineSeparator()))));
        }

        return amountMap;
    }

    /**
     * Строит и возвращает карту сумм на интервале дат для набора кафе и требуемых счетов,
     * сгруппированную по кафе, концепциям и счету операции.
     * <br>{@code toFlag=false} <-> пусто
     * <br>{@code buildTurnover=false} и {@code toFlag=true} <-> остаток
     * <br>{@code buildTurnover=true} и {@code toFlag=true} <-> оборот с учетом статей и корреспондирующего счета
     *
     * @param buildTurnover строить ли данные оборотов или остатка
     * @param dateFrom      начальная дата диапазона
     * @param dateTo        конечная дата диапазона
     * @param toFlag        какую часть проводки требуется отработать
     * @return карта сумм по информационным полям
     */
    private AmountMap<ItemKey, BigDecimal> buildDaoPart(final boolean buildTurnover, final Date dateFrom, final Date dateTo, final boolean toFlag)
    {
        // The from side yields an empty map, so in this path all balances and turnovers come from
        // the toFlag=true calls.
        if (!toFlag) {
            // not implemented
            return AmountMap.newInstance();
        }

        // Balances group only by department, conception and account, so their keys have null
        // category and counter account and match the partial-key lookup in buildCustomImpl.
        final Collection<GroupField> groupFields = new ArrayList<>();
        groupFields.add(GroupField.DEPARTMENT);
        groupFields.add(GroupField.CONCEPTION);
        groupFields.add(GroupField.ACCOUNT);
        // Turnover is additionally split by cash-flow category and counterpart account, which
        // buildCustomImpl later merges back into one row per partial key.
        if (buildTurnover) {
            groupFields.add(GroupField.CASH_FLOW_CATEGORY);
            groupFields.add(GroupField.COUNTERPART_ACCOUNT);
        }

        // Filters map a grouping field to the entities allowed for it.
        final Map<GroupField,Collection<? extends PersistedEntity>> filters = new EnumMap<>(GroupField.class);
        // счета
        final Collection<Account> cashFlowAccounts = buildCashFlowAccountsList();
        // The account filter limits the grouped account to the cash-flow account list.
        filters.put(GroupField.ACCOUNT, cashFlowAccounts);
        // With no department set, the DAO receives no department filter.
        if (departments != null) {
            filters.put(GroupField.DEPARTMENT, departments);
        }

        final AmountMap<ItemKey, BigDecimal> amountMap = AmountMap.newInstance();
        // обороты
        final AmountMap<GroupKey, BigDecimal> turnover = RestoServiceLocator.get(TransactionsDao.class)
                .getTurnoverGroupedValue(dateFrom, dateTo, filters, groupFields, ValueField.SUM);

        // Each grouped entry becomes one ItemKey with the amount as returned by the DAO, without
        // sign changes.
        for (final Map.Entry<GroupKey, BigDecimal> entry : turnover.getAmounts().entrySet()) {
            final GroupKey groupKey = entry.getKey();
            final BigDecimal sum = entry.getValue();

            // добавляем в карту сумм
            amountMap.add(new ItemKey(
                    groupKey.getCashFlowCategory(),
                    groupKey.getDepartment(),
                    groupKey.getConception(),
                    Objects.requireNonNull(groupKey.getAccount(), () ->
                            String.format("Account is null when summarizing transactions on interval %s..%s",
                                    DateUtils.DATETIME_ISO_FORMAT.format(dateFrom), DateUtils.DATETIME_ISO_FORMAT.format(dateTo))),
                    groupKey.getCounterPartAccount()),
                    sum);
        }

        // The raw DAO grouping is traced, before conversion to ItemKey.
        if (CashFlowReportBuilder.LOG.isTraceEnabled()) {
            CashFlowReportBuilder.LOG.trace(String.format("buildPart(%tF, %tF):%n%s", dateFrom, dateTo,
                    turnover.getAmounts().entrySet()
                            .stream()
                            .map(String::valueOf)
                            .sorted()
                            .collect(Collectors.joining(System.lineSeparator()))));
        }

        return amountMap;
    }

    /** Извлекает из ключа тип счета и вставляет его в коллекцию вместе с суммой операции. */
    private static Collection<ComparablePair<AccountType, Decimal>> asValuesCollection(final ItemKey key, final BigDecimal sum)
    {
        // The account must be non-null because its type is read here; the sum is wrapped with it
        // as a single-element list.
        return Collections.singletonList(new ComparablePair<>(key.account.getType(), Decimal.valueOf(sum)));
    }

    /** Ключ агрегации поступлений и выплат. */
    private static class ItemKey
    {
        /**
         * Any of the nullable parts holds null when the producing query did not group by it.
         */
        @Nullable
        private final CashFlowCategory cashFlowCategory;

        @Nullable
        private final DepartmentEntity department;

        @Nullable
        private final Conception conception;

        /**
         * Required because asValuesCollection reads the account type from every key.
         */
        @NotNull
        private final Account account;

        /**
         * Null for balance keys and for the partial keys that index data rows.
         */
        @Nullable
        private final Account contrAccount;

        /**
         * Stores the references as given; equality below depends on all five of them.
         */
        public ItemKey(
                @Nullable final CashFlowCategory cashFlowCategory,
                @Nullable final DepartmentEntity department,
                @Nullable final Conception conception,
                @NotNull final Account account,
                @Nullable final Account contrAccount)
        {
            this.cashFlowCategory = cashFlowCategory;
            this.department = department;
            this.conception = conception;
            this.account = account;
            this.contrAccount = contrAccount;
        }

        /**
         * Value equality over all five parts lets AmountMap merge sums for equal keys and lets
         * partial keys find their data row.
         */
        @Override
        public boolean equals(final Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final ItemKey itemKey = (ItemKey) o;
            return Objects.equals(cashFlowCategory, itemKey.cashFlowCategory) &&
                   Objects.equals(department, itemKey.department) &&
                   Objects.equals(conception, itemKey.conception) &&
                   Objects.equals(account, itemKey.account) &&
                   Objects.equals(contrAccount, itemKey.contrAccount);
        }

        @Override
        public int hashCode()
        {

            // Hashes the same five parts that equals compares, keeping the two consistent.
            return Objects.hash(cashFlowCategory, department, conception, account, contrAccount);
        }

        @Override
        public String toString()
        {
            // Prints the parts by name in the order department, conception, category, account,
            // counter account, which differs from the field order.
            return String.format("ItemKey{%s, %s, %s, %s, %s}",
                                 Named.FUNCTION_NAME.apply(department),
                                 Named.FUNCTION_NAME.apply(conception),
                                 Named.FUNCTION_NAME.apply(cashFlowCategory),
                                 Named.FUNCTION_NAME.apply(account),
                                 Named.FUNCTION_NAME.apply(contrAccount));
        }
    }

    /**
     * Интерфейс функции построения данных.
     */
    private interface BuildPartFunction
    {
        /**
         * Построение данных.
         *
         * @param buildTurnover строить ли данные оборотов или остатка
         * @param dateFrom      начальная дата диапазона
         * @param dateTo        конечная дата диапазона
         * @param toFlag        какую часть проводки требуется отработать
         * @return карта сумм по информационным полям
         */
        AmountMap<ItemKey, BigDecimal> buildPart(final boolean buildTurnover, final Date dateFrom, final Date dateTo, final boolean toFlag);
    }
}
