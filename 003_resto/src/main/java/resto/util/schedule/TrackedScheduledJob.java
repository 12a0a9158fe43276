/*
 * Base job whose executeWithTracking() brackets execute() with BackgroundTaskTracker start and end
 * calls. It uses the runtime class's simple name as both tracking arguments.
 */
package resto.util.schedule;

import org.jetbrains.annotations.NotNull;

import resto.core.threadpool.BackgroundTaskTracker;

/**
 * Осуществляет запуск задачи с отслеживанием в BackgroundTaskTracker.
 */
public abstract class TrackedScheduledJob implements ScheduledJob {

    @NotNull
    private BackgroundTaskTracker tracker;

    protected TrackedScheduledJob(@NotNull BackgroundTaskTracker tracker) {
        this.tracker = tracker;
    }

    public void executeWithTracking() {
        String simpleName = getClass().getSimpleName();

        tracker.startBackgroundTracking(simpleName, simpleName);

        try {
            this.execute();
        } finally {
            tracker.endBackgroundTracking();
        }
    }
}
