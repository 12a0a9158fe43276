package resto.core.threadpool;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import resto.NamedThreadFactory;
import resto.core.RestoServiceLocator;
import resto.utils.log4j.RestoLogger;

/**
 * Makes the server's background executors. Each task they run is reported to the
 * {@link BackgroundTaskTracker} as a background task named after the thread factory, so a task may
 * call {@link BackgroundTaskTracker#setTaskName} and shows up among the activity's background
 * tasks while it runs.
 */
public final class ActivityExecutors {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Every executor made here or passed to {@link #register}, in the order they came.
     */
    private static final Set<ExecutorService> EXECUTORS = Collections.synchronizedSet(new LinkedHashSet<>());

    private ActivityExecutors() {
    }

    /**
     * One thread; tasks run one at a time in submission order.
     */
    @NotNull
    public static ExecutorService newSingleThreadExecutor(@NotNull NamedThreadFactory threadFactory) {
        // Core and maximum are both 1 and the queue is unbounded, so the one thread is kept and
        // tasks wait in the queue rather than being refused.
        return newThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), threadFactory);
    }

    @NotNull
    public static ThreadPoolExecutor newThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
                                                           long keepAliveTime, @NotNull TimeUnit unit,
                                                           @NotNull BlockingQueue<Runnable> workQueue,
                                                           @NotNull NamedThreadFactory threadFactory) {
        // The factory's name prefix is the agent name under which the pool's tasks are tracked.
        ThreadPoolExecutor executor = new TrackingThreadPoolExecutor(threadFactory.getNamePrefix(),
                corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        register(executor);
        return executor;
    }

    @NotNull
    public static ScheduledThreadPoolExecutor newScheduledThreadPoolExecutor(int corePoolSize,
                                                                             @NotNull NamedThreadFactory threadFactory) {
        ScheduledThreadPoolExecutor executor =
                new LoggingScheduledThreadPoolExecutor(threadFactory.getNamePrefix(), corePoolSize, threadFactory);
        register(executor);
        return executor;
    }

    /**
     * Records an executor made elsewhere (its tasks are not tracked) among the server's executors.
     */
    public static void register(@NotNull ExecutorService executor) {
        // add is false for an executor already held, so each one is logged once.
        if (EXECUTORS.add(executor) && LOG.isDebugEnabled()) {
            LOG.debug.format("Registered executor %s", executor);
        }
    }

    /**
     * Same tracking as {@link LoggingScheduledThreadPoolExecutor}, for a plain pool: the start and
     * the end of each task go to the tracker, with the pool name as the agent name.
     */
    private static class TrackingThreadPoolExecutor extends ThreadPoolExecutor {
        @NotNull
        private final String name;

        /**
         * Looked up on first use, so the pool can be made before the service locator holds a
         * tracker.
         */
        private BackgroundTaskTracker tracker;

        TrackingThreadPoolExecutor(@NotNull String name, int corePoolSize, int maximumPoolSize,
                                   long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
                                   NamedThreadFactory threadFactory) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
            this.name = name;
        }

        @Override
        protected void beforeExecute(Thread t, Runnable r) {
            // The first task looks the tracker up; by then the service locator must hold one.
            if (tracker == null) {
                tracker = RestoServiceLocator.get(BackgroundTaskTracker.class);
            }
            // Tracking opens before the task and closes in afterExecute on the same pool thread.
            // afterExecute runs even when the task throws, so each start has its end.
            tracker.startBackgroundTracking(name);
            super.beforeExecute(t, r);
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
            if (tracker == null) {
                tracker = RestoServiceLocator.get(BackgroundTaskTracker.class);
            }
            tracker.endBackgroundTracking();
        }
    }
}
