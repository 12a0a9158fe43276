/*
 * Takes a snapshot of memory and CPU figures for the running JVM process and formats them for a
 * log line or a map of numbers. On Windows the figures come from a WMIC query for the current pid,
 * elsewhere from a ps query, and the total physical memory from the JVM's OS MXBean is added to
 * the same string map. Snapshots are cached under one fixed key for five seconds, so callers
 * within that window share one instance and the external command runs at most once per window.
 * Readers look up each FieldToShow by its Windows or Unix key and parse the text as a number, with
 * 0 for absent keys.
 */
package resto.utils.threaddump;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.utils.exceptions.RepeatExceptionHolder;
import resto.utils.io.SystemUtil;
import resto.utils.log4j.RestoLogger;

/**
 * Entry point for OS stats
 */
@SuppressWarnings("WeakerAccess")
public class OsStats {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * A single-entry cache: every caller uses the key "instance", and an entry older than five
     * seconds is rebuilt on the next access, which reruns the external command.
     */
    private static final LoadingCache<String, OsStats> INSTANCE = CacheBuilder.newBuilder()
            .expireAfterWrite(5, TimeUnit.SECONDS)
            .build(new CacheLoader<String, OsStats>() {
                @Override
                public OsStats load(String key) throws Exception {
                    return new OsStats();
                }
            });

    @NotNull
    private Map<String, String> statsMap;

    /**
     * The constructor never lets an Exception escape. A failing command, an unparsable result or a
     * missing MXBean leaves an empty map, so every field later reads as 0.
     */
    private OsStats() {
        try {
            if (SystemUtils.IS_OS_WINDOWS) {
                statsMap = execWmicStats();
            }
            else {
                statsMap = execPSStats();
            }
            // Physical memory is added under the same key on both systems, which is why TPMS uses
            // it as both its Windows and its Unix name.
            statsMap.put("TotalPhysicalMemorySize", String.valueOf(getTotalPhysicalMemorySize()));
        }
        catch (Exception e) {
            // A failure already seen before is logged without the exception object, and a new one
            // is logged with it, so repeated failures do not repeat the stack trace.
            if (RepeatExceptionHolder.INSTANCE.isOccurredAgain(this.getClass().getName(), e)) {
                LOG.debug.format("Something went wrong while trying to init OsStats: %s", RestoException.getAllCausesMessage(",", e));
            }
            else {
                LOG.debug.format(e, "Something went wrong while trying to init OsStats: %s", RestoException.getAllCausesMessage(",", e));
            }
            statsMap = new LinkedHashMap<>();
        }
    }

    /**
     * Get or create OsStats instance
     *
     * @return OsStats instance
     */
    @NotNull
    public static OsStats current() {
        // Because the loader cannot throw, getUnchecked returns a snapshot at most five seconds
        // old, or an empty one after a failure.
        return INSTANCE.getUnchecked("instance");
    }
    /**
     * Fetch WMIC system info for current process into Map
     *
     * @return Map[fieldName, fieldValue]
     * @throws RuntimeException if error occurred
     */
    private Map<String, String> execWmicStats() {
        String pid = getProcessId();
        String wmicResult = SystemUtil.execStrict("wmic", "process", "where", "processid=" + pid,  "get",  "/format:textvaluelist");
        // Splitting on the first '=' only keeps any '=' inside a value, and trim drops the
        // trailing carriage return. A field name seen twice makes Collectors.toMap throw, and the
        // constructor catches that.
        Map<String, String> result = Arrays.stream(wmicResult.split("\n"))
                .filter(s -> s.contains("=")) // filter out lines like foo\nbar\nbaz\nfo=bar
                .map(s -> s.split("=", 2)) //split string into array with arr[0] = field name, and arr[1] = field value
                .collect(Collectors.toMap(entry -> entry[0], entry -> entry[1].trim())); //collect array to Map
        return result;
    }

    private Map<String, String> execPSStats() {
        String pid = getProcessId();
        Map<String, String> result = new LinkedHashMap<>();
        String[] linuxFields = new String[]{"rss", "vsize", "pcpu"};

        // The ps columns come back in the order of linuxFields on one line without a header, for
        // example "258184 827392 1.5", so token i belongs to field i.
        String psResult = SystemUtil.execStrict("ps", "--no-headers", "--pid=" + pid, "-o", String.join(",", linuxFields));
        String[] values = psResult.trim().split("\\s+");
        for (int i = 0; i < linuxFields.length; i++) {
            // NumberUtils.toLong yields 0 for a token it cannot parse, and each value is then
            // multiplied by 1024. Fewer tokens than fields throws an index error, which the
            // constructor catches.
            result.put(linuxFields[i], String.valueOf(NumberUtils.toLong(values[i]) * 1024));
        }
        return result;
    }

    /**
     * Get OS info as string for log-file, eg
     * <Bytes> OS stats : virtual:     847249408; rss:     258232320; swap:              0; ram: 16933740544; reason: scheduled
     *
     * @param reason reason of this dump, eg 'scheduled' or 'shutdown'
     * @param bytesPrecision if true, amounts will be formatted with bytes precision, else with GiB precision
     * @return info with this.os info
     */
    public String logLine(@NotNull String reason, boolean bytesPrecision) {
        StringBuilder sb = new StringBuilder();
        // The two header widths differ by two, which makes up for "<GiB>" being two characters
        // shorter than "<Bytes>" and keeps both kinds of line aligned.
        final String header = bytesPrecision ? "<Bytes> %-30s: " : "<GiB> %-32s: ";
        sb.append(String.format(Locale.ROOT, header, "OS stats "));
        // Fields appear in enum declaration order, each as its padded label, ": " and a value
        // ending in "; ", which is why "reason:" can follow directly.
        for (FieldToShow field : FieldToShow.values()) {
            sb.append(String.format(field.logFormat, field.prettyName)).append(": ").append(statFor(field, bytesPrecision));
        }

        sb.append("reason: ").append(reason);
        return sb.toString();
    }

    public Map<String, Long> toMap() {
        HashMap<String, Long> result = new HashMap<>();
        for (FieldToShow field : FieldToShow.values()) {
            result.put(field.prettyName, statFor(field));
        }
        return result;
    }

    /**
     * A key that is absent, such as "None" outside Windows, gives null, which NumberUtils turns
     * into 0. In GiB mode 17179869184 bytes is divided by 1073741824 and shown as "16.00; ".
     */
    private String statFor(FieldToShow field, boolean isBytes) {
        String strValue;
        if (SystemUtils.IS_OS_WINDOWS) {
            strValue = statsMap.get(field.winName);
        }
        else {
            strValue = statsMap.get(field.unixName);
        }

        if (isBytes) {
            return String.format(Locale.ROOT, "%,14d; ", NumberUtils.toLong(strValue));
        }
        else {
            return String.format(Locale.ROOT, "%5.2f; ", NumberUtils.toFloat(strValue) / (1024 * 1024 * 1024));
        }
    }

    /**
     * Same lookup as the string form, but it returns the raw number, with 0 for a missing or
     * unparsable value.
     */
    private long statFor(FieldToShow field) {
        String strValue;
        if (SystemUtils.IS_OS_WINDOWS) {
            strValue = statsMap.get(field.winName);
        }
        else {
            strValue = statsMap.get(field.unixName);
        }
        return NumberUtils.toLong(strValue);
    }

    /**
     * Get current process id
     *
     * @return current pid
     * @throws RuntimeException if pid can't be obtained
     */
    public static String getProcessId() {
        try {
            // Takes the text before the first '@' of the runtime name, which on HotSpot JVMs has
            // the form pid@host.
            return ManagementFactory.getRuntimeMXBean().getName().split("@")[0];
        }
        catch (Exception e) {
            throw RestoException.wrap(e).format("Getting process pid failed");
        }
    }

    public static long getTotalPhysicalMemorySize() {
        // The cast needs the com.sun.management extension of the bean. Inside the constructor a
        // ClassCastException would be caught like any other failure.
        com.sun.management.OperatingSystemMXBean mxbean = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        return mxbean.getTotalPhysicalMemorySize();
    }

    /**
     * Each constant holds its WMIC field name, its key in the ps-based map, its label in logs and
     * toMap, and the width format for that label.
     */
    private enum FieldToShow {
        VS("VirtualSize", "vsize", "virtual","%10s"),
        WSS("WorkingSetSize", "rss", "rss","%5s"),
        PFU("PageFileUsage", "None", "swap","%4s"),
        TPMS("TotalPhysicalMemorySize", "TotalPhysicalMemorySize", "ram","%4s");

        private String winName;
        private String unixName;
        private String prettyName;
        private String logFormat;

        FieldToShow(String winName, String unixName, String prettyName, String logFormat) { this.winName = winName; this.unixName = unixName; this.prettyName = prettyName; this.logFormat = logFormat;
        }
    }
}
