/*
 * Formats dates into report labels by a pattern and serves as a filter value provider: it lists
 * every label that can occur between the report's date bounds and maps a label back to dates. The
 * constructor picks a formatter implementation and builds a parse-based inverse only for patterns
 * with day, month and year. getValues takes the bounds from the report's date range filters, steps
 * through them by the finest unit the pattern shows, and collects the distinct labels in sorted
 * order.
 */
package resto.back.reports.olap.functions.date_format;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.Period;

import resto.back.reports.olap.engine.FilteringValuesProvider;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.utils.DateUtils;
import resto.utils.Pair;

public class DateFormatFunction implements Function<Date, String>, FilteringValuesProvider<String, Date> {

    /**
     * Pattern letters mapped to the step that changes them; L, the standalone month, steps like M.
     * Letters not listed, such as seconds, never shorten the step.
     */
    private static final ImmutableMap<String, Period> PATTERN_TO_PERIOD_MAP = ImmutableMap.<String, Period>builder()
            .put("d", Period.days(1))
            .put("M", Period.months(1))
            .put("L", Period.months(1))
            .put("y", Period.years(1))
            .put("H", Period.hours(1))
            .put("m", Period.minutes(1))
            .build();

    /**
     * All three letters must occur for a pattern to be parsed back.
     */
    private static final ImmutableSet<String> PARSING_REQUIRED_FIELDS = ImmutableSet.of("d", "M", "y");

    private Formatter dateFormatter;

    private boolean allowNulls;

    private Function<String, Collection<Date>> invertFunction;

    public DateFormatFunction(String pattern) {

        if (pattern.contains("L")) {
            // Если DateTimeFormatter выводит "L" числом (standalone-название месяца недоступно), заменяем L на M
            // и используем FastDateFormat, иначе используем DateTimeFormatter
            String formattedDate = DateTimeFormatter.ofPattern("LLLL").format(LocalDate.of(2023, 1, 1));
            if ("1".equals(formattedDate)) {
                dateFormatter = new FastDateFormatter(pattern.replace('L', 'M'));
            } else {
                dateFormatter = new JavaUtilFormatter(pattern);
            }
        } else {
            // Patterns without L always use FastDateFormat.
            dateFormatter = new FastDateFormatter(pattern);
        }

        // Nulls are refused by default; the two-argument constructor overrides this after
        // delegating here.
        this.allowNulls = false;

        boolean parseable = true;
        // parseable stays true only if every required letter occurs in the pattern: "dd.MM.yyyy"
        // qualifies, "MM.yyyy" does not, leaving the inverse null unless setInvertFunction
        // supplies one.
        for (String requiredField : PARSING_REQUIRED_FIELDS) {
            parseable &= pattern.contains(requiredField);
        }
        if (parseable) {
            invertFunction = createParseInvertFunction();
        }
    }

    public DateFormatFunction(String pattern, boolean allowNulls) {
        this(pattern);

        this.allowNulls = allowNulls;
    }

    @Nullable
    @Override
    public String apply(Date date) {
        // With allowNulls a null date becomes an empty string; without it, null goes to the
        // formatter.
        if (allowNulls && date == null) {
            return "";
        } else {
            return dateFormatter.format(date);
        }
    }

    public Date parse(String dateString) throws ParseException {
        return dateFormatter.parse(dateString);
    }

    @Override
    public boolean isActual(int oldRevision) {
        return true;
    }

    @Override
    public Collection<String> getValues(ReportBuilder reportBuilder, int oldRevision) {

        // The bounds are the earliest from and latest to of all date range filters, with defaults
        // when none are given.
        Pair<Date, Date> dates = OlapDateIterator.extractDates(reportBuilder.getFilters().values());
        Date dateFrom = dates.getFirstStrict();
        Date dateTo = dates.getSecondStrict();

        // TreeSet drops repeated labels and sorts them as strings, so "dd.MM" labels order by day
        // first: "01.02" before "02.01".
        Set<String> values = new TreeSet<>();
        Iterator<Date> iterator = iterator(dateFrom, dateTo);
        while (iterator.hasNext()) {
            Date date = iterator.next();
            // Stops at a repeated label once a full year from dateFrom has been covered, since by
            // then every label of a repeating pattern (such as "MM" or "dd") has been produced.
            if (!values.add(dateFormatter.format(date))
                    && !new DateTime(date).isBefore(new DateTime(dateFrom).plusYears(1))) {
                break;
            }
        }

        return values;
    }

    private Iterator<Date> iterator(Date dateFrom, Date dateTo) {
        // A pattern without any mapped letter steps by one year.
        Period period = getValuesIterationPeriod(new DateTime(dateFrom));
        return new OlapDateIterator(dateFrom, dateTo, period);
    }

    /**
     * Starts at one year and keeps the shortest period among the letters present, each measured
     * from dateFrom because month and year lengths vary: "dd.MM.yyyy" steps by a day, "MM.yyyy" by
     * a month, "HH:mm" by a minute.
     */
    private Period getValuesIterationPeriod(DateTime dateFrom) {
        String pattern = dateFormatter.getPattern();
        Period period = Period.years(1);
        for (Map.Entry<String, Period> entry : PATTERN_TO_PERIOD_MAP.entrySet()) {
            String entryPattern = entry.getKey();
            Period entryPeriod = entry.getValue();
            if (pattern.contains(entryPattern)) {
                if (entryPeriod.toDurationFrom(dateFrom).getMillis() < period.toDurationFrom(dateFrom).getMillis()) {
                    period = entryPeriod;
                }
            }
        }
        return period;
    }

    @Override
    public Function<String, Collection<Date>> getInverseFunction() {
        // Null when the pattern is not parseable and no function was set.
        return invertFunction;
    }

    public final void setInvertFunction(final Function<String, Collection<Date>> invertFunction) {
        this.invertFunction = invertFunction;
    }

    protected final Function<String, Collection<Date>> createParseInvertFunction() {
        // Null maps to a set holding null. Text the formatter rejects is retried as ISO: exactly
        // ten characters as an ISO local date, anything else as an ISO local date-time; if that
        // fails too, the java.time parse exception propagates.
        return dateString -> {
            if (dateString == null) {
                return Collections.singleton(null);
            }

            try {
                return Collections.singleton(parse(dateString));
            } catch (ParseException ignored) {
                if (dateString.length() == 10) {
                    return Collections.singleton(DateUtils.toDate(
                            LocalDate.parse(dateString, DateTimeFormatter.ISO_LOCAL_DATE))
                    );
                } else {
                    return Collections.singleton(DateUtils.toDate(
                            LocalDateTime.parse(dateString, DateTimeFormatter.ISO_LOCAL_DATE_TIME))
                    );
                }
            }
        };
    }
}
