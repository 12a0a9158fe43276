/*
 * Describes one column of an OLAP report: its name and value type come from DataSetColumn, and
 * this class adds flags for aggregation, grouping and filtering, a set of tag strings and a
 * deprecated mark. Only the three flags and the tags carry JSON property names.
 */
package resto.back.reports.olap;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.hibernate.validator.NotNull;

import resto.db.DataClass;
import resto.db.DefaultBool;
import resto.utils.ColumnType;
import resto.utils.DataSetColumn;

@DataClass
public class OlapReportColumn extends DataSetColumn {
    /**
     * Type used when a column is built from a name alone.
     */
    public static final ColumnType DEFAULT_COLUMN_TYPE = ColumnType.STRING;

    @JsonProperty("aggregationAllowed")
    @DefaultBool(true)
    private boolean aggregationAllowed = false;

    @JsonProperty("groupingAllowed")
    @DefaultBool(true)
    private boolean groupingAllowed = false;

    @JsonProperty("filteringAllowed")
    @DefaultBool(false)
    private boolean filteringAllowed = false;

    /**
     * A TreeSet keeps tags sorted and unique, and it rejects a null tag with an exception.
     */
    @JsonProperty("tags")
    @NotNull
    private final Set<String> tags = new TreeSet<>();

    /**
     * Has no JSON property or default annotation, unlike the other flags.
     */
    private boolean deprecated;

    @SuppressWarnings("UnusedDeclaration")
    protected OlapReportColumn() {
    }

    public OlapReportColumn(String name, ColumnType type) {
        super(name, type);
    }

    public OlapReportColumn(String name) {
        super(name, DEFAULT_COLUMN_TYPE);
    }

    @Override
    public void setType(ColumnType type) {
        super.setType(type);
    }

    @Override
    public void setName(String name) {
        super.setName(name);
    }

    public boolean isAggregationAllowed() {
        return aggregationAllowed;
    }

    public void setAggregationAllowed(boolean aggregationAllowed) {
        this.aggregationAllowed = aggregationAllowed;
    }

    public boolean isGroupingAllowed() {
        return groupingAllowed;
    }

    public void setGroupingAllowed(boolean groupingAllowed) {
        this.groupingAllowed = groupingAllowed;
    }

    public void addTag(@org.jetbrains.annotations.NotNull String tag) {
        // Adding a tag that is already present does nothing.
        tags.add(tag);
    }

    @org.jetbrains.annotations.NotNull
    public Set<String> getTags() {
        // A read-only view over the live set, so tags added later show up in views obtained
        // earlier.
        return Collections.unmodifiableSet(tags);
    }

    public boolean isFilteringAllowed() {
        return filteringAllowed;
    }

    public void setFilteringAllowed(boolean filteringAllowed) {
        this.filteringAllowed = filteringAllowed;
    }

    public boolean isDeprecated() {
        return deprecated;
    }

    public void setDeprecated(boolean deprecated) {
        this.deprecated = deprecated;
    }
}
