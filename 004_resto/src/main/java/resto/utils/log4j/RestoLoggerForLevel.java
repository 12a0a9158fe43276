package resto.utils.log4j;

import org.apache.log4j.Level;
import org.intellij.lang.annotations.PrintFormat;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.WithMessageOnly;

/**
 * Writes to a {@link RestoLogger} at one fixed level, for example {@code LOG.warn.format(...)}.
 * Nothing is formatted when the level is disabled.
 */
@SuppressWarnings({"Slf4jFormatterInspection", "Log4jFormatterInspection"})
public class RestoLoggerForLevel {

    /**
     * log4j skips the frames of this class when it looks for the location, so the location is the
     * code that called these methods.
     */
    private static final String FQCN = RestoLoggerForLevel.class.getName();

    @NotNull
    private final RestoLogger logger;

    @NotNull
    private final Level level;

    RestoLoggerForLevel(@NotNull RestoLogger logger, @NotNull Level level) {
        this.logger = logger;
        this.level = level;
    }

    /**
     * Logs the message made with {@link String#format}. Without args the format string is logged
     * as it is.
     */
    public void format(@NotNull @PrintFormat String formatString, @Nullable Object... args) {
        // The level is checked before anything else, so arguments are neither formatted nor passed
        // to the MDC when the level is disabled.
        if (logger.isEnabledFor(level)) {
            logFormatted(null, formatString, args);
        }
    }

    /**
     * Logs the message made with {@link String#format}, with the stack trace of the throwable.
     */
    public void format(@Nullable Throwable t, @NotNull @PrintFormat String formatString, @Nullable Object... args) {
        if (logger.isEnabledFor(level)) {
            logFormatted(t, formatString, args);
        }
    }

    /**
     * Logs the message only while the repeating logger has seen this format string with this key
     * no more than its quantity of messages to log; it counts the rest and reports them when it is
     * closed.
     *
     * @param keySupplier tells apart repeats of the same format string; without it the default key
     *                    of the repeating logger is used
     */
    public void format(@NotNull RepeatingLogger repeatingLogger, @Nullable RepeatingLogger.KeySupplier keySupplier,
            @NotNull @PrintFormat String formatString, @Nullable Object... args) {
        if (logger.isEnabledFor(level)) {
            // The key supplier is called only when the level is enabled.
            final Object key = keySupplier != null ? keySupplier.get() : repeatingLogger.getDefaultKey();
            // The count grows before the check, so suppressed messages are still counted. With a
            // quantity of 3, calls 1 to 3 are logged, and the 4th and later are only counted.
            final int count = repeatingLogger.incrementAndGetCount(this, formatString, key);
            if (count <= repeatingLogger.getQuantityOfMessagesToLog()) {
                logFormatted(null, formatString, args);
            }
        }
    }

    /**
     * Logs the message of the throwable with its stack trace.
     */
    public void stacktrace(@NotNull Throwable t) {
        if (logger.isEnabledFor(level)) {
            // FQCN makes log4j report the caller's location, not this class.
            logger.log(FQCN, level, WithMessageOnly.getFrom(t), t);
        }
    }

    /**
     * Logs only the message of the throwable, without the stack trace.
     */
    public void messageOnly(@NotNull Throwable t) {
        if (logger.isEnabledFor(level)) {
            logger.log(FQCN, level, WithMessageOnly.getFrom(t), null);
        }
    }

    private void logFormatted(@Nullable Throwable t, @NotNull String formatString, @Nullable Object[] args) {
        // Without args, String.format is not called, so a lone '%' in the text is logged as it is
        // instead of throwing. A null array counts as no args.
        final String message = (args == null || args.length == 0)
                ? formatString
                : String.format(formatString, args);
        // The format string goes to the MDC while the event is logged, so a layout can show it
        // (the json log keeps it as log.messageFormat).
        final String previousFormatString = MdcUtils.getFormatString();
        MdcUtils.putFormatString(formatString);
        try {
            logger.log(FQCN, level, message, t);
        } finally {
            // The finally block restores the outer value even when the log call throws or logs
            // again from an appender, so one event's format string never stays attached to later
            // events.
            MdcUtils.putFormatString(previousFormatString);
        }
    }
}
