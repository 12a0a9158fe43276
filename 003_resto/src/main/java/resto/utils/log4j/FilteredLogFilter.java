/*
 * Reads the FilteredLogConfig on every decision and checks each event's methodName MDC value
 * against it, so config changes apply to later events.
 */
package resto.utils.log4j;

import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;
import org.jetbrains.annotations.NotNull;

/**
 * В зависимости от настроек либо ничего не логирует, либо отбрасывает события отфильтрованных методов.
 */
public class FilteredLogFilter extends Filter {
    private final FilteredLogConfig config;

    public FilteredLogFilter(@NotNull final FilteredLogConfig config) {
        this.config = config;
    }

    @Override
    public int decide(LoggingEvent event) {
        return config.isLoggingEnabled() ?
                verifyMethodName((String) event.getMDC("methodName")) :
                DENY;
    }

    /**
     * Events with no methodName in MDC stay NEUTRAL and are left to later filters; only names the
     * config marks as filtered are denied.
     */
    private int verifyMethodName(final String methodName) {
        return (methodName == null || !config.isFiltered(methodName))
               ? NEUTRAL
               : DENY;
    }
}
