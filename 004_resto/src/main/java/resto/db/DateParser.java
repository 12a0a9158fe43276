/*
 * Parses and writes dates as text. Parsing tries the shared ISO datetime format, then a plain
 * count of epoch milliseconds, and clamps the result to the range from MIN_DATE to MAX_DATE.
 * Writing formats the date and appends the default time zone's offset.
 */
package resto.db;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import resto.RestoException;
import resto.utils.DateUtils;
import resto.utils.DayTime;

public class DateParser extends AtomParser<Date> {
    @Override
    public Date parse(String val) {
        return convert(val);
    }

    @Override
    public String write(Date value) {
        return convert(value);
    }

    public static Date convert(String val) {
        Date date;
        try {
            date = DateUtils.DATETIME_ISO_FORMAT.parse(val);
        } catch (ParseException e) {
            try {
                // Fallback for numeric text, e.g. "0" gives the epoch start.
                long millis = Long.parseLong(val);
                date = new Date(millis);
            } catch (NumberFormatException nfe) {
                // The ISO ParseException is the one wrapped; the number error appears only in the
                // message.
                throw RestoException.wrap(e).format("Cannot parse date: %s (fallback parser error: %s)", val, nfe);
            }
        }

        // Dates outside the allowed range are clamped rather than rejected.
        if (date.before(DateUtils.MIN_DATE)) {
            return DateUtils.MIN_DATE;
        } else if (date.after(DateUtils.MAX_DATE)) {
            return DateUtils.MAX_DATE;
        }
        return date;
    }

    public static String convert(Date value) {
        // The offset is taken for this instant, so daylight saving applies; e.g. 10800000 ms
        // becomes 180 minutes.
        int offsetMillis = TimeZone.getDefault().getOffset(value.getTime());
        // смещение в минутах
        String offsetString = new DayTime(offsetMillis / 60000).format(true);

        String dateString = DateUtils.DATETIME_ISO_FORMAT.format(value);
        return dateString + offsetString;
    }
}
