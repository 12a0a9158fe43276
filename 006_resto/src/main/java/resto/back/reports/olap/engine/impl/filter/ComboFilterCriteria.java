/*
 * Joins several filter criteria into one, with the joining rule left to subclasses through
 * createComboPredicate. Matching goes to the predicate built once in the constructor. Parameter
 * counts are summed and date-validation errors are merged across the sub-criteria.
 */
package resto.back.reports.olap.engine.impl.filter;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import resto.back.reports.olap.engine.FieldFilterStrategy;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.OlapFilterError;
import resto.utils.ColumnType;

public abstract class ComboFilterCriteria<T> extends FilterCriteria<T> {

    private final Collection<FilterCriteria<T>> subCriterions;

    /**
     * Комбинированный предикат, соответствующий данному критерию фильтра
     */
    private final Predicate<T> comboPredicate;

    protected ComboFilterCriteria(Collection<FilterCriteria<T>> subCriterions) {
        // The stored list is an immutable copy and rejects null elements. createComboPredicate
        // runs inside this constructor before subclass fields are assigned, so it may rely only on
        // its argument.
        this.subCriterions = ImmutableList.copyOf(subCriterions);
        this.comboPredicate = createComboPredicate(subCriterions);
    }

    public Collection<FilterCriteria<T>> getSubCriterions() {
        return subCriterions;
    }

    @Override
    public int getCriterionParametersCount() {
        // Sum over sub-criteria: counts 1 and 2 give 3, and an empty list gives 0.
        int result = 0;
        for (FilterCriteria<T> subCriterion : subCriterions) {
            result += subCriterion.getCriterionParametersCount();
        }
        return result;
    }

    @Override
    public <R> int getCriterionParametersCount(@NotNull Function<T, Collection<R>> inverseFunction) {
        int result = 0;
        for (FilterCriteria<T> subCriterion : subCriterions) {
            result += subCriterion.getCriterionParametersCount(inverseFunction);
        }
        return result;
    }

    @Override
    public boolean apply(T input) {
        return comboPredicate.apply(input);
    }

    @Override
    public Set<OlapFilterError> validateDateValues(@NotNull FieldFilterStrategy<?, ?, FilterCriteria<T>> strategy) {
        Set<OlapFilterError> result = Sets.newHashSet();
        // Non-date columns return an empty set without asking the sub-criteria.
        if (strategy.getColumnType() != ColumnType.DATE && strategy.getColumnType() != ColumnType.DATETIME) {
            return result;
        }
        // Errors from all sub-criteria go into one hash set, so equal errors appear once.
        for (FilterCriteria<T> subCriterion : subCriterions) {
            Set<OlapFilterError> state = subCriterion.validateDateValues(strategy);
            if (!state.isEmpty()) {
                result.addAll(state);
            }
        }
        return result;
    }

    /**
     * Receives the sub-criteria themselves as predicates and returns the single predicate apply
     * will use.
     */
    protected abstract Predicate<T> createComboPredicate(Collection<? extends Predicate<T>> predicates);
}
