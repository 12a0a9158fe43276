/*
 * Steps through dates from a start to an end bound, both included, in fixed period steps, and
 * works out those bounds from a report's filters. Its only moving state is current, which next
 * returns and then advances by the period; hasNext compares current with the end.
 */
package resto.back.reports.olap.functions.date_format;

import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Period;

import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.impl.filter.FilterDateRangeCriteria;
import resto.utils.Exceptions;
import resto.utils.Pair;
import resto.utils.collect.OrderingUtil;

public class OlapDateIterator implements Iterator<Date> {
    @NotNull
    private final DateTime dateFrom;
    @NotNull
    private final DateTime dateTo;
    @NotNull
    private final Period period;

    @NotNull
    private DateTime current;

    public OlapDateIterator(@NotNull Date dateFrom, @NotNull Date dateTo, @NotNull Period period) {
        // Equal bounds are allowed and give exactly one date; a start after the end throws
        // IllegalArgumentException.
        if (dateFrom.after(dateTo)) {
            throw Exceptions.illegalArgument("dateFrom = %s is before dateTo=%s", dateFrom, dateTo);
        }
        this.dateFrom = new DateTime(dateFrom);
        this.dateTo = new DateTime(dateTo);
        // The first date returned is the start bound itself.
        this.current = this.dateFrom;
        this.period = period;
    }

    @NotNull
    public static Pair<Date, Date> extractDates(@NotNull final Collection<FilterCriteria> filters) {
        // Only FilterDateRangeCriteria filters count; others are ignored.
        final Collection<FilterCriteria> dateRangeFilters = Collections2.filter(filters, Predicates.instanceOf(FilterDateRangeCriteria.class));
        Date dateFrom = null;
        Date dateTo = null;
        for (FilterCriteria filter : dateRangeFilters) {
            final FilterDateRangeCriteria dateRangeFilter = (FilterDateRangeCriteria) filter;
            // Nulls-last min keeps any real start over null, and nulls-first max keeps any real
            // end over null, so the widest span over all filters wins: ranges 3..5 and 1..2 give
            // 1..5.
            dateFrom = OrderingUtil.<Date>naturalNullsLast().min(dateFrom, dateRangeFilter.getFrom());
            dateTo = OrderingUtil.<Date>naturalNullsFirst().max(dateTo, dateRangeFilter.getTo());
        }

        // With no lower bound the range starts at a fixed early day, at start of day.
        if (dateFrom == null) {
            dateFrom = new LocalDate(2005, 1, 1).toDateTimeAtStartOfDay().toDate();
        }

        // With no upper bound the range ends at the start of today in the default zone.
        if (dateTo == null) {
            dateTo = new LocalDate().toDateTimeAtStartOfDay().toDate();
        }

        return Pair.create(dateFrom, dateTo);
    }

    @Override
    public boolean hasNext() {
        // The end is inclusive, so a step landing exactly on dateTo is still returned.
        return  current.isEqual(dateTo) || current.isBefore(dateTo);
    }

    @Override
    public Date next() {
        if (hasNext()) {
            DateTime result = current;
            // Each step adds the period to the previous date, so Joda's end-of-month clamping
            // carries over: monthly steps from the 31st of January go on from the last day of
            // February, not from the 31st.
            current = current.plus(period);
            return result.toDate();
        }
        throw new NoSuchElementException();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
