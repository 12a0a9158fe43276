/*
 * Abstract tracked job that runs the wrapped job only if more than getThresholdNanos() has passed
 * since its last run. A threshold of zero or less skips it.
 */
package resto.util.schedule;

import org.jetbrains.annotations.NotNull;

import resto.core.threadpool.BackgroundTaskTracker;

public abstract class TimeThresholdScheduledJob extends TrackedScheduledJob {

    @NotNull
    private ScheduledJob originalJob;

    private long previousInvokeNanos;

    protected TimeThresholdScheduledJob(@NotNull BackgroundTaskTracker tracker, @NotNull ScheduledJob originalJob) {
        super(tracker);
        this.originalJob = originalJob;
    }

    @Override
    public void execute() {
        long thresholdNanos = getThresholdNanos();

        if (thresholdNanos > 0) {
            long currentNanos = System.nanoTime();
            // With a threshold of 1_000_000_000, a call 0.5 s after the last run is skipped. A
            // call 1.2 s after runs, and the time is restamped before executing.
            if ((currentNanos - previousInvokeNanos) > thresholdNanos) {
                previousInvokeNanos = currentNanos;
                originalJob.execute();
            }
        }
    }

    protected abstract long getThresholdNanos();
}
