/*
 * FutureTask that wraps its Callable in a RestoExecutorCallable and keeps a reference to it, so
 * the timings and logging context recorded during the run can be read through the task. Callers
 * build it with create, may call setScheduledTime when it is queued, and read the durations after
 * it has run.
 */
package resto.core;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.jetbrains.annotations.NotNull;

import resto.utils.log4j.MdcUtils;

public class RestoExecutorTask<V> extends FutureTask<V> {

    // ссылка на исполняемый callable, из которого берутся времена и контекст
    @NotNull private final RestoExecutorCallable<V> profiled;

    /**
     * Private, so every instance is built through create and profiled is exactly the callable
     * FutureTask runs.
     */
    private RestoExecutorTask(@NotNull RestoExecutorCallable<V> restoExecutorCallable) {
        super(restoExecutorCallable);
        profiled = restoExecutorCallable;
    }

    public static <V> RestoExecutorTask<V> create(@NotNull Callable<V> vCallable, @NotNull MdcUtils.Context context) {
        RestoExecutorCallable<V> restoExecutorCallable = new RestoExecutorCallable<V>(vCallable, context);
        return new RestoExecutorTask<V>(restoExecutorCallable);
    }

    public void setScheduledTime(long timeScheduled) {
        profiled.setScheduledTime(timeScheduled);
    }

    public long getDurationMillis() {
        return profiled.getDurationMillis();
    }

    public long getWaitTime() {
        return profiled.getWaitTime();
    }

    public long getExecuteTime() {
        return profiled.getExecuteTime();
    }

    @NotNull protected MdcUtils.Context getContext() {
        return profiled.getContext();
    }

    @Override public String toString() {
        return String.format("RestoExecutorTask@%d%s", System.identityHashCode(this), profiled.formatTimes());
    }
}
