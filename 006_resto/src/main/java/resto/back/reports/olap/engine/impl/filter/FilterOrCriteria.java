/*
 * Joins several sub-criteria with logical OR. The sub-criteria are passed to and held by the
 * ComboFilterCriteria superclass. createCriterion turns each one into a Hibernate criterion for
 * the same property and inverse function, and groups them in a disjunction. The in-memory
 * predicate is built from the sub-predicates with Guava's Predicates.or.
 */
package resto.back.reports.olap.engine.impl.filter;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.util.Collection;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;

import resto.back.reports.olap.engine.FilterCriteria;
import resto.db.hibernate.Property;

public class FilterOrCriteria<T> extends ComboFilterCriteria<T> {

    @SuppressWarnings("UnusedDeclaration")
    public FilterOrCriteria(final Collection<FilterCriteria<T>> subCriterions) {
        super(subCriterions);
    }

    @SuppressWarnings("unchecked")
    @NotNull
    @Override
    public <R> Criterion createCriterion(@NotNull final Property<R> property, @NotNull final Function<T, Collection<R>> inverseFunction) {
        // Every sub-criterion is translated against the same property and inverseFunction, so all
        // branches of the disjunction test one column.
        final Disjunction disjunction = Restrictions.disjunction();
        for (final FilterCriteria<T> subCriterion : getSubCriterions()) {
            disjunction.add(subCriterion.createCriterion(property, inverseFunction));
        }
        return disjunction;
    }

    @Override
    protected Predicate<T> createComboPredicate(final Collection<? extends Predicate<T>> subPredicates) {
        // Guava's or stops at the first true sub-predicate; with no sub-predicates it always
        // returns false.
        return Predicates.or(subPredicates);
    }

    @Override
    public String toString() {
        // Joins the sub-criteria's own strings, so an include filter and a range print as "In ...
        // or [1;5)".
        return Joiner.on(" or ").join(getSubCriterions());
    }
}
