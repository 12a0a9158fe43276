/*
 * Gives static access to one process-wide ServiceLocator that can be swapped per thread.
 * getInstance returns the override set by runWithLocator on the current thread, otherwise the
 * default held in DefaultInstanceHolder. The holder's static block runs on first access and builds
 * a Spring context from XML files chosen by the db-mode and db-shrink-exclusive-mode flags. A
 * failure there is logged with a condensed cause and rethrown, so the holder class fails to
 * initialize.
 */
package resto.core;

import com.google.common.base.MoreObjects;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.BeanInstantiationException;
import org.springframework.beans.factory.BeanCreationException;

import resto.RestoException;
import resto.WithMessageOnly;
import resto.utils.collect.CollectionsUtil;
import resto.utils.log4j.RestoLogger;

/**
 * Wrapper class for access to {@link ServiceLocator} instance.
 * It automatically cares of filtering services by execution context
 *  to make it transparent and transport-mode independent for callers.
 *
 */
public class RestoServiceLocator {

    /**
     * Read once at class load; only the exact value "true" turns it on.
     */
    public static final boolean DB_MODE = "true".equals(System.getProperty("db-mode"));
    private static final RestoLogger LOG = RestoLogger.getLogger();
    private static final ThreadLocal<ServiceLocator> OVERRIDEN_LOCATOR = new ThreadLocal<>();
    /**
     * The holder's static block reads this once, so setDbShrinkExclusiveMode affects the choice of
     * configuration only when called before the default locator is first used.
     */
    private static AtomicBoolean dbShrinkExclusiveMode = new AtomicBoolean("true".equals(System.getProperty("db-shrink-exclusive-mode")));

    public static void setDbShrinkExclusiveMode(boolean dbShrinkMode) {
        dbShrinkExclusiveMode.set(dbShrinkMode);
    }

    // intentional
    private RestoServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        ServiceLocator serviceLocator = OVERRIDEN_LOCATOR.get();
        // Touching INSTANCE here is what first initializes the holder and builds the Spring
        // context.
        return serviceLocator != null ? serviceLocator : DefaultInstanceHolder.INSTANCE;
    }

    /**
     * Returns the service of passed class from the current locator.
     */
    @NotNull
    public static <T> T get(Class<T> serviceClass) {
        return getInstance().getService(serviceClass);
    }

    /**
     * The override is visible only to the current thread, not to threads it starts. The previous
     * value, possibly null, is restored in finally, so nested calls unwind correctly and an
     * exception does not leave the override in place.
     */
    public static void runWithLocator(ServiceLocator locator, Runnable runnable) {
        ServiceLocator oldLocator = OVERRIDEN_LOCATOR.get();
        OVERRIDEN_LOCATOR.set(locator);
        try {
            runnable.run();
        } finally {
            OVERRIDEN_LOCATOR.set(oldLocator);
        }
    }

    public static void shutdown() {
        // Closes only the default Spring context, never an override; if the holder was not yet
        // initialized, this access builds the context first.
        DefaultInstanceHolder.SPRING_INSTANCE.close();
    }

    // is initialized in first call to getInstance()
    private static class DefaultInstanceHolder {
        private static ServiceLocator INSTANCE;
        private static final SpringServiceLocator SPRING_INSTANCE;

        /**
         * Spring chains causes into one message with this phrase; it is later replaced by a line
         * break and "Caused by:".
         */
        private static final Pattern NESTED_PATTERN = Pattern.compile(" nested exception is");

        static {
            try {
                SpringServiceLocator locator;
                if (DB_MODE) {
                    // DB mode and shrink mode together have no configuration; this throw is
                    // handled by the catch below like any other failure.
                    if (dbShrinkExclusiveMode.get()) {
                        throw RestoException.format("There is no valid DB_MODE configuration to run server in db shrink mode, persistence-db.xml is not provided");
                    }
                    locator = new SpringServiceLocator("/spring/resto-services.xml",
                            "/spring/persistence-db.xml");
                } else if (dbShrinkExclusiveMode.get()) {
                    locator = new SpringServiceLocator("/spring/dbshrink/resto-services.xml",
                            "/spring/dbshrink/persistence-aem.xml");
                } else {
                    locator = new SpringServiceLocator("/spring/resto-services.xml",
                            "/spring/persistence-aem.xml");
                }
                // DB mode wraps the Spring locator in a CachingServiceLocator; every other mode
                // wraps it in a ContextAwareServiceLocator driven by the contextSelector bean.
                if (DB_MODE) {
                    INSTANCE = new CachingServiceLocator(locator);
                } else {
                    ServiceContextSelector contextSelector = locator.getService(ServiceContextSelector.class, "contextSelector");
                    INSTANCE = new ContextAwareServiceLocator(locator, contextSelector);
                }
                SPRING_INSTANCE = locator;
            } catch (Throwable e) {
                List<Throwable> allCauses = RestoException.getAllCauses(e);
                Throwable lastCause = CollectionsUtil.lastOrNull(allCauses);
                Throwable firstCause = null;
                // Picks the first cause in the chain that is not one of these wrapper types;
                // lastCause is the fallback when all of them are wrappers.
                for (Throwable c : allCauses) {
                    if (!(c instanceof ExecutionException) && !(c instanceof InvocationTargetException)
                            && !(c instanceof BeanCreationException) && !(c instanceof BeanInstantiationException)) {
                        firstCause = c;
                        break;
                    }
                }
                if (firstCause != null || lastCause != null) {
                    Throwable cause = MoreObjects.firstNonNull(firstCause, lastCause);
                    String springMessage = e.getMessage();
                    String causeMessage = cause.getMessage();
                    if (causeMessage != null && springMessage != null) {
                        // Cuts the Spring message where the cause's own message starts, since that
                        // text is logged separately; e.g. "Error creating bean 'a'; nested
                        // exception is X: boom" with cause message "boom" keeps "Error creating
                        // bean 'a'; nested exception is X: ".
                        int causeIndex = springMessage.indexOf(causeMessage);
                        if (causeIndex >= 0) {
                            springMessage = springMessage.substring(0, causeIndex);
                        }
                    }

                    if (springMessage != null) {
                        springMessage = NESTED_PATTERN.matcher(springMessage).replaceAll(System.lineSeparator() + "Caused by:");
                    }
                    LOG.fatal.format(cause, "Failed to initialize Spring context. Normalized Spring message (its useless stacktrace is in trace log):%n%s%s%n", springMessage, WithMessageOnly.getFrom(cause));
                    if (LOG.isTraceEnabled()) {
                        LOG.trace("Failed to initialize Spring context (full stacktrace)", e);
                    }
                } else {
                    // Reached only when the cause list is empty, so the whole exception is logged.
                    LOG.fatal.format(e, "Failed to initialize Spring context (full stacktrace)");
                }
                // Throwing out of the static initializer leaves the holder class unusable; later
                // accesses fail with NoClassDefFoundError.
                throw RestoException.rethrow(e);
            }
        }
    }
}
