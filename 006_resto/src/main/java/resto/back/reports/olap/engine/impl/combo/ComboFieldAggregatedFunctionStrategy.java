/*
 * Computes a derived aggregation column after grouping. For every group row, and for every summary
 * row when the builder asks for summaries, it gathers one argument per named source strategy into
 * a map and stores the function's result under this strategy in that row's data. Aggregation
 * sources contribute the first value recorded for them in the row's multimap, and grouping sources
 * contribute the row's key item. The work runs in postprocess after the superclass postprocess. It
 * needs the source strategy map, which contextPrepare in the parent class builds from ids when it
 * was not set directly.
 */
package resto.back.reports.olap.engine.impl.combo;

import com.google.common.base.Function;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import net.jcip.annotations.NotThreadSafe;

import org.jetbrains.annotations.NotNull;

import resto.back.reports.olap.engine.FieldAggregationStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.FieldStrategy;
import resto.back.reports.olap.engine.OlapReportData;
import resto.back.reports.olap.engine.OlapReportGroupKey;
import resto.back.reports.olap.engine.ReportBuilder;

/**
 * Стратегия обработки поля, которое формируется с помощью нескольких полей
 */
public class ComboFieldAggregatedFunctionStrategy<TProj, TDBResult extends Comparable<TDBResult>, TResult extends Comparable<TResult>> extends ComboFieldStrategy<TProj, TDBResult> implements FieldAggregationStrategy<Map<String, TProj>, TDBResult, TResult> {

    /** Функция для создания поля по map'е исходных полей */
    private Function<Map<String, Object>, TResult> aggregationFunction;

    /**
     * Leaves the function null, so postprocess does nothing beyond the superclass step until
     * setAggregationFunction is called.
     */
    protected ComboFieldAggregatedFunctionStrategy() {
    }

    /** Конструктор */
    public ComboFieldAggregatedFunctionStrategy(Function<Map<String, Object>, TResult> aggregationFunction) {
        this.aggregationFunction = aggregationFunction;
    }

    @Override
    public TResult collapse(@NotNull ReportBuilder reportBuilder, @NotNull Map<FieldGroupStrategy, Comparable> groupKey,
                            @NotNull Collection<TDBResult> values, boolean isSummary) {
        return null;
    }

    /** Объект, выполняющий подготовку данных */
    @NotThreadSafe
    private class DataPostProcessor {

        /** Map аргументов функции */
        final Map<String, Object> aggregationArgumentMap = Maps.newHashMapWithExpectedSize(getSourceStrategiesMap().size());

        /** Выполнить обработку данных группы */
        private void process(@NotNull Map<FieldGroupStrategy, Comparable> groupKey, @NotNull Multimap<FieldAggregationStrategy, Comparable> aggregatedData) {
            // The same map is reused for every row, and sources of neither kind put nothing, so
            // clearing makes them absent rather than left over from the previous row.
            aggregationArgumentMap.clear();
            // Проходим по всем входящим стратегиям
            for (Map.Entry<String, FieldStrategy> sourceStrategyEntry : getSourceStrategiesMap().entrySet()) {
                final FieldStrategy sourceStrategy = sourceStrategyEntry.getValue();
                final String functionParamName = sourceStrategyEntry.getKey();
                // A source that is neither an aggregation nor a grouping strategy contributes no
                // key at all, so the function must tolerate missing names.
                if (sourceStrategy instanceof FieldAggregationStrategy) {
                    // Поле может иметь несколько значений, поэтому просто берем первое
                    final FieldAggregationStrategy aggregationStrategy = (FieldAggregationStrategy) sourceStrategy;
                    // An absent source gives an empty or null collection here, and either case
                    // becomes a null argument on the next line.
                    Collection<Comparable> srcValues = aggregatedData.get(aggregationStrategy);
                    // Only the first value counts: if the row holds 5 and then 7 for this source,
                    // the argument is 5, with the order set by the multimap implementation.
                    aggregationArgumentMap.put(functionParamName, srcValues != null && !srcValues.isEmpty() ? srcValues.iterator().next() : null);
                } else if (sourceStrategy instanceof FieldGroupStrategy) {
                    final FieldGroupStrategy sourceGroupStrategy = (FieldGroupStrategy) sourceStrategy;
                    // Null when this row's key has no item for that grouping strategy.
                    aggregationArgumentMap.put(functionParamName, groupKey.get(sourceGroupStrategy));
                }
            }
            // replaceValues drops any earlier values for this strategy and leaves exactly one, the
            // result, which may be null. The function receives the same mutable map on every row,
            // so a function that keeps a reference sees later rows' arguments.
            aggregatedData.replaceValues(ComboFieldAggregatedFunctionStrategy.this, Collections.singleton(getAggregationFunction().apply(aggregationArgumentMap)));
        }

    }

    @Override
    public void postprocess(ReportBuilder reportBuilder, OlapReportData processingData) {
        super.postprocess(reportBuilder, processingData);
        // One processor and one argument map, sized to the number of sources, serve all rows of
        // this call; the processor is not thread safe and is used only by this loop.
        DataPostProcessor postProcessor = new DataPostProcessor();
        // Without a function, rows keep whatever values earlier processing left for this strategy.
        if (getAggregationFunction() != null) {
            for (OlapReportGroupKey groupKey : processingData.groupKeySet()) {
                postProcessor.process(groupKey.getKeyItems(), processingData.getData(groupKey));
            }
            // Summary rows are rewritten only when the builder builds summaries; otherwise their
            // values for this strategy stay as they were.
            if (reportBuilder.isBuildSummary()) {
                for (OlapReportGroupKey summaryKey : processingData.summaryKeySet()) {
                    postProcessor.process(summaryKey.getKeyItems(), processingData.getSummary(summaryKey));
                }
            }
        }
    }

    public Function<Map<String, Object>, TResult> getAggregationFunction() {
        return aggregationFunction;
    }

    public void setAggregationFunction(Function<Map<String, Object>, TResult> aggregationFunction) {
        this.aggregationFunction = aggregationFunction;
    }
}
