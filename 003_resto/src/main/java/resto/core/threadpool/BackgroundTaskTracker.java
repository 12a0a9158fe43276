package resto.core.threadpool;

import org.jetbrains.annotations.NotNull;

/**
 * Инжектируемый сервис, который определяет, когда начинаются и заканчиваются background-задачи.
 */
public interface BackgroundTaskTracker {

    /**
     * Вызывается, когда начинается задача запускается.
     */
    void startBackgroundTracking(@NotNull String className);

    /**
     * Вызывается, когда начинается задача запускается.
     */
    void startBackgroundTracking(@NotNull String className, String taskName);

    /**
     * Вызывается, когда заканчивается задача.
     */
    void endBackgroundTracking();

    /**
     * Sets the name of the task currently being tracked; it is separate from the start calls, so
     * the name can be given after tracking has begun.
     */
    void setTaskName(String taskName);
}
