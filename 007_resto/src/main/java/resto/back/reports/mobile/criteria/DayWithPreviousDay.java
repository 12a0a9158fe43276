/*
 * Maps a date to a range spanning its previous calendar day and the day itself. The range starts
 * at the previous day's start, inclusive, and ends at the next day's start, exclusive. For
 * example, any time on day D gives D-1 00:00 to D+1 00:00.
 */
package resto.back.reports.mobile.criteria;

import com.google.common.base.Function;

import java.util.Date;

import org.joda.time.LocalDate;

import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.impl.filter.FilterDateRangeCriteria;

public class DayWithPreviousDay implements Function<Date, FilterCriteria<Date>> {
    @Override
    public FilterCriteria<Date> apply(Date input) {
        LocalDate localDate = new LocalDate(input);
        //noinspection unchecked
        return (FilterCriteria<Date>) new FilterDateRangeCriteria(
                localDate.minusDays(1)
                        .toDateTimeAtStartOfDay().toDate(), true,
                localDate.plusDays(1)
                        .toDateTimeAtStartOfDay().toDate(), false);
    }
}
