/*
 * Extends log4j's enhanced pattern layout with its own parser and a header. When a pattern is
 * parsed, it records a legend describing the pattern's tokens. The header prints a timestamp, that
 * legend and, once the server has started, the summary string.
 */
package resto.utils.log4j;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.EnhancedPatternLayout;
import org.apache.log4j.helpers.PatternParser;
import org.jetbrains.annotations.Nullable;

import resto.core.RestoServiceLocator;
import resto.utils.DateUtils;

public class RestoPatternLayout extends EnhancedPatternLayout {

    /**
     * Alternating pairs: a regular expression matching a pattern token, then the description used
     * for it in the legend.
     */
    private static final String[] LEGEND_PATTERN_STRINGS = {
            "%d", "log entry date",
            "%[0-9.]*p", "priority",
            "%[0-9.]*X\\{requestToken}", "a token identifying the request (correlationId)",
            "%[0-9.]*X\\{requestShortToken}", "a token identifying the request (shortened, produced from the original GUID, collisions are very likely)",
            "%[0-9.]*X\\{userLogin}", "user login name",
            "%[0-9.]*X\\{clientIp}", "client IP address",
            "%[0-9.]*t", "original thread name",
            "%[0-9.]*T", "thread name (might be shortened)",
            "%c(\\{[0-9]+})?", "logger category",
            "%[0-9.]*S", "logger category (might be shortened)",
            "%m", "the message itself",
            "%n", "line separator",
            "%s", "shortened stacktrace (<stack trace cut off: Service.methodName>)"
    };
    private static final RestoPatternLayoutLegendBuilder LEGEND_BUILDER
            = new RestoPatternLayoutLegendBuilder(LEGEND_PATTERN_STRINGS);
    @Nullable
    private String patternLegend = null;
    private static volatile boolean serverStarted = false;



    @Override
    protected PatternParser createPatternParser(String pattern) {
        // Parsing a pattern also refreshes the legend that getHeader prints, so the header always
        // matches the most recently set pattern.
        patternLegend = LEGEND_BUILDER.buildLegend(pattern);
        return new RestoPatternParser(pattern);
    }

    @Nullable
    @Override
    public String getHeader() {
        // The header is null only when the server has not started and there is no legend. Example:
        // before start with legend "x", it is the timestamp, a space, "Logging pattern:", then
        // "x".
        if (!serverStarted && StringUtils.isEmpty(patternLegend)) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        // writing explicit date prefix with ms resolution
        sb.append(LoggerSetupHelper.IN_LOG_DATE_FORMAT_MS.format(DateUtils.toLocalDateTime(new Date())));
        sb.append(' ');

        if (patternLegend != null) {
            sb.append(String.format("%s%n", "Logging pattern:"));
            sb.append(String.format("%s%n", patternLegend));
        }
        if (serverStarted) {
            sb.append(String.format("%s%n",
                    RestoServiceLocator.get(RestoLogSummaryCollector.class).getSummaryString()));
        }
        return sb.toString();
    }

    @Override
    public boolean ignoresThrowable() {
        // Any "%s" in the pattern means the layout writes the shortened stack trace itself, so
        // log4j is told it need not append the throwable.
        return !this.getConversionPattern().contains("%s");
    }

    public static void setServerStarted(boolean serverStarted) {
        RestoPatternLayout.serverStarted = serverStarted;
    }

}
