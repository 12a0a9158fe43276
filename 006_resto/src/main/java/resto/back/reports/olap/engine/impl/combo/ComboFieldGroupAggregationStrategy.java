/*
 * Collapses a group's raw values, each a map of named fields, into one result. Values are
 * deduplicated by the fields named in identityParams, and the gate function reduces the remaining
 * fields of each kept value to one value. The aggregator then reduces those values to the result.
 * Only the first value with a given identity combination counts. The default gate takes the first
 * entry of the data map; because that map is a HashMap, which field it takes is not fixed when
 * there are several.
 */
package resto.back.reports.olap.engine.impl.combo;

import com.google.common.base.Function;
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

/** Стратегия агрегации значений комплексного поля с группировкой идентичных значений */
public class ComboFieldGroupAggregationStrategy<TProj, TDBResult extends Comparable<TDBResult>, TResult extends Comparable<TResult>> extends ComboFieldAggregatedFunctionStrategy<TProj, TDBResult, TResult> {

    /** Идентификаторы, по которым проверяется идентичность двух значений */
    protected Collection<String> identityParams;
    /** Функция, получающая значение агрегации из набора полей */
    private Function<Map<String, Comparable<?>>, Comparable<?>> aggregationGateFunction = new Function<Map<String, Comparable<?>>, Comparable<?>>() {
        @Override
        public Comparable<?> apply(Map<String, Comparable<?>> valuesMap) {
            // If every key is an identity field, the data map is empty and this returns null, and
            // that null is still added to the aggregated list.
            return !valuesMap.isEmpty() ? valuesMap.values().iterator().next() : null;
        }
    };
    /** Функция для агрегации значений */
    private CollectionAggregator<Comparable<?>, TResult> aggregator;

    @Override
    public TResult collapse(@NotNull ReportBuilder reportBuilder, @NotNull Map<FieldGroupStrategy, Comparable> groupKey, @NotNull Collection<TDBResult> values, boolean isSummary) {
        // Выборка уникальных значений
        Set<Map<String, Comparable<?>>> usedIdentifiers = Sets.newHashSet();
        Collection<Comparable<?>> aggregationValues = Lists.newArrayList();

        for (TDBResult v : values) {
            // Every value must be a map of named fields; any other type fails here with
            // ClassCastException.
            Map<String, Comparable<?>> valuesMap = (Map<String, Comparable<?>>) v;
            Map<String, Comparable<?>> idMap = new HashMap<String, Comparable<?>>();
            Map<String, Comparable<?>> dataMap = new HashMap<String, Comparable<?>>();

            for (Map.Entry<String, Comparable<?>> entry : valuesMap.entrySet()) {
                String key = entry.getKey();
                Comparable<?> value = entry.getValue();

                // identityParams must be set before collapse runs. A key listed in it goes into
                // the identity, and any other key goes into the data handed to the gate.
                if (identityParams.contains(key))
                    idMap.put(key, value);
                else
                    dataMap.put(key, value);
            }

            // With identity {"docId"} and values {docId:A,amount:3}, {docId:A,amount:3} and
            // {docId:B,amount:4}, the gate runs twice and the aggregator gets [3, 4]. Values
            // lacking every identity key share the empty identity, so only the first of them is
            // kept.
            if (!usedIdentifiers.contains(idMap)) {
                aggregationValues.add(aggregationGateFunction.apply(dataMap));
                usedIdentifiers.add(idMap);
            }
        }

        // Gate results reach the aggregator in the order in which each identity first appeared.
        return aggregator.aggregate(aggregationValues);
    }

    public Collection<String> getIdentityParams() {
        return identityParams;
    }

    public void setIdentityParams(Collection<String> identityParams) {
        this.identityParams = identityParams;
    }

    public Function<Map<String, Comparable<?>>, Comparable<?>> getAggregationGateFunction() {
        return aggregationGateFunction;
    }

    public void setAggregationGateFunction(Function<Map<String, Comparable<?>>, Comparable<?>> aggregationGateFunction) {
        this.aggregationGateFunction = aggregationGateFunction;
    }

    public CollectionAggregator<Comparable<?>, TResult> getAggregator() {
        return aggregator;
    }

    public void setAggregator(CollectionAggregator<Comparable<?>, TResult> aggregator) {
        this.aggregator = aggregator;
    }

}
