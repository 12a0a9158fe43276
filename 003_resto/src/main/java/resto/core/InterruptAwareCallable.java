/*
 * Wraps a Callable so that, while it runs, the current thread is registered with a
 * ThreadInterrupter as interruptable or not, with the request token from the log context. The
 * state found on entry is restored afterwards, so a nested wrapper hands the thread back to its
 * outer one.
 */
package resto.core;

import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;

import resto.utils.log4j.MdcUtils;
import resto.utils.log4j.RestoLogger;

public class InterruptAwareCallable<T> implements Callable<T> {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    @NotNull private Callable<T> task;
    @NotNull private ThreadInterrupter threadInterrupter;
    private boolean isInterruptable;

    InterruptAwareCallable(@NotNull Callable<T> task, @NotNull ThreadInterrupter threadInterrupter, boolean isInterruptable) {
        this.task = task;
        this.threadInterrupter = threadInterrupter;
        this.isInterruptable = isInterruptable;
    }

    @Override public T call() throws Exception {
        Thread curThread = Thread.currentThread();

        // запоминаем текущее состояние потока, чтобы восстановить его после вызова
        String curToken = MdcUtils.getRequestToken();
        boolean wasSubmitted = threadInterrupter.isSubmitted(curThread);
        // A nested call inherits the outer setting; a thread not yet registered starts from this
        // wrapper's own flag.
        boolean wasInterruptable = wasSubmitted ? threadInterrupter.isInterruptable(curThread) : isInterruptable;

        try {
            // The effective flag is an AND, e.g. outer false with own true runs the task
            // non-interruptable.
            threadInterrupter.setInterruptable(curThread, curToken, wasInterruptable && isInterruptable);

            return task.call();

        } finally {
            // Thread.interrupted clears the flag, so later work on this thread does not see an
            // interrupt meant for this task.
            boolean wasInterruptedFlag = Thread.interrupted();
            if (wasInterruptedFlag && LOG.isDebugEnabled()) {
                LOG.debug(String.format("Interrupted flag is cleared for thread %s", Thread.currentThread()));
            }

            if (wasSubmitted) {
                threadInterrupter.setInterruptable(curThread, curToken, wasInterruptable);
            } else {
                threadInterrupter.unsetInterruptable(curThread);
            }
        }
    }
}
