/*
 * Maps a date to the name of its quarter in a year that starts at the corporation's configured
 * first month, and offers the four names as filter values. The names default to "1" to "4", or
 * come from a constructor list that must hold exactly four entries.
 */
package resto.back.reports.olap.custom.functions;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import resto.back.reports.olap.engine.FilteringValuesProvider;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.chain.corporation.CorporationService;

/**
 * Получает квартал в виде строки.
 */
public class QuarterFunction implements Function<Date, String>, FilteringValuesProvider<String, Date> {

    private static final List<String> DEFAULT_QUARTER_NAMES =
            Collections.unmodifiableList(Arrays.asList("1", "2", "3", "4"));

    /**
     * Список имен кварталов в порядке 1-4
     */
    @NotNull
    private final List<String> quarterNames;

    public QuarterFunction() {
        this.quarterNames = DEFAULT_QUARTER_NAMES;
    }

    public QuarterFunction(@NotNull List<String> quarterNames) {
        // Any list size other than four fails here with IllegalArgumentException. The copy keeps
        // later changes to the caller's list from reaching this function.
        Validate.isTrue(quarterNames.size() == DEFAULT_QUARTER_NAMES.size());
        this.quarterNames = Collections.unmodifiableList(new ArrayList<>(quarterNames));
    }

    @Override
    public String apply(Date input) {
        // The setting is read on every call, not stored in the function.
        int firstMonthOfYear = CorporationService.getCorporation().getDateFormatSettings().getFirstMonthOfYear();
        // Joda months run 1 to 12, so index 0 falls on month firstMonthOfYear+1. With
        // firstMonthOfYear 3, April gives (4-3+11)%12 = 0, which is the first name. March gives
        // (3-3+11)%12 = 11, and 11/3 = 3, which is the last name. A null date gives an empty
        // string.
        return input != null
                ? quarterNames.get((new LocalDate(input).getMonthOfYear() - firstMonthOfYear + 11) % 12 / 3)
                : "";
    }

    ///// Поддержка фильтрации.

    @Override
    public boolean isActual(int clientRevision) {
        // The names are fixed for each instance, so every revision is current.
        return true;
    }

    @Override
    public Collection<String> getValues(ReportBuilder ro, int revision) {
        // Returns the unmodifiable list itself, in quarter order.
        return quarterNames;
    }

    @Nullable
    @Override
    public Function<String, Collection<Date>> getInverseFunction() {
        // Returns null, so no mapping from a quarter name back to dates is offered.
        return null;
    }
}
