/*
 * Supplies server summary data as a key-value map and as one string, plus the start time.
 */
package resto.utils.log4j;

import java.util.Date;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface RestoLogSummaryCollector {
    @NotNull Map<String, String> getSummaryMap();
    @NotNull String getSummaryString();
    long getStartTimeNanos();
    @NotNull Date getStartTimeMillis();
}
