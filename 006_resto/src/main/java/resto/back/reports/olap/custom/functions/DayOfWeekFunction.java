/*
 * Maps a date to a day-of-week label and, for filtering, supplies the labels of all days. Both go
 * through the same toStringFunction, so the filter values are the same strings that apply produces
 * for dates. The no-argument constructor uses the localized enum description as that function.
 */
package resto.back.reports.olap.custom.functions;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.joda.time.LocalDateTime;

import resto.back.reports.olap.engine.FilteringValuesProvider;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.localization.LocalizationUtil;
import resto.utils.time.WeekDays;

/**
 * Получает день недели в виде, который выражает специальная функция локализации.
 */
public class DayOfWeekFunction implements Function<Date, String>, FilteringValuesProvider<String, Date> {

    private final static Function<WeekDays, String> DEFAULT_TO_STRING_FUNCTION = LocalizationUtil::getEnumDescription;

    private final Function<WeekDays, String> toStringFunction;

    public DayOfWeekFunction() {
        this.toStringFunction = DEFAULT_TO_STRING_FUNCTION;
    }

    public DayOfWeekFunction(Function<WeekDays, String> toStringFunction) {
        this.toStringFunction = toStringFunction;
    }

    @Override
    public String apply(Date input) {
        if (input != null) {
            // The Joda LocalDateTime is built in the default time zone, so the weekday follows
            // local wall-clock time of the date.
            LocalDateTime dateTime = new LocalDateTime(input);
            return toStringFunction.apply(WeekDays.getBy(dateTime));
        }
        // A null date gives an empty string rather than null.
        return "";
    }

    ///// Поддержка фильтрации.

    @Override
    public boolean isActual(int clientRevision) {
        // The list of days never changes, so every client revision is treated as current.
        return true;
    }

    @Override
    public Collection<String> getValues(ReportBuilder ro, int revision) {
        // Lists.transform gives a lazy view that applies toStringFunction each time an element is
        // read, in the declaration order of WeekDays.
        return Lists.transform(Arrays.asList(WeekDays.values()), toStringFunction);
    }

    @Override
    public Function<String, Collection<Date>> getInverseFunction() {
        // Returns null, so no mapping from a label back to dates is offered.
        return null;
    }

}
