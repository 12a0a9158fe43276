/*
 * Supplies a fixed set of filter values that is always reported as actual, together with an
 * optional mapping from each value back to its source objects. The third constructor builds both
 * by applying a function to every source item and grouping the items by result. Revision arguments
 * are ignored.
 */
package resto.back.reports.olap.engine.impl.filter;

import com.google.common.base.Function;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import resto.back.reports.olap.engine.FilteringValuesProvider;
import resto.back.reports.olap.engine.ReportBuilder;

public class ConstantFilteringValuesProvider<T extends Comparable<?>, E> implements FilteringValuesProvider<T, E> {

    private Set<T> values;
    /**
     * Stays null after the first two constructors until setInverseFunction is called.
     */
    private Function<T, Collection<E>> inverseFunction;

    public ConstantFilteringValuesProvider() {
        this.values = Collections.emptySet();
    }

    public ConstantFilteringValuesProvider(Set<T> values) {
        // A read-only view, so later changes to the caller's set still show through.
        this.values = Collections.unmodifiableSet(values);
    }

    public ConstantFilteringValuesProvider(Iterable<E> values, Function<E, T> function) {
        this.values = Sets.newHashSet();
        Multimap<T, E> multimap = HashMultimap.create();
        for (E srcValue : values) {
            T resultValue = function.apply(srcValue);
            this.values.add(resultValue);
            multimap.put(resultValue, srcValue);
        }
        // HashMultimap.get yields an empty collection for an unknown value; sources a1 and a2 both
        // mapping to X give values {X} and inverse X to {a1, a2}.
        this.inverseFunction = multimap::get;
    }

    @Override
    public boolean isActual(int revision) {
        return true;
    }

    @Override
    public Collection<T> getValues(ReportBuilder reportBuilder, int revision) {
        return getValues();
    }

    @Override
    public Function<T, Collection<E>> getInverseFunction() {
        return inverseFunction;
    }

    public Set<T> getValues() {
        return values;
    }

    public void setValues(Set<T> values) {
        this.values = values;
    }

    public void setInverseFunction(Function<T, Collection<E>> inverseFunction) {
        this.inverseFunction = inverseFunction;
    }
}
