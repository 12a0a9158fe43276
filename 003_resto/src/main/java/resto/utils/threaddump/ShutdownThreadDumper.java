/*
 * Writes a final thread dump at TRACE to a dedicated logger during shutdown. A fresh request token
 * is set in the MDC while it runs, so its lines can be grouped, and the caller's token is restored
 * in the finally block even if the dump throws.
 */
package resto.utils.threaddump;

import org.apache.log4j.Level;

import resto.utils.log4j.MdcUtils;
import resto.utils.log4j.RestoLogger;

public class ShutdownThreadDumper implements ThreadDumper {
    public static final String MANUAL_THREAD_DUMP_LOGGER_NAME = "resto.utils.threaddump.ShutdownThreadDump";
    private static final RestoLogger THREAD_DUMP_LOG = RestoLogger.getLogger(MANUAL_THREAD_DUMP_LOGGER_NAME);
    private static final RestoLogger LOG = RestoLogger.getLogger();

    public static void logThreadDump(boolean showLocks, boolean showOsStats) {
        String oldRequestToken = MdcUtils.getRequestToken();
        try {
            MdcUtils.putRequestToken();
            // This notice goes to the general logger at INFO, so it appears even when the dump
            // logger is not at TRACE and the dump itself is skipped.
            LOG.info.format("Shutdown initiated, executing last thread dump to threaddump.log");
            if (THREAD_DUMP_LOG.isTraceEnabled()) {
                THREAD_DUMP_LOG.trace.format("Shutdown initiated, executing last thread dump to threaddump.log (ShutdownThreadDump)");
            }
            ThreadDumpUtils.logThreadDump(THREAD_DUMP_LOG, Level.TRACE, showLocks, showOsStats, "shutdown");
        } finally {
            MdcUtils.putRequestToken(oldRequestToken, false);
        }
    }
}
