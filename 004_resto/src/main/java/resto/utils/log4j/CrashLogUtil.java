/*
 * Finds recent HotSpot crash logs (hs_err files) in the working and temporary directories and
 * reports at WARN how many each directory holds. Matching files become DumpFileInfo records of
 * path and modification time; these are sorted newest first and cut to the limit. The older
 * records are then named one per line. Only the newest file is ever opened, and its content is
 * shown in full, as a short head and tail, or not at all, depending on the format string. The age,
 * count, size and line limits live in static fields.
 */
package resto.utils.log4j;

import com.google.common.base.Charsets;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;

public class CrashLogUtil {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Accepts names such as hs_err_pid4242.log or hs_err_4242.log in any letter case; the pid
     * prefix is optional, but at least one digit is required.
     */
    private static final Pattern CRASH_LOG_PATTERN = Pattern.compile("hs_err_(pid)?[0-9]+[.]log", Pattern.CASE_INSENSITIVE);

    /**
     * Максимальный возраст (в днях) учитываемых файлов крэш-логов.
     */
    private static int maxAgeDays = 30;

    /**
     * Количество показываемых файлов в этом списке на уровне WARN.
     */
    private static int limit = 10;

    /**
     * Предел на размер файла (в байтах); если файл больше, его содержимое не выводится.
     */
    private static long logTooLargeBytes = 8 * 1024 * 1024;

    /**
     * Строки вначале файла, которые надо вывести.
     */
    private static int linesHead = 30;

    /**
     * Строки в конце файла, которые надо вывести.
     */
    private static int linesTail = 30;

    private CrashLogUtil() {}

    /**
     * Catches any RuntimeException from the scan and logs it at WARN together with the format
     * value, so the caller never sees it; IOExceptions are already handled inside
     * logRecentCrashes.
     */
    public static void tryLogRecentCrashes(@NotNull String crashLogFormat) {
        try {
            logRecentCrashes(crashLogFormat);
        } catch (RuntimeException e) {
            LOG.warn.format(e,
                    "Cannot list last JVM crash logs (startup-jvm-crash-log-format=%s)",
                    crashLogFormat);
        }
    }

    public static void logRecentCrashes(@NotNull String crashLogFormat) {
        final String vmName = System.getProperty("java.vm.name");
        if (!vmName.contains("HotSpot")) {
            LOG.warn.format("Will probably miss JVM crash logs: current VM is not supported: java.vm.name=%s", vmName);
        }

        long nowMillis = System.currentTimeMillis();
        // With the default of 30 days this is 2 592 000 000 ms.
        long maxAgeMillis = Duration.ofDays(maxAgeDays).toMillis();

        List<DumpFileInfo> allLogFiles = new ArrayList<>();
        for (String dirString: new String[]{
                System.getProperty("user.dir"),
                System.getProperty("java.io.tmpdir")
        }) {
            // A missing or blank property value skips that directory rather than listing an empty
            // path.
            if (StringUtils.isBlank(dirString)) {
                continue;
            }

            Path dir = new File(dirString).toPath();
            try {
                Collection<DumpFileInfo> dirLogFiles = Files.list(dir)
                        .filter(p -> CRASH_LOG_PATTERN.matcher(p.getFileName().toString()).matches())
                        .map(DumpFileInfo::readInfo)
                        .filter(dumpFile -> nowMillis - dumpFile.lastModified.getTime() < maxAgeMillis)
                        .collect(Collectors.toList());
                allLogFiles.addAll(dirLogFiles);
                if (dirLogFiles.isEmpty()) {
                    LOG.info.format("There are no recent JVM crash logs (hs_err_pidNNNNN.log) in: %s", dir);
                } else {
                    LOG.warn.format("There are %2d recent JVM crash logs (hs_err_pidNNNNN.log) in: %s", dirLogFiles.size(), dir);
                }
            } catch (IOException e) {
                // A directory that can't be listed is reported and the loop goes on with the next
                // one.
                LOG.warn.stacktrace(RestoException.wrap(e)
                        .format("Cannot list possible JVM crash logs in: %s", dir)
                );
            }
        }

        // Newest first, cut to limit entries (10 by default); nothing beyond these is shown.
        List<DumpFileInfo> lastCrashes = allLogFiles.stream()
                .sorted(DumpFileInfo.BY_LAST_MODIFIED_DESC)
                .limit(limit)
                .collect(Collectors.toList());
        // The list is reversed to oldest first, which puts the newest last. limit-1 leaves that
        // newest entry out only when exactly limit files were kept; for 3 files, limit(9) lets all
        // three through.
        if (lastCrashes.size() > 1) {
            Collections.reverse(lastCrashes);
            lastCrashes.stream()
                    .limit(limit-1)
                    .forEach(dumpFile -> LOG.warn.format("Previous JVM crash log found: %tF %<tT %s", dumpFile.lastModified, dumpFile.file));
        }
        if (!lastCrashes.isEmpty()) {
            // The newest file: last after the reversal, or the only entry when there is one.
            DumpFileInfo d = lastCrashes.get(lastCrashes.size()-1);

            try {
                long logSize = Files.size(d.file);

                // Files above 8 MiB (8 388 608 bytes) are only named. Otherwise the format is
                // matched by substring in the order none, short, full, so a value containing both
                // short and full gets the short form.
                if (logSize > logTooLargeBytes) {
                    LOG.warn.format("Last JVM crash log is too large (%d bytes): %tF %<tT %s",
                            logSize, d.lastModified, d.file
                    );
                } else if (crashLogFormat.contains("none")) {
                    // содержимое не выводим
                } else if (crashLogFormat.contains("short")) {
                    List<String> lines = FileUtils.readLines(d.file.toFile(), Charsets.UTF_8.name());

                    // Keeps the head up to the Registers section and the tail after the last line
                    // starting with 0x, each capped by linesHead and linesTail.
                    String headAndTail = abbreviateHeadAndTail(lines, linesHead, "Registers", linesTail, "0x");

                    LOG.warn.format("Last JVM crash log short:     %tF %<tT %s%n%s",
                            d.lastModified, d.file, headAndTail
                    );
                } else if (crashLogFormat.contains("full")) {
                    List<String> lines = FileUtils.readLines(d.file.toFile(), Charsets.UTF_8.name());

                    LOG.warn.format("Last JVM crash log full:      %tF %<tT %s%n%s",
                            d.lastModified, d.file, String.join(System.lineSeparator(), lines)
                    );
                } else {
                    LOG.warn.format("Unknown format: startup-jvm-crash-log-format=%s", crashLogFormat);
                }
            } catch (IOException e) {
                LOG.warn.format(e,
                        "Cannot read last JVM crash log: %tF %<tT %s",
                        d.lastModified, d.file
                );
            } catch (RuntimeException e) {
                LOG.warn.format(e,
                        "Cannot show last JVM crash log: %tF %<tT %s",
                        d.lastModified, d.file
                );
            }
        }
    }

    @NotNull
    private static String abbreviateHeadAndTail(@NotNull List<String> lines, int headMaxLines, @Nullable String headStopBefore, int tailMaxLines, @Nullable String tailStopBefore) {
        StringBuilder sb = new StringBuilder();
        // nextIndex() is already one past the current line, so line i is kept only while i+1 <
        // headMaxLines; with 30 this gives at most 29 head lines (indexes 0..28). The head also
        // ends before the first line starting with headStopBefore, and a null headStopBefore keeps
        // no head lines at all.
        for(ListIterator<String> headIterator = lines.listIterator(); headIterator.hasNext();) {
            String line = headIterator.next();
            if (headIterator.nextIndex() < headMaxLines && headStopBefore != null && !line.startsWith(headStopBefore)) {
                sb.append(line).append(System.lineSeparator());
            } else {
                break;
            }
        }

        // The marker is always written, so an empty list yields just this one line.
        sb.append("...").append(System.lineSeparator());

        // This is the lowest index the tail may reach; it is 0 when the file is shorter than the
        // cap.
        long minTailIndex = lines.size() < tailMaxLines ? 0 : lines.size() - tailMaxLines;
        for(ListIterator<String> tailIterator = lines.listIterator(lines.size()); tailIterator.hasPrevious();) {
            String line = tailIterator.previous();
            if (tailIterator.previousIndex() < minTailIndex || tailStopBefore == null || line.startsWith(tailStopBefore)) {
                line = tailIterator.next();
                while (tailIterator.hasNext()) {
                    sb.append(tailIterator.next()).append(System.lineSeparator());
                }
                break;
            }
        }

        return sb.toString();
    }

    private static class DumpFileInfo {
        /**
         * reversed() turns the ascending millisecond order into newest first.
         */
        private static final Comparator<DumpFileInfo> BY_LAST_MODIFIED_DESC = Comparator.<DumpFileInfo>comparingLong(d -> d.lastModified.getTime()).reversed();

        private Path file;
        private Date lastModified;

        /**
         * Only the modification time is read here; content is read later, and only for the newest
         * entry.
         */
        public static DumpFileInfo readInfo(@NotNull Path path) {
            DumpFileInfo info = new DumpFileInfo();
            info.file = path;
            try {
                info.lastModified = new Date(Files.getLastModifiedTime(path).toMillis());
            } catch (IOException e) {
                // The epoch date makes this entry fail the age filter in logRecentCrashes, so it
                // is dropped instead of aborting the stream.
                info.lastModified = new Date(0);

                LOG.warn.format(e,
                        "Cannot determine date of previous JVM crash log: %s",
                        path
                );
            }
            return info;
        }
    }
}
