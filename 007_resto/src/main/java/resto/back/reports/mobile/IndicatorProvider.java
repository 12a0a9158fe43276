/*
 * Builds a small OLAP report for a base date by grouping on one key strategy, aggregating one
 * values strategy and filtering on a date strategy. The date filter's criteria come from a date
 * function, which by default is OneDay, and any extra filters are added after it. All strategies
 * are resolved by id from the report config, and an unknown id is thrown as illegalArgument. The
 * protected no-argument constructor leaves reportConfig and the strategies unset. setFilters and
 * the ById setters read reportConfig, so it has to be assigned before they are called.
 */
package resto.back.reports.mobile;

import com.google.common.base.Function;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.back.reports.mobile.criteria.OneDay;
import resto.back.reports.mobile.render.IndicatorRenderer;
import resto.back.reports.olap.engine.FieldAggregationStrategy;
import resto.back.reports.olap.engine.FieldFilterStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.FieldStrategy;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.OlapReportSetting;
import resto.back.reports.olap.engine.Report;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.ReportConfig;

import static java.util.Collections.singleton;
import static resto.utils.Exceptions.illegalArgument;

public class IndicatorProvider implements Indicator {
    @NotNull
    private String name;
    @NotNull
    private OlapReportSetting olapReportSetting;
    @NotNull
    private ReportConfig reportConfig;
    @NotNull
    private FieldGroupStrategy<?, ?> keyStrategy;
    @NotNull
    private FieldAggregationStrategy<?, ?, ?> valuesStrategy;
    @NotNull
    private FieldFilterStrategy<?, Date, ?> filterStrategy;
    /**
     * By default this limits the date field to the base date's calendar day: from its start,
     * inclusive, to the next day's start, exclusive.
     */
    @NotNull
    private Function<Date, FilterCriteria<Date>> dateFilterCriteriaFunction = new OneDay();
    /**
     * Keyed by the resolved strategy object, not by its id. It is empty until setFilters is
     * called, so getValues then adds only the date filter.
     */
    @NotNull
    private Map<FieldFilterStrategy<?, ?, ?>, FilterCriteria> filters = Collections.emptyMap();
    /**
     * Only stored and returned here; getValues does not use it.
     */
    private IndicatorRenderer renderer;

    /**
     * Leaves every field except the two defaults null.
     */
    protected IndicatorProvider() {
    }

    public IndicatorProvider(final @NotNull String name,
                             final @NotNull ReportConfig reportConfig,
                             final @NotNull String keyStrategyId,
                             final @NotNull String valuesStrategyId,
                             final @NotNull String filterStrategyId) {
        this.name = name;
        this.reportConfig = reportConfig;
        // Each lookup goes through the config's map for that strategy type. A missing id aborts
        // construction, so a built instance never holds a null strategy.
        keyStrategy = reportConfig.getStrategiesMap(FieldGroupStrategy.class).get(keyStrategyId);
        if (keyStrategy == null) {
            throw illegalArgument("Key strategy %s not found in %s.", keyStrategyId, reportConfig);
        }
        valuesStrategy = reportConfig.getStrategiesMap(FieldAggregationStrategy.class).get(valuesStrategyId);
        if (valuesStrategy == null) {
            throw illegalArgument("Values strategy %s not found in %s.", valuesStrategyId, reportConfig);
        }
        filterStrategy = reportConfig.getStrategiesMap(FieldFilterStrategy.class).get(filterStrategyId);
        if (filterStrategy == null) {
            throw illegalArgument("Filtering strategy %s not found in %s.", filterStrategyId, reportConfig);
        }
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public @NotNull Report getValues(Date baseDate) {
        // Uses exactly one key grouping and one aggregation, and leaves the other list of group
        // strategies empty.
        final ReportBuilder reportBuilder = new ReportBuilder(reportConfig.getBaseReportType(), reportConfig,
                true,
                singleton(keyStrategy),
                Collections.<FieldGroupStrategy<?, ?>>emptyList(),
                singleton(valuesStrategy));

        // The date criteria are rebuilt on every call from baseDate. For example, with OneDay a
        // base date in the afternoon of day D gives the range from D 00:00, inclusive, to D+1
        // 00:00, exclusive.
        reportBuilder.addFilter(filterStrategy, dateFilterCriteriaFunction.apply(baseDate));

        // Extra filters are added after the date filter, with their criteria used as given.
        for (Map.Entry<FieldFilterStrategy<?, ?, ?>, FilterCriteria> filterEntry : filters.entrySet()) {
            reportBuilder.addFilter(filterEntry.getKey(), filterEntry.getValue());
        }

        return reportBuilder.build();
    }

    public IndicatorRenderer getRenderer() {
        return renderer;
    }

    public void setRenderer(IndicatorRenderer renderer) {
        this.renderer = renderer;
    }

    public @NotNull OlapReportSetting getOlapReportSetting() {
        return olapReportSetting;
    }

    public void setOlapReportSetting(@NotNull OlapReportSetting olapReportSetting) {
        this.olapReportSetting = olapReportSetting;
    }

    public @NotNull Map<FieldFilterStrategy<?, ?, ?>, FilterCriteria> getFilters() {
        return filters;
    }

    /**
     * The ids are resolved against reportConfig, so it must be set first. The old map is replaced
     * by a new one before the loop runs. If an id is unknown, the exception leaves only the
     * entries resolved before it.
     */
    public void setFilters(@NotNull Map<String, FilterCriteria> filters) {
        Map<String, FieldFilterStrategy> strategyMap = reportConfig.getStrategiesMap(FieldFilterStrategy.class);
        this.filters = Maps.newHashMap();
        for (Map.Entry<String, FilterCriteria> entry : filters.entrySet()) {
            String strategyId = entry.getKey();
            FieldFilterStrategy<?, ?, ?> strategy = strategyMap.get(strategyId);
            if (strategy != null) {
                this.filters.put(strategy, entry.getValue());
            } else {
                throw illegalArgument("Filtering strategy %s not found in %s.", strategyId, reportConfig);
            }
        }
    }

    public @NotNull Function<Date, FilterCriteria<Date>> getDateFilterCriteriaFunction() {
        return dateFilterCriteriaFunction;
    }

    public void setDateFilterCriteriaFunction(@NotNull Function<Date, FilterCriteria<Date>> dateFilterCriteriaFunction) {
        this.dateFilterCriteriaFunction = dateFilterCriteriaFunction;
    }

    /**
     * This is a shared id lookup for the ById setters. An unknown id throws instead of storing
     * null.
     */
    private <T extends FieldStrategy<?, ?>> T getStrategy(Class<T> strategyType, String strategyId) {
        final Map<String, T> strategiesMap = reportConfig.getStrategiesMap(strategyType);
        T strategy = strategiesMap.get(strategyId);
        if (strategy == null) {
            throw illegalArgument("Strategy of type %s not found in %s.", strategyId, reportConfig);
        }
        return strategy;
    }

    public @NotNull FieldGroupStrategy<?, ?> getKeyStrategy() {
        return keyStrategy;
    }

    /**
     * The id is resolved immediately; the strategy is not looked up later in getValues.
     */
    public void setKeyStrategyById(@NotNull String keyStrategy) {
        this.keyStrategy = getStrategy(FieldGroupStrategy.class, keyStrategy);
    }

    public @NotNull FieldAggregationStrategy<?, ?, ?> getValuesStrategy() {
        return valuesStrategy;
    }

    public void setValuesStrategyById(@NotNull String valuesStrategy) {
        this.valuesStrategy = getStrategy(FieldAggregationStrategy.class, valuesStrategy);
    }

    public @NotNull FieldFilterStrategy<?, Date, ?> getFilterStrategy() {
        return filterStrategy;
    }

    public void setFilterStrategyById(@NotNull String filterStrategy) {
        this.filterStrategy = getStrategy(FieldFilterStrategy.class, filterStrategy);
    }
}
