/*
 * Composes a list of functions into one, feeding each function's output into the next. It also
 * acts as a filtering values provider by delegating to the last function in the list that is one.
 * The provider's values are passed through the functions that follow it. When the provider is
 * first in the chain, an inverse lookup is built by running all its values through the whole
 * chain.
 */
package resto.back.reports.olap.functions;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.engine.FilteringValuesProvider;
import resto.back.reports.olap.engine.ReportBuilder;

/**
 * Объединяет множество функций в один механизм преобразования
 * <p>Отдельные функции задаются списком
 * <p>В результате все части данного списка применяются поочередно.
 * Поставщиком фильтруемых значений служит последняя такая функция в цепочке.
 */
public class FunctionChain implements Function, FilteringValuesProvider {
    private List<Function> stack;

    public FunctionChain() {
    }

    public FunctionChain(Function... functions) {
        setStack(Arrays.asList(functions));
    }

    // Последовательно применить к обьекту целую цепочку функций
    @Nullable
    @Override
    public Object apply(Object o) {
        for (Function function : getStack()) {
            o = function.apply(o);
        }
        return o;
    }

    public List<Function> getStack() {
        // Lazily creates an empty list, so a chain built with the no-argument constructor applies
        // as the identity function.
        if (stack == null) {
            stack = new ArrayList<Function>();
        }
        return stack;
    }

    public final void setStack(List<Function> stack) {
        this.stack = stack;
    }

    @Override
    public boolean isActual(int revision) {
        FilteringValuesProvider filteringValuesProvider = getFilteringValuesProvider();
        return filteringValuesProvider == null || filteringValuesProvider.isActual(revision);
    }

    @Nullable
    private FilteringValuesProvider getFilteringValuesProvider() {
        // Only the last provider in the stack counts. With none present the result is null, which
        // isActual treats as always up to date and getValues turns into an empty set.
        Iterable<Function> providers = Iterables.filter(stack, Predicates.instanceOf(FilteringValuesProvider.class));
        return Iterables.size(providers) > 0 ? (FilteringValuesProvider) Iterables.getLast(providers) : null;
    }

    @Override
    @SuppressWarnings({"unchecked", "NullableProblems"})
    public Collection getValues(ReportBuilder reportBuilder, int revision) {
        Collection values = Collections.emptySet();
        FilteringValuesProvider filteringValuesProvider = getFilteringValuesProvider();
        if (filteringValuesProvider != null) {
            // Значения поставщика пропускаются через функции, стоящие в цепочке после него.
            values = filteringValuesProvider.getValues(reportBuilder, revision);
            // Example: for stack [A, P, B, C] with P as the provider, P's values are mapped by B
            // and then C, and A is skipped. Collections2.transform returns lazy views, so these
            // functions run each time the result is iterated.
            for (Function function : stack.subList(stack.indexOf(filteringValuesProvider) + 1, stack.size())) {
                values = Collections2.transform(values, function);
            }
        }
        return values;
    }

    /**
     * @return функция вида <code>input_value -> filtering_values_provider_value</code>,
     *         или <code>null</code>, если такой функции нет.
     */
    @Override
    @Nullable
    public Function<Object, Collection<Object>> getInverseFunction() {
        FilteringValuesProvider filteringValuesProvider = getFilteringValuesProvider();
        // The provider must sit at index 0 so that applying this whole chain to one of its values
        // reproduces the chain's output for that value.
        if (filteringValuesProvider != null && stack.indexOf(filteringValuesProvider) == 0) {
            // Groups the provider's values, fetched with a null builder and revision 0, by this
            // chain's result. For example, values 1, 2, 3 under a parity chain map odd to [1, 3].
            // The index is a snapshot taken when this method is called.
            final Multimap multimap = Multimaps.index(filteringValuesProvider.getValues(null, 0), this);
            return new Function<Object, Collection<Object>>() {
                @Override
                public Collection<Object> apply(Object value) {
                    //noinspection unchecked
                    return (Collection<Object>) multimap.get(value);
                }
            };
        }
        return null;
    }

}
