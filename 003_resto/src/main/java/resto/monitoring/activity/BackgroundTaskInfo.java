/*
 * Holds what is known about one background task: the thread running it, the agent name, the task
 * name, the request id and the timing. The thread is held through a weak reference, so this record
 * does not keep a finished thread alive, and getThread can then return null. The begin date is the
 * wall-clock start shown to readers, while the duration is measured from System.nanoTime, so clock
 * changes do not affect it.
 */
package resto.monitoring.activity;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.utils.DateUtils;

/**
 * Информация о фоновой задаче.
 */
public class BackgroundTaskInfo implements WithBeginAndDuration {

    @NotNull
    private final WeakReference<Thread> thread;
    @NotNull
    private final String agentName;
    @Nullable
    private String taskName;
    @NotNull
    private final Date beginDate;
    private final long beginNanos;
    @Nullable
    private Double durationMs;
    @NotNull
    private String requestId;

    public BackgroundTaskInfo(
            @NotNull Thread thread,
            @NotNull String agentName,
            @Nullable String taskName,
            @NotNull Date beginDate,
            @NotNull String requestId) {
        this.thread = new WeakReference<>(thread);
        this.agentName = agentName;
        this.taskName = taskName;
        this.beginDate = DateUtils.copyDate(beginDate);
        this.beginNanos = System.nanoTime();
        this.requestId = requestId;
    }

    @Nullable
    public Thread getThread() {
        return thread.get();
    }

    /**
     * Возвращает имя агента, выполняющего фоновую задачу.
     */
    @NotNull
    public String getAgentName() {
        return agentName;
    }

    @Override
    @NotNull
    public Date getBeginDate() {
        return beginDate;
    }

    /**
     * Возвращает время выполнения фоновой задачи в мс или {@code null}, если завершение не зафиксировано.
     *
     * @return время выполнения в мс или {@code null}.
     */
    @Override
    @Nullable
    public Double getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(@Nullable Double durationMs) {
        this.durationMs = durationMs;
    }

    public void fixateDurationMs() {
        // Truncates to whole milliseconds: 2,999,999 ns elapsed gives 2.0. Calling it again later
        // overwrites the value with the longer duration.
        durationMs = (double) TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - beginNanos);
    }

    @NotNull
    public String getRequestId() {
        return requestId;
    }

    @Nullable
    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(@Nullable String taskName) {
        this.taskName = taskName;
    }

}
