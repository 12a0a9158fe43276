/*
 * Stores OLAP report cells as one multimap of aggregation field to values per group key, kept in
 * two sorted maps: ordinary rows and summary rows. Group keys come from newKey, and the comparator
 * walks keyOrder so that rows sort field by field. Each new row is also appended to a list, and
 * its position is written into the key that created it. Later lookups with that key read the list
 * directly instead of searching the tree.
 */
package resto.back.reports.olap.engine;

import com.google.common.base.Joiner;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;

public class OlapReportData {

    /**
     * Compares keys field by field in keyOrder and stops at the first difference. A key holding a
     * field sorts before one lacking it: with keyOrder [A, B], {A:x, B:y} comes before {A:x}, so
     * detailed rows precede the row that lacks B. Keys that compare as 0 share one entry in the
     * tree maps.
     */
    private final Comparator<OlapReportGroupKey> comparator = new Comparator<OlapReportGroupKey>() {
        @Override
        public int compare(OlapReportGroupKey k1, OlapReportGroupKey k2) {
            int result = 0;
            for (FieldGroupStrategy fieldKey : keyOrder) {
                if (k1.containsKey(fieldKey) != k2.containsKey(fieldKey)) {
                    // Всегда помещать открытые строки группировки вверх
                    return k1.containsKey(fieldKey) ? -1 : 1;
                }

                result = fieldKey.compare(k1.get(fieldKey), k2.get(fieldKey));
                if (result != 0) {
                    break;
                }
            }
            return result;
        }
    };

    private List<FieldGroupStrategy> keyOrder;
    private TreeMap<OlapReportGroupKey, Multimap<FieldAggregationStrategy, Comparable>> data;
    private TreeMap<OlapReportGroupKey, Multimap<FieldAggregationStrategy, Comparable>> summary;
    /**
     * Lists that run alongside the tree maps and are indexed by OlapReportGroupKey.getIndex. An
     * entry's position is the list size at the moment it was created, so positions run 0, 1, 2 in
     * creation order.
     */
    private ArrayList<Multimap<FieldAggregationStrategy, Comparable>> dataCache;
    private ArrayList<Multimap<FieldAggregationStrategy, Comparable>> summaryCache;

    public OlapReportData(List<FieldGroupStrategy> keyOrder) {
        this.data = new TreeMap<>(comparator);
        this.summary = new TreeMap<>(comparator);
        this.dataCache = new ArrayList<>();
        this.summaryCache = new ArrayList<>();
        this.keyOrder = new ArrayList<>(keyOrder);
    }

    public OlapReportGroupKey newKey(Map<FieldGroupStrategy, Comparable> keyItems) {
        return new OlapReportGroupKey(keyOrder, keyItems);
    }

    public void put(OlapReportGroupKey groupKey, FieldAggregationStrategy fieldKey, Comparable value) {
        getData(groupKey).put(fieldKey, value);
    }

    /**
     * Each value is added, not replaced: the multimap keeps every value per field in insertion
     * order, duplicates included. An empty map adds nothing and creates no row.
     */
    public void put(OlapReportGroupKey groupKey, Map<FieldAggregationStrategy, Comparable> values) {
        for (Map.Entry<FieldAggregationStrategy, Comparable> valuesEntry : values.entrySet()) {
            getData(groupKey)
                    .put(valuesEntry.getKey(), valuesEntry.getValue());
        }
    }

    /**
     * A key that already has an index skips the tree and reads the cache chosen by isSummary.
     * Otherwise a missing entry is created, appended to that cache, and its position is stored in
     * the key. A key equal to an existing entry gets no index, so it is looked up in the tree each
     * time.
     */
    private Multimap<FieldAggregationStrategy, Comparable> computeIfAbsent(Map<OlapReportGroupKey, Multimap<FieldAggregationStrategy, Comparable>> data,
                                                       OlapReportGroupKey groupKey, boolean isSummary) {

        if (groupKey.getIndex() != null) {
            return isSummary ? summaryCache.get(groupKey.getIndex()) : dataCache.get(groupKey.getIndex());
        } else {

            try {
                Multimap<FieldAggregationStrategy, Comparable> result = data.get(groupKey);
                if (result == null) {
                    result = ArrayListMultimap.create();

                    if (isSummary) {
                        groupKey.setIndex(summaryCache.size());
                        summaryCache.add(groupKey.getIndex(), result);
                    } else {
                        groupKey.setIndex(dataCache.size());
                        dataCache.add(groupKey.getIndex(), result);
                    }
                    data.put(groupKey, result);
                }
                return result;
            }
            catch (RestoException e) {
                throw e;
            }
            catch (RuntimeException e) {
                // Any other runtime failure, such as one from a field comparison, is rethrown with
                // the key and with every map entry on its own line.
                throw new RuntimeException(String.format("Error when extracting data by group key:%n" +
                                "%s%n" +
                                "from data:%n" +
                                "%s",
                        groupKey, Joiner.on(System.lineSeparator()).join(data.entrySet())),
                        e);
            }
        }
    }

    public Multimap<FieldAggregationStrategy, Comparable> getData(@NotNull OlapReportGroupKey groupKey) {
        return computeIfAbsent(data, groupKey, false);
    }

    public Multimap<FieldAggregationStrategy, Comparable> getSummary(@NotNull OlapReportGroupKey groupKey) {
        return computeIfAbsent(summary, groupKey, true);
    }

    public Collection getData(@NotNull OlapReportGroupKey groupKey, @NotNull FieldAggregationStrategy fieldKey) {
        return getData(groupKey).get(fieldKey);
    }

    public Collection getSummary(@NotNull OlapReportGroupKey groupKey, @NotNull FieldAggregationStrategy fieldKey) {
        return getSummary(groupKey).get(fieldKey);
    }

    public Set<OlapReportGroupKey> groupKeySet() {
        return data.keySet();
    }

    public Set<OlapReportGroupKey> summaryKeySet() {
        return summary.keySet();
    }
}
