/*
 * Counts checks, successes and errors per 15-minute slot of the day, using only the time of day,
 * so events from different dates fold into the same slot. Each register method maps a timestamp to
 * a slot index and bumps its own array. The getters expose the arrays as lists in slot order, and
 * formatCaption yields the matching "HH:mm" header row for the toString row.
 */
package resto.utils.profiling;

import com.google.common.base.Joiner;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Счётчики проверок, успехов и ошибок по 15-минутным интервалам суток.
 *
 * @noinspection WeakerAccess
 */
public class StatisticsByTimeInterval {
    public static final DateTimeFormatter CHUNK_TIME_FORMATTER = DateTimeFormat.forPattern("HH:mm");
    public static final int INTERVAL_LENGTH_SECONDS = 900;
    /**
     * 86400 / 900 = 96 slots, indexed 0..95.
     */
    public static final int INTERVAL_COUNT = DateTimeConstants.SECONDS_PER_DAY / INTERVAL_LENGTH_SECONDS;
    private long[] checkCounts = new long[INTERVAL_COUNT];
    private long[] successCounts = new long[INTERVAL_COUNT];
    private long[] errorCounts = new long[INTERVAL_COUNT];
    private String[] errors = new String[INTERVAL_COUNT];

    public void registerCheck(LocalDateTime timestamp) {
        // Converts milliseconds of day to seconds, then to a slot: 13:37:20 is 49040000 ms, or
        // 49040 s, and 49040 / 900 = 54, the slot starting at 13:30. The other register methods
        // repeat the same formula.
        int index = timestamp.toLocalTime().getMillisOfDay() / DateTimeConstants.MILLIS_PER_SECOND / INTERVAL_LENGTH_SECONDS;
        checkCounts[index]++;
    }

    public void registerSuccess(LocalDateTime timestamp) {
        int index = timestamp.toLocalTime().getMillisOfDay() / DateTimeConstants.MILLIS_PER_SECOND / INTERVAL_LENGTH_SECONDS;
        successCounts[index]++;
    }

    public void registerError(LocalDateTime timestamp, String error) {
        int index = timestamp.toLocalTime().getMillisOfDay() / DateTimeConstants.MILLIS_PER_SECOND / INTERVAL_LENGTH_SECONDS;
        errorCounts[index]++;
        // Appends one "timestamp error" line to the slot's text; defaultIfEmpty turns the initial
        // null into "" so the first entry has no "null" prefix.
        errors[index] = String.format("%s%s %s\n", StringUtils.defaultIfEmpty(errors[index], ""), timestamp, error);
    }

    public List<Long> getCheckCounts() {
        return Arrays.asList(ArrayUtils.toObject(checkCounts));
    }

    public List<Long> getSuccessCounts() {
        return Arrays.asList(ArrayUtils.toObject(successCounts));
    }

    public List<Long> getErrorCounts() {
        return Arrays.asList(ArrayUtils.toObject(errorCounts));
    }

    public List<String> getErrors() {
        // The list is backed by the array itself, so slots without errors read as null and set()
        // on the list writes into this object; the count getters return boxed copies instead.
        return Arrays.asList(errors);
    }

    public static String formatCaption() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < DateTimeConstants.SECONDS_PER_DAY; i += INTERVAL_LENGTH_SECONDS) {
            LocalTime time = LocalTime.fromMillisOfDay(i * 1000L);
            sb.append(CHUNK_TIME_FORMATTER.print(time)).append(";");
        }
        // Drops the trailing ';' after the 96th label, giving "00:00;00:15;...;23:45".
        sb.setLength(sb.length() - 1);
        return sb.toString();
    }

    @Override
    public String toString() {
        // Prints only the check counts, ';'-separated in the same slot order as formatCaption.
        return Joiner.on(";").join(ArrayUtils.toObject(checkCounts));
    }
}
