/*
 * Aggregation strategy that reuses another strategy's database projection and reduces the
 * collected values with its own aggregator. contextPrepare looks up the base strategy by
 * basicStrategyId among the config's strategies, and getProjection delegates to it, so
 * contextPrepare has to run before any projection is requested. collapse reduces a group's values
 * with the aggregator, falling back to the aggregator's empty value when no collection is given.
 */
package resto.back.reports.olap.engine.impl.combo;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.engine.Field;
import resto.back.reports.olap.engine.FieldAggregationStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.FieldStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.AbstractFieldStrategy;
import resto.db.hibernate.TypedProjection;
import resto.utils.Aggregator;
import resto.utils.ColumnType;
import resto.utils.Functions;

/** Стратегия, которая берёт проекцию у другой стратегии и агрегирует значения собственным агрегатором */
public class FieldAggregationStrategyProxy<TProj, TDBResult extends Comparable<TDBResult>, TResult extends Comparable<TResult>> extends AbstractFieldStrategy<TProj, TDBResult, Field> implements FieldAggregationStrategy<TProj, TDBResult, TResult> {

    /** Id исходной стратегии */
    private String basicStrategyId;

    /** Исходная стратегия */
    private FieldStrategy<TProj, TDBResult> basicFieldStrategy;

    /** Аггрегатор, применяемый к полю */
    private Aggregator<TDBResult, TResult> aggregator;

    /**
     * Leaves the id and the aggregator null; both must be set through the setters before
     * contextPrepare and collapse are used.
     */
    protected FieldAggregationStrategyProxy() {}

    /** Конструктор */
    public FieldAggregationStrategyProxy(String id, Field field, ColumnType columnType, @Nullable Class<TDBResult> enumClass, String basicStrategyId,
                                         Aggregator<TDBResult, TResult> aggregator) {
        super(id, field, columnType, enumClass);
        this.basicStrategyId = basicStrategyId;
        this.aggregator = aggregator;
    }

    /** Вернуть Id стратегии, на базе которой строится данная стратегия */
    public String getBasicStrategyId() {
        return basicStrategyId;
    }

    public void setBasicStrategyId(String basicStrategyId) {
        this.basicStrategyId = basicStrategyId;
    }

    /**
     * Null until contextPrepare has resolved the id.
     */
    public FieldStrategy<TProj, TDBResult> getBasicStrategy() { return basicFieldStrategy; }

    /** Вернуть аггрегатор */
    public Aggregator<TDBResult, TResult> getAggregator() {
        return aggregator;
    }

    public void setAggregator(Aggregator<TDBResult, TResult> aggregator) {
        this.aggregator = aggregator;
    }

    @Override
    public TResult collapse(@NotNull ReportBuilder reportBuilder, @NotNull Map<FieldGroupStrategy, Comparable> groupKey, @NotNull Collection<TDBResult> values, boolean isSummary) {
        // Only a null collection gives the aggregator's empty value directly; an empty but
        // non-null collection still goes through Functions.aggregate.
        TResult result = values != null ? Functions.aggregate(values, aggregator) : aggregator.emptyValue();
        return result;
    }

    @Override
    public void contextPrepare(ReportBuilder reportBuilder) {
        // The superclass preparation runs first, then the base lookup; an id missing from the
        // config leaves the base strategy null.
        super.contextPrepare(reportBuilder);
        //Получаем исходную стратегию по её id
        basicFieldStrategy = (FieldStrategy<TProj, TDBResult>) reportBuilder.getReportConfig().getStrategiesMap(FieldStrategy.class).get(getBasicStrategyId());
    }

    @Override
    public TypedProjection<TProj> getProjection(ReportBuilder reportBuilder) {
        // The base strategy's projection is returned unchanged, so the database query fetches the
        // same column as the base field and only the aggregation differs.
        return getBasicStrategy().getProjection(reportBuilder);
    }
}
