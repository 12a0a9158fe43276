/*
 * Converts between text and Date in two fixed patterns, date-only and date-time, with null passing
 * through as null. Each method locks the one shared static formatter it uses, because
 * SimpleDateFormat keeps mutable state and is not safe across threads.
 */
package resto.external.egais.dto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

public class DateParser {

    private static final SimpleDateFormat XS_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat XS_DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    @Nullable public static Date parseDateTime(String value) {
        if (value == null) {
            return null;
        }

        // Unparseable text becomes IllegalArgumentException; lenient default parsing means e.g.
        // "2020-13-01T00:00:00" rolls into January 2021 instead of failing, and any text after the
        // seconds is ignored.
        synchronized (XS_DATETIME_FORMAT) {
            try {
                return XS_DATETIME_FORMAT.parse(value);
            } catch (ParseException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    @Nullable public static String printDateTime(Date value) {
        if (value == null) {
            return null;
        }

        synchronized (XS_DATETIME_FORMAT) {
            return XS_DATETIME_FORMAT.format(value);
        }
    }

    @Nullable public static Date parseDate(String value) {
        if (value == null) {
            return null;
        }

        // The parsed Date falls at midnight in the JVM default time zone.
        synchronized (XS_DATE_FORMAT) {
            try {
                return XS_DATE_FORMAT.parse(value);
            } catch (ParseException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    @Nullable public static String printDate(Date value) {
        if (value == null) {
            return null;
        }

        synchronized (XS_DATE_FORMAT) {
            return XS_DATE_FORMAT.format(value);
        }
    }
}
