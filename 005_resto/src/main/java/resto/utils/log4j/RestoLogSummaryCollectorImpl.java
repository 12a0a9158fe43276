package resto.utils.log4j;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import resto.Version;
import resto.utils.DateUtils;
import resto.utils.NetUtils;

/**
 * Summary of the running server for the head of each log file: its version, host and start time.
 * The start time is the moment this collector is created, which is when the environment is.
 */
public class RestoLogSummaryCollectorImpl implements RestoLogSummaryCollector {

    /**
     * Monotonic clock reading, for measuring time since start only; the wall-clock start is the
     * separate Date below, taken at about the same moment.
     */
    private final long startTimeNanos = System.nanoTime();
    @NotNull
    private final Date startTimeMillis = new Date();
    @NotNull
    private final Map<String, String> summaryMap;

    public RestoLogSummaryCollectorImpl() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("server.version", Version.getCurrentVersion().getFullVersion());
        map.put("server.host", NetUtils.getLocalHostname());
        map.put("server.startTime", LoggerSetupHelper.IN_LOG_DATE_FORMAT_MS.format(DateUtils.toLocalDateTime(startTimeMillis)));
        // The LinkedHashMap keeps the order version, host, start time in the summary string, and
        // the unmodifiable view keeps callers of getSummaryMap from changing what every log file
        // reports.
        summaryMap = Collections.unmodifiableMap(map);
    }

    @NotNull
    @Override
    public Map<String, String> getSummaryMap() {
        return summaryMap;
    }

    @NotNull
    @Override
    public String getSummaryString() {
        // Gives e.g. "Summary: server.version=…, server.host=…, server.startTime=…".
        return summaryMap.entrySet().stream()
                .map(entry -> entry.getKey() + '=' + entry.getValue())
                .collect(Collectors.joining(", ", "Summary: ", ""));
    }

    @Override
    public long getStartTimeNanos() {
        return startTimeNanos;
    }

    @NotNull
    @Override
    public Date getStartTimeMillis() {
        // Date is mutable, so a copy is returned and callers cannot shift the recorded start.
        return new Date(startTimeMillis.getTime());
    }
}
