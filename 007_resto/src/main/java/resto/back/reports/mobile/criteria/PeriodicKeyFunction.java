/*
 * Produces, for a date, an iterator of formatted keys that steps backwards one period at a time.
 * The first key is the input date itself. Iteration ends when stepping back one more period would
 * no longer be after DateUtils.MIN_DATE.
 */
package resto.back.reports.mobile.criteria;

import com.google.common.base.Function;

import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.commons.lang3.time.FastDateFormat;
import org.joda.time.DateTime;
import org.joda.time.Period;

import resto.utils.DateUtils;

public class PeriodicKeyFunction implements Function<Date, Iterator<String>> {
    public static final Period YEAR = Period.years(1);
    public static final Period MONTH = Period.months(1);
    public static final Period WEEK = Period.weeks(1);
    public static final Period DAY = Period.days(1);

    private final FastDateFormat dateFormat;
    private final Period period;

    public PeriodicKeyFunction(String datePattern, final Period period) {
        // The pattern sets the key's granularity. For example, a month-only pattern used with
        // MONTH yields one key per month.
        this.dateFormat = FastDateFormat.getInstance(datePattern);
        this.period = period;
    }

    @Override
    public Iterator<String> apply(final Date date) {
        return new Iterator<String>() {
            private DateTime dateTime = new DateTime(date);

            @Override
            public boolean hasNext() {
                // The current date is yielded only if the date one period earlier is still after
                // MIN_DATE. So the date nearest MIN_DATE that could be reached is never returned.
                return dateTime.minus(period).isAfter(DateUtils.MIN_DATE.getTime());
            }

            @Override
            public String next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                final DateTime nextDateTime = dateTime.minus(period);
                // The current date is formatted and then the cursor moves back. For example, with
                // DAY the keys are D, D-1, D-2 and so on.
                final String result = dateFormat.format(dateTime.toDate());
                dateTime = nextDateTime;
                return result;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    public Period getPeriod() {
        return period;
    }
}
