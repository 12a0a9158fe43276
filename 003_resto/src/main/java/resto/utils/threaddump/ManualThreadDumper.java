package resto.utils.threaddump;

import org.apache.log4j.Level;
import org.jetbrains.annotations.NotNull;

import resto.utils.log4j.RestoLogger;

/**
 * Class that has static methods for writing application memory statistics to log.
 */
public class ManualThreadDumper
        implements ThreadDumper {

    /**
     * Public so logging configuration can route the separate thread-dump logger by this name.
     */
    public static final String MANUAL_THREAD_DUMP_LOGGER_NAME = "resto.utils.threaddump.ManualThreadDump";
    private static final RestoLogger THREAD_DUMP_LOG = RestoLogger.getLogger(MANUAL_THREAD_DUMP_LOGGER_NAME);

    private static final RestoLogger LOG = RestoLogger.getLogger();


    /**
     * Logs memory usage data (only when debug logging is enabled)
     *
     * @param reason text appended to every logged line
     */
    public static void logMemoryStats(boolean showOsStats, @NotNull String reason) {
        // Gathering the stats is gated only on this class's debug level. Each line is then written
        // twice: at TRACE to the thread-dump logger and at DEBUG here.
        if (LOG.isDebugEnabled()) {
            String stats = MemoryStatsUtils.getMemoryStats(reason);
            THREAD_DUMP_LOG.log(Level.TRACE, stats);
            LOG.log(Level.DEBUG, stats);
            for (String line : MemoryStatsUtils.getMemoryPoolStatsList(showOsStats, reason)) {
                THREAD_DUMP_LOG.log(Level.TRACE, line);
                LOG.log(Level.DEBUG, line);
            }
            for (String line : MemoryStatsUtils.getGcStatsList(reason)) {
                THREAD_DUMP_LOG.log(Level.TRACE, line);
                LOG.log(Level.DEBUG, line);
            }
        }
    }
}
