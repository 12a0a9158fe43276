/*
 * Filters report rows in memory by a value that a grouping strategy has already computed, and adds
 * nothing to the database query itself. AbstractField.init creates one of these for each grouping
 * strategy that has no filter of its own, pointing it at that strategy's canonical id. In
 * contextPrepare it makes sure the source grouping strategy takes part in the report.
 * createInMemoryFilter then tests each row's value for that strategy against the filter criteria.
 */
package resto.back.reports.olap.engine.impl;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Map;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.engine.Field;
import resto.back.reports.olap.engine.FieldFilterStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.FieldStrategy;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.FilteringValuesProvider;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.db.hibernate.TypedProjection;
import resto.utils.ColumnType;
import resto.utils.log4j.RestoLogger;

/**
 * Фильтр-стратегия, которая сравнивает значение, уже вычисленное другой стратегией.
 *
 * Ей требуется стратегия группировки, которая задаётся по id. При подготовке контекста эта стратегия
 * добавляется в отчёт, если её там ещё нет, а фильтр применяется в памяти к значениям, которые она вычислила.
 */
public class FieldAfterLoadFilterStrategy<TProj, TResult extends Comparable<?>>
        extends AbstractFieldStrategy<TProj, TResult, Field>
        implements FieldFilterStrategy<TProj, TResult, FilterCriteria<TResult>> {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    // это: id/canonicalId стратегии-источника фильтрации
    private String filteringStrategyId;

    // это: стратегия и параметры генерации значений для фильтрации
    private FilteringValuesProvider<TResult, TProj> filteringValuesProvider;

    // это: Поле возможной оптимизации стартового баланса
    private boolean startBalanceOptimizable;

    /**
     * With no arguments, filteringStrategyId stays null, so getFilteringStrategyId falls back to
     * this strategy's own canonical id.
     */
    protected FieldAfterLoadFilterStrategy() {
    }

    public FieldAfterLoadFilterStrategy(String filteringStrategyId) {
        this.filteringStrategyId = filteringStrategyId;
    }

    /**
     * AbstractField passes the grouping strategy's id and the same field here, so both strategies
     * get the same canonical id, for example "dish.name".
     */
    public FieldAfterLoadFilterStrategy(String id, Field field, ColumnType columnType, @Nullable Class<TResult> enumClass) {
        super(id, field, columnType, enumClass);
    }

    /**
     * No projection, so no column is selected from the database for this strategy.
     */
    @Override
    public TypedProjection<TProj> getProjection(ReportBuilder reportBuilder) {
        return null;
    }

    /**
     * Without a field the canonical id cannot be built from field and id, so the source strategy
     * id stands in for it, as with the one-argument constructor.
     */
    @Override
    public String getCanonicalId() {
        return getField() != null
                ? super.getCanonicalId()
                : filteringStrategyId;
    }

    @Override
    public Predicate<Map<FieldStrategy, Object>> createInMemoryFilter(@NotNull final ReportBuilder reportBuilder,
                                                                      @NotNull final FilterCriteria<TResult> criteria) {
        // A raw Predicate lets the criteria be applied to plain Comparable values taken from the
        // row map.
        final Predicate valueFilter = criteria;

        // The source strategy is looked up once, when the filter is created, not again for each
        // row.
        final FieldGroupStrategy filteringStrategy = getFilteringStrategy(reportBuilder);
        // Each row maps strategies to their computed values, so the source strategy is used as the
        // key.
        return input -> valueFilter.apply(((Comparable) input.get(filteringStrategy)));
    }


    private FieldGroupStrategy getFilteringStrategy(ReportBuilder reportBuilder) {
        return reportBuilder.getReportConfig()
                .getStrategiesMap(FieldGroupStrategy.class).get(getFilteringStrategyId());
    }

    /**
     * No query criterion, which matches isQueryFilterRequired returning false.
     */
    @Override
    public Criterion createCriterion(FilterCriteria<TResult> criteria) {
        return null;
    }

    /**
     * For field "dish" and id "name" with no explicit source, this returns "dish.name", this
     * strategy's own canonical id.
     */
    public String getFilteringStrategyId() {
        return (filteringStrategyId != null)
                ? filteringStrategyId
                : getCanonicalId();
    }

    public void setFilteringStrategyId(String filteringStrategyId) {
        this.filteringStrategyId = filteringStrategyId;
    }

    @Override // => AbstractFieldStrategy...
    public void contextPrepare(ReportBuilder reportBuilder) {
        super.contextPrepare(reportBuilder);

        final Collection<String> groupStrategyIds = Lists.transform(
                reportBuilder.getFieldGroupStrategies(),
                FieldStrategy.STRATEGY_ID_FUNCTION
        );

        final String strategyId = getFilteringStrategyId();
        // The source strategy is added only when it is absent, so it never appears twice in the
        // builder's list.
        if (!groupStrategyIds.contains(strategyId)) {

            // стратегия-источник ещё не участвует в отчёте: добавляем её из конфигурации
            final FieldGroupStrategy groupStrategy = reportBuilder.getReportConfig()
                    .getStrategiesMap(FieldGroupStrategy.class).get(strategyId);

            if (groupStrategy != null) {
                reportBuilder.getFieldGroupStrategies().add(groupStrategy);
                // The newly added strategy gets the same contextPrepare step as this one.
                groupStrategy.contextPrepare(reportBuilder);
            } else {
                // A missing source strategy is only logged; no exception is thrown and the report
                // goes on.
                LOG.error.format("%s: Unable to find grouping strategy [%s] in report config for filtering it's values.",
                        getCanonicalId(), getFilteringStrategyId());
            }
        }
    }


    @Override
    public int getCriterionParametersCount(
            @NotNull ReportBuilder reportBuilder,
            @NotNull FilterCriteria<TResult> criteria) {
        // Zero, because createCriterion adds nothing to the query.
        return 0;
    }

    @Override
    public boolean isInMemoryFilterRequired() {
        return true;
    }

    @Override
    public boolean isQueryFilterRequired() {
        return false;
    }

    @Override
    public FilteringValuesProvider<TResult, TProj> getFilteringValuesProvider() {
        return this.filteringValuesProvider;
    }

    @Override
    public void initFilteringValuesProvider() {
        // AbstractField calls this only when no provider was set before.
        this.setFilteringValuesProvider(FilteringValuesProvidersFactory.createProviderForStrategy(this));
    }

    public void setFilteringValuesProvider(FilteringValuesProvider<TResult, TProj> provider) {
        this.filteringValuesProvider = provider;
    }

    @Override
    public boolean isStartBalanceOptimizable() {
        return startBalanceOptimizable;
    }

    public void setStartBalanceOptimizable(boolean startBalanceOptimizable) {
        // AbstractField copies this flag from the grouping strategy that the filter is built for.
        this.startBalanceOptimizable = startBalanceOptimizable;
    }
}
