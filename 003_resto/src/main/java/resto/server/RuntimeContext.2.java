package resto.server;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.Days;
import org.joda.time.LocalDate;

import resto.utils.Exceptions;
import resto.utils.log4j.RestoLogger;

public abstract class RuntimeContext {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    private static volatile RuntimeContext runtimeContext = null;
    private static final Object RUNTIME_CONTEXT_LOCK = new Object();

    /**
     * Sets the process-wide context once; a second call throws, even with the same instance.
     */
    public static void setRuntimeContext(@NotNull RuntimeContext runtimeContext) {
        // Cheap volatile read so a repeat call fails without taking the lock.
        assertContextNotSet();

        synchronized (RUNTIME_CONTEXT_LOCK) {
            // Checked again under the lock, because another thread may have set the context
            // between the first check and entering the block.
            assertContextNotSet();

            RuntimeContext.runtimeContext = runtimeContext;
        }
    }

    private static void assertContextNotSet() {
        // Read into a local so the check and the message see the same value of the volatile field.
        RuntimeContext context = runtimeContext;
        if (context != null) {
            throw Exceptions.illegalState("Context was already set to %s", context);
        }
    }

    @NotNull
    public static RuntimeContext setRuntimeContextIfNotSet(@NotNull Supplier<RuntimeContext> runtimeContextSupplier) {
        // Double-checked locking: the supplier runs at most once, and only when nothing is set
        // yet; later callers get the existing context.
        if (runtimeContext == null) {
            synchronized (RUNTIME_CONTEXT_LOCK) {
                if (runtimeContext == null) {
                    runtimeContext = runtimeContextSupplier.get();
                }
            }
        }

        // If the supplier returned null, this returns null despite the annotation, and the next
        // call invokes a supplier again.
        return runtimeContext;
    }

    @NotNull
    public static RuntimeContext getRuntimeContext() {
        // Local copy so the null check and the return use one read of the volatile field.
        RuntimeContext result = runtimeContext;
        if (result == null) {
            throw Exceptions.illegalState("Runtime context is not set");
        }
        return result;
    }

    /**
     * @return имя виртуального сервера tomcat
     */
    public String getVirtualServerName() {
        return "Catalina/localhost";
    }

    /**
     * @return имя виртуального хоста tomcat
     */
    public String getVirtualHostname() {
        return "localhost";
    }

    /**
     * @return домашняя папка сервера, по умолчанию - текущая рабочая папка
     */
    public String getRestoServerHome() {
        return ".";
    }

    @Nullable
    public File getExplodedPath() {
        return null;
    }

    /**
     * @return параметры из контекста сервлета
     */
    @NotNull
    public Map<String, String> getContextProperties() {
        return Collections.emptyMap();
    }

    /**
     * Subclasses set these flags in their constructors; the defaults make a full server start.
     */
    protected boolean usesDatabase = true;
    protected boolean needsLoadDatabase = true;
    protected boolean loadClasses = true;

    /**
     * Переданные переопределяющие параметры
     */
    protected Properties overrideProperties = new Properties();

    /**
     * Добавляет переопределяющие параметры (например, отключение фоновых задач) к переданным.
     */
    public void overrideProperties(Properties properties) {
        // Entries from overrideProperties replace same-named keys already in the given properties.
        if (overrideProperties != null) {
            properties.putAll(overrideProperties);
        }
    }

    /**
     * Вызывается при неуспешном старте для завершения работы.
     */
    public void onStartupFailed() {
    }

    public boolean usesDatabase() {
        return usesDatabase;
    }

    public boolean needsLoadDatabase() {
        return needsLoadDatabase;
    }

    public boolean isLoadClasses() {
        return loadClasses;
    }

    public Properties getOverrideProperties() {
        return overrideProperties;
    }

    public static class ConsoleRuntimeContext extends RuntimeContext {

        /**
         * Console runs always switch off background tasks and keep no startup-log archives,
         * whatever loadDatabase is.
         */
        public ConsoleRuntimeContext(boolean loadDatabase) {
            needsLoadDatabase = loadDatabase;

            getOverrideProperties().setProperty("disable-background-tasks", "true");
            getOverrideProperties().setProperty("startup-log-max-archive-count", "0");
        }

        public ConsoleRuntimeContext(boolean loadDatabase, @NotNull LocalDate dbPeriodStart) {
            this(loadDatabase);

            LOG.info("Override period start: " + dbPeriodStart);

            // Days from the given start up to today, for example 2024-01-01 to 2024-01-31 gives
            // 30; a start after today gives a negative count.
            Days daysToDbPeriodStart = Days.daysBetween(dbPeriodStart, new LocalDate());
            getOverrideProperties().setProperty("db-period-length-days", String.valueOf(daysToDbPeriodStart.getDays()));
            // Written as year.month.day with dots, for example "2024.01.01".
            getOverrideProperties().setProperty("db-period-start", dbPeriodStart.toString("yyyy.MM.dd"));
        }
    }

    public static RuntimeContext createConsoleContext(boolean loadDatabase) {
        return new ConsoleRuntimeContext(loadDatabase);
    }
}
