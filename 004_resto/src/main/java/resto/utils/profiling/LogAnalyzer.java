/*
 * Reads log files line by line and aggregates four kinds of statistics: call times per service
 * method, statement counts per SQL table, totals of persister commits and flushes, and replication
 * events per department. process(File) hands the file to LoggingUtils, whose callback feeds a
 * reader to process(Reader, File). Each line is tested against the patterns in a fixed order, and
 * only the first full match is counted. State accumulates on the instance, so processing several
 * files sums them, and the format methods render it as semicolon-separated text.
 */
package resto.utils.profiling;

import com.google.common.collect.Maps;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import resto.db.Guid;
import resto.utils.log4j.LoggingUtils;
import resto.utils.log4j.RestoLogger;

public class LogAnalyzer {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Parses the timestamp captured by TIMESTAMP_PATTERN_MATCHER, which has a comma before the
     * milliseconds.
     */
    public static final DateTimeFormatter LOG_TIMESTAMP_FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss,SSS");

    /**
     * Each dot matches any character, so only the shape is checked, and LocalDateTime.parse may
     * still reject the text. Used as a prefix with matches(), so the timestamp must start at the
     * first or second character of the line.
     */
    public static final Pattern TIMESTAMP_PATTERN_MATCHER = Pattern.compile(
            ".?(....-..-.. ..:..:..,...).?"       // timestamp
    );

    /**
     * Group 1 is the word before the dot and the word after it, and group 2 is the time. For
     * "...Service method OrderService.save ... call process time: 12,5ms, ..." the groups are
     * "OrderService.save" and "12,5".
     */
    public static final Pattern METHOD_CALL_PATTERN_MATCHER = Pattern.compile(
            ".*Service method (\\w*\\.\\w*).* call process time: ([\\d\\.,]+)ms,.*"
    );

    /**
     * Groups 3 to 5 are the created, updated and deleted counts, and group 6 is the time. The
     * greedy ".*" makes group 6 the last space-preceded number followed by "ms".
     */
    public static final Pattern PERSISTER_STAT_PATTERN_MATCHER = Pattern.compile(
            ".*Successfully (committed|flushed) revision ([\\d]+)." +          // revision
            " Entities created: ([\\d]+), updated: ([\\d]+), deleted: ([\\d]+)" +
            ".* ([\\d\\.,]+)ms.*"                                     // time
    );

    /**
     * Keywords match in lower case only. Because ".*from" is greedy, the table after the last
     * "from " wins: "select a from t1 where x in (select b from t2)" gives t2.
     */
    public static final Pattern SELECT_PATTERN_MATCHER = Pattern.compile(
            ".*select .*from (\\w*).*"
    );

    /**
     * As with select, the table after the last "from " on the line is taken.
     */
    public static final Pattern DELETE_PATTERN_MATCHER = Pattern.compile(
            ".*delete .*from (\\w*).*"
    );

    /**
     * Requires " set" right after the table name.
     */
    public static final Pattern UPDATE_PATTERN_MATCHER = Pattern.compile(
            ".*update (\\w*) set.*"
    );

    /**
     * The greedy ".*into" takes the table after the last "into " on the line.
     */
    public static final Pattern INSERT_PATTERN_MATCHER = Pattern.compile(
            ".*insert.*into (\\w*).*"
    );

    /**
     * Group 1 is the timestamp and group 2 is a 36-character run of hex digits and dashes, the
     * text form of a UUID.
     */
    public static final Pattern CHECK_REPLICATION_PATTERN_MATCHER = Pattern.compile(
            LogAnalyzer.TIMESTAMP_PATTERN_MATCHER.pattern() +         // timestamp
            ".*Invoking service method" +
            " *ReplicationService.checkReplicationRequiredPossible.*" +
            "remoteRMS=([-0-9a-f]{36}).*"                       // departmentId
    );

    /**
     * Because ".*" after "department=" is greedy, group 2 is the rightmost 36-character run of hex
     * digits and dashes on the line, not necessarily the first.
     */
    public static final Pattern REPORT_RMS_IMPORT_SUCCESS_PATTERN_MATCHER = Pattern.compile(
            LogAnalyzer.TIMESTAMP_PATTERN_MATCHER.pattern() +         // timestamp
            ".*Invoking service method" +
            " *ReplicationService.reportRmsImportSuccess.*" +
            "department=.*([-0-9a-f]{36}).*"                    // departmentId
    );

    /**
     * Group 2 is the rightmost 36-character run that still precedes an "error=". Group 3 is the
     * rest of the line after that "error=".
     */
    public static final Pattern REPORT_RMS_IMPORT_ERROR_PATTERN_MATCHER = Pattern.compile(
            LogAnalyzer.TIMESTAMP_PATTERN_MATCHER.pattern() +         // timestamp
            ".*Invoking service method" +
            " *ReplicationService.reportRmsImportError.*" +
            "department=.*([-0-9a-f]{36}).*" +                  // departmentId
            "error=(.*)"                                        // error
    );

    /**
     * Keyed by "Class.method". Linked maps keep first-seen order, which is the row order of the
     * reports.
     */
    private final Map<String, Statistics> statisticsMap = Maps.newLinkedHashMap();
    private final Map<String, SqlStatistics> sqlStatisticsMap = Maps.newLinkedHashMap();
    private final PersisterStatistics persisterStatistics = new PersisterStatistics();
    /**
     * Keyed by the department id parsed from the log text.
     */
    private final Map<Guid, StatisticsByTimeInterval> replicationDayStatisticsMap =
            Maps.newLinkedHashMap();

    public static final Map<File, LogAnalyzer> ARCHIVE_STATS = Maps.newLinkedHashMap();

    /**
     * Обработать лог файл.
     *
     * @param file лог-файл или архив с лог-файлом
     * @throws IOException ошибка чтения файлов
     */
    public void process(File file) throws IOException {
        // The callback ignores the entry name and attributes the reader's content to actualFile in
        // the log messages.
        LoggingUtils.processLogFileContent(file, (reader, actualFile, entryName) -> process(reader, actualFile));
    }

    @NotNull
    public LogAnalyzer process(Reader reader, File file) throws IOException {
        LOG.info("processing file: " + file.getAbsoluteFile());
        long lineCount = 0;
        BufferedReader bufferedReader = new BufferedReader(reader);
        for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
            lineCount++;
            // Progress is logged every 100000 lines. The debug check keeps the message from being
            // built when debug logging is off.
            if (lineCount % 100000 == 0) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("processing file: " + file.getAbsoluteFile() + ": " + lineCount);
                }
            }
            // The chain is ordered, and a line is counted under the first pattern it fully
            // matches. A service-method line that also contains "select ... from" counts only as a
            // method call.
            Matcher matcher = METHOD_CALL_PATTERN_MATCHER.matcher(line);
            if (matcher.matches()) {
                final String methodName = matcher.group(1);
                // The comma is replaced to allow a decimal comma, so "12,5" becomes 12.5. Text
                // such as "1,2,3" turns into "1.2.3", whose NumberFormatException ends processing
                // of the file.
                final Double callTime = Double.valueOf(matcher.group(2).replace(',', '.'));
                final Statistics statistics = getStatistics(methodName);
                statistics.registerCall(callTime);
            } else {
                matcher = PERSISTER_STAT_PATTERN_MATCHER.matcher(line);
                if (matcher.matches()) {
                    // Groups 1 and 2 (operation and revision) are not used. Integer.valueOf throws
                    // on a count beyond int range.
                    final Double callTime = Double.valueOf(matcher.group(6).replace(',', '.'));
                    persisterStatistics.registerCall(callTime,
                            Integer.valueOf(matcher.group(3)),
                            Integer.valueOf(matcher.group(4)),
                            Integer.valueOf(matcher.group(5)));
                } else {
                    matcher = CHECK_REPLICATION_PATTERN_MATCHER.matcher(line);
                    if (matcher.matches()) {
                        // The regex only checks the shape, so LocalDateTime.parse throws on
                        // impossible values such as month 13.
                        final String timestampString = matcher.group(1);
                        final LocalDateTime timestamp =
                                LocalDateTime.parse(timestampString, LOG_TIMESTAMP_FORMATTER);
                        final String departmentId = matcher.group(2);
                        getReplicationStatistics(departmentId).registerCheck(timestamp);
                    } else {
                        matcher = REPORT_RMS_IMPORT_SUCCESS_PATTERN_MATCHER.matcher(line);
                        if (matcher.matches()) {
                            final String timestampString = matcher.group(1);
                            final LocalDateTime timestamp =
                                    LocalDateTime.parse(timestampString, LOG_TIMESTAMP_FORMATTER);
                            final String departmentId = matcher.group(2);
                            getReplicationStatistics(departmentId).registerSuccess(timestamp);
                        } else {
                            matcher = REPORT_RMS_IMPORT_ERROR_PATTERN_MATCHER.matcher(line);
                            if (matcher.matches()) {
                                final String timestampString = matcher.group(1);
                                final LocalDateTime timestamp =
                                        LocalDateTime.parse(timestampString, LOG_TIMESTAMP_FORMATTER);
                                final String departmentId = matcher.group(2);
                                final String error = matcher.group(3);
                                getReplicationStatistics(departmentId).registerError(timestamp, error);
                            }  else {
                                // Select is tried before update, delete and insert, so "insert
                                // into a select x from b" counts as a select on b.
                                matcher = SELECT_PATTERN_MATCHER.matcher(line);
                                if (matcher.matches()) {
                                    final String tableName = matcher.group(1);
                                    // The nested class's private fields are reachable here because
                                    // it is nested in this class.
                                    getSqlStatistics(tableName).selects++;
                                } else {
                                    matcher = UPDATE_PATTERN_MATCHER.matcher(line);
                                    if (matcher.matches()) {
                                        final String tableName = matcher.group(1);
                                        getSqlStatistics(tableName).updates++;
                                    } else {
                                        matcher = DELETE_PATTERN_MATCHER.matcher(line);
                                        if (matcher.matches()) {
                                            final String tableName = matcher.group(1);
                                            getSqlStatistics(tableName).deletes++;
                                        } else {
                                            matcher = INSERT_PATTERN_MATCHER.matcher(line);
                                            if (matcher.matches()) {
                                                final String tableName = matcher.group(1);
                                                getSqlStatistics(tableName).inserts++;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        LOG.info("processed file: " + file.getAbsoluteFile());
        return this;
    }

    /**
     * A method's entry is created on its first call, and that fixes its position in the linked
     * map.
     */
    private Statistics getStatistics(String methodName) {
        Statistics result = statisticsMap.get(methodName);
        if (result == null) {
            result = new Statistics();
            statisticsMap.put(methodName, result);
        }
        return result;
    }

    /**
     * Keyed by table name.
     */
    private SqlStatistics getSqlStatistics(String tableName) {
        SqlStatistics result = sqlStatisticsMap.get(tableName);
        if (result == null) {
            result = new SqlStatistics();
            sqlStatisticsMap.put(tableName, result);
        }
        return result;
    }

    /**
     * Different id strings that parse to equal Guid values share one entry. A parse failure
     * propagates out of process.
     */
    private StatisticsByTimeInterval getReplicationStatistics(String departmentIdString) {
        final Guid departmentId = Guid.parseUUID(departmentIdString);
        StatisticsByTimeInterval result = replicationDayStatisticsMap.get(departmentId);
        if (result == null) {
            result = new StatisticsByTimeInterval();
            replicationDayStatisticsMap.put(departmentId, result);
        }
        return result;
    }

    /**
     * A header row followed by one row per method, in first-seen order, with ';' separators and
     * '\n' line endings.
     */
    public String formatMethodCallStats() {
        StringBuilder sb = new StringBuilder();
        sb.append("Service.method").append(';').append(Statistics.REPORT_CAPTION).append('\n');
        for (Map.Entry<String, Statistics> entry : statisticsMap.entrySet()) {
            final String methodName = entry.getKey();
            final Statistics statistics = entry.getValue();
            sb.append(methodName).append(';').append(statistics.toString()).append('\n');
        }
        return sb.toString();
    }

    public String formatSqlStats() throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("table;").append(SqlStatistics.REPORT_CAPTION).append('\n');
        for (Map.Entry<String, SqlStatistics> entry : sqlStatisticsMap.entrySet()) {
            final SqlStatistics statistics = entry.getValue();
            sb.append(entry.getKey()).append(';').append(statistics.toString()).append('\n');
        }
        return sb.toString();
    }

    /**
     * The caption line and one totals line. The output has no trailing newline.
     */
    public String formatPersisterStats() throws IOException {
        return String.format("%s\n%s", PersisterStatistics.REPORT_CAPTION, persisterStatistics.toString());
    }

    public String formatReplicationStats() throws IOException {
        StringBuilder sb = new StringBuilder();
        // The caption comes from StatisticsByTimeInterval, so the row layout depends on that
        // class.
        sb.append("departmentId;").append(StatisticsByTimeInterval.formatCaption()).append("\n");
        for (Map.Entry<Guid, StatisticsByTimeInterval> entry : replicationDayStatisticsMap.entrySet()) {
            final StatisticsByTimeInterval statistics = entry.getValue();
            sb.append(entry.getKey().toString()).append(';').append(statistics.toString()).append('\n');
        }
        return sb.toString();
    }

    /**
     * The unmodifiable view reflects later processing, but it cannot be changed through it.
     */
    public Map<String, Statistics> getStatisticsMap() {
        return Collections.unmodifiableMap(statisticsMap);
    }

    public Map<String, SqlStatistics> getSqlStatisticsMap() {
        return Collections.unmodifiableMap(sqlStatisticsMap);
    }

    public Map<Guid, StatisticsByTimeInterval> getReplicationDayStatisticsMap() {
        return Collections.unmodifiableMap(replicationDayStatisticsMap);
    }

    public PersisterStatistics getPersisterStatistics() {
        return persisterStatistics;
    }

    /**
     * Each argument is a file path, and paths that do not exist are skipped without a message.
     * Only method and SQL statistics are written, to methods.csv and sql.csv in the working
     * directory, and then printed.
     */
    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            final LogAnalyzer logAnalyzer = new LogAnalyzer();
            for (String filePath : args) {
                final File file = new File(filePath);
                if (file.exists()) {
                    logAnalyzer.process(file);
                }
            }
            // The PrintStream(String) constructor creates or truncates the file. The finally block
            // closes it even if formatting throws.
            PrintStream stream = new PrintStream("methods.csv");
            try {
                stream.append(logAnalyzer.formatMethodCallStats());
            } finally {
                stream.close();
            }
            stream = new PrintStream("sql.csv");
            try {
                stream.append(logAnalyzer.formatSqlStats());
            } finally {
                stream.close();
            }

            // Re-renders the same accumulated state that was just written to the files.
            System.out.println(logAnalyzer.formatMethodCallStats());
            System.out.println();
            System.out.println(logAnalyzer.formatSqlStats());
            System.out.println();
        } else {
            System.out.println("Log file path argument missed.");
        }
    }


    /**
     * Times are recorded in milliseconds and reported in seconds. Calls of 10 ms and 30 ms give
     * "2;0.030;0.020;0.040".
     */
    private static class Statistics {
        public static final String REPORT_CAPTION =
                "Count;Max call time (s);Average call time (s); Total in method (s)";
        private long callCount = 0;
        private double totalTime = 0;
        /**
         * Starting at 0 is enough because the regex admits no negative times.
         */
        private double maxTime = 0;

        void registerCall(double timeMs) {
            callCount++;
            totalTime += timeMs;
            maxTime = Math.max(maxTime, timeMs);
        }

        public double getAverageTime() {
            // Zero calls give 0 instead of dividing by zero.
            return callCount == 0 ? 0 : totalTime / callCount;
        }

        @Override
        public String toString() {
            return String.format("%s;%.3f;%.3f;%.3f", callCount,
                    maxTime / 1000d, getAverageTime() / 1000d, totalTime / 1000d);
        }
    }


    /**
     * Counts statements per table. Modifications are updates plus inserts plus deletes.
     */
    private static class SqlStatistics {
        public static final String REPORT_CAPTION =
                "selects;updates;inserts;deletes;modifications;selects/modifications";
        private long selects = 0;
        private long updates = 0;
        private long inserts = 0;
        private long deletes = 0;

        public long getModifications() {
            return updates + inserts + deletes;
        }

        public double getReadsToWrites() {
            // With 10 selects and 3 updates plus 1 insert, modifications is 4, and the ratio is
            // 2.50. No modifications give 0 instead of infinity.
            return getModifications() == 0 ? 0 : (double) selects / getModifications();
        }

        @Override
        public String toString() {
            return String.format("%s;%s;%s;%s;%s;%.2f", selects, updates,
                    inserts, deletes, updates + inserts + deletes, getReadsToWrites());
        }
    }


    /**
     * Holds one running total for all commit and flush lines. There is no maximum or average.
     */
    private static class PersisterStatistics {
        public static final String REPORT_CAPTION =
                "Count;Entities created;Entities updated;Entities deleted;Total entities modified;Total in method (s)";
        private long callCount = 0;
        private long created = 0;
        private long updated = 0;
        private long deleted = 0;
        private double totalTime = 0;

        void registerCall(double timeMs, int entitiesCreated, int entitiesUpdated, int entitiesDeleted) {
            callCount++;
            totalTime += timeMs;
            created += entitiesCreated;
            updated += entitiesUpdated;
            deleted += entitiesDeleted;
        }

        public long getModifications() {
            return created + updated + deleted;
        }

        @Override
        public String toString() {
            // With two calls of 100 ms and 50 ms creating 3 and 2 entities, the line is
            // "2;5;0;0;5;0.150".
            return String.format("%d;%d;%d;%d;%d;%.3f",
                    callCount, created, updated, deleted, getModifications(), totalTime / 1000d);
        }
    }
}
