/*
 * Writes a formatted dump of the supplied thread stacks to its own logger at trace level, labelled
 * with how long a privileged task has been running.
 */
package resto.core;

import com.google.common.base.Joiner;

import java.util.Map;
import java.util.function.Supplier;

import resto.utils.log4j.RestoLogger;
import resto.utils.threaddump.ThreadDumpUtils;
import resto.utils.threaddump.ThreadDumper;

/**
 * Запись тред-дампа в отдельный логгер, пока привилегированная задача продолжает выполняться.
 */
public class RestoExecutorThreadDump implements ThreadDumper {

    public static final String THREAD_DUMP_LOGGER_NAME = "resto.core.RestoExecutorThreadDump";
    private static final RestoLogger THREAD_DUMP_LOG = RestoLogger.getLogger(THREAD_DUMP_LOGGER_NAME);

    public static void logThreadStack(long elapsedTime, boolean showLocks, Supplier<Map<Thread, StackTraceElement[]>> stackTraceSupplier) {
        // The supplier is called only when trace is enabled, so stacks are not collected or
        // formatted otherwise.
        if (THREAD_DUMP_LOG.isTraceEnabled()) {
            THREAD_DUMP_LOG.trace(String.format("Privileged task is still running: %dms: %s", elapsedTime, Joiner.on("")
                    .join(ThreadDumpUtils.formatThreadDump(stackTraceSupplier.get(), showLocks))));
        }
    }
}
