/*
 * Keeps only values that belong to a fixed set, both in memory and as a Hibernate restriction. The
 * set lives in the FilterValuesSetCriteria superclass. apply tests membership directly, and
 * createCriterion first maps the values to the property's type through the inverse function, then
 * emits an IN restriction.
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
 * Критерий, проверяющий на вхождение в указанное множество.
 */
@DataClass
public class FilterIncludeValuesCriteria<TValue> extends FilterValuesSetCriteria<TValue> {

    @SuppressWarnings("UnusedDeclaration")
    public FilterIncludeValuesCriteria() {
    }

    public FilterIncludeValuesCriteria(@NotNull final Collection<TValue> values) {
        super(values);
    }

    @SafeVarargs
    public FilterIncludeValuesCriteria(final TValue... values) {
        super(values);
    }

    @Override
    public boolean apply(final TValue input) {
        // Plain membership test: with values {1, 2}, input 2 passes and 3 is rejected.
        return getValues().contains(input);
    }

    @SuppressWarnings("unchecked")
    @NotNull
    @Override
    public <R> Criterion createCriterion(@NotNull final Property<R> property, @NotNull final Function<TValue, Collection<R>> inverseFunction) {
        final Collection<R> values = transformValuesToPropertyType(inverseFunction);
        // A FunctionGroupProperty builds the IN clause itself; other properties go through
        // PropertyValuesAllowedRaw.ofOlapProperty.
        if (property instanceof FunctionGroupProperty) {
            return ((FunctionGroupProperty) property).isIn(values);
        }
        return PropertyValuesAllowedRaw.ofOlapProperty(property).isIn(values);
    }

    @Override
    public boolean equals(Object o) {
        // Requiring this subclass keeps an include filter unequal to an exclude filter over
        // identical values.
        return o instanceof FilterIncludeValuesCriteria && super.equals(o);
    }

    @Override
    public int hashCode() {
        // The class-name hash term separates this filter's hash from the exclude variant's for the
        // same values.
        return FilterIncludeValuesCriteria.class.getSimpleName().hashCode() + 31 * super.hashCode();
    }

    @Override
    public String toString() {
        return "In " + super.toString();
    }
}
