/*
 * Builds a date filter that matches two ranges: the start of the given date's year through the end
 * of that date, and the same span one year earlier. The result is the OR of both ranges, so a
 * report can set this year-to-date against last year's.
 */
package resto.back.reports.mobile.criteria;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;

import java.util.Date;

import org.joda.time.LocalDate;

import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.impl.filter.FilterDateRangeCriteria;
import resto.back.reports.olap.engine.impl.filter.FilterOrCriteria;

public class YearWithPreviousYearPeriod implements Function<Date, FilterCriteria<Date>> {
    @Override
    public FilterCriteria<Date> apply(Date date) {
        LocalDate targetDate = new LocalDate(date);
        // Moves the date back to the first day of its year; time of day is dropped when the Date
        // becomes a LocalDate.
        LocalDate startDate = targetDate.withDayOfYear(1);

        // Runs from Jan 1 at midnight, included, to midnight after the target day, excluded, so
        // the whole target day is covered.
        FilterDateRangeCriteria currentYearCriteria = new FilterDateRangeCriteria(
                startDate.toDateTimeAtStartOfDay().toDate(), true,
                targetDate.toDateTimeAtStartOfDay().plusDays(1).toDate(), false);

        // The same bounds shifted back a year; with Joda, a Feb 29 target lands on Feb 28 of the
        // previous year.
        FilterDateRangeCriteria previousYearCriteria = new FilterDateRangeCriteria(
                startDate.minusYears(1).toDateTimeAtStartOfDay().toDate(), true,
                targetDate.minusYears(1).toDateTimeAtStartOfDay().plusDays(1).toDate(), false);

        return new FilterOrCriteria<>(ImmutableList.of(previousYearCriteria, currentYearCriteria));
    }
}
