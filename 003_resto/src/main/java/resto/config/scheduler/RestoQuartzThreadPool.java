package resto.config.scheduler;

import org.jetbrains.annotations.NotNull;
import org.quartz.SchedulerConfigException;
import org.quartz.simpl.SimpleThreadPool;
import org.quartz.spi.ThreadPool;

/**
 * Quartz thread pool that delegates everything to a SimpleThreadPool, only fixing the thread name
 * prefix.
 */
public class RestoQuartzThreadPool implements ThreadPool{

    @NotNull
    private final SimpleThreadPool wrappedThreadPool;

    public RestoQuartzThreadPool() {
        wrappedThreadPool = new SimpleThreadPool();
        // Worker threads get the "scheduler" name prefix so they can be told apart in thread dumps
        // and logs.
        wrappedThreadPool.setThreadNamePrefix("scheduler");
    }

    /**
     * <p>
     * Execute the given <code>{@link Runnable}</code> in the next
     * available <code>Thread</code>.
     * </p>
     * <p>
     * The implementation of this interface should not throw exceptions unless
     * there is a serious problem (i.e. a serious misconfiguration). If there
     * are no available threads, rather it should either queue the Runnable, or
     * block until a thread is available, depending on the desire of the
     * implementation.
     * </p>
     *
     * @param runnable
     * @return false if the pool can accept no more Runnables since it is most
     *         likely being shutdown.
     */
    public boolean runInThread(Runnable runnable) {
        return wrappedThreadPool.runInThread(runnable);
    }

    /**
     * <p>
     * Determines the number of threads that are currently available for in the
     * pool. Useful for determining the number of times runInThread() can be
     * called before blocking.
     * </p>
     *
     * @return the number of currently available threads
     */
    public int blockForAvailableThreads() {
        return wrappedThreadPool.blockForAvailableThreads();
    }

    /**
     * <p>
     * Called by the QuartzScheduler before the <code>ThreadPool</code> is
     * used, in order to give it a chance to initialize.
     * </p>
     */
    public void initialize() throws SchedulerConfigException {
        wrappedThreadPool.initialize();
    }

    /**
     * <p>
     * Called by the QuartzScheduler to inform the <code>ThreadPool</code> that
     * it should free up all of it's resources because the scheduler is
     * shutting down.
     * </p>
     */
    public void shutdown(boolean waitForJobsToComplete) {
        wrappedThreadPool.shutdown(waitForJobsToComplete);
    }

    public int getPoolSize() {
        return wrappedThreadPool.getPoolSize();
    }

    public void setInstanceId(String schedInstId) {
        wrappedThreadPool.setInstanceId(schedInstId);
    }

    public void setInstanceName(String schedName) {
        wrappedThreadPool.setInstanceName(schedName);
    }

    /**
     * Thread count, priority and loader inheritance must be set before initialize, since
     * SimpleThreadPool creates its threads there.
     */
    public void setThreadCount(int count) {
        wrappedThreadPool.setThreadCount(count);
    }

    public void setThreadPriority(int prio) {
        wrappedThreadPool.setThreadPriority(prio);
    }

    public void setThreadsInheritContextClassLoaderOfInitializingThread(boolean inheritLoader) {
        wrappedThreadPool.setThreadsInheritContextClassLoaderOfInitializingThread(inheritLoader);
    }
}
