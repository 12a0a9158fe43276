/*
 * Builds the application's log4j 1.x output from appender templates and keeps it adjustable at
 * runtime. initLogger copies layouts from ConsoleAppender templates, creates rolling file
 * appenders and wires them to the root logger and to fixed groups of class loggers. Trace
 * appenders are only registered as factories and are attached later by
 * reconfigureEnabledTraceAppenders, which can be called again to switch them on or off. A separate
 * startup log is archived into monthly zips before being overwritten. Problems found during setup
 * are collected in LOG_SETUP_ERRORS instead of being thrown.
 */
package resto.utils.log4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Future;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipError;

import net.jcip.annotations.GuardedBy;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.EnhancedPatternLayout;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.varia.LevelRangeFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.utils.DateUtils;
import resto.utils.Exceptions;
import resto.utils.Pair;
import resto.utils.collect.IdentityHashSet;

public class LoggerSetupHelper {

    /**
     * Used for every file appender created here, including the startup log.
     */
    private static final Charset LOG_ENCODING = StandardCharsets.UTF_8;

    /**
     * Loggers of these classes get additivity turned off in initLogger, so their events go only to
     * the JMS file, the error file and the JMS console appender, not to the root logger's full and
     * filtered files.
     */
    private static final String[] CLASSES_WITH_JMS_LOGGING = new String[]{
            "resto.iikonet.IikoNetImporter",
            "resto.iikonet.customers.CustomersExchanger",
            "resto.iikonet.customers.IikoNetCustomersMqClient",
            "resto.iikonet.cities.CityExporter",
            "resto.iikonet.cities.IikoNetCitiesMqClient",
            "resto.iikonet.nomenclature.NomenclatureExporter",
            "resto.iikonet.nomenclature.IikoNetNomenclatureMqClient",
            "resto.iikonet.IikoBizMqReader",
            "tools.rabbitmq.RabbitMqUtils",
            "resto.iikonet.IikoNetImportJob",
            "resto.iikonet.MQChecker",
            "resto.iikonet.checkExchange.IikoNetCheckExchangeMqClient",
            "resto.iikonet.orders.converters.OrderRequestConverter",
            "resto.iikonet.orders.OrderRequestConverterService",
            "resto.api.IikoBizApiLogFilter",
            "resto.api.v1.IikoBizApiService"
    };

    /**
     * Loggers here write only to the threaddump file, whose filter passes TRACE events alone.
     */
    private static final String[] CLASSES_WITH_THREADDUMP_LOGGING = new String[]{
            "resto.core.RestoExecutorThreadDump",
            "resto.iikonet.IikoBizMqReaderThreadDump",
            "resto.utils.threaddump.ManualThreadDump",
            "resto.utils.threaddump.MemoryStatsUtils",
            "resto.utils.threaddump.ScheduledThreadDump",
            "resto.utils.threaddump.ShutdownThreadDump",
            "resto.utils.threaddump.ThreadDumpUtils"
    };

    /**
     * These loggers are attached to the same threaddump appender as the thread dump classes, so
     * they share its TRACE-only filter.
     */
    private static final String[] CLASSES_WITH_ACTIVITY_LOGGING = new String[]{
            "resto.monitoring.activity.ActivityManager"
    };

    /**
     * The logger here gets the appender named ACCESS_CSV, which reconfigureEnabledTraceAppenders
     * later uses to find where "access-json" belongs.
     */
    private static final String[] CLASSES_WITH_ACCESS_LOGGING = new String[]{
            "resto.utils.log4j.AccessLogger"
    };

    /**
     * Shared with the filtered log's filter: initLogger adds the configured methods, and
     * enableFilteredLogging switches it on later.
     */
    public static final FilteredLogConfig FILTERED_LOG_CONFIG = new FilteredLogConfig();

    private static final String PRINTER_CHAIN_LOG_SETTINGS_CLASS_NAME = "resto.front.print.PrinterChain";

    public static final String STARTUP_LOG_APPENDER_NAME = "STARTUP_LOG_APPENDER";
    private static final String ROOT_CONSOLE_APPENDER_NAME = "CONSOLE";
    private static final String JMS_CONSOLE_APPENDER_NAME = "CONSOLE_JMS";
    private static final String ACCESS_CSV_APPENDER_NAME = "ACCESS_CSV";
    /**
     * Matches monthly archive names made by rotateStartupLog; the .bad files that a failed
     * rotation leaves behind do not match, so they are never pruned.
     */
    private static final Pattern OLD_STARTUP_LOGS_PATTERN = Pattern.compile("startup\\.\\d\\d\\d\\d-\\d\\d\\.log\\.zip");

    /**
     * Accepts a space or a 'T' between date and time; readLogInfoByFirstRecord turns the 'T' into
     * a space before parsing with IN_LOG_DATE_FORMAT.
     */
    private static final Pattern IN_LOG_DATE_REGEX = Pattern.compile("\\d\\d\\d\\d-\\d\\d-\\d\\d[ T]\\d\\d:\\d\\d:\\d\\d");

    private static final String IN_LOG_DATE_FORMAT_STR = "yyyy-MM-dd HH:mm:ss";
    public static final DateTimeFormatter IN_LOG_DATE_FORMAT = DateTimeFormatter.ofPattern(IN_LOG_DATE_FORMAT_STR);
    private static final String IN_LOG_DATE_FORMAT_MS_STR = "yyyy-MM-dd HH:mm:ss,SSS";
    public static final DateTimeFormatter IN_LOG_DATE_FORMAT_MS = DateTimeFormatter.ofPattern(IN_LOG_DATE_FORMAT_MS_STR);

    /**
     * One zip per month: every startup in the same month is added to the same archive, each entry
     * named with the second-level FILE_NAME_DATE_FORMAT.
     */
    private static final DateTimeFormatter ZIP_NAME_DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM");
    private static final DateTimeFormatter FILE_NAME_DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd.HHmmss");
    private static final String FILE_EXTENSION_LOG = "log";
    private static final String FILE_EXTENSION_CSV = "csv";
    private static final String FILE_EXTENSION_JSON = "ndjson";

    public static final String LOG_LEGEND_PREAMBLE = "Logging pattern:";

    /**
     * Guarded by its own monitor; addStartupError synchronizes on it, and any reader must do the
     * same.
     */
    @GuardedBy("LOG_SETUP_ERRORS")
    public static final List<Throwable> LOG_SETUP_ERRORS = new ArrayList<>();

    /**
     * Trace appenders that have been activated, keyed by base file name. Entries stay after a log
     * is disabled, so enabling it again reuses the same instance without a second activateOptions.
     */
    private static final Map<String, DailyZipRollingFileAppender> TRACE_APPENDERS_BY_FILENAME = new TreeMap<>();

    /**
     * Filled by createRollingAppender for trace logs; each factory returns the one instance it was
     * built with, so filters added to it in initLogger are kept.
     */
    private static final Map<String, Supplier<DailyZipRollingFileAppender>> TRACE_APPENDER_FACTORIES_BY_FILENAME = new TreeMap<>();

    /**
     * Builds a filter that accepts events from levelMin up to levelMax, for example WARN to FATAL
     * for the error files.
     */
    private static Filter createFilter(Level levelMax, Level levelMin) {
        final LevelRangeFilter filter = new LevelRangeFilter();
        filter.setAcceptOnMatch(true);
        filter.setLevelMax(levelMax);
        filter.setLevelMin(levelMin);

        return filter;
    }

    /**
     * Must run before reconfigureEnabledTraceAppenders can enable anything, because it registers
     * the trace factories and the ACCESS_CSV appender that the call at its end looks for.
     */
    public static void initLogger(File logsDir, RestoLoggingProperties rlp) {
        if (!logsDir.exists() && !logsDir.mkdirs())
            throw RestoException.format("Failed to create log dir: %s", logsDir);

        if (!logsDir.isDirectory())
            throw Exceptions.illegalArgument("Path to logs directory %s points not to directory", logsDir);

        final Set<String> traceLogsEnabled = rlp.getTraceLogsEnabled();
        final Set<String> filteredLogMethods = rlp.getFilteredLogMethods();

        final Layout layout = createLayout();

        final Appender fullFileAppender = createRollingAppender(rlp, layout, logsDir, "full");

        final Appender filterFileAppender = createRollingAppender(rlp, layout, logsDir, "filtered");

        // The methods are added to the shared config before the filter is built on it.
        FILTERED_LOG_CONFIG.addFilteringMethods(filteredLogMethods);
        filterFileAppender.addFilter(new FilteredLogFilter(FILTERED_LOG_CONFIG));

        final Appender errorFileAppender = createRollingAppender(rlp, layout, logsDir, "error");

        // Without this the error file would repeat every event of the full log; only WARN, ERROR
        // and FATAL pass.
        errorFileAppender.addFilter(createFilter(Level.FATAL, Level.WARN));

        final Appender printFileAppender = createRollingAppender(rlp, layout, logsDir, "print");

        final Layout jmsLayout = createLayout(LoggerSetupHelper.class.getName() + ".JmsPattern", "JMS-TEMPLATE");
        final Appender jmsFileAppender = createRollingAppender(rlp, jmsLayout, logsDir, "JMS");

        final Layout threadDumpLayout = createLayout("resto.utils.threaddump.ScheduledThreadDump", "THREADDUMP-TEMPLATE");
        final Appender threadDumpFileAppender = createRollingAppender(rlp, threadDumpLayout, logsDir, "threaddump");
        threadDumpFileAppender.addFilter(createFilter(Level.TRACE, Level.TRACE));

        final Layout accessLogLayout = createLayout(LoggerSetupHelper.class.getName() + ".AccessLogPattern", "ACCESS-TEMPLATE");
        final Appender accessLogCsvFileAppender = createRollingAppender(
                rlp,
                accessLogLayout,
                logsDir,
                "access",
                FILE_EXTENSION_CSV,
                false,
                false,
                true,
                true
        );
        // The name is the marker used to pick the loggers that receive "access-json".
        accessLogCsvFileAppender.setName(ACCESS_CSV_APPENDER_NAME);

        final Layout fullLogJsonLayout = createLayout(LoggerSetupHelper.class.getName() + ".FullJsonLogPattern", "FULL-JSON-TEMPLATE");
        // Trace log: nothing is kept from this call because the appender exists only as a factory
        // until "access-json"/"full-json" is enabled.
        createRollingAppender(rlp, fullLogJsonLayout, logsDir, "full-json", FILE_EXTENSION_JSON, true, false, true, false);

        final Layout errorLogJsonLayout = createLayout(LoggerSetupHelper.class.getName() + ".ErrorJsonLogPattern", "ERROR-JSON-TEMPLATE");
        // The filter is added to the same instance the factory will later return, so it applies
        // once the log is enabled.
        final Appender errorJsonFileAppender = createRollingAppender(rlp, errorLogJsonLayout, logsDir, "error-json", FILE_EXTENSION_JSON, true, false, true, false);
        errorJsonFileAppender.addFilter(createFilter(Level.FATAL, Level.WARN));

        final Layout accessLogJsonLayout = createLayout(LoggerSetupHelper.class.getName() + ".AccessJsonLogPattern", "ACCESS-JSON-TEMPLATE");
        createRollingAppender(rlp, accessLogJsonLayout, logsDir, "access-json", FILE_EXTENSION_JSON, true, false, true, false);

        // The template appender on the console pattern logger is named like the root console
        // appender.
        final Layout consoleLayout = createLayout(LoggerSetupHelper.class.getName() + ".ConsolePattern", ROOT_CONSOLE_APPENDER_NAME);
        final Appender jmsConsoleAppender = new ConsoleAppender(consoleLayout);
        jmsConsoleAppender.setName(JMS_CONSOLE_APPENDER_NAME);

        // Root gets no console appender here; disableConsoleLogging removes one named CONSOLE from
        // root, configured outside this method.
        Logger.getRootLogger().addAppender(fullFileAppender);
        Logger.getRootLogger().addAppender(filterFileAppender);
        Logger.getRootLogger().addAppender(errorFileAppender);

        Logger.getLogger(PRINTER_CHAIN_LOG_SETTINGS_CLASS_NAME).addAppender(printFileAppender);

        for (String className : CLASSES_WITH_JMS_LOGGING) {
            Logger.getLogger(className).addAppender(jmsFileAppender);
            Logger.getLogger(className).addAppender(errorFileAppender);
            Logger.getLogger(className).addAppender(jmsConsoleAppender);
            // Stops events of these classes from also reaching the root appenders.
            Logger.getLogger(className).setAdditivity(false);
        }

        for (String className : CLASSES_WITH_THREADDUMP_LOGGING) {
            Logger.getLogger(className).addAppender(threadDumpFileAppender);
            Logger.getLogger(className).setAdditivity(false);
        }

        for (String className : CLASSES_WITH_ACTIVITY_LOGGING) {
            Logger.getLogger(className).addAppender(threadDumpFileAppender);
            Logger.getLogger(className).setAdditivity(false);
        }

        for (String className : CLASSES_WITH_ACCESS_LOGGING) {
            Logger.getLogger(className).addAppender(accessLogCsvFileAppender);
            Logger.getLogger(className).setAdditivity(false);
        }

        // подключаем трейс логи по настройке
        reconfigureEnabledTraceAppenders(traceLogsEnabled);
    }

    /**
     * Defaults for ordinary logs: ".log" extension, not trace, old-format detection on, header
     * written regardless of file size, no BOM.
     */
    private static Appender createRollingAppender(RestoLoggingProperties rlp, Layout layout, File logsDir, String fileNameWithoutExtension) {
        return createRollingAppender(
                rlp,
                layout,
                logsDir,
                fileNameWithoutExtension,
                FILE_EXTENSION_LOG,
                false,
                true,
                false,
                false
        );
    }

    private static Appender createRollingAppender(
            RestoLoggingProperties rlp,
            Layout layout,
            File logsDir,
            String logBaseName,
            String logExtension,
            boolean traceLog,
            boolean fileMightBeOfOldFormat,
            boolean writeHeaderOnlyIfFileIsEmpty,
            boolean bomNecessary
    ) {
        // если трейс лог, берем настройку для трейс логов
        final int maxLogFileAgeDays = traceLog ? rlp.getMaxTraceLogFileAgeDays() : rlp.getMaxLogFileAgeDays();
        // Age limit in milliseconds; for example 30 days gives 30 times MILLIS_PER_DAY.
        final long maxFileAgeMsec = maxLogFileAgeDays * DateUtils.MILLIS_PER_DAY;
        // логи раз в час создаем для выбранных сервисов
        final List<String> hourlyRotatedLogs = rlp.getHourlyRotatedLogs();
        // Matching ignores case, so a property value "JMS" selects hourly rotation for the "JMS"
        // file.
        final boolean hourlyRotation = hourlyRotatedLogs.stream().anyMatch(log -> log.equalsIgnoreCase(logBaseName));
        // Only the threaddump log has throttling turned off.
        final boolean throttlingAllowed = !"threaddump".equalsIgnoreCase(logBaseName);
        final DailyZipRollingFileAppender app = new DailyZipRollingFileAppender(
                rlp,
                layout,
                logsDir,
                logBaseName,
                logExtension,
                traceLog, hourlyRotation,
                throttlingAllowed,
                maxFileAgeMsec,
                maxLogFileAgeDays,
                LOG_ENCODING,
                fileMightBeOfOldFormat,
                writeHeaderOnlyIfFileIsEmpty,
                bomNecessary
        );
        // вкл. аппенды - т.е. дописываем в уже существующий файл
        app.setAppend(true);
        if (traceLog) {
            // трейс логи не включаем сразу, а держим фабрику до тех пор, пока их не активируют
            TRACE_APPENDER_FACTORIES_BY_FILENAME.put(logBaseName, () -> app);
        } else {
            // Regular logs open their file right away; trace logs are opened by
            // ensureAppenderActivated.
            app.activateOptions();
        }
        return app;
    }

    public static Layout createLayout() {
        return createLayout(LoggerSetupHelper.class.getName(), "FULL-TEMPLATE");
    }

    @NotNull
    private static Layout createLayout(@NotNull String templateLoggerName, @NotNull String templateAppenderName) {
        final ConsoleAppender appender = (ConsoleAppender) Logger.getLogger(templateLoggerName).getAppender(templateAppenderName);

        Objects.requireNonNull(appender, () -> String.format("Template not found: (%s, %s)", templateLoggerName, templateAppenderName));

        final Layout tmpl = appender.getLayout();

        final Layout rst;
        if (tmpl instanceof EnhancedPatternLayout) {
            try {
                // Creates the template's own runtime class, so a subclass of EnhancedPatternLayout
                // is kept; it needs a public no-argument constructor.
                rst = ((EnhancedPatternLayout) tmpl).getClass().getConstructor().newInstance();
                ((EnhancedPatternLayout) rst).setConversionPattern(((EnhancedPatternLayout) tmpl).getConversionPattern());
            } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
                throw RestoException.rethrow(e);
            }
        } else if (tmpl instanceof PatternLayout) {
            // Always a plain PatternLayout, whatever PatternLayout subclass the template uses.
            final PatternLayout patternLayout = new PatternLayout();
            patternLayout.setConversionPattern(((PatternLayout) tmpl).getConversionPattern());
            rst = patternLayout;
        } else if (tmpl instanceof RestoJsonLayout) {
            final RestoJsonLayout jsonLayout = new RestoJsonLayout((RestoJsonLayout) tmpl);
            rst = jsonLayout;
        } else {
            throw RestoException.format(
                    "Unsupported template pattern layout type: %s for templateLoggerName = %s and templateAppenderName = %s",
                    tmpl.getClass(),
                    templateLoggerName,
                    templateAppenderName
            );
        }
        return rst;
    }

    /**
     * Applies new age and count limits to the current DailyZipRollingFileAppender instances of one
     * kind, trace or non-trace. Synchronized on the class, like reconfigureEnabledTraceAppenders.
     */
    public static synchronized void reconfigureRollingAppenders(long maxFileAgeMsec, long minFilesCount, boolean traceAppenders) {
        // reconfigure current appenders
        LoggingUtils.getCurrentAppendersAll()
                .stream()
                .filter(DailyZipRollingFileAppender.class::isInstance)
                .map(DailyZipRollingFileAppender.class::cast)
                .filter(dailyAppender -> dailyAppender.isTraceLog() == traceAppenders)
                .forEach(dailyAppender -> dailyAppender.reconfigure(maxFileAgeMsec, minFilesCount));
    }

    /**
     * Activated trace appenders whose names are missing from enabledTraceLogs count as disabled
     * and are detached by identity from every logger the repository lists. Each enabled name is
     * then attached: "access-json" to loggers holding ACCESS_CSV, any other known name to the root
     * logger, and an unknown name is recorded as a startup error rather than thrown.
     */
    public static synchronized void reconfigureEnabledTraceAppenders(@NotNull Set<String> enabledTraceLogs) {
        final Map<String, DailyZipRollingFileAppender> disabledTraceLogs = new TreeMap<>(TRACE_APPENDERS_BY_FILENAME);
        disabledTraceLogs.keySet().removeAll(enabledTraceLogs);
        // Identity set, so only these exact instances are matched, not appenders that are merely
        // equal.
        final IdentityHashSet<Appender> disabledTraceLogsSet = new IdentityHashSet<>(disabledTraceLogs.values());

        // The list is taken once and reused for both the removal pass and the "access-json" pass.
        final Collection<Logger> allLoggers = Collections.list(Logger.getRootLogger().getLoggerRepository().getCurrentLoggers());

        for (Logger logger : allLoggers) {
            final Enumeration<?> allAppenders = logger.getAllAppenders();
            // The logger's appenders are copied into a list before any removal on this logger, so
            // removal does not disturb the walk.
            for (Object element : Collections.list(allAppenders)) {
                final Appender appender = (Appender) element;
                if (disabledTraceLogsSet.contains(appender)) {
                    logger.removeAppender(appender);
                }
            }
        }

        for (String enableLog : enabledTraceLogs) {
            switch (enableLog) {
                case "access-json": {
                    // access-json назначается только логгерам, у которых есть аппендер ACCESS_CSV
                    for (Logger logger : allLoggers) {
                        if (logger.getAppender(ACCESS_CSV_APPENDER_NAME) != null) {
                            logger.addAppender(ensureAppenderActivated("access-json"));
                        }
                    }
                    break;
                }
                default: {
                    // Names without a factory, such as a typo in the property, only produce a
                    // startup error.
                    if (TRACE_APPENDER_FACTORIES_BY_FILENAME.containsKey(enableLog)) {
                        Logger.getRootLogger().addAppender(ensureAppenderActivated(enableLog));
                    } else {
                        addStartupError(RestoException.format(
                                "Ignoring not supported trace log file: %s. Available: %s. Property 'trace-logs-enabled' parsed as %s",
                                enableLog,
                                TRACE_APPENDER_FACTORIES_BY_FILENAME.keySet(),
                                enabledTraceLogs
                        ));
                    }
                }
            }

        }
    }

    @NotNull
    private static DailyZipRollingFileAppender ensureAppenderActivated(@NotNull String name) {
        // First call for a name takes the instance from its factory and activates it; later calls
        // return the stored one. The factory must exist, otherwise get returns null and the call
        // throws a NullPointerException.
        return TRACE_APPENDERS_BY_FILENAME.computeIfAbsent(name, key -> {
            final DailyZipRollingFileAppender created = TRACE_APPENDER_FACTORIES_BY_FILENAME.get(name).get();
            created.activateOptions();
            return created;
        });
    }

    public static void enableFilteredLogging()
    {
        FILTERED_LOG_CONFIG.enableLogging();
    }

    public static void disableConsoleLogging(String logMessage) {
        // Logged before the removal, so the message itself still reaches the console.
        Logger.getRootLogger().info("Disabling console logging: " + logMessage);
        Logger.getRootLogger().removeAppender(ROOT_CONSOLE_APPENDER_NAME);
        for (String className: CLASSES_WITH_JMS_LOGGING) {
            Logger.getLogger(className).removeAppender(JMS_CONSOLE_APPENDER_NAME);
        }
    }

    @NotNull
    public static Future<Boolean> rotateAllDailyNow(boolean waitStartOfMinute, @NotNull Date newRequestDate) {
        final Collection<DailyZipRollingFileAppender> dailyAppenders =
                LoggingUtils.getCurrentAppendersAll()
                        .stream()
                        .filter(DailyZipRollingFileAppender.class::isInstance)
                        .map(DailyZipRollingFileAppender.class::cast)
                        .collect(Collectors.toList());

        return DailyZipRollingFileAppender.rotateAllNow(
                waitStartOfMinute,
                newRequestDate,
                new Date(),
                dailyAppenders
        );
    }

    /**
     * Archives the previous startup.log first, because the new appender opens the same file with
     * append false and would overwrite it.
     */
    public static void enableStartupLogging(File logsDir, int maxArchiveCount) {
        try {
            rotateStartupLog(logsDir, maxArchiveCount);
            final File logFile = new File(logsDir, "startup.log");
            final FileAppender appender = new FileAppender(createLayout(), logFile.getPath(), false);
            appender.setName(STARTUP_LOG_APPENDER_NAME);
            appender.setEncoding(LOG_ENCODING.name());
            // Request log events are kept out of the startup log by this filter.
            appender.addFilter(new DenyRequestLogFilter());
            appender.activateOptions();
            Logger.getRootLogger().addAppender(appender);
        } catch (IOException e) {
            throw RestoException.wrap(e).format("Can't configure startup logging");
        }
    }

    public static void disableStartupLogging() {
        Logger.getRootLogger().removeAppender(STARTUP_LOG_APPENDER_NAME);
    }

    /**
     * With maxArchiveCount zero or less nothing is archived, but the pruning below still runs.
     */
    private static void rotateStartupLog(File logsDir, int maxArchiveCount) {
        final Path logPath = Paths.get(logsDir.getAbsolutePath(), "startup.log");

        if (maxArchiveCount > 0 && logPath.toFile().exists()) {
            // если лог был создан мы можем его перенести в zip
            final LocalDateTime prevStartupDate = getLogDate(logPath);
            // Entry and zip names both derive from the date of the old log, as found by
            // getLogDate.
            final String logInZipName = String.format("startup.%s.log", prevStartupDate.format(FILE_NAME_DATE_FORMAT));
            final String zipName = String.format("startup.%s.log.zip", prevStartupDate.format(ZIP_NAME_DATE_FORMAT));

            Map<String, String> fsEnv = new HashMap<>();
            // Lets the zip file system create the archive if this month has none yet.
            fsEnv.put("create", "true");

            final File zipFile = new File(logsDir, zipName);
            final URI uri = URI.create("jar:" + zipFile.toURI());
            try {
                try (final FileSystem fs = FileSystems.newFileSystem(uri, fsEnv, null)) {
                    final Path logInZipPath = fs.getPath(logInZipName);
                    // Without REPLACE_EXISTING, an entry of the same name already in the zip makes
                    // the copy fail, which leads to the .bad rename below.
                    Files.copy(logPath, logInZipPath, StandardCopyOption.COPY_ATTRIBUTES);
                }
            } catch (IOException | ZipError e) {
                addStartupError(RestoException.wrap(e).format("Can't rotate startup log from %s", logPath));
                Path badZipFileDestination = null;
                try {
                    // A timestamp suffix keeps repeated failures from colliding on the same .bad
                    // name.
                    badZipFileDestination = Paths.get(String.format("%s.%s.bad", zipFile.getAbsolutePath(), LocalDateTime.now().format(FILE_NAME_DATE_FORMAT)));
                    Files.move(zipFile.toPath(), badZipFileDestination);
                } catch (IOException fe) {
                    addStartupError(RestoException.wrap(fe).format("Can't move malformed zip from %s to %s", zipFile, badZipFileDestination));
                }
            }
        }

        final File[] oldFilesUnsorted = logsDir.listFiles(p -> OLD_STARTUP_LOGS_PATTERN.matcher(p.getName()).matches());
        if (oldFilesUnsorted != null) {
            final List<File> oldFiles = Arrays.asList(oldFilesUnsorted);
            // Names are startup.yyyy-MM.log.zip, so name order is chronological and the oldest
            // come first.
            Collections.sort(oldFiles);
            // sort принудительно, т.к. по задокументированному интерфейсу listFiles(FileFilter) он возвращает файлы в неопределенном порядке

            if (oldFiles.size() > maxArchiveCount) {
                // удаляем самые старые архивы сверх допустимого количества
                for (File fileToDelete : oldFiles.subList(0, oldFiles.size() - maxArchiveCount)) {
                    try {
                        // Example: with 5 archives and maxArchiveCount 3, the two oldest are
                        // deleted; with maxArchiveCount 0 all matching archives go.
                        Files.delete(fileToDelete.toPath());
                    } catch (IOException e) {
                        addStartupError(RestoException.wrap(e).format("Can't delete log %s", fileToDelete));
                    }
                }
            }
        }
    }

    @NotNull
    public static LocalDateTime getLogDate(Path logPath) {
        try {
            final LocalDateTime fromFirstRecord = readLogInfoByFirstRecord(logPath, false).getFirst();
            if (fromFirstRecord != null)
                return fromFirstRecord;
        } catch (IOException | RuntimeException e) {
            addStartupError(RestoException.wrap(e).format("While rotating %s", logPath));
        }

        try {
            final LocalDateTime fromModificationDate = getLogEndDateByModificationDate(logPath);
            if (fromModificationDate != null)
                return fromModificationDate;
        } catch (RuntimeException e) {
            addStartupError(RestoException.wrap(e).format("While rotating %s", logPath));
        }
        return LocalDateTime.now().minusSeconds(2);
    }

    @NotNull
    public static Pair<LocalDateTime, Boolean> readLogInfoByFirstRecord(Path logPath, boolean detectNewFormat) throws IOException {
        try (final InputStream stream = new FileInputStream(logPath.toFile())) {
            return readLogInfoByFirstRecord(stream, detectNewFormat);
        }
    }

    @NotNull
    static Pair<LocalDateTime, Boolean> readLogInfoByFirstRecord(@NotNull InputStream stream, boolean detectNewFormat) throws IOException {
        final byte[] buffer = new byte[1024];
        final int bytesRead = stream.read(buffer);
        if (bytesRead < 1) {
            return Pair.create(null, null);
        }
        // Decoded as US-ASCII, which is enough for the digits and separators the date pattern
        // needs.
        final String line = new String(Arrays.copyOf(buffer, bytesRead), StandardCharsets.US_ASCII);
        if (line.isEmpty()) {
            return Pair.create(null, null);
        }
        final Matcher matcher = IN_LOG_DATE_REGEX.matcher(line);
        LocalDateTime logDateTime = null;
        if (matcher.find()) {
            logDateTime = LocalDateTime.parse(matcher.group().replace('T', ' '), IN_LOG_DATE_FORMAT);
        }

        Boolean isNewFormat = null;
        if (detectNewFormat) {
            isNewFormat = line.contains(LOG_LEGEND_PREAMBLE);
        }

        return Pair.create(logDateTime, isNewFormat);
    }

    @Nullable
    public static LocalDateTime getLogEndDateByModificationDate(Path logPath) {
        final long time = logPath.toFile().lastModified();
        // File.lastModified returns 0 when the file is missing or cannot be read, which gives null
        // here.
        if (time > 0L) {
            return DateUtils.toLocalDateTime(new Date(time));
        } else {
            return null;
        }
    }

    public static void addStartupError(Throwable e) {
        // Synchronized because errors can be added from several threads, for example through
        // reconfigureEnabledTraceAppenders at runtime.
        synchronized (LOG_SETUP_ERRORS) {
            LOG_SETUP_ERRORS.add(e);
        }
    }
}
