/*
 * Produces the access-log header. A legend builder turns the conversion pattern's own fields into
 * column titles, then the fixed access-log columns and the metric names follow, all separated by
 * ';'.
 */
package resto.utils.log4j;

import org.jetbrains.annotations.Nullable;

import resto.rpc.ServiceMethodCallStatistic;

public class AccessLogPatternLayout extends RestoPatternLayout
{
    /**
     * Alternating entries: a regex matching a conversion specifier, then its column title. The
     * message and newline specifiers get an empty title.
     */
    private static final String[] HEADER_PATTERN_STRINGS =
            {"%d\\{SSS}", "Millis", "%d(?:\\{[Y\\-Md H:ms\\.,S]+})?", "Date", "%[0-9.]*p", "Priority",
                    "%[0-9.]*X\\{requestToken}", "Id", "%[0-9.]*X\\{requestShortToken}", "Short id", "%[0-9.]*X\\{userLogin}", "User", "%[0-9.]*X\\{clientIp}", "IP", "%[0-9.]*t", "Thread", "%[0-9.]*T", "Thread",
                    "%c(\\{[0-9]+})?", "Logger", "%[0-9.]*S", "Logger", "%m;", "", "%n", "",};

    private static final RestoPatternLayoutLegendBuilder LEGEND_BUILDER =
            new RestoPatternLayoutLegendBuilder(HEADER_PATTERN_STRINGS);

    @Override
    @Nullable
    public String getHeader() {
        return String.format("%sHTTP status;Service result status;Request;$;Ttotal;%s;Exception;URL;Arguments%n", LEGEND_BUILDER.replace(getConversionPattern()),
                String.join(";", ServiceMethodCallStatistic.getMetricsNames()));
    }
}
