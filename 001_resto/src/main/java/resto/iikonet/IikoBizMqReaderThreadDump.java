/*
 * Reports that an iikoBiz task ran too long. It writes a one-line notice with the correlation id
 * and elapsed time to the caller's logger. Then it writes a separator line and a thread dump at
 * TRACE level to a separate logger named after this class.
 */
package resto.iikonet;

import org.apache.log4j.Level;

import resto.utils.log4j.RestoLogger;
import resto.utils.threaddump.ThreadDumpUtils;
import resto.utils.threaddump.ThreadDumper;

public class IikoBizMqReaderThreadDump implements ThreadDumper {
    public static final String THREAD_DUMP_LOGGER_NAME = "resto.iikonet.IikoBizMqReaderThreadDump";
    private static final RestoLogger THREAD_DUMP_LOG = RestoLogger.getLogger(THREAD_DUMP_LOGGER_NAME);

    /**
     * elapsedTime is printed as milliseconds. A null correlationId is printed as "null" by
     * String.format.
     */
    public static void logThreadDump(RestoLogger logInfo, String correlationId, long elapsedTime, boolean showLocks) {
        String message = String.format("Task durability (with correlationId: %s) exceeds given limit. Now: %d ms.", correlationId, elapsedTime);
        logInfo.info(String.format("%s See threaddump.log",message));

        // The check only avoids building the long separator string. The thread-dump call below
        // runs whatever the TRACE setting is.
        if (THREAD_DUMP_LOG.isTraceEnabled()) {
            THREAD_DUMP_LOG.trace(String.format("%s %s", "=============================================================================================", message));
        }
        ThreadDumpUtils.logThreadDump(THREAD_DUMP_LOG, Level.TRACE, showLocks, false, "iikoBiz task durability");
    }
}
