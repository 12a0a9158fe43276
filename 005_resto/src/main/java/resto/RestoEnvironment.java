/*
 * Completes server startup on top of the base environment: it assigns a fresh instance GUID, sets
 * up logging once per JVM, logs startup details, runs the time zone checks and captures the
 * default time zone. It also moves legacy files from the home directory into data/. The static
 * loggerInitialized flag is set only as the constructor's final step, so every logging-setup
 * branch runs until one construction completes. The other methods resolve home-relative paths,
 * create directories and read or merge config/server.resto.properties, which BaseRestoEnvironment
 * reads as an optional layer.
 */
package resto;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.ListIterator;
import java.util.Properties;
import java.util.TimeZone;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

import resto.core.SystemEnvironment;
import resto.db.Guid;
import resto.server.RuntimeContext;
import resto.utils.FileUtil;
import resto.utils.SavedPropertiesHelper;
import resto.utils.log4j.LoggerSetupHelper;
import resto.utils.log4j.RestoLogSummaryCollector;
import resto.utils.log4j.RestoLogSummaryCollectorImpl;
import resto.utils.log4j.RestoLogger;
import resto.utils.log4j.StopConsoleLoggingMode;
import resto.utils.timezone.TimeZoneUtils;

/**
 * Инициализированное окружение сервера.
 */
public final class RestoEnvironment extends BaseRestoEnvironment implements SystemEnvironment
{
    private static final RestoLogger
            LOG = RestoLogger.getLogger();

    /**
     * Флаг, установленный в {@code true}, если инициализация логгера уже завершена.
     */
    private static volatile boolean loggerInitialized = false;

    /**
     * GUID экземпляра системы
     */
    private final Guid instanceId;

    /**
     * Таймзона сервера.
     *
     * @see #getServerTimeZone()
     */
    private final TimeZone serverTimeZone;

    /**
     * Each instance has its own lock, so the exists-check and the creation in makeRestoHomeDir are
     * serialized only within one environment.
     */
    private final Object pathLock = new Object();

    /**
     * Интерфейс для логирования интересующих событий в ходе работы приложения.
     */
    private final @NotNull RestoLogSummaryCollector summaryCollector;

    public RestoEnvironment()
    {
        this(RuntimeContext.getRuntimeContext(), new RestoLogSummaryCollectorImpl());
    }

    public RestoEnvironment(@NotNull RestoLogSummaryCollector summaryCollector)
    {
        this(RuntimeContext.getRuntimeContext(), summaryCollector);
    }

    /**
     * super(runtimeContext) has already loaded the properties, so the RestoPropertiesPatch view
     * can supply the logging settings used below.
     */
    public RestoEnvironment(RuntimeContext runtimeContext, @NotNull RestoLogSummaryCollector summaryCollector)
    {
        super(runtimeContext);
        this.summaryCollector = summaryCollector;
        instanceId = Guid.next();
        final RestoProperties restoProperties = new RestoPropertiesPatch(this);
        if (!loggerInitialized)
        {
            // The logs directory under home is created before initLogger receives it.
            final File logDir = new File(getRestoServerHome(), "logs");
            FileUtil.tryMkDirs(logDir);
            LoggerSetupHelper.initLogger(logDir, restoProperties);
            LoggerSetupHelper.enableStartupLogging(logDir, restoProperties.getStartupLogMaxArchiveCount());
        }
        if (LOG.isInfoEnabled())
        {
            LOG.info("Initialized environment");
            LOG.info("Version: "       + Version.getCurrentVersion().getFullVersion());
            LOG.info("Using server home: "   + getRestoServerHome());
            LOG.info("Using local hostname: "   + localhostName);
            LOG.info("Using instance GUID: " + instanceId);
        }

        if (!loggerInitialized)
        {
            // Errors collected in LOG_SETUP_ERRORS are reported through the now-configured logger
            // while the list is locked, and then cleared. nextIndex gives each error's zero-based
            // position.
            synchronized (LoggerSetupHelper.LOG_SETUP_ERRORS)
            {
                for (ListIterator<Throwable> i = LoggerSetupHelper.LOG_SETUP_ERRORS.listIterator(); i.hasNext(); )
                {
                    final int index = i.nextIndex();
                    final Throwable e = i.next();
                    LOG.warn.format(e, "Exception while rotating logs (#%d)", index);
                }
                LoggerSetupHelper.LOG_SETUP_ERRORS.clear();
            }
        }

        if (LOG.isDebugEnabled())
        {
            LOG.debug("Using properties: " + new TreeMap(getProperties()));
        }
        // The custom provider is installed before the tzdata version assertion runs. When checks
        // are disabled, the exception is built only to log a warning with a stack trace and is not
        // thrown.
        if (restoProperties.isTimeZoneChecksEnabled())
        {
            TimeZoneUtils.installCustomTzProvider();
            TimeZoneUtils.assertTzDataVersionMatches(this);
        }
        else
        {
            LOG.warn.stacktrace(RestoException.format(
                    "Timezone checks are disabled (timezone-checks-enabled-false). It will likely %n" +
                    "cause database corruption. " +
                    "Read article 398 in KNOWLEDGE BASE to solve this %n" +
                    "problem (http://support.vendor.example/servicedesk/customer/main.aspx).%n" +
                    "If you want to host multiple app servers in different time zones on same host, %n" +
                    "please specify timezone-checks-os-enabled=false and user.timezone=... instead%n"));
        }
        // The OS time zone check is controlled by its own property, independently of the flag
        // above.
        if (restoProperties.isTimeZoneChecksOsEnabled())
        {
            TimeZoneUtils.assertSystemTimeZoneMappedCorrectly(this);
        }
        // This is a snapshot taken after the checks. Later changes to TimeZone.getDefault() are
        // not reflected in getServerTimeZone().
        this.serverTimeZone = TimeZone.getDefault();
        // tryMoveFiles ensures data/ exists first, so an I/O failure creating it escapes the
        // constructor as RestoException.
        tryMoveFiles();
        // Console logging is turned off only on the first completed setup, and only when the
        // configured mode contains the PROPERTIES name.
        if (!loggerInitialized && restoProperties.getStopConsoleLoggingMode().contains(StopConsoleLoggingMode.PROPERTIES.name()))
            LoggerSetupHelper.disableConsoleLogging(StopConsoleLoggingMode.PROPERTIES.name());
        loggerInitialized = true;
    }

    /**
     * The path is built by string concatenation from the home. saveProperties writes to
     * config/server.resto.properties instead.
     */
    public String getRestoPropertiesPath()
    {
        return getRestoServerHome() + "/config/resto.properties";
    }

    @Override
    public Guid getInstanceId()
    {
        return instanceId;
    }

    public long getStartTimeNanos()
    {
        return summaryCollector.getStartTimeNanos();
    }

    /**
     * Время запуска системы.
     *
     * @return время запуска сервера на текущей сессии.
     */
    public @NotNull Date getStartTimeMillis()
    {
        return summaryCollector.getStartTimeMillis();
    }

    /**
     * @return таймзона сервера, выставленная глобально. Можно использовать для корректного отображения дат сервера.
     */
    public TimeZone getServerTimeZone()
    {
        return serverTimeZone;
    }

    @Override
    public File getRestoHomeFile(String filePath)
    {
        // Absolute paths are returned as they are, and relative ones are resolved against the
        // home. For example, "data" becomes home/data, while "/var/x" stays "/var/x".
        return new File(filePath).isAbsolute() ? new File(filePath) : new File(getRestoServerHome(), filePath);
    }

    @Override
    public @NotNull File makeRestoHomeDir(String directory) throws RestoException
    {
        // If the path already exists, even as a regular file, it is returned without any creation
        // or check. Otherwise Files.createDirectories also creates the missing parents.
        File dir = getRestoHomeFile(directory);
        synchronized (pathLock)
        {
            if (!dir.exists())
            {
                try
                {
                    Files.createDirectories(dir.toPath());
                    LOG.info(String.format("New data directory created: %s", dir));
                }
                catch (IOException e)
                {
                    throw RestoException
                            .wrap(e)
                            .format("Cannot create data directory: %s. Please check target directory permissions", dir);
                }
            }
        }
        return dir;
    }

    /**
     * For each listed file: if it exists at both the old and the new place, only a warning is
     * logged and both are kept. If it exists only at the old place, it is moved. If the old file
     * is missing, nothing happens. A failed move is logged and does not stop the loop.
     */
    private void tryMoveFiles()
    {
        String[] filesToMove = {
            "unsaveddata.xml",
            "unsaveddata.old.xml",
            "notificationConfiguration.xml"
        };

        // The data directory must exist before Files.move, because the move does not create parent
        // directories.
        makeRestoHomeDir("data");

        for (String relPath : filesToMove)
        {
            File oldPath = getRestoHomeFile(relPath);
            File newPath = getRestoHomeFile("data/" + relPath);

            if (oldPath.exists() && newPath.exists())
            {
                LOG.warn.format("File already exists in destination directory: %s -> %s", oldPath, newPath);
            }
            else if (oldPath.exists())
            {
                try
                {
                    LOG.info.format("Moving file: %s -> %s", oldPath, newPath);
                    Files.move(oldPath.toPath(), newPath.toPath());
                }
                catch (IOException e)
                {
                    LOG.warn.format(e, "Failed to move file: %s -> %s", oldPath, newPath);
                }
            }
        }
    }

    public void saveProperties(@NotNull Properties props) throws IOException
    {
        // Merges into config/server.resto.properties, and the config directory is created on
        // demand. BaseRestoEnvironment reads this file on the next construction, ahead of
        // classpath resto.properties.
        File file = getServerRestoPropertiesFile();
        SavedPropertiesHelper.merge(file, props);
    }

    public @NotNull Properties loadPropertiesFromFile() throws IOException
    {
        File file = getServerRestoPropertiesFile();
        Properties res = new Properties();
        // A missing file yields an empty Properties. Even so, the call creates the config
        // directory through getServerRestoPropertiesFile.
        if (file.exists())
            SavedPropertiesHelper.loadPropertiesFromFile(file, res);
        return res;
    }

    private @NotNull File getServerRestoPropertiesFile()
    {
        File file = new File(makeRestoHomeDir("config"), "server.resto.properties");
        return file;
    }
}
