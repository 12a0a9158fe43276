/*
 * Base for report fields built from several other field strategies, each source named by a string
 * key. contextPrepare resolves the ids in sourceStrategiesIdMap against the report config into
 * sourceStrategiesMap. It then makes sure every source is in the builder's processing lists, ahead
 * of this strategy when both share a list. preprocess runs over the raw rows: it reads each
 * source's value from the row and stores under this strategy either the read function's result or
 * a sorted ComparableMap of those values. The subclasses add grouping or aggregation behaviour on
 * top.
 */
package resto.back.reports.olap.engine.impl.combo;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import resto.back.reports.olap.engine.Field;
import resto.back.reports.olap.engine.FieldAggregationStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.FieldStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.ReportConfig;
import resto.back.reports.olap.engine.impl.AbstractFieldStrategy;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.TypedProjection;
import resto.index.ComparableMap;
import resto.utils.Functions;

/**
 * Стратегия обработки поля, которое формируется с помощью нескольких полей
 */
public class ComboFieldStrategy<TProj, TResult extends Comparable<TResult>> extends AbstractFieldStrategy<Map<String, TProj>, TResult, Field> {

    /** Исходные стратегии, по которым строится поле */
    private SortedMap<String, FieldStrategy> sourceStrategiesMap;

    /**
     * Maps parameter names to strategy ids and starts empty rather than null, so contextPrepare
     * builds a source map, possibly empty, whenever none was set directly.
     */
    private SortedMap<String, String> sourceStrategiesIdMap = new TreeMap<String, String>();
    /**
     * Признак, показывающий, что данному полю требуется оптимизация стартового остатка (замещение), в случаях, когда в
     * том числе и на его основании строится набор полей для замещения
     */
    private boolean startBalanceOptimizable;

    @Override
    public TypedProjection<Map<String, TProj>> getProjection(ReportBuilder reportBuilder) {
        return null;
    }

    @Override
    public TResult processCriteriaResult(ReportBuilder reportBuilder, CriteriaResult criteriaResult) {
        return null;
    }

    @Override
    public void preprocess(ReportBuilder reportBuilder, Collection<Map<FieldStrategy, Comparable>> primaryData) {
        // Each row supplies the source values by strategy; a source with no entry in the row
        // yields null under its name.
        for (Map<FieldStrategy, Comparable> rowMap : primaryData) {
            final Map<FieldStrategy, Comparable> finalRowMap = rowMap;
            // Names keep the sorted order of the source map. With sources {a→s1, b→s2} and row
            // {s1:5, s2:7}, this gives {a:5, b:7}.
            final Map<String, TProj> comboValueMap = Functions.transformValues(sourceStrategiesMap,
                    strategy -> (TProj) finalRowMap.get(strategy));
            // The row is changed in place, so later strategies and postprocessing read this value
            // under this strategy. The default copies the values into a TreeMap so that the
            // comparable map is ordered by name.
            finalRowMap.put(this, getReadFunction() != null ? getReadFunction().apply(comboValueMap) : new ComparableMap(new TreeMap<String, TProj>(comboValueMap)));
        }
    }

    /** Вернуть все исходные стратегии */
    public Collection<FieldStrategy> getSourceStrategies() {
        return getSourceStrategiesMap().values();
    }

    /** Вернуть все исходные стратегии в соответствии с id */
    public Map<String, FieldStrategy> getSourceStrategiesMap() {
        return sourceStrategiesMap;
    }

    /** Создать карту стратегий на основе списка id стратегий */
    private void buildSourceStrategiesMap(ReportConfig reportConfig) {
        Map<String, FieldStrategy> strategiesMap = Maps.newHashMap();

        final Map<String, FieldAggregationStrategy> aggregationStrategyMap = reportConfig.getStrategiesMap(FieldAggregationStrategy.class);
        final Map<String, FieldGroupStrategy> groupStrategyMap = reportConfig.getStrategiesMap(FieldGroupStrategy.class);

        // Если поле агрегационное, то в первую очередь доступны все группировочные поля, и следом агрегационные
        if (this instanceof FieldAggregationStrategy) {
            // The later putAll wins on duplicate ids, so an aggregation combo resolves a shared id
            // to the aggregation strategy and a grouping combo resolves it to the grouping
            // strategy.
            strategiesMap.putAll(groupStrategyMap);
            strategiesMap.putAll(aggregationStrategyMap);
        // Если поле группировочное, то в первую очередь доступны все агрегационные поля, и следом группировочные
        } else if (this instanceof FieldGroupStrategy) {
            strategiesMap.putAll(aggregationStrategyMap);
            strategiesMap.putAll(groupStrategyMap);
        }

        // An id that the config does not know gives a null source under that name.
        setSourceStrategiesMap(Functions.transformValues(getSourceStrategiesIdMap(), strategiesMap::get));

    }

    public void setSourceStrategiesMap(Map<String, FieldStrategy> sourceStrategiesMap) {
        // Copied into a TreeMap, so the names stay sorted and later changes to the caller's map do
        // not reach this strategy.
        this.sourceStrategiesMap = new TreeMap<String, FieldStrategy>(sourceStrategiesMap);
    }

    @Override
    public void contextPrepare(ReportBuilder reportBuilder) {
        super.contextPrepare(reportBuilder);
        // A map set through the setter is kept as is, and a built map is reused on later calls
        // instead of being rebuilt.
        if (getSourceStrategiesMap() == null && getSourceStrategiesIdMap() != null)
            buildSourceStrategiesMap(reportBuilder.getReportConfig());

        List strategyList = getListForStrategy(reportBuilder, this);

        // Проверка для включения всех исходных стратегий в набор обрабатываемых полей
        for (FieldStrategy strategy : getSourceStrategies()) {
            List otherStrategyList = getListForStrategy(reportBuilder, strategy);

            // When a source shares this strategy's list, it must come first: a missing source is
            // inserted just before this one, and one that sits later is moved. Example: [this, s]
            // becomes [this] and then [s, this].
            if (strategyList != null && strategyList == otherStrategyList && strategyList.contains(this)) {
                if (!strategyList.contains(strategy)) {
                    List<FieldStrategy> collection = strategyList;
                    collection.add(collection.indexOf(this), strategy);
                    // The newly added source is prepared as well, so a combo source pulls in its
                    // own sources in turn.
                    strategy.contextPrepare(reportBuilder);
                } else if (strategyList.indexOf(this) < strategyList.indexOf(strategy)) {
                    strategyList.remove(strategy);
                    List<FieldStrategy> collection = strategyList;
                    collection.add(collection.indexOf(this), strategy);
                }
            } else if (otherStrategyList != null && !otherStrategyList.contains(strategy)) {
                otherStrategyList.add(strategy);
                strategy.contextPrepare(reportBuilder);
            }
        }
    }

    /** Вернуть список для стратегии */
    private List getListForStrategy(ReportBuilder reportBuilder, FieldStrategy strategy) {
        List strategyList = null;
        // A strategy of neither kind gets null, and the caller then adds nothing for it.
        if (strategy instanceof FieldAggregationStrategy)
            strategyList = reportBuilder.getFieldAggregationStrategies();
        else if (strategy instanceof FieldGroupStrategy)
            strategyList = reportBuilder.getFieldGroupStrategies();
        return strategyList;
    }

    /** Вернуть id всех исходных стратегий */
    public SortedMap<String, String> getSourceStrategiesIdMap() {
        return sourceStrategiesIdMap;
    }

    public void setSourceStrategiesIdMap(SortedMap<String, String> sourceStrategiesIdMap) {
        this.sourceStrategiesIdMap = sourceStrategiesIdMap;
    }

    @Override
    public boolean isStartBalanceOptimizable() {
        return startBalanceOptimizable;
    }

    public void setStartBalanceOptimizable(boolean startBalanceOptimizable) {
        this.startBalanceOptimizable = startBalanceOptimizable;
    }
}
