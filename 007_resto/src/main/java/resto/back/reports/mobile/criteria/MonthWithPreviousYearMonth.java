/*
 * Builds an OR of two month-to-date ranges: one for the input date and one for the same span a
 * year earlier.
 */
package resto.back.reports.mobile.criteria;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;

import java.util.Date;

import org.joda.time.LocalDate;

import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.impl.filter.FilterDateRangeCriteria;
import resto.back.reports.olap.engine.impl.filter.FilterOrCriteria;

public class MonthWithPreviousYearMonth implements Function<Date, FilterCriteria<Date>> {
    @Override
    public FilterCriteria<Date> apply(Date date) {
        final LocalDate localDate = new LocalDate(date);
        // The first day of the input's month is the lower bound of both ranges.
        final LocalDate monthStart = localDate.withDayOfMonth(1);
        final FilterDateRangeCriteria currentYearCriteria =
                new FilterDateRangeCriteria(
                        monthStart.toDateTimeAtStartOfDay().toDate(), true,
                        localDate.toDateTimeAtStartOfDay().plusDays(1).toDate(), false);
        final FilterDateRangeCriteria previousYearCriteria =
                new FilterDateRangeCriteria(
                        monthStart.minusYears(1).toDateTimeAtStartOfDay().toDate(), true,
                        localDate.minusYears(1).toDateTimeAtStartOfDay().plusDays(1).toDate(), false);
        //noinspection unchecked
        return (FilterCriteria<Date>) new FilterOrCriteria(ImmutableList.of(previousYearCriteria, currentYearCriteria));
    }
}
