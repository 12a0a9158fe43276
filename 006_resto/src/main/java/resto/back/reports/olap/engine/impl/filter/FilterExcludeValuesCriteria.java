/*
 * Filters out values that belong to a fixed set, both in memory and as a Hibernate restriction.
 * The set is stored and compared by the FilterValuesSetCriteria superclass. This class only
 * inverts membership: apply negates contains, and createCriterion emits a NOT IN over the values
 * after they have been converted to the property's type.
 */
package resto.back.reports.olap.engine.impl.filter;

import com.google.common.base.Function;

import java.util.Collection;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;

import resto.db.DataClass;
import resto.db.hibernate.FunctionGroupProperty;
import resto.db.hibernate.Property;
import resto.db.hibernate.PropertyValuesAllowedRaw;

/**
 * Фильтр для значений, не входящих в указанное множество.
 */
@DataClass
public class FilterExcludeValuesCriteria<T> extends FilterValuesSetCriteria<T> {

    @SuppressWarnings("UnusedDeclaration")
    public FilterExcludeValuesCriteria() {
    }

    public FilterExcludeValuesCriteria(@NotNull final Collection<T> values) {
        super(values);
    }

    @SafeVarargs
    public FilterExcludeValuesCriteria(final T... values) {
        super(values);
    }

    @Override
    public boolean apply(final T input) {
        // Negated membership, so with values {1, 2} input 3 passes and 2 is rejected.
        return !getValues().contains(input);
    }

    @NotNull
    @SuppressWarnings("unchecked")
    @Override
    public <R> Criterion createCriterion(@NotNull final Property<R> property, @NotNull final Function<T, Collection<R>> inverseFunction) {
        // The inherited helper maps each filter value through inverseFunction, so the NOT IN list
        // holds values in the property's type rather than the filter's.
        final Collection<R> values = transformValuesToPropertyType(inverseFunction);
        // A FunctionGroupProperty builds its own NOT IN; any other property is wrapped by
        // PropertyValuesAllowedRaw first.
        if (property instanceof FunctionGroupProperty) {
            return ((FunctionGroupProperty) property).isNotIn(values);
        }
        return PropertyValuesAllowedRaw.ofOlapProperty(property).isNotIn(values);
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof check keeps an exclude filter from equalling an include filter that holds
        // the same values.
        return o instanceof FilterExcludeValuesCriteria && super.equals(o);
    }

    @Override
    public int hashCode() {
        // Adding the class-name hash gives include and exclude filters over the same set different
        // hash codes.
        return FilterExcludeValuesCriteria.class.getSimpleName().hashCode() + 31 * super.hashCode();
    }

    @Override
    public String toString() {
        return "Not in " + super.toString();
    }
}
