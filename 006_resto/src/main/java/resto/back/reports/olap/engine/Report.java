/*
 * Holds a finished report as a list of rows, each a map of field name to value, plus a summary map
 * whose keys are themselves maps of values. Jackson writes data directly and writes summary
 * through a pair of converters, since a JSON object cannot have map keys.
 */
package resto.back.reports.olap.engine;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClass;

@DataClass
public class Report {

    public static final Joiner END_OF_LINE_JOINER = Joiner.on('\n');

    @NotNull
    private final List<String> groupingRowFields;
    @NotNull
    private final List<String> groupingColFields;
    @NotNull
    private final List<String> aggregationFields;

    @JsonProperty
    @NotNull
    private List<Map<String, Object>> data;

    @NotNull
    private Map<Map<String, Object>, Map<String, Object>> summary;

    public Report() {
        this.groupingRowFields = new ArrayList<>();
        this.groupingColFields = new ArrayList<>();
        this.aggregationFields = new ArrayList<>();
        this.data = new ArrayList<>();
        this.summary = new HashMap<>();
    }

    /**
     * The given list and map are kept as they are and replace the empty ones made just before; the
     * field name lists stay empty.
     */
    public Report(@NotNull List<Map<String, Object>> data, @NotNull Map<Map<String, Object>, Map<String, Object>> summary) {
        this.groupingRowFields = new ArrayList<>();
        this.groupingColFields = new ArrayList<>();
        this.aggregationFields = new ArrayList<>();
        this.data = new ArrayList<>();
        this.summary = new HashMap<>();
        this.data = data;
        this.summary = summary;
    }

    @NotNull
    public List<String> getGroupingRowFields() {
        return groupingRowFields;
    }

    @NotNull
    public List<String> getGroupingColFields() {
        return groupingColFields;
    }

    @NotNull
    public List<String> getAggregationFields() {
        return aggregationFields;
    }

    @NotNull
    public List<Map<String, Object>> getData() {
        return data;
    }

    @NotNull
    public Map<Map<String, Object>, Map<String, Object>> getSummary() {
        return summary;
    }

    /**
     * Turns each summary entry into a two-element list [key, value], so {{a:1}->{s:5}} becomes
     * [[{a:1},{s:5}]].
     */
    @JsonProperty("summary")
    @NotNull
    public List<List<Map<String, Object>>> getSummaryJson() {
        return summary
                .entrySet()
                .stream()
                .map(e -> Arrays.asList(e.getKey(), e.getValue()))
                .collect(Collectors.toList());
    }

    /**
     * Rebuilds the map with element 0 as key and element 1 as value. A key that appears twice
     * makes Collectors.toMap throw IllegalStateException.
     */
    @JsonProperty("summary")
    public void setSummaryJson(@NotNull List<List<Map<String, Object>>> summaryJson) {
        this.summary = summaryJson.stream().collect(Collectors.toMap(t -> t.get(0), v -> v.get(1)));
    }


    @Override
    public String toString() {
        // Prints rows one per line, and summary entries one per line as key->value.
        return String.format("Report{%n" +
                " groupingRowFields=%s, %n" +
                " groupingColFields=%s, %n" +
                " aggregationFields=%s, %n" +
                " data=%n%s, %n" +
                " summary=%n%s}",
                        groupingRowFields, groupingColFields, aggregationFields,
                        END_OF_LINE_JOINER.join(data),
                        END_OF_LINE_JOINER.withKeyValueSeparator("->").join(summary));
    }
}
