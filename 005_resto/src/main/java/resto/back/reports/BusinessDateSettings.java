package resto.back.reports;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.joda.time.LocalDate;

import resto.db.DataClass;
import resto.utils.DateInfo;
import resto.utils.DayTime;

/**
 * When a business day starts: a restaurant working past midnight counts the night to the day
 * before.
 */
@DataClass
public class BusinessDateSettings {

    /** Time of day the business day starts at. */
    @NotNull
    private DayTime dayStart = DayTime.ZERO;

    public BusinessDateSettings() {
    }

    /** Start of the business day of the calendar day. */
    @NotNull
    public Date getStartOfDay(@NotNull DateInfo day) {
        return day.toDate(dayStart);
    }

    /** Start of the business day that has the calendar day of the date. */
    @NotNull
    public Date getStartOfDay(@NotNull Date date) {
        // The time of the given date is dropped and dayStart is added to midnight. Example: 02:00
        // on the 10th with dayStart of 360 minutes gives 06:00 on the 10th.
        return new LocalDate(date).toDateTimeAtStartOfDay().plusMinutes(dayStart.getMinutes()).toDate();
    }
}
