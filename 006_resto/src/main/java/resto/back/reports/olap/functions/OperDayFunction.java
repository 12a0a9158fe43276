/*
 * Maps a timestamp to its operational day by truncating it to the day. It also serves as a
 * filtering values provider that lists every day in the report's date filter range. Its inverse
 * maps each day back to itself, since the days produced by apply are already truncated.
 */
package resto.back.reports.olap.functions;

import com.google.common.base.Function;
import com.google.common.collect.Iterators;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.Nullable;
import org.joda.time.Period;

import resto.back.reports.olap.engine.FilteringValuesProvider;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.functions.date_format.OlapDateIterator;
import resto.utils.DateUtils;
import resto.utils.Pair;

/**
 * Вычисляет операционный день, который приходится на указанное значение даты и времени
 */
public class OperDayFunction implements Function<Date, Date>, FilteringValuesProvider<Date, Date> {
    @Override
    @Nullable
    public Date apply(@Nullable Date date) {
        return date != null ? DateUtils.truncateToDay(date): null;
    }

    @Override
    public boolean isActual(int clientRevision) {
        // Always actual, because the day list depends only on the report filters and not on the
        // revision.
        return true;
    }

    @SuppressWarnings({"unchecked", "NullableProblems"})
    @Override
    public Collection<Date> getValues(ReportBuilder reportBuilder, int revision) {
        Pair<Date,Date> dates = OlapDateIterator.extractDates(reportBuilder.getFilters().values());
        Date dateFrom = dates.getFirstStrict();
        Date dateTo = dates.getSecondStrict();

        // A TreeSet keeps the days sorted and drops duplicates, while OlapDateIterator steps
        // through the filter range one day at a time.
        Set<Date> values = new TreeSet<Date>();
        // Раскладываем все даты на свои места
        //Period.days(1) - учитываем то - что мы получим список операционных дней
        Iterators.addAll(values, new OlapDateIterator(dateFrom, dateTo, Period.days(1)));
        return values;
    }

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    @Override
    @Nullable
    public Function<Date, Collection<Date>> getInverseFunction() {
        return new Function<Date, Collection<Date>>(){
            @Override
            @Nullable
            public Collection<Date> apply(@Nullable Date date) {
                // Collections.singleton accepts null, so a null day maps to a one-element
                // collection holding null.
                return Collections.singleton(date);
            }
        };
    }
}
