/*
 * Tracks, per executor thread, a state record that setInterruptable creates and unsetInterruptable
 * drops; every other method reads it through a concurrent map shared by the executor thread and
 * the threads that interrupt it. interrupt marks the record and then interrupts the thread, and
 * assertInterrupted, called with the executor thread, turns that mark into an
 * InterruptedServiceCallException. A thread with no record counts as not submitted, not
 * interruptable and never interrupted, and has no request id.
 */
package resto.core;

import static resto.localization.generated.RestoServerErrors.Service_call_has_been_interrupted;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps, for every thread running a submitted task, whether the task may be interrupted and for
 * which request it runs. An interrupt marks the thread, so the task's next entity operation fails
 * with an InterruptedServiceCallException even if the interrupt flag itself was cleared.
 */
public class DefaultThreadInterrupter implements ThreadInterrupter {

    private static final class TaskState {
        @Nullable
        private final String requestId;
        private final boolean interruptable;
        /**
         * Volatile because interrupt sets it from another thread while assertInterrupted reads it
         * for the executor thread.
         */
        private volatile boolean interrupted;

        private TaskState(@Nullable String requestId, boolean interruptable) {
            this.requestId = requestId;
            this.interruptable = interruptable;
        }
    }

    private final Map<Thread, TaskState> states = new ConcurrentHashMap<>();

    @Override
    public void setInterruptable(@NotNull Thread executorThread, @Nullable String requestId, boolean flag) {
        // Replaces any earlier record of the thread, so each new task starts with the interrupted
        // mark cleared.
        states.put(executorThread, new TaskState(requestId, flag));
    }

    @Override
    public void unsetInterruptable(@NotNull Thread executorThread) {
        states.remove(executorThread);
    }

    @Override
    public boolean isSubmitted(@NotNull Thread executorThread) {
        return states.containsKey(executorThread);
    }

    @Override
    public boolean isInterruptable(@NotNull Thread executorThread) {
        final TaskState state = states.get(executorThread);
        return state != null && state.interruptable;
    }

    @Override
    public void assertInterrupted(@NotNull Thread executorThread) throws RuntimeException {
        final TaskState state = states.get(executorThread);
        if (state != null && state.interrupted) {
            throw new InterruptedServiceCallException(false, executorThread, null, Service_call_has_been_interrupted, "");
        }
    }

    @Override
    public void interrupt(@NotNull Thread executorThread) throws IllegalThreadStateException {
        final TaskState state = states.get(executorThread);
        // Refuses both threads with no record and tasks registered with the flag false.
        if (state == null || !state.interruptable) {
            throw new IllegalThreadStateException(String.format("Task of thread %s cannot be interrupted", executorThread));
        }
        // Set before the thread interrupt, so a task woken by that interrupt already sees the mark
        // through the volatile field.
        state.interrupted = true;
        executorThread.interrupt();
    }

    @Nullable
    @Override
    public String getRequestId(@NotNull Thread executorThread) {
        final TaskState state = states.get(executorThread);
        return state == null ? null : state.requestId;
    }
}
