/*
 * Log4j pattern converter that abbreviates the logger name: each dot-separated segment before the
 * last becomes its first letter, with the initials joined without dots, and the last segment
 * follows after a dot. For example, "org.example.web.Foo" gives "oew.Foo", and a name ending in
 * "jsp" keeps two full segments, so "a.b.page.jsp" gives "ab.page.jsp".
 */
package resto.utils.log4j.pattern;

import java.util.regex.Pattern;

import org.apache.log4j.helpers.FormattingInfo;
import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.spi.LoggingEvent;

public class CategoryShortenedPatternConverter extends PatternConverter {
    private static final Pattern DELIMITER_PATTERN = Pattern.compile("\\.");

    public CategoryShortenedPatternConverter(FormattingInfo fi) {
        super(fi);
    }

    protected String convert(LoggingEvent event) {
        String loggerName = event.getLoggerName();
        String[] parts = DELIMITER_PATTERN.split(loggerName);
        StringBuilder sb = new StringBuilder(parts[parts.length-1].length() + parts.length);
        int max = parts.length - (("jsp".equals(parts[parts.length - 1])) ? 2 : 1);

        for (int i = 0; i < max; i++) {
            sb.append(parts[i].charAt(0));
        }

        for (int i = max; i < parts.length; i++) {
            // The dot is skipped when no initials were written, so a single segment such as "Foo"
            // is returned unchanged.
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append(parts[i]);
        }

        return sb.toString();
    }
}
