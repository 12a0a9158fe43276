/*
 * Fills one column of the main OLAP report with values computed by a separate sub-report that uses
 * the same row and column grouping. contextPrepare finds or creates the sub-report builder, which
 * is cached in the main builder's context under the sub-report id so every field with that id
 * shares it. It then looks up the aggregation strategy named by subReportFieldId in the sub-report
 * config and adds it to the sub-report's aggregations. The field adds no projection to the main
 * query. postprocess builds the sub-report if it has no result yet and copies its values per group
 * key, and per summary key when summaries are built, into the main processing data. postprocess
 * reads the target strategy stored by contextPrepare, so contextPrepare must run first on the same
 * main builder; subclasses supply the filters and say whether the start-balance builder may be
 * used.
 */
package resto.back.reports.olap.engine.impl.combo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.InitializingBean;

import resto.RestoException;
import resto.RestoProperties;
import resto.back.reports.olap.engine.Field;
import resto.back.reports.olap.engine.FieldAggregationStrategy;
import resto.back.reports.olap.engine.FieldFilterStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.FieldStrategy;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.OlapReportData;
import resto.back.reports.olap.engine.OlapReportGroupKey;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.ReportConfig;
import resto.back.reports.olap.engine.StartBalanceReportBuilder;
import resto.back.reports.olap.engine.impl.AbstractFieldStrategy;
import resto.core.RestoServiceLocator;
import resto.db.hibernate.TypedProjection;
import resto.utils.log4j.RestoLogger;

public abstract class SubReportFieldStrategy<TResult extends Comparable<TResult>> extends AbstractFieldStrategy<Object, Comparable, Field> implements FieldAggregationStrategy<Object, Comparable, TResult>, InitializingBean {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Single-element set holding null; postprocess stores it when the sub-report gives no values
     * for a key, so this field's values there become one null.
     */
    protected static final Set<Comparable> NULL_VALUE_SINGLETON = Collections.singleton(null);

    /**
     * Идентификатор вложенного запроса для поля
     */
    @NotNull
    private String subReportId = "";
    /**
     * Поле в запросе, по которому производится агрегация
     */
    private String subReportFieldId;

    /**
     * Set in contextPrepare from the sub-report config; postprocess reads sub-report values
     * through it, so it is null until contextPrepare has run.
     */
    private FieldAggregationStrategy subReportTargetAggregationStrategy;

    /**
     * Returned by collapse for every group; null unless configured.
     */
    private TResult defaultValue = null;

    @Override
    public void afterPropertiesSet() throws Exception {
        super.afterPropertiesSet();

        // isBlank is true for null, empty and whitespace-only ids, so bean initialisation fails
        // early when the sub-report id is missing.
        if (StringUtils.isBlank(subReportId)) {
            throw RestoException.format("subReportId not set in OLAP SubReportFieldStrategy '%s': %s", getCanonicalId(), this);
        }
    }

    @Override
    public void contextPrepare(ReportBuilder reportBuilder) {
        super.contextPrepare(reportBuilder);

        ReportBuilder subReportBuilder = getSubReportBuilder(reportBuilder);
        subReportTargetAggregationStrategy = getSubReportTargetAggregationStrategy(this, subReportBuilder);
        // Registering the target makes the sub-report compute the column this field later reads;
        // fields sharing a sub-report id each add their own target to the same builder.
        subReportBuilder.getFieldAggregationStrategies().add(subReportTargetAggregationStrategy);
    }

    /**
     * Возвращает агрегационную стратегию (производную {@link FieldAggregationStrategy}),
     * указанную в подзапросе
     */
    protected FieldAggregationStrategy getSubReportTargetAggregationStrategy(
            SubReportFieldStrategy<?> strategy, ReportBuilder subReportBuilder) {
        // Map.get gives null when the config has no aggregation strategy with this id.
        return getSubReportConfig(subReportBuilder).getStrategiesMap(FieldAggregationStrategy.class)
                .get(strategy.getSubReportFieldId());
    }

    private ReportBuilder getSubReportBuilder(ReportBuilder mainReportBuilder) {
        // Keyed by this class and the sub-report id: the first caller creates and stores the
        // builder, and later calls reuse it, including postprocess and other fields with the same
        // id.
        ReportBuilder subReportBuilder = mainReportBuilder.getContextAttribute(SubReportFieldStrategy.class, getSubReportId());

        if (subReportBuilder == null) {
            subReportBuilder = createSubReportBuilder(mainReportBuilder);
            mainReportBuilder.setContextAttribute(SubReportFieldStrategy.class, getSubReportId(), subReportBuilder);
        }

        return subReportBuilder;
    }

    protected ReportBuilder createSubReportBuilder(ReportBuilder mainReportBuilder) {
        ReportConfig config = getSubReportConfig(mainReportBuilder);
        RestoProperties restoProperties = RestoServiceLocator.get(RestoProperties.class);

		// The start-balance builder is used only when the global optimization property is on and
		// the subclass reports all strategies optimizable; the subclass check is skipped when the
		// property is off. Both kinds of builder get the main report's type, summary flag and, by
		// default, its groupings, so the sub-report's keys match the main report's.
		ReportBuilder subReportBuilder = (restoProperties.isEnableOlapBalanceOptimization() && hasAllOptimizableStrategies(mainReportBuilder)) ? new StartBalanceReportBuilder(
				mainReportBuilder.getReportType(), 
				config, 
				mainReportBuilder.isBuildSummary(),
				getSubReportGroupByRowsStrategies(mainReportBuilder), 
				getSubReportGroupByColsStrategies(mainReportBuilder), 
				getSubReportAggregationStrategies(mainReportBuilder))
				: new ReportBuilder(
						mainReportBuilder.getReportType(), 
						config, 
						mainReportBuilder.isBuildSummary(),
						getSubReportGroupByRowsStrategies(mainReportBuilder), 
						getSubReportGroupByColsStrategies(mainReportBuilder),
						getSubReportAggregationStrategies(mainReportBuilder));

		// Subclass filters are added on top of whatever filters the new builder already holds.
		subReportBuilder.getFilters().putAll(getSubReportFilters(mainReportBuilder));

		return subReportBuilder;
	}
    
    /**
     * Consulted only when the balance optimization property is enabled; true lets
     * createSubReportBuilder use StartBalanceReportBuilder.
     */
    protected abstract boolean hasAllOptimizableStrategies(ReportBuilder mainReportBuilder);

    protected abstract Map<FieldFilterStrategy, FilterCriteria> getSubReportFilters(ReportBuilder mainReportBuilder);

    /**
     * Default reuses the main report's row grouping so sub-report group keys can address
     * main-report rows.
     */
    protected List<FieldGroupStrategy> getSubReportGroupByRowsStrategies(ReportBuilder mainReportBuilder) {
        return mainReportBuilder.getFieldGroupByRowsStrategies();
    }

    protected List<FieldGroupStrategy> getSubReportGroupByColsStrategies(ReportBuilder mainReportBuilder) {
        return mainReportBuilder.getFieldGroupByColsStrategies();
    }

    /**
     * By default the sub-report has no aggregations of its own; its target comes from
     * contextPrepare.
     */
    protected List<FieldAggregationStrategy> getSubReportAggregationStrategies(ReportBuilder mainReportBuilder) {
        return new ArrayList<>();
    }

    /**
     * Default runs the sub-report against the main report's own config.
     */
    protected ReportConfig getSubReportConfig(ReportBuilder mainReportBuilder) {
        return mainReportBuilder.getReportConfig();
    }

    @Override
    public TypedProjection<Object> getProjection(ReportBuilder reportBuilder) {
        // No projection: this field contributes nothing to the main query, and its values arrive
        // in postprocess.
        return null;
    }

    @Override
    public TResult collapse(@NotNull ReportBuilder reportBuilder, @NotNull Map<FieldGroupStrategy, Comparable> groupKey, @NotNull Collection<Comparable> values, boolean isSummary) {
        // Ignores the values and returns defaultValue; the real values are written by postprocess.
        return defaultValue;
    }

    @Override
    public void postprocess(ReportBuilder reportBuilder, OlapReportData processingData) {
        super.postprocess(reportBuilder, processingData);

        ReportBuilder subReportBuilder = getSubReportBuilder(reportBuilder);
        // The sub-report is built only while it has no result report, so a sub-report shared by
        // several fields is built once for the first of them.
        if (subReportBuilder.getResultReport() == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(String
                        .format("Executing subquery: OlapReportService.buildReport{subqueryField=%s, groupByRowFields=%s, groupByColFields=%s, aggregateFields=%s, filters=%s}",
                                getCanonicalId(), getNames(subReportBuilder.getFieldGroupByRowsStrategies()),
                                getNames(subReportBuilder.getFieldGroupByColsStrategies()),
                                getNames(subReportBuilder.getFieldAggregationStrategies()),
                                formatWithNames(subReportBuilder.getFilters())));
            }
            // Build-time data must survive the build because the processing data is read just
            // below.
            subReportBuilder.setClearBuildTimeData(false);
            subReportBuilder.build();
        }

        OlapReportData subReportData = subReportBuilder.getProcessingData();

        // Each sub-report key addresses the main data directly, and the target's values replace
        // this field's values there. For example, values [42] are stored as [42], while null or []
        // become [null].
        for (OlapReportGroupKey groupKey : subReportData.groupKeySet()) {
            groupKey.dropIndex();
            Collection<? extends Comparable> subReportValues = subReportData.getData(
                    groupKey, subReportTargetAggregationStrategy );
            processingData.getData(groupKey).replaceValues(this,
                    subReportValues != null && !subReportValues.isEmpty() ? subReportValues : NULL_VALUE_SINGLETON);
        }

        // Summary rows are copied the same way, but only when the sub-report builds summaries;
        // that flag was taken from the main builder when the sub-report was created.
        if (subReportBuilder.isBuildSummary()) {
            for (OlapReportGroupKey summaryKey : subReportData.summaryKeySet()) {
                summaryKey.dropIndex();
                Collection<? extends Comparable> subReportValues = subReportData.getSummary(
                        summaryKey, subReportTargetAggregationStrategy );
                processingData.getSummary(summaryKey).replaceValues(this,
                        subReportValues != null && !subReportValues.isEmpty() ? subReportValues : NULL_VALUE_SINGLETON);
            }
        }
    }

    private List<String> getNames(@NotNull Collection<? extends FieldStrategy> fieldStrategies) {
        return fieldStrategies.stream().map(FieldStrategy::getCanonicalId).collect(Collectors.toList());
    }

    /**
     * Renders filters as {id=criteria, ...} for the debug log line.
     */
    private String formatWithNames(@NotNull Map<? extends FieldFilterStrategy, ?> fieldStrategies) {
        return String.format("{%s}", fieldStrategies.entrySet().stream().map(e -> String.format("%s=%s", e.getKey().getCanonicalId(), e.getValue())).collect(Collectors.joining(", ")));
    }

    @NotNull
    public String getSubReportId() {
        return subReportId;
    }

    public void setSubReportId(@NotNull String subReportId) {
        this.subReportId = subReportId;
    }

    public String getSubReportFieldId() {
        return subReportFieldId;
    }

    public void setSubReportFieldId(String subReportFieldId) {
        this.subReportFieldId = subReportFieldId;
    }

    public TResult getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(TResult defaultValue) {
        this.defaultValue = defaultValue;
    }
}
