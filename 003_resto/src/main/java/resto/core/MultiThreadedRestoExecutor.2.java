package resto.core;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import resto.NamedThreadFactory;
import resto.RestoException;
import resto.core.threadpool.ActivityExecutors;
import resto.utils.log4j.MdcUtils;

/**
 * Multi-threaded executor for Resto entities.
 */
public class MultiThreadedRestoExecutor implements RestoExecutor {

    /**
     * Single daemon thread, so execLater tasks run one at a time in submission order and never
     * keep the JVM alive.
     */
    private final ExecutorService execLaterExecutor;
    private final ThreadInterrupter threadInterrupter;

    public MultiThreadedRestoExecutor(ThreadInterrupter threadInterrupter) {
        this.threadInterrupter = threadInterrupter;
        this.execLaterExecutor = ActivityExecutors.newSingleThreadExecutor(NamedThreadFactory.singleDaemon("ExecLater"));
    }

    /**
     * Asynchronously executes the given command.
     */
    public void execLater(Runnable cmd) {
        execLater(cmd, false);
    }

    public void execLater(Runnable cmd, boolean isInterruptable) {
        // Marks the calling thread, not the executor thread, so the interruptable flag describes
        // the caller rather than the queued command.
        threadInterrupter.setInterruptable(Thread.currentThread(), MdcUtils.getRequestToken(), isInterruptable);

        execLaterExecutor.submit(cmd);
    }

    /**
     * Immediately executes the given Callable task.
     *
     * @return Execution result.
     */
    public <T> T execNow(Callable<T> call) {
        return execNow(call, false);
    }

    @Override
    public <T> T execNow(Callable<T> call, boolean isInterruptable) {
        // Unlike InterruptAwareCallable, the previous registration is not restored after the call;
        // the flag stays as set here.
        threadInterrupter.setInterruptable(Thread.currentThread(), MdcUtils.getRequestToken(), isInterruptable);

        try {
            return call.call();
        } catch (Exception e) {
            // Checked exceptions from the callable are rethrown through RestoException.rethrow, so
            // callers need no throws clause.
            throw RestoException.rethrow(e);
        }
    }

    /**
     * Immediately executes the given command.
     */
    public void execNow(Runnable cmd) {
        execNow(cmd, false);
    }

    @Override
    public void execNow(Runnable cmd, boolean isInterruptable) {
        threadInterrupter.setInterruptable(Thread.currentThread(), MdcUtils.getRequestToken(), isInterruptable);

        cmd.run();
    }

    /**
     * Every thread counts as inside the context here, so both context assertions are no-ops.
     */
    @Override
    public boolean isInsideContext() {
        return true;
    }

    @Override
    public void assertInsideContext() throws IllegalStateException {
        //empty
    }

    @Override
    public void assertNotInsideContext() throws IllegalStateException {
        //empty
    }

    /**
     * Immediately executes the given Callable task, bypassing all asserts if any.
     *
     * @return Execution result.
     */
    public <T> T execUnsafe(Callable<T> runnable) {
        // Same as execNow with an uninterruptable flag; this executor has no asserts to skip.
        return execNow(runnable);
    }

    /**
     * Immediately executes the given command, bypassing all asserts if any.
     */
    public void execUnsafe(Runnable runnable) {
        execNow(runnable);
    }

    public void shutdown() {
        // nothing to do
    }
}
