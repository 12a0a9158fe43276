/*
 * Holds one process-wide RuntimeContext that describes how the server is run: host names, home
 * directory, whether a database is used and loaded, and properties that override the loaded
 * configuration. A context is installed either strictly through setRuntimeContext or lazily
 * through setRuntimeContextIfNotSet, and read afterwards with getRuntimeContext, which throws
 * until one is set. Subclasses change the defaults by setting the protected flags or overriding
 * the getters. The console variant disables background tasks and can shift the database period.
 */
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

    /**
     * Volatile so the unlocked reads in the check-then-lock paths see a fully published context.
     */
    private static volatile RuntimeContext runtimeContext = null;

    private static final Object RUNTIME_CONTEXT_LOCK = new Object();

    protected boolean usesDatabase = true;

    protected boolean needsLoadDatabase = true;

    protected boolean loadClasses = true;

    protected Properties overrideProperties = new Properties();

    public static void setRuntimeContext(@NotNull RuntimeContext runtimeContext) {
        // The first check fails fast without taking the lock; the second, under the lock, catches
        // a context that another thread set in between.
        assertContextNotSet();
        synchronized (RUNTIME_CONTEXT_LOCK) {
            assertContextNotSet();
            RuntimeContext.runtimeContext = runtimeContext;
        }
    }

    private static void assertContextNotSet() {
        RuntimeContext context = runtimeContext;
        if (context != null) {
            throw Exceptions.illegalState("Context was already set to %s", context);
        }
    }

    /**
     * Unlike setRuntimeContext, this never throws when a context is already set; the supplier is
     * called at most once, only while no context exists, and the installed context is returned
     * either way.
     */
    @NotNull
    public static RuntimeContext setRuntimeContextIfNotSet(@NotNull Supplier<RuntimeContext> runtimeContextSupplier) {
        if (runtimeContext == null) {
            synchronized (RUNTIME_CONTEXT_LOCK) {
                if (runtimeContext == null) {
                    runtimeContext = runtimeContextSupplier.get();
                }
            }
        }
        return runtimeContext;
    }

    @NotNull
    public static RuntimeContext getRuntimeContext() {
        RuntimeContext result = runtimeContext;
        if (result == null) {
            throw Exceptions.illegalState("Runtime context is not set");
        }
        return result;
    }

    public String getVirtualServerName() {
        return "Catalina/localhost";
    }

    public String getVirtualHostname() {
        return "localhost";
    }

    public String getRestoServerHome() {
        return ".";
    }

    @Nullable
    public File getExplodedPath() {
        return null;
    }

    @NotNull
    public Map<String, String> getContextProperties() {
        return Collections.emptyMap();
    }

    public void overrideProperties(Properties properties) {
        // Override values are copied over the given properties, so they replace any same-named key
        // already there.
        if (overrideProperties != null) {
            properties.putAll(overrideProperties);
        }
    }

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

    public static RuntimeContext createConsoleContext(boolean loadDatabase) {
        return new ConsoleRuntimeContext(loadDatabase);
    }

    public static class ConsoleRuntimeContext extends RuntimeContext {

        public ConsoleRuntimeContext(boolean loadDatabase) {
            // Only the load flag varies here; usesDatabase keeps its default of true.
            needsLoadDatabase = loadDatabase;

            getOverrideProperties().setProperty("disable-background-tasks", "true");
            getOverrideProperties().setProperty("startup-log-max-archive-count", "0");
        }

        public ConsoleRuntimeContext(boolean loadDatabase, @NotNull LocalDate dbPeriodStart) {
            this(loadDatabase);

            LOG.info("Override period start: " + dbPeriodStart);

            // Counts days from the given start to today, so a start ten days ago gives a period
            // length of 10 and a future start gives a negative count.
            Days daysToDbPeriodStart = Days.daysBetween(dbPeriodStart, new LocalDate());
            getOverrideProperties().setProperty("db-period-length-days", String.valueOf(daysToDbPeriodStart.getDays()));
            getOverrideProperties().setProperty("db-period-start", dbPeriodStart.toString("yyyy.MM.dd"));
        }

    }

}
