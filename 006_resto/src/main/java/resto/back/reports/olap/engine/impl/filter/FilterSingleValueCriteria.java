/*
 * Matches values equal to a single stored value, in memory and as a Hibernate restriction. apply
 * compares input to value, treating BigDecimal specially. createCriterion maps value to property
 * values through the inverse function and picks IS NULL, equality or IN according to how many
 * values come back. The parameter counts and date validation read the same field.
 */
package resto.back.reports.olap.engine.impl.filter;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Set;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.engine.FieldFilterStrategy;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.OlapFilterError;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.hibernate.Property;
import resto.db.hibernate.PropertyValuesAllowedRaw;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;

/**
 * Фильтр, отбирающий значения, равные указанному.
 *
 * @deprecated В дальнейшем проще использовать {@link FilterIncludeValuesCriteria}
 */
@DataClass
@Deprecated
public class FilterSingleValueCriteria<T> extends FilterCriteria<T> {

    /**
     * A null value is allowed; it is passed to the inverse function like any other value.
     */
    @DefaultNull
    @Nullable
    private T value;

    @SuppressWarnings("UnusedDeclaration")
    public FilterSingleValueCriteria(@Nullable final T value) {
        this.value = value;
    }

    public FilterSingleValueCriteria() {
        this(null);
    }

    @Override
    public boolean apply(@Nullable final T input) {
        // BigDecimal values are compared by DecimalUtils.areEqual rather than equals, since
        // BigDecimal.equals also compares scale (2.0 vs 2.00).
        if (value instanceof BigDecimal) {
            return DecimalUtils.areEqual((BigDecimal) value, (BigDecimal) input);
        }
        return Objects.equal(input, getValue());
    }

    @SuppressWarnings("UnusedDeclaration")
    @Nullable
    public T getValue() {
        return value;
    }

    public void setValue(@Nullable final T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    @NotNull
    @Override
    public <R> Criterion createCriterion(@NotNull final Property<R> property, @NotNull final Function<T, Collection<R>> inverseFunction) {
        final Collection<R> propertyValues = inverseFunction.apply(getValue());

        // With no mapped values the restriction is IS NULL, with one it is equality, and with
        // several it is IN; for example, a value mapping to [7, 9] yields IN (7, 9).
        switch (propertyValues.size()) {
            case 0:
                return property.isNull();
            case 1:
                final R propertyOnlyValue = Iterables.getOnlyElement(propertyValues);
                return ((Property) property).isEqualTo(propertyOnlyValue);
            default:
                return PropertyValuesAllowedRaw.ofOlapProperty(property).isIn(propertyValues);
        }
    }

    @Override
    public <R> int getCriterionParametersCount(@NotNull Function<T, Collection<R>> inverseFunction) {
        // Counts the mapped property values, so it is 0 when the value maps to nothing, matching
        // the parameterless IS NULL branch.
        return inverseFunction.apply(value).size();
    }

    @Override
    public int getCriterionParametersCount() {
        // Without an inverse function exactly one parameter, the stored value, is assumed.
        return 1;
    }

    @Override
    public Set<OlapFilterError> validateDateValues(@NotNull FieldFilterStrategy<?, ?, FilterCriteria<T>> strategy) {
        // Only a DATE column is checked. When the date is null or at the start of a day, the DATE
        // case falls through to default and returns an empty set.
        switch (strategy.getColumnType()) {
            case DATE:
                final Date date = parseOlapDateField(value);
                if (date != null && !DateUtils.isStartOfTheDay(date)) {
                    return Sets.newHashSet(OlapFilterError.DATE_TYPE_CONTAINS_TIME);
                }
            default:
                return Sets.newHashSet();
        }
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        @SuppressWarnings("unchecked")
        final FilterSingleValueCriteria<?> that = (FilterSingleValueCriteria<?>) obj;
        return Objects.equal(value, that.value);
    }

    @Override
    public String toString() {
        // Prints the value in square brackets, for example "[5]" or "[null]".
        return '[' + String.valueOf(value) + ']';
    }
}
