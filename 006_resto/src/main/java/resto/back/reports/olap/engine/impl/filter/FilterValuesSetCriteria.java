/*
 * Holds a filter criterion as a set of allowed values and answers the engine's questions about it:
 * how many parameters it yields, either directly or after mapping each value to property values,
 * and whether date values carry a time part. Sets made only of BigDecimal and null are kept in a
 * null-first TreeSet, and other sets in a HashSet. getValues repeats that choice lazily, and
 * equals, hashCode and toString all read through it.
 */
package resto.back.reports.olap.engine.impl.filter;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

import resto.back.reports.olap.engine.FieldFilterStrategy;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.OlapFilterError;
import resto.db.DataClass;
import resto.utils.DateUtils;

@SuppressWarnings("deprecation")
@DataClass
public abstract class FilterValuesSetCriteria<T> extends FilterCriteria<T> {

    /**
     * The field is not handed out directly; getValues returns an unmodifiable view of it.
     */
    @JsonProperty("values")
    private Set<T> values;

    /**
     * An empty collection passes the all-BigDecimal check, so this constructor starts with an
     * empty TreeSet.
     */
    protected FilterValuesSetCriteria() {
        this(Collections.<T>emptySet());
    }

    protected FilterValuesSetCriteria(@NotNull Collection<T> values) {
        setValues(values);
    }

    @SafeVarargs
    protected FilterValuesSetCriteria(@NotNull T... values) {
        this(Arrays.asList(values));
    }

    @NotNull
    public Set<T> getValues() {
        // Converts the field when it holds a non-TreeSet of only BigDecimal or null, for instance
        // if it was assigned without going through setValues; otherwise 1.0 and 1.00 would stay as
        // two entries.
        if (!(values instanceof TreeSet) && needConvertToTreeSet(values)) {
            values = convertToTreeSet(values);
        }
        return Collections.unmodifiableSet(values);
    }

    public void setValues(@NotNull Collection<T> values) {
        // Example: BigDecimal 1.0 and 1.00 become one TreeSet element, so
        // getCriterionParametersCount() returns 1, while the strings "a" and "a" become one
        // HashSet element. The input collection is copied into the new set either way.
        this.values = needConvertToTreeSet(values) ? convertToTreeSet(values) : new HashSet<T>(values);
    }

    @Override
    public <R> int getCriterionParametersCount(@NotNull Function<T, Collection<R>> inverseFunction) {
        // Counts distinct mapped values rather than criterion values: two values that both map to
        // the same two entities give 2.
        return transformValuesToPropertyType(inverseFunction).size();
    }

    @Override
    public int getCriterionParametersCount() {
        return values.size();
    }

    @Override
    public Set<OlapFilterError> validateDateValues(@NotNull FieldFilterStrategy<?, ?, FilterCriteria<T>> strategy) {
        switch (strategy.getColumnType()) {
            case DATE:
                // Stops at the first value that has a time part and returns only that error, and
                // values parsed to null are skipped. Any other column type, and a DATE set with no
                // such value, give an empty set.
                for (Object value : values) {
                    Date date = parseOlapDateField(value);
                    if (date != null && !DateUtils.isStartOfTheDay(date)) {
                        return Sets.newHashSet(OlapFilterError.DATE_TYPE_CONTAINS_TIME);
                    }
                }
                return Sets.newHashSet();
        }
        return Sets.newHashSet();
    }

    protected <R> Collection<R> transformValuesToPropertyType(Function<T, Collection<R>> inverseFunction) {
        @SuppressWarnings("unchecked")
        Collection<R> propertyValues = new HashSet<>();

        // Transform collection of values to collection of properties.
        for (T value : getValues()) {
            // A HashSet collects the results, so a property value shared by several criterion
            // values is counted once.
            propertyValues.addAll(inverseFunction.apply(value));
        }

        return propertyValues;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> TreeSet<T> convertToTreeSet(Collection<T> values) {
        // nullsFirst lets the natural ordering accept null elements, which plain compareTo would
        // reject. The elements must be Comparable, which holds for the BigDecimal-only sets this
        // is called for.
        TreeSet result = Sets.newTreeSet(Ordering.natural().nullsFirst());
        result.addAll(values);
        return result;
    }

    /**
     * Коллекции только из null и BigDecimal хранятся в TreeSet, чтобы значения сравнивались
     * через compareTo (без учёта масштаба BigDecimal).
     */
    private static <T> boolean needConvertToTreeSet(Collection<T> values) {
        return values.stream().allMatch(t -> t == null || t instanceof BigDecimal);
    }

    // -------- Object methods --------

    @Override
    public boolean equals(Object obj) {
        // The check is instanceof rather than an exact class match, so instances of different
        // subclasses with equal value sets are equal.
        if (!(obj instanceof FilterValuesSetCriteria)) {
            return false;
        }

        FilterValuesSetCriteria<?> that = (FilterValuesSetCriteria<?>) obj;
        return this.getValues().equals(that.getValues());
    }

    @Override
    public int hashCode() {
        return getValues().hashCode();
    }

    @Override
    public String toString() {
        // Example: BigDecimal values {5, null} print as "[NULL, 5]", because the TreeSet puts null
        // first.
        return '[' + Joiner.on(", ").useForNull("NULL").join(getValues()) + ']';
    }
}
