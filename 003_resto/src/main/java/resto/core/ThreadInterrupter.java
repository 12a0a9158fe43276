/*
 * Declares per-thread bookkeeping for interrupting work: a thread is marked interruptable with an
 * optional request id, then queried, checked or interrupted, and later unmarked.
 */
package resto.core;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ThreadInterrupter {

    void setInterruptable(@NotNull Thread executorThread, @Nullable String requestId, boolean flag);

    void unsetInterruptable(@NotNull Thread executorThread);

    boolean isSubmitted(@NotNull Thread executorThread);

    boolean isInterruptable(@NotNull Thread executorThread);

    void assertInterrupted(@NotNull Thread executorThread) throws RuntimeException;

    /**
     * IllegalThreadStateException is unchecked, so callers are not forced to catch it.
     */
    void interrupt(@NotNull Thread executorThread) throws IllegalThreadStateException;

    @Nullable
    String getRequestId(@NotNull Thread executorThread);
}
