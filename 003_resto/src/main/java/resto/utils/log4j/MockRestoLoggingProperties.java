/*
 * Holds every logging setting from RestoLoggingProperties in plain mutable fields with fixed
 * defaults. Each getter returns the field as it stands, and each setter replaces it with no range
 * or null check. A caller builds one, overrides what it needs through setters, and passes it
 * wherever a RestoLoggingProperties is read, for example LogRateLimiter.setOptions, which copies
 * the three rate limit values in one go.
 */
package resto.utils.log4j;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MockRestoLoggingProperties implements RestoLoggingProperties {

    /**
     * Default "NEVER"; the setter accepts any string without checking it against a known set of
     * modes.
     */
    @NotNull
    private String stopConsoleLoggingMode = "NEVER";
    /**
     * Rate limits are off by default, so LogRateLimiter.setOptions leaves its limiter disabled
     * unless this is set to true.
     */
    private boolean logRateLimitsEnabled = false;
    /**
     * Bytes per second. The value 65536 equals the rate LogRateLimiter starts with, so applying
     * these defaults leaves that rate unchanged.
     */
    private int logRateLimitFileSpeed = 65536;
    /**
     * MiB. Passed through LogRateLimiter, 0 gives a byte threshold of 0 * 1048576 = 0. A negative
     * value is stored here without complaint but makes LogRateLimiter throw
     * IllegalArgumentException.
     */
    private int logRateLimitFileSizeThresholdMib = 0;
    private boolean logCompressionEnabled = true;
    /**
     * Stored and returned as given; no range is enforced here.
     */
    private int logCompressionLevel = -1;

    /**
     * The default is an immutable empty list, so callers must replace it through the setter rather
     * than add to it.
     */
    @NotNull
    private List<String> hourlyRotatedLogs = Collections.emptyList();

    /**
     * Default 5120 MB, returned unchanged by the getter.
     */
    private int maxLogFileSizeMb = 5120;
    private int maxLogFileAgeDays = 0;
    private int maxTraceLogFileAgeDays = 0;

    /**
     * Like the other collections, this starts as an immutable empty set. The setter stores the
     * reference it is given, so later changes to that set show through the getter.
     */
    @NotNull
    private Set<String> traceLogsEnabled = Collections.emptySet();

    @NotNull
    private Set<String> filteredLogMethods = Collections.emptySet();

    /**
     * Defaults to 0, with the JVM crash log disabled and its format set to "none" just below.
     */
    private int startupLogMaxArchiveCount = 0;
    private boolean startupJvmCrashLogEnabled = false;
    @NotNull
    private String startupJvmCrashLogFormat = "none";

    @Override
    public @NotNull String getStopConsoleLoggingMode() {
        return stopConsoleLoggingMode;
    }

    public void setStopConsoleLoggingMode(@NotNull String stopConsoleLoggingMode) {
        this.stopConsoleLoggingMode = stopConsoleLoggingMode;
    }

    @Override
    public boolean isLogRateLimitsEnabled() {
        return logRateLimitsEnabled;
    }

    public void setLogRateLimitsEnabled(boolean logRateLimitsEnabled) {
        this.logRateLimitsEnabled = logRateLimitsEnabled;
    }

    @Override
    public int getLogRateLimitFileSpeed() {
        return logRateLimitFileSpeed;
    }

    public void setLogRateLimitFileSpeed(int logRateLimitFileSpeed) {
        this.logRateLimitFileSpeed = logRateLimitFileSpeed;
    }

    @Override
    public int getLogRateLimitFileSizeThresholdMib() {
        return logRateLimitFileSizeThresholdMib;
    }

    public void setLogRateLimitFileSizeThresholdMib(int logRateLimitFileSizeThresholdMib) {
        this.logRateLimitFileSizeThresholdMib = logRateLimitFileSizeThresholdMib;
    }

    @Override
    public boolean isLogCompressionEnabled() {
        return logCompressionEnabled;
    }

    public void setLogCompressionEnabled(boolean logCompressionEnabled) {
        this.logCompressionEnabled = logCompressionEnabled;
    }

    @Override
    public int getLogCompressionLevel() {
        return logCompressionLevel;
    }

    public void setLogCompressionLevel(int logCompressionLevel) {
        this.logCompressionLevel = logCompressionLevel;
    }

    @Override
    public @NotNull List<String> getHourlyRotatedLogs() {
        return hourlyRotatedLogs;
    }

    /**
     * Assigns the given list directly, so the caller keeps ownership of it.
     */
    public void setHourlyRotatedLogs(@NotNull List<String> hourlyRotatedLogs) {
        this.hourlyRotatedLogs = hourlyRotatedLogs;
    }

    @Override
    public int getMaxLogFileSizeMb() {
        return maxLogFileSizeMb;
    }

    public void setMaxLogFileSizeMb(int maxLogFileSizeMb) {
        this.maxLogFileSizeMb = maxLogFileSizeMb;
    }

    @Override
    public int getMaxLogFileAgeDays() {
        return maxLogFileAgeDays;
    }

    public void setMaxLogFileAgeDays(int maxLogFileAgeDays) {
        this.maxLogFileAgeDays = maxLogFileAgeDays;
    }

    @Override
    public int getMaxTraceLogFileAgeDays() {
        return maxTraceLogFileAgeDays;
    }

    public void setMaxTraceLogFileAgeDays(int maxTraceLogFileAgeDays) {
        this.maxTraceLogFileAgeDays = maxTraceLogFileAgeDays;
    }

    @Override
    public @NotNull Set<String> getTraceLogsEnabled() {
        return traceLogsEnabled;
    }

    public void setTraceLogsEnabled(@NotNull Set<String> traceLogsEnabled) {
        this.traceLogsEnabled = traceLogsEnabled;
    }

    @Override
    public @NotNull Set<String> getFilteredLogMethods() {
        return filteredLogMethods;
    }

    public void setFilteredLogMethods(@NotNull Set<String> filteredLogMethods) {
        this.filteredLogMethods = filteredLogMethods;
    }

    @Override
    public int getStartupLogMaxArchiveCount() {
        return startupLogMaxArchiveCount;
    }

    public void setStartupLogMaxArchiveCount(int startupLogMaxArchiveCount) {
        this.startupLogMaxArchiveCount = startupLogMaxArchiveCount;
    }

    @Override
    public boolean isStartupJvmCrashLogEnabled() {
        return startupJvmCrashLogEnabled;
    }

    public void setStartupJvmCrashLogEnabled(boolean startupJvmCrashLogEnabled) {
        this.startupJvmCrashLogEnabled = startupJvmCrashLogEnabled;
    }

    @Override
    public @NotNull String getStartupJvmCrashLogFormat() {
        return startupJvmCrashLogFormat;
    }

    public void setStartupJvmCrashLogFormat(@NotNull String startupJvmCrashLogFormat) {
        this.startupJvmCrashLogFormat = startupJvmCrashLogFormat;
    }

}
