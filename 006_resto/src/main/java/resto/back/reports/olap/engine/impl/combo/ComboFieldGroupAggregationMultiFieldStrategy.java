/*
 * Collapses a group's raw values into one result by passing whole value maps, rather than one
 * extracted value, to a multi-field aggregator. Each raw value is a map of named fields, and a
 * value whose identity fields match an earlier one is skipped, so each distinct identity counts
 * once. It uses identityParams from the parent class and does not use the parent's gate function
 * or single-value aggregator.
 */
package resto.back.reports.olap.engine.impl.combo;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.utils.CollectionAggregator;

/** Стратегия с основой на {@link ComboFieldGroupAggregationStrategy}, но использующая несколько полей для агрегации */
public class ComboFieldGroupAggregationMultiFieldStrategy<TProj, TDBResult extends Comparable<TDBResult>, TResult extends Comparable<TResult>> extends ComboFieldGroupAggregationStrategy<TProj, TDBResult, TResult> {

    /** Агрегационная функция */
    @NotNull
    private CollectionAggregator<Map<String, Comparable<?>>, TResult> multiFieldAggregator;

    @Override
    public TResult collapse(@NotNull ReportBuilder reportBuilder, @NotNull Map<FieldGroupStrategy, Comparable> groupKey, @NotNull Collection<TDBResult> values, boolean isSummary) {
        // Выборка уникальных значений
        Set<Map<String, Comparable<?>>> usedIdentifiers = Sets.newHashSet();
        Collection<Map<String, Comparable<?>>> aggregationValues = Lists.newArrayList();

        for (TDBResult v : values) {
            // Every value must actually be a map of named fields; any other type fails here with
            // ClassCastException.
            Map<String, Comparable<?>> valuesMap = (Map<String, Comparable<?>>) v;
            Map<String, Comparable<?>> idMap = new HashMap<String, Comparable<?>>();

            for (Map.Entry<String, Comparable<?>> entry : valuesMap.entrySet()) {
                String key = entry.getKey();
                Comparable<?> value = entry.getValue();

                // Only keys listed in identityParams form the identity. With identityParams {"id"}
                // and values {id:1,sum:10}, {id:1,sum:20}, {id:2,sum:5}, the first and third
                // values are kept. With an empty identityParams every identity is empty, so only
                // the first value survives.
                if (identityParams.contains(key))
                    idMap.put(key, value);
            }

            if (!usedIdentifiers.contains(idMap)) {
                usedIdentifiers.add(idMap);
                aggregationValues.add(valuesMap);
            }
        }

        // The aggregator receives the complete maps of the kept values, in the order in which each
        // identity first appeared.
        return multiFieldAggregator.aggregate(aggregationValues);
    }

    @NotNull
    public CollectionAggregator<Map<String, Comparable<?>>, TResult> getMultiFieldAggregator() {
        return this.multiFieldAggregator;
    }

    public void setMultiFieldAggregator(@NotNull CollectionAggregator<Map<String, Comparable<?>>, TResult> multiFieldAggregator) {
        this.multiFieldAggregator = multiFieldAggregator;
    }
}
