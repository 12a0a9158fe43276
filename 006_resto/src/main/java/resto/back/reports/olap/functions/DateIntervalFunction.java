/*
 * Measures the time between two dates taken from the input map under configurable keys and returns
 * it as a whole number of time units, minutes by default. A missing date gives null, and a
 * negative interval gives null too unless ignoreNegativeValues is switched off.
 */
package resto.back.reports.olap.functions;

import com.google.common.base.Function;

import java.util.Date;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

// Строит выражение вида
//    {
//        "@class": "resto.back.reports.olap.functions.DateIntervalFunction",
//        "fromKey": "initial",
//        "toKey": "final",
//        "timeUnitDurationMs": 1000
//    }
public class DateIntervalFunction implements Function<Map<String, Date>, Integer> {

    private String fromKey = "from";
    private String toKey = "to";

    // Размерность результата функции в миллисекундах
    // 1000 - секунды
    // 60 * 1000 - минуты
    // 60 * 60 * 1000 - часы
    // 24 * 60 * 60 * 1000 - дни
    // 7 * 24 * 60 * 60 * 1000 - недели
    private int timeUnitDurationMs = 60 * 1000;
    // null - если < 0;
    // >=0 - как есть
    private boolean ignoreNegativeValues = true;

    @Nullable
    @Override
    public Integer apply(Map<String, Date> inputMap) {
        Date dateFrom = inputMap.get(fromKey);
        Date dateTo = inputMap.get(toKey);
        if (dateFrom != null && dateTo != null) {
            // Example with the default unit: from 10:00:00 to 10:02:30 is 150000 ms, and 150000 /
            // 60000 truncates to 2 minutes.
            long deltaMs = dateTo.getTime() - dateFrom.getTime();
            int result = (int) (deltaMs / timeUnitDurationMs);
            // Division truncates toward zero, so a delta of -30000 ms becomes 0 and is returned
            // even when negatives are ignored, while -90000 ms becomes -1 and yields null.
            if (!ignoreNegativeValues || Integer.signum(result) >= 0) {
                return result;
            }
        }
        return null;
    }

    public String getFromKey() {
        return fromKey;
    }

    public void setFromKey(String fromKey) {
        this.fromKey = fromKey;
    }

    public String getToKey() {
        return toKey;
    }

    public void setToKey(String toKey) {
        this.toKey = toKey;
    }

    public int getTimeUnitDurationMs() {
        return timeUnitDurationMs;
    }

    public void setTimeUnitDurationMs(int timeUnitDurationMs) {
        this.timeUnitDurationMs = timeUnitDurationMs;
    }

    public boolean isIgnoreNegativeValues() {
        return ignoreNegativeValues;
    }

    public void setIgnoreNegativeValues(boolean ignoreNegativeValues) {
        this.ignoreNegativeValues = ignoreNegativeValues;
    }
}
