/*
 * Each timer run is wrapped in start and end calls on the BackgroundTaskTracker from
 * RestoServiceLocator, and subclasses supply only execute.
 */
package resto.core;

import java.util.TimerTask;

import resto.core.threadpool.BackgroundTaskTracker;

/**
 * Timer task whose execution is tracked by {@link BackgroundTaskTracker}.
 */
public abstract class TrackedTimerTask extends TimerTask {

    @Override
    public void run() {
        try {
            String simpleName = this.getClass().getSimpleName();
            // Both arguments are the simple class name, so every run of one subclass is tracked
            // under the same label.
            RestoServiceLocator.get(BackgroundTaskTracker.class).startBackgroundTracking(simpleName, simpleName);
            execute();
        } finally {
            RestoServiceLocator.get(BackgroundTaskTracker.class).endBackgroundTracking();
        }
    }

    public abstract void execute();
}
