package resto.back.reports.olap.custom.functions;

import com.google.common.base.Function;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.FastDateFormat;
import org.jetbrains.annotations.NotNull;

import resto.back.reports.olap.engine.FilteringValuesProvider;
import resto.chain.corporation.CorporationService;
import resto.chain.corporation.DateFormatSettings;

/**
 * Date -> String функция для обычных панельных отчетов, которая использует для группировки ФОРМАТИРОВАННОЕ
 * значение (т.е. то, что оказалось пользователю на экране).
 * Может применяться как для группировки, так и для фильтрации.
 */
public abstract class AbstractFastDateFormatFunction implements Function<Date, String>,
        FilteringValuesProvider<String, Date> {

    /**
     * Календарь настраивается по параметрам недели из настроек корпорации.
     */
    @Override
    public String apply(Date input) {
        // Settings are read on every call, so a change to the corporation's week rules takes
        // effect without rebuilding the function.
        DateFormatSettings dateFormatSettings = CorporationService.getCorporation().getDateFormatSettings();
        // A new Calendar per call keeps this stateless across threads; a shared instance would
        // carry one caller's time into another's result.
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(dateFormatSettings.getFirstDayOfWeek().getCalendarNumber());
        calendar.setMinimalDaysInFirstWeek(dateFormatSettings.getMinimalDaysInFirstWeek());
        calendar.setTime(input);
        // Formatting from the Calendar rather than the Date makes week-based patterns use the
        // first day of week and minimal days set above.
        return getDateFormat().format(calendar);
    }

    @NotNull
    protected abstract FastDateFormat getDateFormat();
}
