package resto.back.reports.olap.engine;

import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.RestoException;
import resto.RestoProperties;
import resto.back.reports.olap.OlapReportColumn;
import resto.back.reports.olap.OlapReportService;
import resto.back.reports.olap.OlapReports;
import resto.back.reports.olap.engine.impl.filter.FilterRangeCriteria;
import resto.core.DefaultThreadInterrupter;
import resto.core.InterruptedServiceCallException;
import resto.core.RestoServiceLocator;
import resto.core.ThreadInterrupter;
import resto.core.threadpool.BackgroundTaskTracker;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.RestrictionUtils;
import resto.db.hibernate.TypedProjection;
import resto.db.revisions.RevisionDao;
import resto.index.IntervalCriteria;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.monitoring.activity.ActivityManager;
import resto.rpc.ServiceMethodCallInfo;
import resto.rpc.ServiceMethodCaller;
import resto.utils.ColumnType;
import resto.utils.DateUtils;
import resto.utils.Functions;
import resto.utils.log4j.RestoLogger;

/**
 * Строитель OLAP-отчетов.
 */
public class ReportBuilder {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Количество параметров запроса, резервируемых сверх значений фильтров.
     */
    private static final int INTRINSIC_QUERY_PARAMETERS_COUNT = 30;

    /**
     * Computed once when the class loads, from the server's maximum SQL parameter count minus the
     * reserved 30. A property change therefore has no effect until restart. If the property is
     * 2100, 2070 values remain for all database filters together.
     */
    private static final int MAX_FILTERING_VALUES_COUNT =
            RestoServiceLocator.get(RestoProperties.class).getSqlServerMaxQueryParamsCount()
                    - INTRINSIC_QUERY_PARAMETERS_COUNT;

    private static final int ROWS_BETWEEN_INTERRUPT_CHECKS = 5000;

    /**
     * Проверяет, не был ли прерван текущий поток.
     * Необходим для прерывания построения отчета в случае превышения установленного времени исполнения
     * OLAP-запроса.
     */
    private final ThreadInterrupter interrupter = new DefaultThreadInterrupter();

    /**
     * Тип OLAP-отчета.
     */
    private final OlapReports reportType;

    /**
     * Конфигурация текущего OLAP-отчета.
     * <p/>
     * Содержит информацию о стратегиях полей отчета.
     */
    private final ReportConfig reportConfig;

    /**
     * Стратегии полей, участвующих в группировке (по строкам и по столбцам).
     */
    protected final List<FieldGroupStrategy> fieldGroupStrategies = Lists.newArrayList();

    protected List<FieldGroupStrategy> fieldGroupByRowsStrategies = Lists.newArrayList();
    protected List<FieldGroupStrategy> fieldGroupByColsStrategies = Lists.newArrayList();

    protected final List<FieldAggregationStrategy> fieldAggregationStrategies = Lists.newArrayList();
    protected final Map<FieldFilterStrategy, FilterCriteria> filters = Maps.newHashMap();
    protected final Set<FieldFilterStrategy> databaseCriterionFilters = Sets.newHashSet();

    /**
     * Набор полей со значениями, которые должны фигурировать в проекции построителя запроса.
     */
    protected final Map<FieldStrategy, TypedProjection> projections = Maps.newHashMap();

    /**
     * Результирующий набор данных (результат запроса).
     */
    protected Collection<CriteriaResult> criteriaResults;

    /**
     * Первичный набор данных.
     * <p/>
     * Построен на основании соответствующих строкам полям <code>criteriaResults</code>
     * с помощью {@link FieldStrategy#processCriteriaResult(ReportBuilder, resto.db.hibernate.CriteriaResult)}.
     */
    protected Collection<Map<FieldStrategy, Comparable>> primaryData;

    /**
     * Ассоциации {@link org.hibernate.criterion.Criterion Criterion}, которые используются
     * в запросе критерийным построителем.
     */
    private final Set<String> usingCriteriaAssociations = Sets.newHashSet();

    /**
     * Обрабатываемые данные.
     * <p/>
     * Строится на основании <code>primaryData</code>.
     */
    protected OlapReportData processingData;

    /**
     * Служебный контекст данных, актуальный только в момент выполнения {@link #build}-метода.
     */
    private final Map<Object, Map> runtimeContext = Maps.newHashMap();

    /**
     * Финальное представление результата.
     */
    private Report resultReport;

    /**
     * Признак необходимости очистки промежуточных данных (результатов запроса, первичных и обрабатываемых
     * данных) по ходу построения отчета.
     * <p/>
     * По умолчанию {@code true}. Если {@code false}, очистка происходить не будет.
     */
    protected boolean clearBuildTimeData = true;

    /**
     * Признак необходимости построения суммарных данных.
     * <p/>
     * По умолчанию {@code true}.
     */
    protected boolean buildSummary = true;

    /**
     * Служебный StopWatch для отслеживания превышения времени выполнения запроса
     */
    private StopWatch stopWatch = new StopWatch();

    /**
     * Время таймаута на выполнение запроса в мс
     */
    private long timeoutMillis =
            TimeUnit.MINUTES.toMillis(RestoServiceLocator.get(RestoProperties.class)
                    .getOlapBuildingTimeoutInMinutes());
    /**
     * Конструктор.
     *
     * @param reportType   тип создаваемого отчета
     * @param reportConfig конфигурация отчета
     */
    public ReportBuilder(final OlapReports reportType, final ReportConfig reportConfig) {
        this.reportType = reportType;
        this.reportConfig = reportConfig;
    }

    /**
     * Конструктор с уже созданными стратегиями
     *
     * @param reportType                 тип создаваемого отчета
     * @param reportConfig               конфигурация отчета
     * @param buildSummary               флаг, отвечающий за построение summary отчета
     * @param fieldGroupByRowsStrategies стратегии группировки данных по строкам
     * @param fieldGroupByColsStrategies стратегии группировки данных по столбцам
     * @param fieldAggregationStrategies стратегии аггрегации данных
     */
    public ReportBuilder(
            final OlapReports reportType,
            final ReportConfig reportConfig,
            final boolean buildSummary,
            final Collection<? extends FieldGroupStrategy> fieldGroupByRowsStrategies,
            final Collection<? extends FieldGroupStrategy> fieldGroupByColsStrategies,
            final Collection<FieldAggregationStrategy> fieldAggregationStrategies) {

        this.reportType = reportType;
        this.reportConfig = reportConfig;
        this.buildSummary = buildSummary;
        // The given collections are copied. fieldGroupStrategies holds the row strategies followed
        // by the column strategies, matching the order the first constructor's callers must keep
        // themselves.
        this.fieldGroupByRowsStrategies = Lists.newArrayList(fieldGroupByRowsStrategies);
        this.fieldGroupByColsStrategies = Lists.newArrayList(fieldGroupByColsStrategies);
        fieldGroupStrategies.addAll(fieldGroupByRowsStrategies);
        fieldGroupStrategies.addAll(fieldGroupByColsStrategies);
        this.fieldAggregationStrategies.addAll(fieldAggregationStrategies);
    }

    /**
     * Метод построения отчета.
     *
     * @return финальное представление результата построения
     */
    @NotNull
    public Report build() {
        try {
            // сохраняем информацию о текущем вызове для дальнейшего прерывания запроса в случае превышения
            // установленного времени выполнения
            final ServiceMethodCallInfo currentCallInfo = getCurrentCallInfo();
            // Without call info nothing is registered, so the timeout task finds no entry and
            // kills nothing. Only the interruption checks can still stop the build then.
            if (currentCallInfo != null) {
                OlapReportService.REPORT_BUILDER_CALL_INFO_MAP.put(this, currentCallInfo);
            }
            stopWatch.start();
            // The kill task runs once, about timeoutMillis after start; the stopwatch has only
            // just started, so the delay subtracts almost nothing. It kills the call only if this
            // builder is still present in REPORT_BUILDER_CALL_INFO_MAP, and the finally block
            // removes it from that map when the build ends.
            OlapReportService.WAITER_EXECUTOR_SERVICE.schedule(
                    () -> {
                        RestoServiceLocator.get(BackgroundTaskTracker.class)
                                .setTaskName("ServiceMethodCaller.killCall");
                        final String killReason = LocalizationUtil.getMessage(
                                RestoServerErrors.Olap_interrupted_by_timeout,
                                TimeUnit.MILLISECONDS.toMinutes(timeoutMillis));

                        final ServiceMethodCallInfo callInfoFromMap = OlapReportService.REPORT_BUILDER_CALL_INFO_MAP.get(this);
                        if (callInfoFromMap != null) {
                            ActivityManager.killCall(callInfoFromMap, killReason);
                        }

                    },
                    timeoutMillis - stopWatch.getTime(),
                    TimeUnit.MILLISECONDS);

            // собираем данные и строим результат
            resultReport = new Report();
            resultReport.getAggregationFields().addAll(Lists.transform(getFieldAggregationStrategies(), FieldStrategy.STRATEGY_ID_FUNCTION));
            resultReport.getGroupingRowFields().addAll(Lists.transform(getFieldGroupByRowsStrategies(), FieldStrategy.STRATEGY_ID_FUNCTION));
            resultReport.getGroupingColFields().addAll(Lists.transform(getFieldGroupByColsStrategies(), FieldStrategy.STRATEGY_ID_FUNCTION));

            primaryData = prepareAndExecuteSql();
            doProcessing();
            return resultReport;
        } finally {
            // удаляем служебные данные, которые не нужны после построения отчета
            cleanup();
            // This check runs inside finally, so an interruption detected here replaces a normal
            // return or any earlier exception. It runs after cleanup, so strategies are cleaned up
            // either way.
            assertRequestInterrupted();
            OlapReportService.REPORT_BUILDER_CALL_INFO_MAP.remove(this);
        }
    }

    @Nullable
    private ServiceMethodCallInfo getCurrentCallInfo() {
        final ServiceMethodCallInfo callInfo = ServiceMethodCaller.getCurrentCallInfo();
        // The current service call takes precedence, and the activity manager's request info is
        // used only when there is none.
        return callInfo == null ? ActivityManager.getCurrentRequestInfo() : callInfo;
    }

    /**
     * Подготавливает и выполняет запрос на выборку данных.
     *
     * @return первичные данные
     */
    protected Collection<Map<FieldStrategy, Comparable>> prepareAndExecuteSql() {
        // создаем критерийный запрос и заодно строим конфигурацию проекции
        assertRequestInterrupted();
        LOG.trace("OLAP: preparing report context...");
        prepare();
        assertRequestInterrupted();
        LOG.trace("OLAP: fetching data from DB...");
        Criteria criteria = buildCriteria();
        ProjectionBuilder projectionBuilder = buildProjection();
        // запускаем запрос
        assertRequestInterrupted();
        // With no projections the query is not executed at all, and every later stage sees zero
        // rows.
        criteriaResults = projections.isEmpty() ? Collections.emptyList() : projectionBuilder.buildAndList(criteria);
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("OLAP: %d rows fetched from DB...", criteriaResults.size()));
            LOG.trace("OLAP: building primary data structure...");
        }
        // оборачиваем результирующий набор данных
        primaryData = processResults(criteriaResults);
        // удаляем уже ненужные данные запроса, если это разрешено
        if (clearBuildTimeData) {
            // Dropping the reference lets the raw rows be garbage collected while the rest of the
            // build runs. getCriteriaResults returns null afterwards unless clearBuildTimeData is
            // false.
            criteriaResults = null;
        }
        return primaryData;
    }

    /**
     * Обрабатывает загруженные из БД данные.
     */
    private void doProcessing() {
        // обрабатываем сырые данные
        assertRequestInterrupted();
        LOG.trace("OLAP: preprocessing...");
        preprocess();
        // фильтруем данные в памяти
        assertRequestInterrupted();
        LOG.trace("OLAP: filtration...");
        filterInMemory();
        // обрабатываем отфильтрованные данные
        assertRequestInterrupted();
        LOG.trace("OLAP: filtered data processing...");
        processFiltered();
        // консолидация данных для дальнейшего вывода на экран
        assertRequestInterrupted();
        LOG.trace("OLAP: aggregation...");
        processingData = collapse();
        // удаляем уже ненужные данные запроса, если это разрешено
        if (clearBuildTimeData) {
            // After collapse only processingData is needed, so getPrimaryData returns null from
            // here on when clearing is enabled.
            primaryData = null;
        }
        assertRequestInterrupted();
        LOG.trace("OLAP: postprocessing...");
        postprocess();
        assertRequestInterrupted();
        LOG.trace("OLAP: data formatting...");
        formatResult();
        LOG.trace("OLAP: done.");
        // удаляем уже ненужные данные запроса, если это разрешено
        if (clearBuildTimeData) {
            processingData = null;
        }
    }

    /**
     * Подготавливает контекст построения отчета.
     * <p/>
     * Собирает информацию из стратегий и определяет фильтры, применяемые на уровне БД.
     */
    protected void prepare() {
        for (final FieldStrategy fieldStrategy : getFieldStrategies()) {
            fieldStrategy.contextPrepare(this);
        }
        // Сначала фильтры, требующиеся для запроса в БД
        final List<Map.Entry<FieldFilterStrategy, FilterCriteria>> filterCriteriaEntries = Lists.newArrayList();
        for (final Map.Entry<FieldFilterStrategy, FilterCriteria> filterCriteriaEntry : filters.entrySet()) {
            // Filters that must run in the database are inserted at the head of the list and the
            // rest are appended. This gives the required ones first claim on the parameter budget
            // in the loop below. Among themselves the required ones end up in reverse
            // map-iteration order.
            filterCriteriaEntries.add(filterCriteriaEntry.getKey().isQueryFilterRequired()
                    ? 0
                    : filterCriteriaEntries.size(), filterCriteriaEntry);
        }
        // Подсчитываем, сколько фильтров мы можем использовать в запросе в БД
        int availableQueryParametersCount = MAX_FILTERING_VALUES_COUNT;

        for (final Map.Entry<FieldFilterStrategy, FilterCriteria> filterCriteriaEntry : filterCriteriaEntries) {
            final FieldFilterStrategy filterStrategy = filterCriteriaEntry.getKey();
            try {
                final int parametersCount = filterStrategy.getCriterionParametersCount(this, filterCriteriaEntry.getValue());
                // A filter is moved to the database only if its whole parameter count still fits
                // the remaining budget. An optional filter that does not fit is silently left out
                // of databaseCriterionFilters, and filterInMemory then applies it in memory
                // instead. Only a required filter that does not fit aborts the build.
                if (availableQueryParametersCount >= parametersCount) {
                    availableQueryParametersCount -= parametersCount;
                    // Учтём этот фильтр
                    databaseCriterionFilters.add(filterStrategy);
                } else if (filterStrategy.isQueryFilterRequired()) {
                    throw DisplayableException
                            .message(RestoServerErrors.OLAP_filter_values_limit_exceeded)
                            .format("OLAP filter values limit exceeded: '%s' requires additional %d values but only %d available of total limit %d",
                                    filterStrategy.getCanonicalId(),
                                    parametersCount,
                                    availableQueryParametersCount,
                                    MAX_FILTERING_VALUES_COUNT);
                }
            } catch (Exception e) {
                // The field id is attached as a suppressed exception, so the original exception
                // type and message still propagate unchanged.
                e.addSuppressed(RestoException.format("Error while preparing request for field %s", filterStrategy.getCanonicalId()));
                throw e;
            }
        }
    }

    /**
     * Критериальный билдер запроса на получение данных.
     *
     * @return построенный {@link Criteria}
     */
    private Criteria buildCriteria() {
        return buildCriteria(reportConfig.getBaseEntityClass());
    }

    /**
     * Отсоединённый критериальный билдер запроса на получение данных.
     *
     * @return построенный {@link DetachedCriteria}
     * @see #buildCriteria
     */
    public DetachedCriteria buildDetachedCriteria() {
        DetachedCriteria criteria = DetachedCriteria.forClass(reportConfig.getBaseEntityClass());

        // Each association is joined under an alias equal to its own path, so criterion property
        // names can refer to it by that name.
        for (String association : getUsingCriteriaAssociations()) {
            criteria.createCriteria(association, association);
        }

        if (reportConfig.getRestriction() != null) {
            criteria.add(reportConfig.getRestriction());
        }
        for (FieldFilterStrategy filterStrategy : databaseCriterionFilters) {
            final Criterion criterion = filterStrategy.createCriterion(filters.get(filterStrategy));
            if (criterion != null) {
                criteria.add(criterion);
            }
        }

        return criteria;
    }

    /**
     * Критериальный билдер запроса на получение данных.
     *
     * @param baseEntityClass бизнес сущность, стратегии полей которой рассматриваются
     * @return построенный {@link Criteria}
     */
    private Criteria buildCriteria(final Class baseEntityClass) {
        Criteria criteria = HibernateSession.get().createCriteria(baseEntityClass);
        for (String association : getUsingCriteriaAssociations()) {
            criteria.createCriteria(association, association);
        }

        if (reportConfig.getRestriction() != null) {
            criteria.add(reportConfig.getRestriction());
        }
        for (FieldFilterStrategy filterStrategy : databaseCriterionFilters) {
            final Criterion criterion = filterStrategy.createCriterion(filters.get(filterStrategy));
            if (criterion != null) {
                criteria.add(criterion);
            }
        }

        // The recompile option is added only to the attached criteria. buildDetachedCriteria
        // builds the same associations and database filters without it.
        criteria.add(RestrictionUtils.OPTION_RECOMPILE_CRITERION);
        return criteria;
    }

    /**
     * Создает билдер проекций запроса {@link ProjectionBuilder} для результатов запроса из БД.
     *
     * @return построенный {@link ProjectionBuilder}
     */
    protected ProjectionBuilder buildProjection() {
        final ProjectionBuilder projectionBuilder = new ProjectionBuilder();
        for (final FieldStrategy fieldStrategy : getFieldStrategies()) {
            final TypedProjection projection = fieldStrategy.getProjection(this);
            if (projection != null) {
                projectionBuilder.append(projection);
                projections.put(fieldStrategy, projection);
            }
        }
        return projectionBuilder;
    }

    /**
     * Создаёт первичные данные на основании данных из результатов запроса в {@link #criteriaResults}.
     * Будет вызван с содержимым {@link #getCriteriaResults} в качестве аргумента.
     *
     * @param criteriaResults данные результатов запроса
     * @return первичный набор данных - коллекция <code>Map (FieldStrategy, Comparable)</code>
     */
    protected Collection<Map<FieldStrategy, Comparable>> processResults(final Collection<CriteriaResult> criteriaResults) {

        final Collection<Map<FieldStrategy, Comparable>> _primaryData = new ArrayList<>(criteriaResults.size());
        final Collection<FieldStrategy> fieldStrategies = getFieldStrategies();

        int count = 0;
        for (CriteriaResult criteriaResult : criteriaResults) {
            // The check runs on the first row and then on every 5000th row. This limits the cost
            // of interrupt checks on large result sets.
            if (count++ % ROWS_BETWEEN_INTERRUPT_CHECKS == 0) {
                assertRequestInterrupted();
            }
            final Map<FieldStrategy, Comparable> rowMap = new LinkedHashMap<>();
            for (FieldStrategy fieldStrategy : fieldStrategies) {
                rowMap.put(fieldStrategy, processResultByStrategy(criteriaResult, fieldStrategy));
            }
            _primaryData.add(rowMap);
        }
        return _primaryData;
    }

    /**
     * Helper-функция для извлечения первичных данных из {@link CriteriaResult} с помощью {@link FieldStrategy}.
     *
     * @param criteriaResult данные результатов запроса
     * @param fieldStrategy  стратегия обработки поля
     * @return Сформированное значение для структуры первичных данных
     */
    @Nullable
    protected Comparable processResultByStrategy(final CriteriaResult criteriaResult, final FieldStrategy fieldStrategy) {
        return fieldStrategy.processCriteriaResult(this, criteriaResult);
    }


    /**
     * Консолидирует первичные данные в обработанные и суммарные.
     * <p/>
     * Обработанные данные группируются по ключам из всех полей группировки (строки и колонки).
     * <p/>
     * Суммарные данные (если {@code buildSummary} выставлен) группируются по общему пустому ключу,
     * по префиксам полей группировки строк, по префиксам полей группировки колонок и по их сочетаниям.
     * <p/>
     * Для каждого ключа значения агрегируются стратегиями агрегации.
     *
     * @return обработанные данные с суммарными данными
     */
    private OlapReportData collapse() {
        int counter;

        assertRequestInterrupted();
        // создаем набор результатного набора данных
        processingData = new OlapReportData(getFieldGroupStrategies());
        final Map<FieldGroupStrategy, Comparable> rowDataKeyItems = new LinkedHashMap<>();
        final Map<FieldGroupStrategy, Comparable> rowSummaryKeyItems = new LinkedHashMap<>();
        final Map<FieldGroupStrategy, Comparable> colSummaryKeyItems = new LinkedHashMap<>();
        final Map<FieldGroupStrategy, Comparable> comboGroupKeyItems = new LinkedHashMap<>();
        final Collection<Multimap<FieldAggregationStrategy, Comparable>> activeRows = Lists.newArrayList();

        // группируем первичные данные используя поля группировки
        counter = 0;
        for (final Map<FieldStrategy, Comparable> row : primaryData) {
            if (counter++ % ROWS_BETWEEN_INTERRUPT_CHECKS == 0) {
                assertRequestInterrupted();
            }
            activeRows.clear();
            rowDataKeyItems.clear();
            rowSummaryKeyItems.clear();


            // The empty-key summary (the grand total) is added for every row even when
            // buildSummary is false. Only the prefix and combination summaries below depend on the
            // flag.
            activeRows.add(processingData.getSummary(processingData.newKey(rowSummaryKeyItems)));
            for (final FieldGroupStrategy fieldStrategy : getFieldGroupByRowsStrategies()) {
                rowSummaryKeyItems.put(fieldStrategy, row.get(fieldStrategy));

                if (buildSummary) {
                    activeRows.add(processingData.getSummary(processingData.newKey(rowSummaryKeyItems)));
                }
            }
            rowDataKeyItems.putAll(rowSummaryKeyItems);

            colSummaryKeyItems.clear();
            for (final FieldGroupStrategy fieldStrategy : getFieldGroupByColsStrategies()) {
                colSummaryKeyItems.put(fieldStrategy, row.get(fieldStrategy));

                if (buildSummary) {
                    activeRows.add(processingData.getSummary(processingData.newKey(colSummaryKeyItems)));
                }
            }
            rowDataKeyItems.putAll(colSummaryKeyItems);

            // Example with row fields A, B and column field C. This block adds the summary keys
            // {A,C} and {A,B,C}. Together with {}, {A}, {A,B} and {C} from above, each row feeds
            // six summaries plus the data key {A,B,C}. No combination is formed when either side
            // has no fields.
            if (buildSummary) {
                rowSummaryKeyItems.clear();
                for (final FieldGroupStrategy fieldStrategyByRow : getFieldGroupByRowsStrategies()) {
                    rowSummaryKeyItems.put(fieldStrategyByRow, row.get(fieldStrategyByRow));
                    comboGroupKeyItems.clear();
                    comboGroupKeyItems.putAll(rowSummaryKeyItems);
                    for (final FieldGroupStrategy fieldStrategyByCol : getFieldGroupByColsStrategies()) {
                        comboGroupKeyItems.put(fieldStrategyByCol, row.get(fieldStrategyByCol));
                        activeRows.add(processingData.getSummary(processingData.newKey(comboGroupKeyItems)));
                    }
                }
            }

            // создаем и наполняем обработанные данные
            activeRows.add(processingData.getData(processingData.newKey(rowDataKeyItems)));
            // Every active summary and the data group receive the raw values of every aggregation
            // field. These lists are reduced to a single value only after all rows have been read.
            for (final Multimap<FieldAggregationStrategy, Comparable> rowValues : activeRows) {
                for (final FieldAggregationStrategy fieldStrategy : getFieldAggregationStrategies()) {
                    rowValues.put(fieldStrategy, row.get(fieldStrategy));
                }
            }
        }

        // используя данные полученные выше применяем операции аггрегации для обработанных и суммарных данных
        counter = 0;
        for (final FieldAggregationStrategy fieldStrategy : getFieldAggregationStrategies()) {
            try {
                for (final OlapReportGroupKey groupKey : processingData.groupKeySet()) {
                    if (counter++ % ROWS_BETWEEN_INTERRUPT_CHECKS == 0) {
                        assertRequestInterrupted();
                    }
                    Multimap<FieldAggregationStrategy, Comparable> groupValues = processingData.getData(groupKey);
                    // The accumulated values are replaced by a one-element collection holding the
                    // collapsed result. After this loop, each key carries exactly one value per
                    // aggregation strategy. The last argument tells the strategy whether it is
                    // collapsing a summary (true) or a data group (false).
                    groupValues.replaceValues(fieldStrategy, Collections.singleton(fieldStrategy.collapse(this, groupKey.getKeyItems(), groupValues.get(fieldStrategy), false)));
                }

                if (buildSummary) {
                    // The counter is reset here, so the value reported on failure counts only the
                    // summary keys of the current strategy.
                    counter = 0;
                    for (final OlapReportGroupKey summaryKey : processingData.summaryKeySet()) {
                        if (counter++ % ROWS_BETWEEN_INTERRUPT_CHECKS == 0) {
                            assertRequestInterrupted();
                        }
                        final Multimap<FieldAggregationStrategy, Comparable> summaryValues = processingData.getSummary(summaryKey);
                        summaryValues.replaceValues(fieldStrategy, Collections.singleton(fieldStrategy.collapse(this, summaryKey.getKeyItems(), summaryValues.get(fieldStrategy), true)));
                    }
                }
            } catch (RuntimeException e) {
                e.addSuppressed(RestoException.format("While aggregating values using strategy '%s' (counter: %d)", fieldStrategy.getCanonicalId(), counter));
                throw e;
            }
        }
        return processingData;
    }

    /**
     * Предварительная обработка первичных данных каждой стратегией до фильтрации в памяти.
     */
    private void preprocess() {
        for (final FieldStrategy fieldStrategy : getFieldStrategies()) {
            fieldStrategy.preprocess(this, primaryData);
        }
    }

    /**
     * Вызывает метод {@link FieldFilterStrategy#createInMemoryFilter(ReportBuilder, FilterCriteria)} у каждой стратегии фильтра
     * и применяет созданные {@link Predicate}-ы для сужения набора строк в {@link #primaryData}.
     */
    private void filterInMemory() {
        final Map<FieldFilterStrategy, FilterCriteria> filtersMap = getFilters();
        // Without any filters primaryData is left as is and no predicate is built.
        if (filtersMap.isEmpty()) {
            return;
        }

        final Collection<Predicate<? super Map<FieldStrategy, Comparable>>> inMemoryFilters = Lists.newArrayList();
        for (final Map.Entry<FieldFilterStrategy, FilterCriteria> filterCriteriaEntry : filtersMap.entrySet()) {
            final FieldFilterStrategy strategy = filterCriteriaEntry.getKey();

            // Пропускаем фильтр, если он уже применен на уровне БД и фильтрация в памяти для него не требуется
            if (!strategy.isInMemoryFilterRequired() && isDatabaseLevelFiltrationAllowed(strategy)) {
                continue;
            }

            final Predicate inMemoryFilter = strategy.createInMemoryFilter(this, filterCriteriaEntry.getValue());
            if (inMemoryFilter != null) {
                inMemoryFilters.add(inMemoryFilter);
            }
        }

        // Применяем все входящие фильтры вместе
        final Predicate<Map<FieldStrategy, Comparable>> rowFilter = Predicates.and(inMemoryFilters);

        final Collection<Map<FieldStrategy, Comparable>> filtered = Functions.filter(primaryData, rowFilter);
        // Подменяем первичные данные только если какие-то строки были отфильтрованы
        if (filtered.size() < primaryData.size()) {
            primaryData.clear();
            primaryData.addAll(filtered);
        }
    }

    private void processFiltered() {
        for (final FieldStrategy fieldStrategy : getFieldStrategies()) {
            fieldStrategy.processFiltered(this, primaryData);
        }
    }

    /**
     * Итоговая обработка данных.
     *
     * @see FieldStrategy#postprocess(ReportBuilder, OlapReportData)
     */
    private void postprocess() {
        for (final FieldStrategy fieldStrategy : getFieldStrategies()) {
            fieldStrategy.postprocess(this, processingData);
        }
    }

    /**
     * Этап формирования данных.
     * <p/>
     * Собирает полученные данные в формат для вывода.
     */
    private void formatResult() {
        // Only strategies listed in the result report become output columns. Key parts or values
        // of any other strategy are dropped from the rows.
        final Collection<String> groupStrategyIds = Sets.newHashSet(resultReport.getGroupingRowFields());
        groupStrategyIds.addAll(resultReport.getGroupingColFields());

        for (final OlapReportGroupKey groupKey : processingData.groupKeySet()) {
            final Map<String, Object> row = new HashMap();

            for (final Map.Entry<FieldGroupStrategy, Comparable> entry : groupKey.entrySet()) {
                final String canonicalId = entry.getKey().getCanonicalId();
                if (groupStrategyIds.contains(canonicalId)) {
                    row.put(canonicalId, entry.getValue());
                }
            }

            for (final Map.Entry<FieldAggregationStrategy, Comparable> entry : processingData.getData(groupKey).entries()) {
                final String canonicalId = entry.getKey().getCanonicalId();
                if (resultReport.getAggregationFields().contains(canonicalId)) {
                    row.put(canonicalId, entry.getValue());
                }
            }
            resultReport.getData().add(row);
        }

        if (buildSummary) {
            for (final OlapReportGroupKey summaryKey : processingData.summaryKeySet()) {
                // Linked maps keep the order of the key and aggregation fields, and the key map is
                // itself used as the key of the summary map.
                final Map<String, Object> rowKey = new LinkedHashMap();
                final Map<String, Object> rowSummary = new LinkedHashMap();

                for (final Map.Entry<FieldGroupStrategy, Comparable> entry : summaryKey.entrySet()) {
                    final String canonicalId = entry.getKey().getCanonicalId();
                    if (groupStrategyIds.contains(canonicalId)) {
                        rowKey.put(canonicalId, entry.getValue());
                    }
                }

                for (final Map.Entry<FieldAggregationStrategy, Comparable> entry : processingData.getSummary(summaryKey).entries()) {
                    final String canonicalId = entry.getKey().getCanonicalId();
                    if (resultReport.getAggregationFields().contains(canonicalId)) {
                        rowSummary.put(entry.getKey().getCanonicalId(), entry.getValue());
                    }
                }
                resultReport.getSummary().put(rowKey, rowSummary);
            }
        }
    }

    private void cleanup() {
        for (final FieldStrategy fieldStrategy : getFieldStrategies()) {
            fieldStrategy.cleanup(this);
        }
    }

    /**
     * Возвращает проекцию для заданной стратегии.
     *
     * @param strategy заданная стратегия поля
     * @return проекция, соответствующая заданной стратегии
     */
    public <T> TypedProjection<T> getProjectionForFieldStrategy(final FieldStrategy<T, ?> strategy) {
        return projections.get(strategy);
    }

    /**
     * @return все стратегии полей отчета
     */
    public Collection<FieldStrategy> getFieldStrategies() {
        // A new list is built on every call: group strategies, then aggregation strategies, then
        // filter strategies. A strategy present in more than one of these lists appears more than
        // once, so the per-strategy hooks run once for each occurrence.
        Collection<FieldStrategy> result = Lists.newArrayList(fieldGroupStrategies);
        result.addAll(fieldAggregationStrategies);
        result.addAll(filters.keySet());
        return Collections.unmodifiableCollection(result);
    }

    public List<FieldGroupStrategy> getFieldGroupStrategies() {
        return fieldGroupStrategies;
    }

    public List<FieldAggregationStrategy> getFieldAggregationStrategies() {
        return fieldAggregationStrategies;
    }

    public Collection<FieldFilterStrategy> getFieldFilterStrategies() {
        return filters.keySet();
    }

    public Set<String> getUsingCriteriaAssociations() {
        return usingCriteriaAssociations;
    }

    public OlapReports getReportType() {
        return reportType;
    }

    public ReportConfig getReportConfig() {
        return reportConfig;
    }

    public Map<FieldStrategy, TypedProjection> getProjections() {
        return projections;
    }

    public Collection<Map<FieldStrategy, Comparable>> getPrimaryData() {
        return primaryData;
    }

    public OlapReportData getProcessingData() {
        return processingData;
    }

    public Report getResultReport() {
        return resultReport;
    }

    /**
     * Возвращает контекст построения данных, актуальный в момент выполнения {@link #build}-метода.
     *
     * @param contextOwner объект, создавший контекст
     * @return объект контекста
     */
    @NotNull
    public Map getContext(final Object contextOwner) {
        // A context map is created lazily on first access for each owner, so this method never
        // returns null.
        Map contextMap = runtimeContext.get(contextOwner);
        if (contextMap == null) {
            contextMap = new HashMap<>();
            runtimeContext.put(contextOwner, contextMap);
        }
        return contextMap;
    }

    /**
     * Возвращает значение аттрибута из контекста построения данных указанного объекта.
     *
     * @param contextOwner  объект, создавший контекст
     * @param attributeName название аттрибута, значение которого требуется получить
     * @return значение аттрибута
     */
    public <T> T getContextAttribute(final Object contextOwner, final Object attributeName) {
        return (T) getContext(contextOwner).get(attributeName);
    }

    /**
     * Устанавливает значение аттрибута для указанного объекта.
     *
     * @param contextOwner  объект, создавший контекст
     * @param attributeName название аттрибута, значение которого требуется установить
     * @param value         новое значение аттрибута
     * @return значение аттрибута до изменения
     */
    public <T> T setContextAttribute(Object contextOwner, Object attributeName, T value) {
        return (T) getContext(contextOwner).put(attributeName, value);
    }

    public void addFilter(FieldFilterStrategy filterStrategy, FilterCriteria filter) {
        filters.put(filterStrategy, filter);
    }

    public Map<FieldFilterStrategy, FilterCriteria> getFilters() {
        return filters;
    }

    public void removeFilter(FieldFilterStrategy filterStrategy) {
        filters.remove(filterStrategy);
    }

    public List<FieldGroupStrategy> getFieldGroupByRowsStrategies() {
        return fieldGroupByRowsStrategies;
    }

    public List<FieldGroupStrategy> getFieldGroupByColsStrategies() {
        return fieldGroupByColsStrategies;
    }

    public Collection<CriteriaResult> getCriteriaResults() {
        return criteriaResults;
    }

    /**
     * Возвращает уникальные доступные значения по группировкам текущего строителя,
     * для которых задана стратегия фильтра.
     *
     * @return результат отображения набора значений параметров
     */
    public Map<String, Collection<Object>> uniqueValues() {
        final Multimap<String, Object> multimap = ArrayListMultimap.create();

        final int currentRevision = RestoServiceLocator.get(RevisionDao.class).getGlobalRevision();
        final Map<String, FieldFilterStrategy> filterStrategyMap = getReportConfig().getStrategiesMap(FieldFilterStrategy.class);
        for (final FieldGroupStrategy groupStrategy : fieldGroupStrategies) {
            final String strategyId = groupStrategy.getCanonicalId();
            final FieldFilterStrategy filterStrategy = filterStrategyMap.get(strategyId);
            if (filterStrategy == null) {
                continue;
            }

            final FilteringValuesProvider filteringValuesProvider = filterStrategy.getFilteringValuesProvider();
            try {
                if (filteringValuesProvider != null) {
                    multimap.putAll(strategyId, filteringValuesProvider.getValues(this, currentRevision));
                }
            } catch (RuntimeException e) {
                e.addSuppressed(RestoException.format("That %s occurred when building values for %s %s using %s %s %s %s",
                        e.getClass().getSimpleName(),
                        FieldGroupStrategy.class.getSimpleName(), groupStrategy,
                        FieldFilterStrategy.class.getSimpleName(), filterStrategy,
                        FilteringValuesProvider.class.getSimpleName(), filteringValuesProvider));
                throw e;
            }
        }

        return multimap.asMap();
    }

    /**
     * Получает значения ключей строк и столбцов отчета
     * <p/>
     * При этом не вычисляет суммарные и итоговые значения
     *
     * @return мультимапа с ключами столбцов и строк отчета
     */
    @NotNull
    public Map<String, Collection<Object>> retrieveActualUniqueValues() {
        Multimap<String, Object> multimap = HashMultimap.create();
        // Summaries are switched off for this build only, because just the distinct grouping and
        // aggregation values of the data rows are collected. The previous flag is restored after
        // build returns.
        boolean buildSummaryPreviousState = isBuildSummary();
        setBuildSummary(false);
        Report report = build();
        for (Map<String, Object> dataRow : report.getData()) {
            for (Map.Entry<String, Object> rowEntry : dataRow.entrySet()) {
                // A HashMultimap stores each column value once, so repeated values across rows
                // collapse into one entry.
                multimap.put(rowEntry.getKey(), rowEntry.getValue());
            }
        }

        setBuildSummary(buildSummaryPreviousState);
        return multimap.asMap();
    }

    /**
     * Возвращает {@code true} только в том случае, если стратегия фильтра отобрана {@link #prepare()}-методом
     * для фильтрации на уровне БД.
     *
     * @param filterStrategy стратегия фильтра
     * @return {@code true}, если для текущей стратегии используется фильтр на уровне БД
     */
    public boolean isDatabaseLevelFiltrationAllowed(final FieldFilterStrategy filterStrategy) {
        return databaseCriterionFilters.contains(filterStrategy);
    }

    /**
     * Валидирует фильтры для текущего отчета: отклоняет запрос с некорректными фильтрами по дате
     * и запрос без проиндексированных фильтров, если это включено настройками.
     *
     * @param olapReportType Тип отчета
     * @param olapDescription Описание запроса (для записи в лог)
     * @param indexedDayCount Кол-во проиндексированных дней
     */
    public void validateFilters(
            @NotNull OlapReports olapReportType,
            @NotNull String olapDescription,
            int indexedDayCount) {

        final RestoProperties properties = RestoServiceLocator.get(RestoProperties.class);
        // Отбрасываем запрос если есть некорректные фильтры даты и включена опция
        if (properties.isRejectMalformedOlapDateFilter()) {
            Map<String, Set<OlapFilterError>> malformedFilters = validateDateFilters();
            if (!malformedFilters.isEmpty()) {
                throw newRejectOlapException(
                        RestoServerErrors.OlapMalformedDateFilterRejected,
                        olapDescription,
                        olapReportType,
                        malformedFilters,
                        null);
            }
        }

        // Отбрасываем запрос, если включена опция отклонения неиндексированных запросов,
        // нет проиндексированного фильтра по дате и нет проиндексированных фильтров по другим полям

        final List<String> indexedNonDateOlapFields = olapReportType.getIndexedNonDateOlapFields();
        // A filter on any indexed non-date field is enough to let an unindexed-date query through.
        boolean containsNonDateIndexedFields = getFilters().keySet().stream().anyMatch(field -> indexedNonDateOlapFields
                .contains(field.getCanonicalId()));
        // A negative day count means there is no indexed date filter;
        // resolveMaxDateFiltersIntervalWidth returns -1 in that case.
        if (properties.isRejectUnindexedOlapQueries() &&
                indexedDayCount < 0 &&
                !containsNonDateIndexedFields) {
            List<String> indexedOlapFields = Stream.concat(
                    olapReportType.getIndexedDateOlapFields().stream(),
                    indexedNonDateOlapFields.stream()
            ).collect(Collectors.toList());

            throw newRejectOlapException(
                    RestoServerErrors.OlapNonOptimizedQueryRejected,
                    olapDescription,
                    olapReportType,
                    null,
                    indexedOlapFields);
        }
    }

    /**
     * Валидирует фильтры экземпляра построителя отчета по дате на корректность и возвращает словарь
     * полей по которым попали некорректные фильтры с сообщениями об ошибке
     * @return {fieldName: [validationErrorDescription1, ], <anotherFieldName>: [...], }
     */
    public Map<String, Set<OlapFilterError>> validateDateFilters() {
        Map<String, Set<OlapFilterError>> result = Maps.newHashMap();
        if (filters == null) {
            return result;
        }
        for (Map.Entry<FieldFilterStrategy, FilterCriteria> entry: filters.entrySet()) {
            final FilterCriteria<?> filterCriteria = entry.getValue();
            final FieldFilterStrategy strategy = entry.getKey();
            final Set<OlapFilterError> errorsSet = filterCriteria.validateDateValues(strategy);
            if (!errorsSet.isEmpty()) {
                result
                        .computeIfAbsent(strategy.toString(), i -> Sets.newHashSet())
                        .addAll(errorsSet);
            }
        }
        return result;
    }

    private static RestoException newRejectOlapException(
            @NotNull RestoServerErrors error,
            @NotNull String olapDescription,
            @NotNull OlapReports reportType,
            @Nullable Map<String, Set<OlapFilterError>> malformedFilters,
            @Nullable List<String> indexedOlapFields) {

        // This method always throws and never returns, so callers write throw before the call only
        // to satisfy the compiler.
        if (error == RestoServerErrors.OlapMalformedDateFilterRejected) {
            final String msg = String.format("OLAP query was rejected because it contains not valid values in filters" +
                            "and olap-reject-malformed-date-filter=true. Malformed: %s, full query: %s",
                    malformedFilters,
                    olapDescription);
            throw new DisplayableException(
                    LocalizationUtil.getMessage(RestoServerErrors.OlapMalformedDateFilterRejected),
                    new RestoException(msg)
            );
        }
        else if (error == RestoServerErrors.OlapNonOptimizedQueryRejected) {
            // For this error the list of indexed fields must be supplied; a null list fails here
            // with NullPointerException.
            final String fieldsLog = formatPublicFieldsFrom(reportType, Objects.requireNonNull(indexedOlapFields));
            final String msg = String.format("OLAP query has been rejected because olap-reject-unindexed-queries=true " +
                            "and query does not contain one of the filters: %s, full query: %s",
                    indexedOlapFields,
                    olapDescription);
            throw new DisplayableException(
                    LocalizationUtil.getMessage(RestoServerErrors.OlapNonOptimizedQueryRejected, fieldsLog),
                    new RestoException(msg)
            );
        } else {
            throw new DisplayableException(
                    LocalizationUtil.getMessage(error),
                    new RestoException(String.format("OLAP query has been rejected due to some validation " +
                            "error. Full query: %s", olapDescription))
            );
        }
    }

    private static String formatPublicFieldsFrom(@NotNull OlapReports olapReportType,
                                                 @NotNull List<String> olapFields) {
        StringJoiner result = new StringJoiner(", ");

        Map<String, OlapReportColumn> publicColumns = new HashMap<>(OlapReportService.getAvailableColumns
                (olapReportType,
                 FieldVisibility.PUBLIC));
        olapFields.forEach(olapFieldName -> {
            OlapReportColumn column = publicColumns.get(olapFieldName);
            // Fields that are not public columns are left out of the user message, while the log
            // message still lists all of them.
            if (column != null) {
                result.add(String.format("%s (%s)", column.getName(), olapFieldName));
            }
        });
        return result.toString();
    }

    /**
     * @return минимальная дата, которая является нижней границей, вычисленной из всех фильтров дат,
     * которые установлены на момент создания отчета.
     */
    @Nullable
    public Date resolveMinDateFrom() {
        final Collection<Date> dateFroms = resolveDateCriterias(false)
                .map(IntervalCriteria::getFrom)
                .collect(Collectors.toSet());
        // Duplicate dates collapse in the set. The ordering puts null first, so any filter with an
        // open lower bound makes the result null.
        return dateFroms.isEmpty() ? null : Collections.min(dateFroms, DateUtils.DATE_NULL_FIRST_ORDERING);
    }

    /**
     * Анализирует все дата фильтры установленные на момент запуска.
     *
     * @param indexedOnly если {@code true}, то вернет длину наибольшего интервала только из всех проиндексированных
     *                    дата фильтров,
     *                    иначе вернет длину наибольшего интервала из всего набора дата фильтров.
     * @return длину наибольшего интервала в днях, -1, если таких фильтров нет
     */
    public int resolveMaxDateFiltersIntervalWidth(boolean indexedOnly) {
        // Returns -1 when no date range filter matches, which callers treat as no filtering by
        // date.
        return resolveDateCriterias(indexedOnly).mapToInt(ReportBuilder::getDaysBetween).max().orElse(-1);
    }

    /**
     * @param indexedOnly если {@code true}, то возвращает только проиндексированные дата критерии,
     *                    иначе возвращает абсолютно все, установленные на момент запуска.
     * @return {@link Stream} критериев по датам установленных при запуске
     */
    @SuppressWarnings("unchecked")
    @NotNull
    public Stream<IntervalCriteria<Date>> resolveDateCriterias(boolean indexedOnly) {
        // Only range criteria on DATE or DATETIME columns are considered. With indexedOnly set,
        // the field must also be listed among the report type's indexed date fields.
        return filters.entrySet().stream()
                .filter(entry -> entry.getValue() instanceof FilterRangeCriteria
                        && (entry.getKey().getColumnType() == ColumnType.DATE
                        || entry.getKey().getColumnType() == ColumnType.DATETIME
                ))
                .filter(entry -> !indexedOnly || reportType.getIndexedDateOlapFields()
                        .contains(entry.getKey().getCanonicalId()))
                .map(Map.Entry::getValue)
                .map(criteria -> (IntervalCriteria<Date>) ((FilterRangeCriteria) criteria).toDateIntervalCriteria());
    }

    /**
     * @param rangeCriteria дата критерии с границами
     * @return количество дней в интервале [rangeCriteria.getFrom() : rangeCriteria.getTo()]
     */
    private static int getDaysBetween(@NotNull IntervalCriteria<Date> rangeCriteria) {
        // Open bounds are replaced with the extreme dates, so a half-open range counts as very
        // wide instead of failing.
        final Date from = MoreObjects.<Date>firstNonNull(rangeCriteria.getFrom(), DateUtils.MIN_DATE);
        final Date to = MoreObjects.<Date>firstNonNull(rangeCriteria.getTo(), DateUtils.MAX_DATE);
        return DateUtils.getDaysBetween(from, to);
    }

    /**
     * Проверяет - не был ли этот поток прерван (по причине превышения интервала выполнения).
     * Если да, то кидает {@link InterruptedServiceCallException}
     */
    private void assertRequestInterrupted() {
        try {
            interrupter.assertInterrupted(Thread.currentThread());
        } catch (InterruptedServiceCallException e) {
            final RestoException re = RestoException.format(
                    "Olap report building was interrupted. Timeout is %s sec, execution time %s sec.",
                    DurationFormatUtils.formatDurationHMS(timeoutMillis),
                    DurationFormatUtils.formatDurationHMS(stopWatch.getTime()));
            // The call info is removed first, so the scheduled timeout task finds nothing to kill
            // for a build that is already stopping.
            OlapReportService.REPORT_BUILDER_CALL_INFO_MAP.remove(this);
            // When the elapsed time is still below the timeout, the interruption did not come from
            // the timeout task scheduled in build. It is then rethrown as a new
            // InterruptedServiceCallException built with the flag true and the generic
            // interruption message. Only a real timeout rethrows the original exception.
            if (stopWatch.getTime() < timeoutMillis) {
                final InterruptedServiceCallException warnEx = new InterruptedServiceCallException(
                        true,
                        Thread.currentThread(),
                        e,
                        RestoServerErrors.Service_call_has_been_interrupted,
                        "");
                warnEx.addSuppressed(re);
                throw warnEx;
            } else {
                e.addSuppressed(re);
                throw e;
            }
        }
    }

    public boolean isClearBuildTimeData() {
        return clearBuildTimeData;
    }

    public void setClearBuildTimeData(final boolean clearBuildTimeData) {
        this.clearBuildTimeData = clearBuildTimeData;
    }

    public boolean isBuildSummary() {
        return buildSummary;
    }

    public void setBuildSummary(final boolean buildSummary) {
        this.buildSummary = buildSummary;
    }
}
