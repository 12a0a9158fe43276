/*
 * Maps a date to its whole calendar day in the default time zone. The range runs from midnight,
 * inclusive, to the next midnight, exclusive, whatever time of day the input has.
 */
package resto.back.reports.mobile.criteria;

import com.google.common.base.Function;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.impl.filter.FilterDateRangeCriteria;

public class OneDay implements Function<Date, FilterCriteria<Date>> {
    @Override
    public FilterCriteria<Date> apply(Date input) {
        DateTime day = new LocalDate(input).toDateTimeAtStartOfDay();
        //noinspection unchecked
        return (FilterCriteria<Date>) new FilterDateRangeCriteria(day.toDate(), true, day.plusDays(1).toDate(), false);
    }
}
