/*
 * Scheduled thread pool that reports each task run to a BackgroundTaskTracker. beforeExecute
 * starts tracking under the pool's name on the worker thread before the superclass hook, and
 * afterExecute ends the tracking after the superclass hook. The tracker is fetched from
 * RestoServiceLocator on first use by either hook and then kept.
 */
package resto.core.threadpool;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.utils.log4j.RestoLogger;

public class LoggingScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    @NotNull
    private final String name;

    /**
     * Null until the first beforeExecute or afterExecute call fills it from the service locator.
     */
    private BackgroundTaskTracker tracker;

    public LoggingScheduledThreadPoolExecutor(@NotNull String name, int corePoolSize, ThreadFactory
            threadFactory) {
        super(corePoolSize, threadFactory);

        this.name = name;
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        if (LOG.isTraceEnabled()) {
            LOG.trace(name + " - beforeExecute");
        }

        if (tracker == null) {
            tracker = RestoServiceLocator.get(BackgroundTaskTracker.class);
        }

        tracker.startBackgroundTracking(name);

        super.beforeExecute(t, r);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);

        if (LOG.isTraceEnabled()) {
            LOG.trace(name + " - afterExecute");
        }

        if (tracker == null)
            tracker = RestoServiceLocator.get(BackgroundTaskTracker.class);

        tracker.endBackgroundTracking();
    }
}
