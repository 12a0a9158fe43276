/*
 * Runs as a scheduled job that writes a full thread dump, with a legend line before it, to a
 * dedicated logger, then records memory statistics as JSON. Nothing is done unless that logger has
 * TRACE enabled. The lock and OS-stats options are read from the properties on every run, so
 * changing them affects the next run.
 */
package resto.utils.threaddump;

import org.apache.log4j.Level;

import resto.core.RestoCoreProperties;
import resto.util.schedule.ScheduledJob;
import resto.utils.log4j.RestoLogger;

public class ScheduledThreadDumpJob implements ThreadDumper, ScheduledJob {
    private static final RestoLogger LOG = RestoLogger.getLogger();
    public static final String SCHEDULED_THREAD_DUMP_LOGGER_NAME = "resto.utils.threaddump.ScheduledThreadDump";
    private static final RestoLogger THREAD_DUMP_LOG = RestoLogger.getLogger(SCHEDULED_THREAD_DUMP_LOGGER_NAME);

    private RestoCoreProperties restoProperties;

    public ScheduledThreadDumpJob(RestoCoreProperties restoProperties) {
        this.restoProperties = restoProperties;
    }

    @Override
    public void execute() {
        if (THREAD_DUMP_LOG.isTraceEnabled()) {
            try {
                // Both options are read here, after the TRACE check, so a disabled dump logger
                // costs nothing but that check.
                boolean showLocks = restoProperties.isThreadDumpShowLocks();
                boolean showOsStats = restoProperties.isThreadDumpShowOsStats();

                String message = String.format("%s Thread state legend: I - interrupted, D - daemon, A - active, * - metric not implemented. Executing dump %s",
                        ThreadDumpUtils.DUMP_DELIMITER,
                        (showLocks) ? "including lock info" : "without lock info"
                );
                THREAD_DUMP_LOG.trace(message);

                ThreadDumpUtils.logThreadDump(THREAD_DUMP_LOG, Level.TRACE, showLocks, showOsStats, "scheduled");
                MemoryStatsUtils.dumpMemoryStatsToDataJson(showOsStats, "scheduled");
            }
            catch (RuntimeException e) {
                if (THREAD_DUMP_LOG.isTraceEnabled()) {
                    THREAD_DUMP_LOG.trace("Cannot take scheduled thread dump", e);
                }
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Cannot take scheduled thread dump", e);
                }
            }
        }
    }
}
