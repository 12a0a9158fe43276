/*
 * Builds a starting balance report by replacing the single report date filter with a set of
 * per-table query parts. prepareAndExecuteSql takes the date range out of the filters and asks
 * AccountingBalanceCriteria for the parts. It then runs one Hibernate query per part and query
 * type and concatenates all the rows. For each query, buildProjection swaps optimizable field
 * strategies for versions tied to that query type and records them. processResultByStrategy later
 * reads those records, so each column is decoded by the strategy that built its projection.
 */
package resto.back.reports.olap.engine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.dao.AccountingBalanceCriteria;
import resto.back.accounting.dao.AccountingTransactionQueryType;
import resto.back.reports.olap.OlapReports;
import resto.back.reports.olap.custom.transactions.ATransactionPropertyStrategy;
import resto.back.reports.olap.custom.transactions.WithSubReportOptimizableFilter;
import resto.back.reports.olap.custom.transactions.WithSubReportOptimizableStrategy;
import resto.back.reports.olap.engine.impl.filter.FilterDateRangeCriteria;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.TypedProjection;
import resto.index.IntervalCriteria;
import resto.utils.log4j.RestoLogger;

/**
 * Построитель отчета по начальному балансу.
 *
 */
@SuppressWarnings({"unchecked"})
public class StartBalanceReportBuilder extends ReportBuilder {

    private static final RestoLogger LOG = RestoLogger.getLogger();
    /** Оптимизированные стратегии, созданные для базовых стратегий полей. */
    private Map<WithSubReportOptimizableStrategy, ATransactionPropertyStrategy<?, ?>> optimizedStrategies = new HashMap<>();

    /**
     * Создает новый билдер отчета
     * @param reportType                  Тип отчета
     * @param reportConfig                Конфигурация базового отчета
     * @param buildSummary                Нужно ли строить тотальную строку в отчете
     * @param fieldGroupByRowsStrategies  Желаемый набор стратегий для строк в порядке сортировки
     * @param fieldGroupByColsStrategies  Желаемый набор стратегий для столбцов в порядке сортировки
     * @param fieldAggregationStrategies  Желаемый набор стратегий для полей
     */
    public StartBalanceReportBuilder(OlapReports reportType, ReportConfig reportConfig,
                                     boolean buildSummary,
                                     Collection<FieldGroupStrategy> fieldGroupByRowsStrategies,
                                     Collection<FieldGroupStrategy> fieldGroupByColsStrategies,
                                     Collection<FieldAggregationStrategy> fieldAggregationStrategies) {
        super(reportType, reportConfig, buildSummary, fieldGroupByRowsStrategies,
                fieldGroupByColsStrategies, fieldAggregationStrategies);
    }

    /**
     * Подготовить и выполнить sql-запрос.
     * @return результат запроса
     */
    @Override
    protected Collection<Map<FieldStrategy, Comparable>> prepareAndExecuteSql() {
        // Must run first: the date range is removed from the filters here and is applied instead
        // per part, through each part's date criteria.
        IntervalCriteria<Date> dateInterval = removeSubReportDateFilter();

        AccountingBalanceCriteria balanceCriteria = AccountingBalanceCriteria.create(true, false, dateInterval);

        Collection<Map<FieldStrategy, Comparable>> primaryResult = new ArrayList<>();

        // Balance parts are read with ROLLUP and sum parts with UNION. Raw parts are read twice,
        // once with TO and once with FROM. All outputs are appended in that order without merging.
        for (AccountingBalanceCriteria.CriteriaPart criteriaPart : balanceCriteria.getBalanceParts()){
            Collection<Map<FieldStrategy, Comparable>> result = selectOneTablePart(AccountingTransactionQueryType.ROLLUP, criteriaPart);
            primaryResult.addAll(result);
        }

        for (AccountingBalanceCriteria.CriteriaPart criteriaPart : balanceCriteria.getSumParts()){
            Collection<Map<FieldStrategy, Comparable>> result = selectOneTablePart(AccountingTransactionQueryType.UNION, criteriaPart);
            primaryResult.addAll(result);
        }

        for (AccountingBalanceCriteria.CriteriaPart criteriaPart : balanceCriteria.getRawParts()){
            Collection<Map<FieldStrategy, Comparable>> result = selectOneTablePart(AccountingTransactionQueryType.TO, criteriaPart);
            primaryResult.addAll(result);
            result = selectOneTablePart(AccountingTransactionQueryType.FROM, criteriaPart);
            primaryResult.addAll(result);
        }
        return primaryResult;
    }

    /**
     * Убираем из списка фильтров строителя фильтр по дате.
     * @return интервал времени найденного фильтра по дате
     */
    private IntervalCriteria<Date> removeSubReportDateFilter() {
        // Takes any filter whose criteria is a FilterDateRangeCriteria. With none,
        // IllegalStateException is thrown and lists all filters; with several, only the one found
        // is removed.
        Map.Entry<FieldFilterStrategy, FilterCriteria> dateFilterEntry = getFilters()
                .entrySet()
                .stream()
                .filter(entry -> entry.getValue() instanceof FilterDateRangeCriteria)
                .findAny()
                .orElseThrow(() -> new IllegalStateException("Cannot find FilterDateRangeCriteria in StartBalanceReportBuilder filters: " + getFilters()));

        getFilters().remove(dateFilterEntry.getKey());
        return ((FilterDateRangeCriteria) dateFilterEntry.getValue()).toIntervalCriteria();
    }

    /**
     * Запускает выборку одной из таблиц для текущего отчета.
     * @param atQueryType Тип простого отчета
     * @param criteriaPart Критерии построения отчета для части баланса
     */
    private Collection<Map<FieldStrategy, Comparable>> selectOneTablePart(
            @NotNull AccountingTransactionQueryType atQueryType,
            @NotNull AccountingBalanceCriteria.CriteriaPart criteriaPart) {

        LOG.trace("OLAP: preparing report context...");
        prepare();
        LOG.trace("OLAP: fetching data from DB...");

        // The table queried depends on the query type, so each part may read a different persisted
        // class.
        Criteria criteria = HibernateSession.get().createCriteria(atQueryType.getPersistedClass());

        // Filters are rebuilt for each table. An optimizable filter is swapped for one made for
        // this query type, and a filter that yields a null criterion adds no condition.
        for (FieldFilterStrategy filterStrategy : databaseCriterionFilters) {
            FilterCriteria filterCriteria = filters.get(filterStrategy);

            FieldFilterStrategy activeStrategy = filterStrategy;
            if (filterStrategy instanceof WithSubReportOptimizableFilter) {
                activeStrategy = ((WithSubReportOptimizableFilter) filterStrategy).createSubReportOptimizableFilter(atQueryType);
            }

            Criterion criterion = activeStrategy.createCriterion(filterCriteria);
            if (criterion != null) {
                criteria.add(criterion);
            }
        }

        // The part's date criteria is the only date restriction here, because the report date
        // filter was removed beforehand.
        criteria.add(atQueryType.getDateCriterion(criteriaPart.getDateCriteria()));

        ProjectionBuilder projectionBuilder = buildProjection(atQueryType);

        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("selectOneTablePart(%6s, %s, %s): %s",
                    atQueryType.name(),
                    criteriaPart.isNegate() ? "-" : "+",
                    criteriaPart.getDateCriteria(),
                    criteria
            ));
        }

        // With no projections, no query is run and the part contributes no rows.
        criteriaResults = projections.isEmpty()
                ? Collections.emptyList()
                : projectionBuilder.buildAndList(criteria);

        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("OLAP: %d rows fetched from DB...", criteriaResults.size()));
            LOG.trace("OLAP: building primary data structure...");
        }

        // primaryData and criteriaResults are overwritten by every part, so afterwards they hold
        // only the last part's rows; prepareAndExecuteSql collects the returned rows instead.
        primaryData = processResults(criteriaResults);
        return primaryData;
    }

    /**
     * Компоновщик запросов для получения типа запроса аналитического отчёта.
     * @param atQueryType Тип запроса аналитического отчёта.
     * @return компоновщик запросов
     */
    private ProjectionBuilder buildProjection(AccountingTransactionQueryType atQueryType) {
        ProjectionBuilder projectionBuilder = new ProjectionBuilder();
        // projections is cleared because each query type may map strategies to different
        // projections; otherwise entries from the previous part would remain.
        projections.clear();
        for (FieldStrategy baseStrategy : getFieldStrategies()) {
            FieldStrategy activeStrategy = baseStrategy;
            if (baseStrategy instanceof WithSubReportOptimizableStrategy) {
                WithSubReportOptimizableStrategy optimizableStrategy = (WithSubReportOptimizableStrategy) baseStrategy;
                activeStrategy = optimizableStrategy.createSubReportOptimizableStrategy(atQueryType);
                // The mapping from base to optimized strategy is overwritten on each call, so it
                // reflects the latest query type. The cast throws ClassCastException if the
                // created strategy is not an ATransactionPropertyStrategy.
                optimizedStrategies.put(optimizableStrategy, (ATransactionPropertyStrategy<?, ?>) activeStrategy);
            }

            TypedProjection projection = activeStrategy.getProjection(this);
            // Strategies without a projection read no column and are left out of both the builder
            // and projections.
            if (projection != null) {
                projectionBuilder.append(projection);
                projections.put(activeStrategy, projection);
            }
        }
        return projectionBuilder;
    }

    @Nullable
    @Override
    protected Comparable processResultByStrategy(CriteriaResult criteriaResult, FieldStrategy fieldStrategy) {
        // An optimizable strategy is replaced by the one recorded in the last buildProjection. If
        // none was recorded, requireNonNull throws NullPointerException with the strategy in the
        // message. Other strategies decode the result themselves.
        FieldStrategy resultStrategy = fieldStrategy;
        if (fieldStrategy instanceof WithSubReportOptimizableStrategy) {
            resultStrategy = Objects.requireNonNull(optimizedStrategies.get(fieldStrategy),
                    () -> "Strategy has no associated optimizable subreport strategy: " + fieldStrategy);
        }
        return resultStrategy.processCriteriaResult(this, criteriaResult);
    }
}
