/*
 * Divides a date interval into consecutive week-long or month-long subintervals. split chooses the
 * splitter from the requested interval kind. Each splitter first snaps both ends of the main
 * interval to a nearby boundary (the nearest Monday, or the start of a month via DateUtils). It
 * then steps from the snapped start to the snapped end, one week or one month at a time. Because
 * of the snapping, the pieces can begin before or end after the original interval. Each piece's
 * end equals the next piece's start, and every piece is built with the flags false and true.
 */
package resto.back.sales.analysis;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

import resto.RestoException;
import resto.index.IntervalCriteria;
import resto.utils.DateUtils;

public class XyzIntervalsSplitter {

    @NotNull
    public static List<IntervalCriteria<LocalDate>> split(IntervalCriteria<LocalDate> mainInterval,
                                                          @NotNull XyzAnalysisInterval analysisInterval) {
        // Only WEEK and MONTH are handled; DAY falls into the default branch and throws.
        switch (analysisInterval) {
            case WEEK: {
                return splitByWeek(mainInterval);
            }

            case MONTH: {
                return splitByMonth(mainInterval);
            }

            default: {
                throw RestoException.format("Unknown XyzAnalysisInterval %s", analysisInterval);
            }
        }
    }

    @NotNull
    private static List<IntervalCriteria<LocalDate>> splitByMonth(IntervalCriteria<LocalDate> mainInterval) {
        List<IntervalCriteria<LocalDate>> result = Lists.newArrayList();
        // The loop below stops only when it lands exactly on dateEnd; when both ends round to the
        // same month start, the result is empty.
        LocalDate dateStart = DateUtils.roundToNearestStartOfMonth(mainInterval.getFrom());
        LocalDate dateEnd = DateUtils.roundToNearestStartOfMonth(mainInterval.getTo());

        LocalDate date = dateStart;
        while (!Objects.equals(date, dateEnd)) {
            LocalDate nextDate = date.plusMonths(1);
            // A piece covers one calendar month, from one month start to the next.
            IntervalCriteria<LocalDate> interval = new IntervalCriteria<LocalDate>(date, false, nextDate, true);
            result.add(interval);
            date = nextDate;
        }
        return result;
    }

    @NotNull
    private static List<IntervalCriteria<LocalDate>> splitByWeek(IntervalCriteria<LocalDate> mainInterval) {
        List<IntervalCriteria<LocalDate>> result = Lists.newArrayList();
        // Weeks are always aligned to Monday, whatever the locale.
        int firstDayOfWeek = DateTimeConstants.MONDAY;
        LocalDate dateStart = getNearestDayOfWeek(mainInterval.getFrom(), firstDayOfWeek);
        LocalDate dateEnd = getNearestDayOfWeek(mainInterval.getTo(), firstDayOfWeek);

        LocalDate date = dateStart;
        while (!Objects.equals(date, dateEnd)) {
            // For example, a snapped start of Monday 3rd gives the piece 3rd..10th, and the next
            // piece starts on the 10th.
            IntervalCriteria<LocalDate> interval = new IntervalCriteria<LocalDate>(date, false, date.plusDays(DateTimeConstants.DAYS_PER_WEEK), true);
            result.add(interval);
            date = date.plusDays(DateTimeConstants.DAYS_PER_WEEK);
        }
        return result;
    }

    // Returns the closest date (backwards or forwards) falling on the given day of week.
    private static LocalDate getNearestDayOfWeek(LocalDate date, int dayOfWeek) {
        // A date already on the target weekday is returned unchanged.
        if (date.getDayOfWeek() == dayOfWeek) {
            return date;
        }

        // earlierDate starts at the date itself, while laterDate starts one day ahead, so round k
        // checks date-(k-1) and then date+k. Example with a Monday target: from Friday, the rounds
        // check Fri/Sat, Thu/Sun, then Wed/Mon, and return the Monday three days later. From
        // Thursday, the fourth round returns the previous Monday, three days back, before reaching
        // the Monday four days ahead.
        LocalDate earlierDate = date;
        LocalDate laterDate = date.plusDays(1);
        while (true) {
            int earlierDayOfWeek = earlierDate.getDayOfWeek();
            if (earlierDayOfWeek == dayOfWeek) {
                return earlierDate;
            }
            earlierDate = earlierDate.minusDays(1);


            int laterDayOfWeek = laterDate.getDayOfWeek();
            if (laterDayOfWeek == dayOfWeek) {
                return laterDate;
            }
            laterDate = laterDate.plusDays(1);
        }
    }
}
