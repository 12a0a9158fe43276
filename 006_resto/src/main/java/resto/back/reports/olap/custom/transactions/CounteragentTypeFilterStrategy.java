/*
 * Filters transaction parts by counteragent type using the values provider from this package.
 * Exclusion filters on the two supplier types are adjusted before the criterion is handed to the
 * parent builder.
 */
package resto.back.reports.olap.custom.transactions;

import com.google.common.collect.Sets;

import java.util.Set;

import org.hibernate.criterion.Criterion;

import resto.back.accounting.CounteragentType;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.FilteringValuesProvider;
import resto.back.reports.olap.engine.impl.filter.FilterExcludeValuesCriteria;

public class CounteragentTypeFilterStrategy extends AccountingTransactionPartFilterStrategy {

    {
        setFilteringValuesProvider((FilteringValuesProvider) new CounteragentTypeFilterValuesProvider());
    }

    @Override
    public Criterion createCriterion(FilterCriteria filterCriteria) {

        // Нужно исключить поставщика/внутреннего поставщика т.к.
        // для корректной выборки записей нужно видеть оба типа поставщика (внутрений и не внутренний)
        if (filterCriteria instanceof FilterExcludeValuesCriteria) {

            final Set<CounteragentType> supplierValues = Sets.newHashSet(
                    CounteragentType.INTERNAL_SUPPLIER, CounteragentType.SUPPLIER
            );

            final Set<CounteragentType> excludeValues =
                    Sets.newHashSet(((FilterExcludeValuesCriteria)filterCriteria).getValues());

            // retainAll is true only when the exclusion set lacks at least one supplier type, and
            // with the non-empty check this means exactly one of the two is excluded. Example:
            // excluding {SUPPLIER, CLIENT} leaves {SUPPLIER} here, so only CLIENT stays excluded;
            // excluding both supplier types changes nothing.
            if (supplierValues.retainAll(excludeValues) && !supplierValues.isEmpty()) {
                excludeValues.removeAll(supplierValues);
                filterCriteria = new FilterExcludeValuesCriteria<CounteragentType>(excludeValues);
            }
        }

        return super.createCriterion(filterCriteria);
    }
}
