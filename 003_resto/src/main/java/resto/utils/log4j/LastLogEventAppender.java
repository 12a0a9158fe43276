/*
 * Records each log event, formatted by one static layout shared by every instance, as the last
 * logging event of the service call that the supplier returns at that moment. When the supplier
 * returns null, the event is dropped. Each new event replaces the previous one on the same call.
 */
package resto.utils.log4j;

import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;
import org.jetbrains.annotations.NotNull;

import resto.rpc.ServiceMethodCallInfo;
import resto.utils.reflect.ReflectionUtil;

/**
 * A special {@link AppenderSkeleton} implementation that appends logging messages
 * to the supplied current {@link ServiceMethodCallInfo} instance.
 */
public class LastLogEventAppender extends AppenderSkeleton {
    /**
     * Built once when the class loads, so the same format applies to every appender instance.
     */
    private static final Layout TEMPLATE_LAYOUT = LoggerSetupHelper.createLayout();
    @NotNull
    private Supplier<ServiceMethodCallInfo> currentCallSupplier;

    @Deprecated
    public LastLogEventAppender(@NotNull Supplier<ServiceMethodCallInfo> currentCallSupplier) {
        StackTraceElement caller = ReflectionUtil.getCallerStackElement();
        // The appender name is the part of the caller's class name after its last dot, so a caller
        // class "a.b.Foo" gives "Foo".
        this.name = StringUtils.substringAfterLast(caller.getClassName(), ".");
        this.currentCallSupplier = currentCallSupplier;
    }

    public LastLogEventAppender(
            @NotNull String name,
            @NotNull Supplier<ServiceMethodCallInfo> currentCallSupplier) {
        this.name = name;
        this.currentCallSupplier = currentCallSupplier;
    }

    @Override
    protected void append(LoggingEvent event) {
        // The supplier is asked on every event, so each event goes to whichever call is current on
        // that thread or context at that moment.
        ServiceMethodCallInfo callInfo = currentCallSupplier.get();
        if (callInfo != null) {
            callInfo.setLastLoggingEvent(
                    TEMPLATE_LAYOUT.format(event));
        }
    }

    @Override
    public boolean requiresLayout() {
        // False because formatting always goes through the static layout above, never through a
        // layout assigned by configuration.
        return false;
    }

    @Override
    public void close() {
    }
}
