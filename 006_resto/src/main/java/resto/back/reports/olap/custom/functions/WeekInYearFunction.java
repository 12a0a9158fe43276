/*
 * Formats a date as its two-digit week of the year through the base class. The base class sets the
 * corporation's first day of week and minimal days in the first week on the calendar before
 * formatting. The filter values are the fixed strings "01" to "53".
 */
package resto.back.reports.olap.custom.functions;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.FastDateFormat;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.engine.ReportBuilder;

/**
 * Функция для группировки/фильтрации по неделям года.
 * Неделя определяется по настройкам календаря корпорации.
 */
public class WeekInYearFunction extends AbstractFastDateFormatFunction {

    /**
     * Built once from 1 to 53 inclusive, in the same two-digit form that the format prints.
     */
    private static final Collection<String> VALUES =
            Collections.unmodifiableList(makeFormattedSequence(1, 53));

    /**
     * The "ww" pattern prints the calendar's week of year padded to two digits, so week 7 becomes
     * "07" and matches the list entries.
     */
    private static final FastDateFormat DATE_FORMAT = FastDateFormat.getInstance("ww");

    @NotNull
    @Override
    protected FastDateFormat getDateFormat() {
        return DATE_FORMAT;
    }

    ///// Поддержка фильтрации.

    @Override
    public boolean isActual(int clientRevision) {
        return true;
    }

    @Override
    public Collection<String> getValues(ReportBuilder ro, int revision) {
        return VALUES;
    }

    @Nullable
    @Override
    public Function<String, Collection<Date>> getInverseFunction() {
        return null;
    }

    private static List<String> makeFormattedSequence(int begin, int end) {
        // Capacity matches the inclusive range exactly: 1 to 53 gives 53 entries.
        List<String> ret = new ArrayList<String>(end - begin + 1);
        for (int i = begin; i <= end; ++i) {
            // "%02d" pads single digits with a leading zero to width 2.
            ret.add(String.format("%02d", i));
        }
        return ret;
    }
}
