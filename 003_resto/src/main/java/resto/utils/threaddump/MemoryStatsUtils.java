/*
 * Collects JVM heap, memory-pool, garbage-collector and optional OS figures, and renders them
 * either as nested maps saved to a JSON file or as aligned text lines. dumpMemoryStatsToDataJson
 * reads the existing file, adds a snapshot built by injectMemoryData under the reason key and
 * writes the whole map back, so the file keeps one entry per distinct reason. The protected list
 * builders supply the lines that ManualThreadDumper logs, each ending with the reason. File errors
 * are logged only at trace level, in short form once RepeatExceptionHolder reports them as
 * repeated.
 */
package resto.utils.threaddump;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.common.collect.Maps;

import java.io.File;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.core.RestoServiceLocator;
import resto.core.SystemEnvironment;
import resto.utils.DateUtils;
import resto.utils.Pair;
import resto.utils.RuntimeUtil;
import resto.utils.exceptions.RepeatExceptionHolder;
import resto.utils.log4j.RestoLogger;

public class MemoryStatsUtils implements ThreadDumper {
    private static final RestoLogger LOG = RestoLogger.getLogger();
    /**
     * A double so divisions keep fractions: 1,073,741,824 fits in an int and is widened, and
     * 536,870,912 bytes print as 0.50.
     */
    private static final double BYTES_PER_GIB = 1024 * 1024 * 1024;
    private static final ObjectMapper MAPPER = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);

    public static void dumpMemoryStatsToDataJson(boolean showOsStats, String reason) {
        File dataFile = RestoServiceLocator.get(SystemEnvironment.class).getRestoHomeFile("data/memoryStats.json");
        // Stays empty when the read throws, e.g. the file is absent or not a JSON object, so the
        // write below then holds only this call's snapshot.
        Map<String, Object> result = new LinkedHashMap<>();
        try {
            @SuppressWarnings({"unchecked", "ConstantConditions"})
            Map<String, Object> fromJsonMap =
                    (Map<String, Object>) MAPPER.readValue(dataFile, result.getClass());
            RepeatExceptionHolder.INSTANCE.completed("MemoryStatsUtils.readValue");
            // A file holding JSON null makes readValue return null, and the empty map is kept.
            if (fromJsonMap != null) { result = fromJsonMap; }
        } catch (Exception e) {
            String message = RestoException.getAllCausesMessage(". ", e);
            // A first failure is logged with the exception; a repeated one only with its cause
            // messages joined by ". ".
            if (RepeatExceptionHolder.INSTANCE.isOccurredAgain("MemoryStatsUtils.readValue", e)) {
                LOG.trace.format("While reading data/memoryStats.json: %s (repeated)", message);
            } else {
                LOG.trace.format(e, "While reading data/memoryStats.json");
            }
        }
        Map<String, Object> memoryMap = new LinkedHashMap<>();
        injectMemoryData(memoryMap, showOsStats);
        // Replaces any snapshot stored under the same reason; re-putting an existing key keeps its
        // position in a LinkedHashMap.
        result.put(reason, memoryMap);

        try {
            MAPPER.writeValue(dataFile, result);
            RepeatExceptionHolder.INSTANCE.completed("MemoryStatsUtils.writeValue");
        } catch (Exception e) {
            String message = RestoException.getAllCausesMessage(". ", e);
            if (RepeatExceptionHolder.INSTANCE.isOccurredAgain("MemoryStatsUtils.writeValue", e)) {
                LOG.trace.format("While writing to data/memoryStats.json: %s (repeated)", message);
            } else {
                LOG.trace.format(e, "While writing to data/memoryStats.json");
            }
        }


    }


    /**
     * Fills the given map in place. The MiB figures come from fresh Runtime calls, each truncated
     * on its own, so usedMemoryMiB can differ from usedMemoryBytes/1048576: total 3,145,728 and
     * free 1,048,575 give 3 − 0 = 3 MiB, but 2,097,153 used bytes make 2 MiB.
     */
    public static void injectMemoryData(Map<String, Object> result, boolean showOsStats) {
        //logging some stats about heap memory statistics
        //java.lang.Runtime.maxMemory()         --- the maximum amount of memory this JVM will try
        //                                          to use. It is typically the value of the -Xmx value, specified when starting Java.
        //java.lang.Runtime.totalMemory()       --- the total amount of memory the JVM has obtained from the OS.
        //                                          It is typically the value of the -Xms value, specified when starting Java,
        //                                          plus the amount of space necessary for storing class and reflection metadata, etc.
        //java.lang.Runtime.freeMemory()        --- the amount of free space in the JVM memory, free as in (totalMemory()-usedMemory())
        //                                          where usedMemory() is the actual amount of JVM heap taken up by live objects.
        long maxMemoryBytes=   Runtime.getRuntime().maxMemory();
        long totalMemoryBytes= Runtime.getRuntime().totalMemory();
        long freeMemoryBytes=  Runtime.getRuntime().freeMemory();
        long usedMemoryBytes=  totalMemoryBytes - freeMemoryBytes;
        long maxMemoryMiB=     Runtime.getRuntime().maxMemory()/1048576;
        long totalMemoryMiB=   Runtime.getRuntime().totalMemory()/1048576;
        long freeMemoryMiB=    Runtime.getRuntime().freeMemory()/1048576;
        long usedMemoryMiB=    totalMemoryMiB-freeMemoryMiB;

        result.put("memoryStatsUpdated", formatZonedDateTime(new Date()));
        result.put("usedMemoryBytes" , usedMemoryBytes);
        result.put("freeMemoryBytes" , freeMemoryBytes);
        result.put("totalMemoryBytes", totalMemoryBytes);
        result.put("maxMemoryBytes" , maxMemoryBytes);
        result.put("usedMemoryMiB" , usedMemoryMiB);
        result.put("freeMemoryMiB" , freeMemoryMiB);
        result.put("totalMemoryMiB", totalMemoryMiB);
        result.put("maxMemoryMiB" , maxMemoryMiB);
        result.put("memoryPools", buildMemoryPoolList());

        // OS data is sampled only on request; otherwise the osStats key is absent.
        if (showOsStats) {
            OsStats osStats = OsStats.current();
            result.put("osStats", osStats.toMap());
        }
    }

    @NotNull
    public static Map<String, Map> buildMemoryPoolList() {
        Map<String, Map> result = Maps.newLinkedHashMap();
        for (MemoryPoolMXBean memoryMxBean : ManagementFactory.getMemoryPoolMXBeans()) {
            Map<String, Object> resultItem = Maps.newLinkedHashMap();
            MemoryUsage usage = memoryMxBean.getUsage();
            resultItem.put("max", usage.getMax());
            resultItem.put("total", usage.getCommitted());
            resultItem.put("free", usage.getCommitted() - usage.getUsed());
            resultItem.put("used", usage.getUsed());
            // A raw Map lets one generic helper walk both levels; after two steps it points at the
            // per-pool map.
            Map map = result;
            map = computeIfAbsentSubMap(map, memoryMxBean.getType().name());
            map = computeIfAbsentSubMap(map, memoryMxBean.getName());
            //noinspection unchecked
            map.putAll(resultItem);
        }
        return result;
    }

    /**
     * Returns the submap under key, first inserting an empty LinkedHashMap if none exists; the
     * unchecked cast relies on callers using raw map types, as above.
     */
    private static <V extends Map<?, ?>> V computeIfAbsentSubMap(Map<String, V> map, String key) {
        V v = map.get(key);
        if (v == null) {
            //noinspection unchecked
            V newValue = (V) Maps.newLinkedHashMap();
            map.put(key, newValue);
            return newValue;
        }
        return v;
    }

    @NotNull
    private static String formatZonedDateTime(@Nullable Date date) {
        String s = (date == null)
                ? ""
                : DateUtils.DATETIME_ISO_FORMAT_TZ.format(date);
        return s;
    }

    /**
     * Locale.ROOT keeps "." as the decimal separator under any default locale. "<GiB> " plus the
     * 32-wide label makes 38 characters, the same as "<GiB> Pool " plus 27, so heap and pool
     * columns line up.
     */
    protected static String getMemoryStats(@NotNull String reason) {
        Runtime runtime = Runtime.getRuntime();
        return String.format(
                Locale.ROOT,
                "<GiB> %-32s: max memory: %5.2f; total: %5.2f; free: %5.2f; used: %5.2f; reason: %s",
                "Runtime memory stats",
                runtime.maxMemory() / BYTES_PER_GIB,
                runtime.totalMemory() / BYTES_PER_GIB,
                runtime.freeMemory() / BYTES_PER_GIB,
                (runtime.totalMemory() - runtime.freeMemory()) / BYTES_PER_GIB,
                reason
        );
    }

    @NotNull
    protected static List<String> getMemoryPoolStatsList(boolean showOsStats, @NotNull String reason) {
        List<String> result = new ArrayList<>();
        List<String> bytesStrings = new ArrayList<>();
        for (MemoryPoolMXBean memoryMxBean : ManagementFactory.getMemoryPoolMXBeans()) {
            MemoryUsage usage = memoryMxBean.getUsage();
            result.add(
                    String.format(
                            Locale.ROOT,
                            "<GiB> Pool %-27s: max memory: %5.2f; total: %5.2f; free: %5.2f; used: %5.2f; reason: %s",
                            '\'' + memoryMxBean.getName() + '\'',
                            usage.getMax() / BYTES_PER_GIB,
                            usage.getCommitted() / BYTES_PER_GIB,
                            (usage.getCommitted() - usage.getUsed()) / BYTES_PER_GIB,
                            usage.getUsed() / BYTES_PER_GIB,
                            reason
                    )
            );
            bytesStrings.add(
                    String.format(
                            Locale.ROOT,
                            "<Bytes> Pool %-25s: max memory: %,14d; total: %,14d; free: %,14d; used: %,14d; reason: %s",
                            '\'' + memoryMxBean.getName() + '\'',
                            usage.getMax(),
                            usage.getCommitted(),
                            (usage.getCommitted() - usage.getUsed()),
                            usage.getUsed(),
                            reason
                    )
            );
        }
        if (showOsStats) {
            OsStats osStats = OsStats.current();
            result.add(osStats.logLine(reason, false));
            bytesStrings.add(osStats.logLine(reason, true));
        }
        result.addAll(bytesStrings);
        Pair<Long, String> pair = RuntimeUtil.getAvailableMemoryInMainPool();
        // The pair's first value prints in both GiB and grouped bytes; its second value is the
        // calculation description.
        result.add(String.format(Locale.ROOT, "Available memory: %.2f GiB (%,d bytes; calculated as: %s)", pair.getFirstStrict() / BYTES_PER_GIB, pair.getFirstStrict(), pair.getSecondStrict()));
        return result;
    }

    /**
     * getCollectionTime is in milliseconds, so 12,340 ms prints as 12.34 s; count and time are -1
     * when a collector does not report them.
     */
    protected static List<String> getGcStatsList(@NotNull String reason) {
        List<String> result = new ArrayList<>();

        for (GarbageCollectorMXBean gcMxBean : ManagementFactory.getGarbageCollectorMXBeans()) {
            result.add(
                    String.format(
                            Locale.ROOT,
                            "Garbage collector %-24s: invocations: %7d, total time: %8.2f s, reason: %s",
                            '\'' + gcMxBean.getName() + '\'',
                            gcMxBean.getCollectionCount(),
                            gcMxBean.getCollectionTime() / 1000.,
                            reason
                    ));
        }
        return result;
    }



}
