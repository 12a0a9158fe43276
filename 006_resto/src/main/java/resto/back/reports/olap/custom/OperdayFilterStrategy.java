/*
 * Deprecated filter on a date property that compares in-memory values by calendar day, because its
 * inverse function truncates each date to the start of its day. Filtering is declared to run in
 * the query only, not in memory.
 */
package resto.back.reports.olap.custom;

import com.google.common.base.Function;

import java.util.Collection;
import java.util.Date;

import org.hibernate.criterion.Criterion;

import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.impl.filter.ComboFilterCriteria;
import resto.back.reports.olap.engine.impl.property.PropertyField;
import resto.back.reports.olap.engine.impl.property.TypicalFieldFilterStrategy;
import resto.back.reports.olap.functions.FunctionChain;
import resto.utils.DateUtils;
import resto.utils.Functions;

@Deprecated
public class OperdayFilterStrategy<T extends Comparable<?>>  extends TypicalFieldFilterStrategy<Date, T, PropertyField<Date>> {

    // обрезает время у даты, оставляя начало суток
    private final Function<Date,Date> dateConvertFunction = new Function<Date, Date>() {
        // Null dates pass through as null instead of being truncated.
        @Override
        public Date apply(Date input) {
            if(input != null)
                return DateUtils.truncateToDay(input);
            else return null;
        }
    };

    @Override
    public Criterion createCriterion(FilterCriteria<T> filterCriteria) {

        prepareFilterCriteria(filterCriteria);
        return super.createCriterion(filterCriteria);
    }

    private void prepareFilterCriteria(FilterCriteria<T> filterCriteria) {
        if (filterCriteria instanceof ComboFilterCriteria) {
            for (FilterCriteria<T> subCriteria : ((ComboFilterCriteria<T>) filterCriteria).getSubCriterions()) {
                prepareFilterCriteria(subCriteria);
            }
        }
    }

    @Override
    protected Function<T, Collection<Date>> getInverseFunction() {
        Function<T, Collection<Date>> superFunction = super.getInverseFunction();

        // Falls back to FilterCriteria.bypassInverseFunction when the parent supplies none, and
        // pairs it with the day truncation applied to every date in the resulting collection.
        return new FunctionChain(superFunction != null ? superFunction : FilterCriteria.bypassInverseFunction()
            ,Functions.collectionFunction(dateConvertFunction));
    }

    /**
     * Unlike DateFilterStrategy, no in-memory pass is requested, so only the query criterion built
     * by createCriterion filters rows.
     */
    @Override
    public boolean isInMemoryFilterRequired() {
        return false;
    }

    @Override
    public boolean isQueryFilterRequired() {
        return true;
    }
}
