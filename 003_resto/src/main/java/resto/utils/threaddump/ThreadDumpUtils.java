/*
 * Builds and logs thread dumps: memory, pool and GC statistics first, then one sorted line per
 * live thread giving name, state flags, a guessed activity tag, optional lock information and the
 * stack on one line. Stacks listed in a bundled resource count as idle and are shown as a short
 * hash, and that list is loaded lazily, re-read when emptied, and written to the log again when it
 * changes or on a new day. The idle set and its last-logged date are static fields shared by every
 * caller.
 */
package resto.utils.threaddump;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Level;
import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.utils.log4j.MdcUtils;
import resto.utils.log4j.RestoLogger;

public class ThreadDumpUtils implements ThreadDumper {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    public static final String DUMP_DELIMITER = "=============================================================================================";

    /**
     * The set is only ever replaced, never changed in place, so a dump reading it sees either the
     * old or the new whole set.
     */
    @NotNull private static volatile Set<String> idleStackTraces = new LinkedHashSet<>();
    @NotNull private static volatile LocalDate idleStackTracesLogged = LocalDate.now();

    /**
     * An empty set makes the next logThreadDump reread the resource.
     */
    public static void scheduleConfigReload() {
        idleStackTraces = new LinkedHashSet<>();
    }

    @Deprecated
    public static void logThreadDump(RestoLogger logger, Level level, boolean showLocks, String reason) {
        logThreadDump(logger, level, showLocks, false, reason);
    }

    public static void logThreadDump(RestoLogger logger, Level level, boolean showLocks, boolean showOsStats, String reason) {
        if (logger.isEnabledFor(level)) {
            // If the resource cannot be read the set stays empty, so each later dump tries again
            // and logs the error at INFO.
            if (idleStackTraces.isEmpty()) {
                tryReloadConfig(logger, level);
            }
            LocalDate today = LocalDate.now();
            // Logs the idle list at most once per calendar day, even when it has not changed.
            if (!idleStackTracesLogged.equals(today)) {
                logConfig(level);
                idleStackTracesLogged = today;
            }

            logger.log(level, MemoryStatsUtils.getMemoryStats(reason));
            for (String line : MemoryStatsUtils.getMemoryPoolStatsList(showOsStats, reason)) {
                logger.log(level, line);
            }
            for (String line : MemoryStatsUtils.getGcStatsList(reason)) {
                logger.log(level, line);
            }

            Map<Thread, StackTraceElement[]> allThreads = Thread.getAllStackTraces();
            List<String> threadDumpMessages = formatThreadDump(allThreads, showLocks);

            for (int i = 0; i < threadDumpMessages.size(); ++i) {
                // Each thread line is numbered out of the total, for example "(007/042): ...".
                logger.log(level, String.format("(%03d/%03d): %s", i + 1, threadDumpMessages.size(), threadDumpMessages.get(i)));
            }
        }
    }

    /**
     * Blank lines and lines starting with '#' are dropped. The set is replaced and logged only
     * when its content differs, and setting the date stops the daily check from logging it a
     * second time that day.
     */
    private static void tryReloadConfig(RestoLogger logger, Level level) {
        final String fileName = "/thread-dump-idle-stacktraces.txt";
        try (InputStream is = ThreadDumpUtils.class.getResourceAsStream(fileName)) {
            Objects.requireNonNull(is, "Resource not found: " + fileName);
            Set<String> newStackTraces = new LinkedHashSet<>(IOUtils.readLines(is, "UTF-8"));
            newStackTraces.removeIf(s -> StringUtils.isBlank(s) || s.startsWith("#"));

            if (!newStackTraces.equals(idleStackTraces)) {
                idleStackTraces = newStackTraces;
                idleStackTracesLogged = LocalDate.now();
                logConfig(level);
            }
        }
        catch (IOException | RuntimeException e) {
            logger.info.stacktrace(e);
        }
    }

    /**
     * Each idle stack is logged with its hash, which is the same hash that dump lines show instead
     * of the full stack.
     */
    private static void logConfig(Level level) {
        String oldRequestId = MdcUtils.getRequestToken();
        try {
            MdcUtils.putRequestToken();
            int size = idleStackTraces.size();
            LOG.log(level, String.format("Following thread stacktraces considered idle and will be shortened if encountered (default config: RestoApp.jar/thread-dump-idle-stacktraces.txt): %d total", size));
            int i = 0;
            for (String stacktrace : idleStackTraces) {
                ++i;
                LOG.log(level,
                        String.format("(%03d/%03d): idle(%s):%s", i, size, formatHashCodeForThreadDump(stacktrace), stacktrace));
            }
        } finally {
            MdcUtils.putRequestToken(oldRequestId, false);
        }
    }

    /**
     * With showLocks every thread is queried through ThreadMXBean. Threads that ended in the
     * meantime return null and are skipped, so their lines show "(?)".
     */
    public static List<String> formatThreadDump(Map<Thread, StackTraceElement[]> threads, boolean showLocks) {
        Map<Long, ThreadInfo> threadInfos = new TreeMap<>();
        if (showLocks) {
            long[] threadIds = threads.keySet().stream().mapToLong(Thread::getId).toArray();
            ThreadMXBean bean = ManagementFactory.getThreadMXBean();
            ThreadInfo[] threadInfosArray = bean.getThreadInfo(threadIds, true, true);
            for (ThreadInfo threadInfo : threadInfosArray) {
                if (threadInfo != null) {
                    threadInfos.put(threadInfo.getThreadId(), threadInfo);
                }
            }
        }

        List<String> threadDumpMessages = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> threadEntry : threads.entrySet()) {
            Thread thread = threadEntry.getKey();
            ThreadGroup threadGroup = thread.getThreadGroup();
            ThreadInfo threadInfo = threadInfos.get(thread.getId());

            String threadNameId = String.format("[%s:%s] #%d:",
                    threadGroup == null ? null : threadGroup.getName(),
                    thread.getName(),
                    thread.getId());
            String threadState = String.format("%s:%s%s%s",
                    thread.getState().name(),
                    thread.isInterrupted() ? "I" : ".",
                    thread.isDaemon() ? "D" : ".",
                    thread.isAlive() ? "A" : ".");

            // The lock column reads "(-)" when locks are not requested, "(?)" with no info,
            // "(null)" when not waiting on any lock, "(idle)" when the awaited lock has no owner
            // (owner id below 0), and otherwise names the owning thread and the lock.
            String threadLocks;
            if (!showLocks) {
                threadLocks = "(-)";
            }
            else if (threadInfo == null) {
                threadLocks = "(?)";
            }
            else if (threadInfo.getLockInfo() == null) {
                threadLocks = "(null)";
            }
            else if (threadInfo.getLockOwnerId() < 0) {
                threadLocks = "(idle)";
            }
            else {
                LockInfo lockInfo = threadInfo.getLockInfo();
                threadLocks = String.format("(waiting for [%s] #%d to release lock on %s@%s)",
                        threadInfo.getLockOwnerName(), threadInfo.getLockOwnerId(),
                        lockInfo.getClassName(), Integer.toHexString(lockInfo.getIdentityHashCode()));
            }

            StackTraceElement[] stackTraceElements = threadEntry.getValue();
            String stackTraceOneLine = RestoException.formatStackTraceElements("", stackTraceElements);
            // A stack that matches an idle entry exactly is replaced by its hash, for example
            // idle(1a2b3c4d), which keeps quiet threads to one short line.
            String stackTraceOrHash = idleStackTraces.contains(stackTraceOneLine) ? "idle(" + formatHashCodeForThreadDump(stackTraceOneLine) + ")" : stackTraceOneLine;
            String guessedState = guessThreadState(stackTraceOneLine);

            threadDumpMessages.add(String.format("%-42s %17s [%6s]%s %s", threadNameId, threadState, guessedState, threadLocks, stackTraceOrHash));
        }

        // Each line starts with "[group:name]", so the natural string order sorts threads by
        // group, then by name.
        threadDumpMessages.sort(Comparator.naturalOrder());
        return threadDumpMessages;
    }

    public static boolean isIdleStackTrace(@NotNull StackTraceElement[] stackTraceElements) {
        return idleStackTraces.contains(RestoException.formatStackTraceElements("", stackTraceElements));
    }

    /**
     * Checks are tried in order and the first match wins. It returns "" when no known call
     * appears, which the dump pads to a blank six-character column.
     */
    @NotNull
    public static String guessThreadState(String line) {
        if (line.contains("resto.core.SingleThreadedRestoExecutor.execNow(")) {
            return "Twre";
        }
        if (line.contains("resto.db.EntitiesFlushTimer.waitUntilRevisionFlushed(")) {
            return "Twf";
        }
        if (line.contains("com.mchange.v2.c3p0.impl.NewProxyPreparedStatement.executeQuery(")) {
            return "Tsql*";
        }
        if (line.contains("java.io.FileInputStream.read(") || line.contains("java.io.BufferedInputStream.read(")) {
            return "Tio*";
        }
        if (line.contains("resto.utils.Timeout.waitOn(")) {
            return "Tpoll*";
        }
        return "";
    }

    @NotNull
    public static String formatHashCodeForThreadDump(@NotNull StackTraceElement[] stackTraceElements) {
        return formatHashCodeForThreadDump(RestoException.formatStackTraceElements("", stackTraceElements));
    }

    /**
     * String.hashCode printed as eight lowercase hex digits, with negative values shown in two's
     * complement, so -1 becomes "ffffffff".
     */
    public static String formatHashCodeForThreadDump(@NotNull String stackTraceOneLine) {
        int hashCode = stackTraceOneLine.hashCode();
        String hexString = String.format("%08x", hashCode);
        return hexString;
    }
}
