/*
 * Runs a wrapped Callable under a saved logging context and records nanoTime stamps for when it
 * was scheduled, started and finished. Wait and execution durations are derived from these stamps.
 * The context is installed before the call and captured again afterwards, so anything the task
 * adds to it stays readable, for example through RestoExecutorTask.
 */
package resto.core;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;

import resto.utils.DateUtils;
import resto.utils.log4j.MdcUtils;

public class RestoExecutorCallable<V> implements Callable<V> {

    private AtomicLong timeScheduled;
    private AtomicLong timeStarted;
    private AtomicLong timeFinished;
    @NotNull private Callable<V> callable;
    @NotNull private MdcUtils.Context context;

    public RestoExecutorCallable(@NotNull Callable<V> callable, @NotNull MdcUtils.Context context) {
        this.timeScheduled = new AtomicLong(0);
        this.timeStarted = new AtomicLong(0);
        this.timeFinished = new AtomicLong(0);
        this.callable = callable;
        this.context = context;
    }

    @Override public V call() throws Exception {
        try {
            // Clears the context the worker thread already carried before merging the saved one,
            // so values from an earlier task do not leak in.
            MdcUtils.forgetContext();
            MdcUtils.mergeContext(context);

            timeStarted.set(System.nanoTime());
            // If setScheduledTime was never called, the scheduled time becomes the start time, so
            // getWaitTime returns 0.
            timeScheduled.compareAndSet(0, timeStarted.get());

            return callable.call();

        } finally {
            timeFinished.set(System.nanoTime());
            // Runs even when the task throws, so the finish time and the task's context changes
            // are still recorded.
            context = MdcUtils.cloneContext();
        }
    }

    public void setScheduledTime(long timeScheduled) {
        this.timeScheduled.set(timeScheduled);
    }

    /**
     * Integer division truncates, so a run shorter than one millisecond reports 0.
     */
    public long getDurationMillis() {
        return getExecuteTime() / DateUtils.NANOS_PER_MILLI;
    }

    public long getWaitTime() {
        return (timeStarted.get() - timeScheduled.get());
    }

    /**
     * Meaningful only after call returns; while the task runs, timeFinished still holds 0 or an
     * earlier value.
     */
    public long getExecuteTime() {
        return (timeFinished.get() - timeStarted.get());
    }

    @NotNull protected MdcUtils.Context getContext() {
        return context;
    }

    @NotNull protected String formatTimes() {
        return String.format("{waitTime=%.2fms, executingTime=%.2fms, %d, %d, %d}", DateUtils.convertNanosToMillis(getWaitTime()), DateUtils.convertNanosToMillis(getExecuteTime()), timeScheduled.get(), timeStarted.get(), timeFinished.get());
    }

    @Override public String toString() {
        return String.format("RestoExecutorCallable@%d%s", System.identityHashCode(this), formatTimes());
    }
}
