package resto.core;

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
import resto.localization.generated.RestoServerErrors;
import resto.rpc.ServiceMethodCallStatistic;
import resto.utils.DateUtils;
import resto.utils.Exceptions;
import resto.utils.FileUtil;
import resto.utils.Pair;
import resto.utils.RestoOutOfMemoryError;
import resto.utils.RuntimeUtil;
import resto.utils.deadlock.DeadlockManager;
import resto.utils.log4j.MdcUtils;
import resto.utils.log4j.RestoLogger;

/**
 * Thread under which we execute various server tasks.
 * All tasks are queued and run one after another in a single dedicated thread.
 */
public class SingleThreadedRestoExecutor implements RestoExecutor {

    private static final RestoLogger LOG = RestoLogger.getLogger();
    @NotNull
    private final RestoCoreProperties restoProperties;
    @NotNull
    private final ThreadInterrupter threadInterrupter;
    private final ExecutorService tooLongTaskLogger;
    private final BlockingQueue<RestoExecutorTask<?>> queue;
    private volatile Thread executorThread;
    private volatile String name;
    private boolean uncheckedMode;
    private boolean shutdownMode;

    public SingleThreadedRestoExecutor( @NotNull RestoCoreProperties restoProperties, @NotNull ThreadInterrupter threadInterrupter) {
        tooLongTaskLogger = new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                NamedThreadFactory.singleDaemon("TooLongTaskLogger"));
        queue = new LinkedBlockingQueue<>();
        name = "Resto Executor";
        this.restoProperties = restoProperties;
        this.threadInterrupter = threadInterrupter;
    }

    public void execNow( Runnable cmd ) {
        execNow(Executors.callable(cmd), /*isInterruptable*/false);
    }

    @Override
    public void execNow( Runnable cmd, boolean isInterruptable) {
        execNow(Executors.callable(cmd), isInterruptable);
    }

    public <T> T execNow( Callable<T> call ) {
        return execNow(call, /*isInterruptable*/false);
    }

    @Override
    public <T> T execNow(final Callable<T> call, boolean isInterruptable) {

        // If this method is called from Resto Executor, we immediately execute the task.
        DeadlockManager.INSTANCE.assertNoLocks();
        final InterruptAwareCallable<T> newCall = new InterruptAwareCallable<T>(call, threadInterrupter, isInterruptable);
        final RestoExecutorTask<T> task = RestoExecutorTask.create(newCall, MdcUtils.cloneContext());
        // On the executor thread the task runs inline, since queueing it and waiting would block
        // the only thread that could run it.
        if (isInsideContext()) {
            try {
                // The waiter is submitted before the run so that long-running inline tasks are
                // still reported.
                submitWaiterTask(task);
                task.run();
            } catch (Exception e) {
                LOG.warn.format(e, "%s: Task execution failed", name);
                throw RestoException.rethrow(e);
            }

        } else {
            // called from outside the Resto Executor thread: queue the task and wait for its result below
            execLater(task);
        }
        // Loops only because an InterruptedException on a non-interruptable task is logged and
        // swallowed; the caller keeps waiting until the task finishes or fails.
        while (true) {
            try {
                try {
                    final T result = task.get();
                    ServiceMethodCallStatistic.logExecutedRestoExecutorTask(task);
                    if (LOG.isTraceEnabled()) {
                        LOG.trace(String.format("%s: Task duration: %dms", name, task.getDurationMillis()));
                    }
                    final int taskDurationLimit = restoProperties.getRestoExecutorTaskDurationLimit();
                    if (task.getDurationMillis() > taskDurationLimit) {
                        LOG.warn.format("Too long task for privileged thread. Duration = %dms, but duration limit is %dms", task.getDurationMillis(), taskDurationLimit);
                    }
                    return result;
                } catch (InterruptedException e) {
                    // if we're in the task managed by RestoExecutor, it is to be interrupted properly
                    if (threadInterrupter.isInterruptable(executorThread)) {
                        final String thisRequestId = MdcUtils.getRequestToken();
                        final String executorRequestId = threadInterrupter.getRequestId(executorThread);
                        // A null request token on the calling thread skips this branch and the
                        // executor thread is interrupted.
                        if (thisRequestId != null && !thisRequestId.equals(executorRequestId)) {
                            // the executor is running a task of another request, so only this call is abandoned
                            LOG.info(String.format("%s [%s] was interrupted, but current executor task %s [%s] " +
                                    "does not have same requestId. Skipping interruption of the Resto Executor thread.",
                                Thread.currentThread(), thisRequestId, executorThread, executorRequestId));
                            // Cancel without interrupting: the running task belongs to another
                            // request and must carry on.
                            task.cancel(false);
                            throw new InterruptedServiceCallException(false, null, Thread.currentThread(), e, RestoServerErrors.Service_call_has_been_interrupted, "");
                        }
                        LOG.warn.format(e, "Cancelling nested task execution for %s in %s", Thread.currentThread(), executorThread);
                        Thread interruptedThread = executorThread;
                        threadInterrupter.interrupt(interruptedThread);
                        throw new InterruptedServiceCallException(false, null, interruptedThread, e, RestoServerErrors.Service_call_has_been_interrupted, "");
                    } else {
                        // The exception carries the executor thread's stack, not the caller's, to
                        // show what the non-interruptable task was doing.
                        final Exception explainException = RestoException.wrap(e)
                                .format("Stack trace of %s, when it was interrupted", executorThread);
                        explainException.setStackTrace(executorThread.getStackTrace());
                        LOG.warn.format(explainException,
                                "%s was interrupted, but non-interruptable task is scheduled. Skipping interruption of the Resto Executor thread.",
                                Thread.currentThread());
                    }
                } catch (ExecutionException e) {
                    throw RestoException.rethrow(e);
                }
            } finally {
                // In case of nested local executions, the context is modified by server thread state and needs to be merged
                MdcUtils.mergeContext(task.getContext());
            }
        }
    }

    /**
     * Watches a task from the logger thread and, each time the duration limit passes, logs
     * progress, memory and the executor stack until the task ends. With one logger thread, waiters
     * for nested tasks queue behind the outer one.
     */
    private void submitWaiterTask( final RestoExecutorTask<?> task ) {
        tooLongTaskLogger.submit(() -> {
            try {
                // The logger thread is reused, so any context left by a previous waiter is cleared
                // before this task's context is applied.
                MdcUtils.forgetContext();
                MdcUtils.mergeContext(task.getContext());
                final int taskDurationLimit = restoProperties.getRestoExecutorTaskDurationLimit();
                final long startedNanos = System.nanoTime();
                while (true) {
                    try {
                        task.get(taskDurationLimit, TimeUnit.MILLISECONDS);
                        break;
                    } catch (TimeoutException ignored) {
                        final long currentNanos = System.nanoTime();
                        // Elapsed time is measured from when the waiter starts, not from when the
                        // task was queued.
                        final long elapsedMillis = (currentNanos - startedNanos) / DateUtils.NANOS_PER_MILLI;

                        // free memory check
                        RuntimeUtil.updateFreeMemoryCheckSources(restoProperties.getFreeMemoryCheckSources());
                        final Pair<Long, String> pair = RuntimeUtil.getAvailableMemoryInMainPool();
                        final long availableMemoryBytes = pair.getFirstStrict();
                        final String availableMemoryHeuristics = pair.getSecondStrict();

                        LOG.debug.format("Privileged task is still running for %s. Available memory: %s MiB (calculated as: %s)",
                                DurationFormatUtils.formatDurationHMS(elapsedMillis), FileUtil.formatSizeAsMegabytes2(availableMemoryBytes), availableMemoryHeuristics);
                        assertOrLogMemoryAvailable(availableMemoryBytes, availableMemoryHeuristics);

                        boolean showLocks = restoProperties.isThreadDumpShowLocks();
                        RestoExecutorThreadDump.logThreadStack(elapsedMillis, showLocks, () -> Collections.singletonMap(executorThread, executorThread.getStackTrace()));
                    }
                }
            } catch (CancellationException | ExecutionException | InterruptedException e) {
                if (LOG.isTraceEnabled()) {
                    LOG.trace("Task cancelled or interrupted", e);
                }
            } catch (RuntimeException e) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Waiter failed for task", e);
                }
            } finally {
                MdcUtils.forgetContext();
            }
        });
    }

    /**
     * Method checks amount of free memory and logs either a warning or a fatal error (in this case shuts down the server).
     *
     * @param availableMemoryBytes available memory in bytes
     * @param availableMemoryHeuristics description of how the available memory was calculated
     */
    private void assertOrLogMemoryAvailable(final long availableMemoryBytes, final String availableMemoryHeuristics) {
        // configured limit is in MiB
        if (availableMemoryBytes < 1048576L * restoProperties.getFreeMemoryCheckFatalMb()) {
            String details = String.format("db-period-length-days=%d, free-memory-check-fatal-mb=%d, -Xmx%s, available OldGen pool memory: %s MiB (calculated as: %s)",
                    restoProperties.getDbPeriodLengthDays(),
                    restoProperties.getFreeMemoryCheckFatalMb(),
                    RuntimeUtil.getJvmArgValue("-Xmx"),
                    FileUtil.formatSizeAsMegabytes(availableMemoryBytes),
                    availableMemoryHeuristics);
            RuntimeManager runtimeManager = RestoServiceLocator.getInstance().tryGetService(RuntimeManager.class);
            // Exit only while starting or after a failed start; a running server only logs a
            // warning. Also only a warning when no RuntimeManager is registered.
            if (runtimeManager != null && (runtimeManager.isStarting() || runtimeManager.isStartFailed())) {
                Error outOfMemoryError = new RestoOutOfMemoryError(String.format("There are no available memory. Details: %s", details));
                LOG.fatal.format(outOfMemoryError, "There are no available memory. Server will shut down itself. Details: %s", details);
                RuntimeUtil.forceSystemExit(2);
            } else {
                LOG.warn.format("There are no available memory. Please adjust server period and/or max allowed memory and then restart the server. Details: %s", details);
            }
        }
    }

    public void execLater( Runnable cmd) {
        execLater(cmd, /*isInterruptable*/false);
    }

    public void execLater( Runnable cmd, boolean isInterruptable) {
        checkStarted();
        final Callable<Object> callable = Executors.callable(cmd);
        final InterruptAwareCallable<Object> call = new InterruptAwareCallable<>( callable, threadInterrupter, isInterruptable);

        final MdcUtils.Context context = MdcUtils.cloneContext();
        final RestoExecutorTask<?> task = RestoExecutorTask.create(call, context);
        queue.add(task);
    }

    /**
     * Stamps the scheduled time before queueing; the public Runnable overload does not.
     */
    private void execLater( RestoExecutorTask<?> task) {
        checkStarted();
        task.setScheduledTime(System.nanoTime());
        queue.add(task);
    }

    /**
     * Starts the executor thread lazily on first submit, and again after it has stopped, so tasks
     * submitted during shutdown still start a new thread, with only a warning.
     */
    private synchronized void checkStarted() {
        if (executorThread == null) {
            if (shutdownMode) {
                LOG.warn.stacktrace(RestoException.format("Resto Executor is shutting down but new task received"));
            }
            executorThread = new Thread(new ExecutorRunnable());
            executorThread.setName(name);
            executorThread.setDaemon(true);
            executorThread.setPriority(Thread.NORM_PRIORITY - 1);
            executorThread.start();
        }
    }

    @Override
    public boolean isInsideContext() {
        // False whenever no executor thread is running, because the current thread is never null.
        return Thread.currentThread() == executorThread;
    }

    @Override
    public void assertInsideContext() throws IllegalStateException {
        if (!isInsideContext()) {
            throw Exceptions.illegalState("Operation is allowed only in %s's thread. Current thread: %s", name, Thread.currentThread());
        }
    }

    @Override
    public void assertNotInsideContext() throws IllegalStateException {
        // Checks are suspended while execUnsafe runs on the executor thread.
        if (!uncheckedMode && isInsideContext()) {
            throw Exceptions.illegalState("Operation is not allowed in %s's thread", name);
        }
    }

    public void execUnsafe( Runnable runnable) {
        execUnsafe(Executors.callable(runnable));
    }

    @Override
    public <T> T execUnsafe( Callable<T> callable) {
        try {
            // Only the outermost execUnsafe on the executor thread sets and clears the flag, so
            // nested calls do not reset it early.
            if (isInsideContext() && !uncheckedMode) {
                uncheckedMode = true;
                try {
                    return callable.call();
                } finally {
                    uncheckedMode = false;
                }
            } else {
                // first condition might be {@code true} when {@code execUnsafe} is invoked inside {@code execUnsafe}
                return callable.call();
            }
        } catch (Exception e) {
            throw RestoException.rethrow(e);
        }
    }

    public synchronized void shutdown() {
        shutdownMode = true;
        if (executorThread != null) {
            // The interrupt only wakes the poll; the loop ends once RuntimeManager reports
            // stopped.
            executorThread.interrupt();
        }
    }

    /**
     * Clearing the thread lets checkStarted create a new one, but the waiter pool is shut down
     * here and never recreated.
     */
    private synchronized void threadStopped() {
        executorThread = null;
        tooLongTaskLogger.shutdown();
    }

    private class ExecutorRunnable implements Runnable {

        @Override
        public void run() {
            LOG.info.format("%s: thread started", name);
            try {
                while (true) {
                    try {
                        // The one-second timeout makes the loop check the stopped state at least
                        // once a second even with an empty queue.
                        final RestoExecutorTask<?> task = queue.poll(1, TimeUnit.SECONDS);
                        if (task != null) {
                            doTask(task);
                        }
                    } catch (InterruptedException e) {
                        // Interrupts between tasks are ignored; only the stopped state ends the
                        // loop.
                        LOG.debug.format(e, "%s: thread interrupted between tasks, ignoring", name);
                    }
                    if (RestoServiceLocator.get(RuntimeManager.class).isStopped()) {
                        break;
                    }
                }
                LOG.debug.format("%s: thread completed (server stopped)", name);
            } catch (Exception e) {
                // This stops the thread; a new one is created lazily on the next submit.
                LOG.debug.format(e, "%s: unexpected error, recreating thread", name);
            } finally {
                threadStopped();
                LOG.info.format("%s: thread finished", name);
            }
        }

        private void doTask(final RestoExecutorTask<?> task) {
            try {
                submitWaiterTask(task);
                task.run();
            } catch (Exception e) {
                LOG.warn.format(e, "%s: exception", name);
            }
        }
    }
}
