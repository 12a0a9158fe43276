/*
 * Lists the logging settings read from configuration: console stop mode, file rate limits,
 * compression, rotation, file size and age limits, trace and filtered logs, and startup archives
 * and crash logs. It extends RestoPropertiesSubset.
 */
package resto.utils.log4j;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoPropertiesSubset;

public interface RestoLoggingProperties extends RestoPropertiesSubset {

    @NotNull
    String getStopConsoleLoggingMode();

    /**
     * LogRateLimiter.setOptions reads these three together, the speed in bytes per second and the
     * threshold in MiB.
     */
    boolean isLogRateLimitsEnabled();
    int getLogRateLimitFileSpeed();
    int getLogRateLimitFileSizeThresholdMib();

    boolean isLogCompressionEnabled();
    int getLogCompressionLevel();

    /**
     * Names of the logs rotated hourly
     *
     * @return a list of names
     */
    @NotNull List<String> getHourlyRotatedLogs();

    int getMaxLogFileSizeMb();
    int getMaxLogFileAgeDays();
    int getMaxTraceLogFileAgeDays();
    @NotNull
    Set<String> getTraceLogsEnabled();
    @NotNull
    Set<String> getFilteredLogMethods();

    int getStartupLogMaxArchiveCount();
    boolean isStartupJvmCrashLogEnabled();
    @NotNull String getStartupJvmCrashLogFormat();

}
