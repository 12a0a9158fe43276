/*
 * Runs submitted work on one dedicated thread that drains a queue, so callers on other threads
 * block until their task has run there. execNow wraps the callable, runs it inline when the caller
 * already is the executor thread, otherwise queues it, and then waits on the task, merging its
 * logging context back into the caller's. Each run is paired with a waiter on a separate
 * one-thread pool. Every duration limit, the waiter logs elapsed time, available memory and the
 * executor thread's stack, and it can force an exit on low memory during startup. checkStarted
 * creates the thread lazily; threadStopped clears it when its loop ends, so the next submission
 * starts a fresh one.
 */
package resto.core;

import static java.lang.String.format;
import static java.util.concurrent.TimeUnit.SECONDS;
import static resto.RestoException.rethrow;
import static resto.core.RestoServiceLocator.get;
import static resto.localization.generated.RestoServerErrors.Service_call_has_been_interrupted;
import static resto.utils.DateUtils.NANOS_PER_MILLI;
import static resto.utils.Exceptions.illegalState;
import static resto.utils.FileUtil.formatSizeAsMegabytes2;
import static resto.utils.RuntimeUtil.forceSystemExit;
import static resto.utils.RuntimeUtil.getJvmArgValue;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.jetbrains.annotations.NotNull;

import resto.NamedThreadFactory;
import resto.RestoException;
import resto.rpc.ServiceMethodCallStatistic;
import resto.utils.FileUtil;
import resto.utils.Pair;
import resto.utils.RestoOutOfMemoryError;
import resto.utils.RuntimeUtil;
import resto.utils.deadlock.DeadlockManager;
import resto.utils.log4j.MdcUtils;
import resto.utils.log4j.RestoLogger;

public class SingleThreadedRestoExecutor implements RestoExecutor {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    @NotNull private final RestoCoreProperties restoProperties;
    @NotNull private final ThreadInterrupter threadInterrupter;

    /**
     * Volatile because checkStarted replaces it under the lock, while submitWaiterTask reads it
     * without the lock from any thread.
     */
    private volatile ExecutorService tooLongTaskLogger;
    /**
     * Unbounded FIFO whose only consumer is the executor thread, so queued tasks run one at a time
     * in the order they were added.
     */
    private final BlockingQueue<RestoExecutorTask<?>> queue;

    /**
     * Volatile because isInsideContext reads it from arbitrary threads without locking; null means
     * no thread is running.
     */
    private volatile Thread executorThread;
    private volatile String name;

    /**
     * Set only by execUnsafe while on the executor thread; while true, assertNotInsideContext
     * passes.
     */
    private boolean uncheckedMode;
    /**
     * Set by shutdown; only used by checkStarted to log a warning when a thread is started
     * afterwards.
     */
    private boolean shutdownMode;

    /**
     * The executor thread is not started here; the first execLater or outside execNow starts it
     * through checkStarted.
     */
    public SingleThreadedRestoExecutor(@NotNull RestoCoreProperties restoProperties, @NotNull ThreadInterrupter threadInterrupter) {
        tooLongTaskLogger = newTooLongTaskLogger();

        queue = new LinkedBlockingQueue<>();
        this.name = "Resto Executor";

        this.restoProperties = restoProperties;
        this.threadInterrupter = threadInterrupter;
    }

    /**
     * One thread with an unbounded queue, so waiters for successive tasks line up; each waiter
     * returns once its own task completes, letting the next one start.
     */
    private static ExecutorService newTooLongTaskLogger() {
        return new ThreadPoolExecutor(
                1, 1, 0, SECONDS, new LinkedBlockingQueue<>(), NamedThreadFactory.singleDaemon("TooLongTaskLogger"));
    }

    public void execNow(Runnable cmd) {
        execNow(Executors.callable(cmd), false);
    }

    @Override
    public void execNow(Runnable cmd, boolean isInterruptable) {
        execNow(Executors.callable(cmd), isInterruptable);
    }

    public <T> T execNow(Callable<T> call) {
        return execNow(call, false);
    }

    @Override
    public <T> T execNow(Callable<T> call, boolean isInterruptable) {
        // Checked before the caller may block waiting on the executor thread.
        DeadlockManager.INSTANCE.assertNoLocks();

        InterruptAwareCallable<T> newCall = new InterruptAwareCallable<>(call, threadInterrupter, isInterruptable);
        RestoExecutorTask<T> task = RestoExecutorTask.create(newCall, MdcUtils.cloneContext());
        // On the executor thread the task must run inline: queuing it and waiting would block
        // forever, because the waiting thread is the queue's only consumer.
        if (isInsideContext()) {
            try {
                submitWaiterTask(task);
                task.run();
            } catch (Exception e) {
                LOG.warn.format(e, "%s: Task execution failed", name);
                throw RestoException.rethrow(e);
            }
        } else {
            // The private overload stamps the scheduled time before queuing.
            execLater(task);
        }
        // The loop only repeats when the caller is interrupted while the executor's current task
        // is non-interruptable; then the interrupt is logged and the caller waits again.
        while (true) {

            try {
                try {

                    T result = task.get();
                    ServiceMethodCallStatistic.logExecutedRestoExecutorTask(task);
                    if (LOG.isTraceEnabled()) {
                        LOG.trace(format("%s: Task duration: %dms", name, task.getDurationMillis()));
                    }

                    // This check runs after completion; the waiter only reports while the task is
                    // still running.
                    int taskDurationLimit = restoProperties.getRestoExecutorTaskDurationLimit();
                    if (task.getDurationMillis() > taskDurationLimit) {
                        LOG.warn.format(
                                "Too long task for privileged thread. Duration = %dms, but duration limit is %dms",
                                task.getDurationMillis(), taskDurationLimit
                        );
                    }
                    return result;

                } catch (InterruptedException e) {
                    // The interruptable flag looked up is the executor thread's, as registered
                    // with threadInterrupter, not the caller's.
                    if (threadInterrupter.isInterruptable(executorThread)) {
                        String thisRequestId = MdcUtils.getRequestToken();
                        String executorRequestId = threadInterrupter.getRequestId(executorThread);
                        // A caller without a request token skips this check and goes on to
                        // interrupt the executor thread.
                        if (thisRequestId != null && !thisRequestId.equals(executorRequestId)) {
                            LOG.info(format(
                                    "%s [%s] was interrupted, but current executor task %s [%s] does not have same " +
                                            "requestId. Skipping interruption of the Resto Executor thread.",
                                    Thread.currentThread(), thisRequestId,
                                    executorThread, executorRequestId
                            ));
                            // cancel(false) is used so the executor thread, busy with another
                            // request's task, is not interrupted.
                            task.cancel(false);
                            throw new InterruptedServiceCallException(
                                    false, null, Thread.currentThread(), e,
                                    Service_call_has_been_interrupted, ""
                            );
                        }
                        LOG.warn.format(e, "Cancelling nested task execution for %s in %s",
                                Thread.currentThread(), executorThread);
                        // Copied to a local so the exception names the thread that was actually
                        // interrupted, even if the field changes.
                        Thread interruptedThread = executorThread;
                        threadInterrupter.interrupt(interruptedThread);

                        throw new InterruptedServiceCallException(
                                false, null, interruptedThread, e,
                                Service_call_has_been_interrupted, ""
                        );
                    } else {
                        // The executor thread's current stack is attached to the logged exception
                        // to show what it was doing when the caller was interrupted.
                        Exception explainException = RestoException.wrap(e)
                                .format("Stack trace of %s, when it was interrupted", executorThread);
                        explainException.setStackTrace(executorThread.getStackTrace());
                        LOG.warn.format(explainException,
                                "%s was interrupted, but non-interruptable task is scheduled. Skipping interruption of " +
                                        "the Resto Executor thread.",
                                Thread.currentThread()
                        );

                    }
                } catch (ExecutionException e) {
                    // A failure inside the task reaches the caller through rethrow.
                    throw rethrow(e);
                }
            } finally {
                // Runs on every exit from an attempt, so MDC values the task set become visible to
                // the caller.
                MdcUtils.mergeContext(task.getContext());
            }
        }
    }

    private void submitWaiterTask(final RestoExecutorTask<?> task) {
        tooLongTaskLogger.submit(() -> {
            try {
                // Pool threads are reused, so the previous waiter's MDC is cleared before the
                // task's context is applied.
                MdcUtils.forgetContext();
                MdcUtils.mergeContext(task.getContext());
                // The limit is read once per waiter, and it also sets the reporting interval: with
                // a limit of 1000 ms, reports come at about 1 s, 2 s, 3 s until the task finishes.
                int taskDurationLimit = restoProperties.getRestoExecutorTaskDurationLimit();
                long startedNanos = System.nanoTime();
                while (true) {
                    try {
                        // Returns as soon as the task completes; a timeout falls through to one
                        // round of reporting and the loop waits again.
                        task.get(taskDurationLimit, TimeUnit.MILLISECONDS);
                        break;
                    } catch (TimeoutException ignored) {
                    }

                    long currentNanos = System.nanoTime();
                    // For example, 2,500,000,000 ns elapsed over NANOS_PER_MILLI gives 2500 ms,
                    // formatted as H:mm:ss.SSS.
                    long elapsedMillis = (currentNanos - startedNanos) / NANOS_PER_MILLI;

                    RuntimeUtil.updateFreeMemoryCheckSources(restoProperties.getFreeMemoryCheckSources());
                    Pair<Long, String> pair = RuntimeUtil.getAvailableMemoryInMainPool();
                    long availableMemoryBytes = pair.getFirstStrict();
                    String availableMemoryHeuristics = pair.getSecondStrict();

                    LOG.debug.format("Privileged task is still running for %s. Available memory: %s MiB (calculated as: %s)",
                            DurationFormatUtils.formatDurationHMS(elapsedMillis),
                            formatSizeAsMegabytes2(availableMemoryBytes),
                            availableMemoryHeuristics
                    );

                    // Checked on every reporting round, so low memory is noticed while a long task
                    // is still running.
                    assertOrLogMemoryAvailable(availableMemoryBytes, availableMemoryHeuristics);

                    boolean showLocks = restoProperties.isThreadDumpShowLocks();
                    // Only the executor thread's stack is captured, supplied lazily through the
                    // lambda.
                    RestoExecutorThreadDump.logThreadStack(
                            elapsedMillis, showLocks, () -> Collections.singletonMap(executorThread, executorThread.getStackTrace()));
                }
            } catch (CancellationException | ExecutionException | InterruptedException e) {
                // A cancelled or failed task, or an interrupted waiter, ends the waiter quietly,
                // at trace level only.
                if (LOG.isTraceEnabled()) {
                    LOG.trace("Task cancelled or interrupted", e);
                }
            } catch (RuntimeException e) {
                // Any other runtime failure ends only this waiter; the task itself is unaffected.
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Waiter failed for task", e);
                }
            } finally {
                MdcUtils.forgetContext();
            }
        });
    }

    private void assertOrLogMemoryAvailable(
            final long availableMemoryBytes,
            final String availableMemoryHeuristics) {
        // The threshold is in MiB: with free-memory-check-fatal-mb of 256, the limit is
        // 268,435,456 bytes.
        if (availableMemoryBytes < 1024L * 1024 * restoProperties.getFreeMemoryCheckFatalMb()) {

            String details = String.format(
                    "db-period-length-days=%d, free-memory-check-fatal-mb=%d, -Xmx%s, available OldGen pool memory: %s MiB (calculated as: %s)",
                    restoProperties.getDbPeriodLengthDays(),
                    restoProperties.getFreeMemoryCheckFatalMb(),
                    getJvmArgValue("-Xmx"),
                    FileUtil.formatSizeAsMegabytes(availableMemoryBytes),
                    availableMemoryHeuristics);

            // tryGetService may return null; without a RuntimeManager the code takes the warning
            // branch.
            RuntimeManager runtimeManager = RestoServiceLocator.getInstance().tryGetService(RuntimeManager.class);
            if (runtimeManager != null && (runtimeManager.isStarting() || runtimeManager.isStartFailed())) {
                Error e = new RestoOutOfMemoryError(String.format("There are no available memory. Details: %s", details));
                LOG.fatal.format(e, "There are no available memory. Server will shut down itself. Details: %s", details);
                // Exit only while the server is starting or has failed to start; a running server
                // just logs a warning.
                forceSystemExit(2);
            } else {
                LOG.warn.format("There are no available memory. Please adjust server period and/or max allowed memory and then restart the server. Details: %s",
                        details);
            }
        }
    }

    public void execLater(Runnable cmd) {
        execLater(cmd, false);
    }

    /**
     * Unlike the private overload, this path does not set the task's scheduled time.
     */
    public void execLater(Runnable cmd, boolean isInterruptable) {
        checkStarted();
        Callable<Object> callable = Executors.callable(cmd);
        InterruptAwareCallable<Object> call = new InterruptAwareCallable<>(callable, threadInterrupter, isInterruptable);
        MdcUtils.Context context = MdcUtils.cloneContext();
        final RestoExecutorTask<?> task = RestoExecutorTask.create(call, context);
        queue.add(task);
    }

    private void execLater(RestoExecutorTask<?> task) {
        checkStarted();
        task.setScheduledTime(System.nanoTime());
        queue.add(task);
    }

    /**
     * Synchronized so concurrent first submissions start one thread; it also restarts the thread
     * after threadStopped cleared it, with a new waiter pool in place of the one threadStopped shut down.
     */
    private synchronized void checkStarted() {
        if (executorThread == null) {
            if (tooLongTaskLogger.isShutdown()) {
                tooLongTaskLogger = newTooLongTaskLogger();
            }
            // A task arriving after shutdown still starts a thread; the stack trace only shows who
            // submitted it.
            if (shutdownMode) {
                LOG.warn.stacktrace(RestoException.format("Resto Executor is shutting down but new task received"));
            }

            executorThread = new Thread(new ExecutorRunnable());
            executorThread.setName(name);
            executorThread.setDaemon(true);
            // One below normal priority.
            executorThread.setPriority(Thread.NORM_PRIORITY - 1);
            executorThread.start();
        }
    }

    @Override
    public boolean isInsideContext() {
        // False for every thread while executorThread is null.
        return Thread.currentThread() == executorThread;
    }

    @Override
    public void assertInsideContext() throws IllegalStateException {
        if (!isInsideContext()) {
            throw illegalState("Operation is allowed only in %s's thread. Current thread: %s", name, Thread.currentThread());
        }
    }

    @Override
    public void assertNotInsideContext() throws IllegalStateException {
        // Skipped while execUnsafe runs on the executor thread, so code that asserts it is off the
        // executor thread can still be called there.
        if (uncheckedMode) {
            return;
        }
        if (isInsideContext()) {
            throw illegalState("Operation is not allowed in %s's thread", name);
        }
    }

    public void execUnsafe(Runnable runnable) {
        execUnsafe(Executors.callable(runnable));
    }

    @Override
    public <T> T execUnsafe(Callable<T> callable) {
        try {
            // Only the outermost execUnsafe on the executor thread sets the flag, so a nested call
            // does not clear it early.
            if (isInsideContext() && !uncheckedMode) {
                uncheckedMode = true;
                try {
                    return callable.call();
                } finally {
                    uncheckedMode = false;
                }
            } else {
                return callable.call();
            }
        } catch (Exception e) {
            throw rethrow(e);
        }
    }

    public synchronized void shutdown() {
        // The flag only affects warnings in checkStarted; the interrupt reaches the thread either
        // in a task or in poll, where the run loop logs and ignores it.
        shutdownMode = true;
        // executorThread is null before the first task and after threadStopped.
        if (executorThread != null) {
            executorThread.interrupt();
        }
    }

    /**
     * Shuts down the waiter pool too; checkStarted makes a new one when it restarts the thread.
     */
    private synchronized void threadStopped() {
        executorThread = null;
        tooLongTaskLogger.shutdown();
    }

    private class ExecutorRunnable implements Runnable {
        @Override
        @SuppressWarnings("unchecked")
        public void run() {
            LOG.info.format("%s: thread started", name);
            try {
                do {
                    try {
                        // The one-second timeout makes the loop re-check the stop condition at
                        // least once a second, even with an empty queue.
                        RestoExecutorTask<?> task = queue.poll(1, TimeUnit.SECONDS);
                        if (task != null) {
                            doTask(task);
                        }
                    } catch (InterruptedException e) {
                        // The loop continues after an interrupt between tasks; only the stop
                        // condition ends it.
                        LOG.debug.format(e, "%s: thread interrupted between tasks, ignoring", name);
                    }
                } while (!get(RuntimeManager.class).isStopped());
                LOG.debug.format("%s: thread completed (server stopped)", name);
            } catch (Exception e) {
                LOG.debug.format(e, "%s: unexpected error, recreating thread", name);
            } finally {
                // Always clears the thread and shuts down the waiter pool, so a later submission
                // restarts both.
                threadStopped();
                LOG.info.format("%s: thread finished", name);
            }
        }

        private void doTask(RestoExecutorTask<?> task) {
            try {
                // If the waiter cannot be submitted, the failure is logged and the task still
                // runs.
                submitWaiterTask(task);
            } catch (Exception e) {
                LOG.warn.format(e, "%s: exception", name);
            }
            try {
                // Exceptions escaping the task are logged so one failing task does not end the
                // thread.
                task.run();
            } catch (Exception e) {
                LOG.warn.format(e, "%s: exception", name);
            }
        }
    }

}
