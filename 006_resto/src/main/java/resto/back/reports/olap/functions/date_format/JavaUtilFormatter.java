/*
 * Adapts java.time DateTimeFormatter to Formatter, turning a Date into a local date-time to format
 * it and turning parsed fields back into a Date.
 */
package resto.back.reports.olap.functions.date_format;

import java.text.ParseException;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQueries;
import java.util.Date;

import resto.utils.DateUtils;

/**
 * Обертка над {@link DateTimeFormatter} имплеменирует {@link Formatter}
 *
 */
class JavaUtilFormatter implements Formatter {

    private DateTimeFormatter dateFormat;
    private String pattern;

    public JavaUtilFormatter(String pattern) {
        this.pattern = pattern;
        // The original pattern is kept, since DateTimeFormatter offers no getter for it; an
        // invalid pattern throws IllegalArgumentException here.
        this.dateFormat = DateTimeFormatter.ofPattern(pattern);
    }

    @Override
    public String format(Date date) {
        return dateFormat.format(DateUtils.toLocalDateTime(date));
    }

    @Override
    public Date parse(String dateString) throws ParseException {
        // Zone-less text is read as local date-time in the default zone; a missing time means midnight.
        try {
            TemporalAccessor parsed = dateFormat.parse(dateString);
            // Text that carries a zone or offset gives the exact instant directly.
            if (parsed.isSupported(ChronoField.INSTANT_SECONDS)) {
                return Date.from(Instant.from(parsed));
            }
            // LocalDate.from throws DateTimeException when day, month or year is missing, and the
            // catch below turns that into ParseException.
            LocalTime time = parsed.query(TemporalQueries.localTime());
            return Date.from(LocalDate.from(parsed).atTime(time != null ? time : LocalTime.MIDNIGHT)
                    .atZone(ZoneId.systemDefault()).toInstant());
        } catch (DateTimeException e) {
            // The error position is not kept; the offset is always 0.
            throw new ParseException(e.getMessage(), 0);
        }
    }

    @Override
    public String getPattern() {
        return pattern;
    }
}
