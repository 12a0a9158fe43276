/*
 * Adapts commons-lang FastDateFormat to Formatter.
 */
package resto.back.reports.olap.functions.date_format;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Обертка над {@link FastDateFormat} имплементирует {@link Formatter}
 *
 */
class FastDateFormatter implements Formatter {

    private FastDateFormat dateFormat;

    public FastDateFormatter(String pattern) {
        // getInstance returns a cached, thread-safe format for the default zone and locale, and
        // rejects a bad pattern with IllegalArgumentException.
        this.dateFormat = FastDateFormat.getInstance(pattern);
    }

    @Override
    public String format(Date date) {
        return dateFormat.format(date);
    }

    @Override
    public Date parse(String dateString) throws ParseException {
        // Throws ParseException when the text does not match the pattern.
        return dateFormat.parse(dateString);
    }

    @Override
    public String getPattern() {
        return dateFormat.getPattern();
    }
}
