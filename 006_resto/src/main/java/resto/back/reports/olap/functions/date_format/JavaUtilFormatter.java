package resto.back.reports.olap.functions.date_format;

import java.text.ParseException;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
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
        this.dateFormat = DateTimeFormatter.ofPattern(pattern);
    }

    @Override
    public String format(Date date) {
        // Formats the date as local date-time, so patterns holding zone fields cannot be filled.
        return dateFormat.format(DateUtils.toLocalDateTime(date));
    }

    @Override
    public Date parse(String dateString) throws ParseException {
        // Instant.from needs an offset or zone in the parsed text, so zone-less patterns fail with
        // a DateTimeException here.
        return Date.from(Instant.from(dateFormat.parse(dateString)));
    }

    @Override
    public String getPattern() {
        return pattern;
    }
}
