/*
 * Runs work directly on the calling thread, first recording with the ThreadInterrupter whether
 * that thread may be interrupted under the current request token. execLater is the exception: it
 * hands the command to a single-thread executor. The context checks do nothing here, since every
 * thread counts as inside the context and execUnsafe is a plain execNow.
 */
package resto.core;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import resto.NamedThreadFactory;
import resto.RestoException;
import resto.core.threadpool.ActivityExecutors;
import resto.utils.log4j.MdcUtils;

public class MultiThreadedRestoExecutor implements RestoExecutor {

    private final ExecutorService execLaterExecutor;
    private final ThreadInterrupter threadInterrupter;

    public MultiThreadedRestoExecutor(ThreadInterrupter threadInterrupter) {
        this.threadInterrupter = threadInterrupter;
        execLaterExecutor = ActivityExecutors.newSingleThreadExecutor(NamedThreadFactory.singleDaemon("ExecLater"));
    }

    public void execLater(Runnable cmd) {
        execLater(cmd, false);
    }

    public void execLater(Runnable cmd, boolean isInterruptable) {
        // The interruptable flag is recorded for the submitting thread, not for the ExecLater
        // thread that later runs cmd.
        threadInterrupter.setInterruptable(Thread.currentThread(), MdcUtils.getRequestToken(), isInterruptable);
        execLaterExecutor.submit(cmd);
    }

    public <T> T execNow(Callable<T> call) {
        return execNow(call, false);
    }

    @Override
    public <T> T execNow(Callable<T> call, boolean isInterruptable) {
        threadInterrupter.setInterruptable(Thread.currentThread(), MdcUtils.getRequestToken(), isInterruptable);
        try {
            return call.call();
        } catch (Exception e) {
            // Checked exceptions from the callable are passed through RestoException.rethrow, so
            // callers see only unchecked exceptions.
            throw RestoException.rethrow(e);
        }
    }

    public void execNow(Runnable cmd) {
        execNow(cmd, false);
    }

    @Override
    public void execNow(Runnable cmd, boolean isInterruptable) {
        threadInterrupter.setInterruptable(Thread.currentThread(), MdcUtils.getRequestToken(), isInterruptable);
        cmd.run();
    }

    @Override
    public boolean isInsideContext() {
        return true;
    }

    @Override
    public void assertInsideContext() throws IllegalStateException {
    }

    @Override
    public void assertNotInsideContext() throws IllegalStateException {
    }

    @Override
    public <T> T execUnsafe(Callable<T> runnable) {
        return execNow(runnable);
    }

    public void execUnsafe(Runnable runnable) {
        execNow(runnable);
    }

    /**
     * Does nothing; the ExecLater executor created in the constructor is never shut down here.
     */
    public void shutdown() {
    }
}
