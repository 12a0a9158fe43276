package resto.rpc;

import org.jetbrains.annotations.NotNull;

/**
 * Ограничение на количество запусков в фиксированный интервал времени.
 * Интервал времени отсчитывается в виде последовательности окон, время начала окна - время первого запуска или окончания
 * предыдущего окна.
 */
public class FixedWindowCount extends RateLimiter {

    /**
     * maxCount <= 0 rejects every call; windowDuration must be positive, since PREVIOUS_WINDOW_END
     * divides by it.
     */
    private final int maxCount;
    private final long windowDuration;

    /**
     * -1 means no call has been seen yet; the first start() opens the window.
     */
    private long startedAt = -1;
    private int count;
    @NotNull
    private WindowStartStrategy windowStartStrategy;

    public enum WindowStartStrategy {
        FIRST_START, // время начала окна - время первого запуска
        PREVIOUS_WINDOW_END // время начала окна - время окончания предыдущего окна
    }

    /**
     * Создаём ограничение для данного окна с количеством запусков.
     * @param name                  наименование
     * @param maxCount              максимальное количество запусков
     * @param windowDurationMillis  длительность окна времени в мс
     */
    public FixedWindowCount(@NotNull String name, int maxCount, long windowDurationMillis) {
        this(name, maxCount, windowDurationMillis, WindowStartStrategy.FIRST_START);
    }

    /**
     * Создаём ограничение для данного окна с количеством запусков.
     * @param name                  наименование
     * @param maxCount              максимальное количество запусков
     * @param windowDurationMillis  длительность окна времени в мс
     * @param windowStartStrategy   стратегия начала окна
     */
    public FixedWindowCount(@NotNull String name, int maxCount, long windowDurationMillis, @NotNull WindowStartStrategy windowStartStrategy) {
        super(name);
        this.maxCount = maxCount;
        this.windowDuration = windowDurationMillis;
        this.windowStartStrategy = windowStartStrategy;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public long getWindowDuration() {
        return windowDuration;
    }

    @Override
    protected synchronized void start(long currentTime) throws TooManyRequestsException {
        if (startedAt == -1) {
            startedAt = currentTime;
        }

        recalculate(currentTime);

        // The call counts only when admitted; stop() never gives back a slot.
        if (count < maxCount) {
            count = count + 1;
            return;
        }

        // Seconds left until the window ends, rounded down: window from 0 ms, 60000 ms long, at
        // 59500 ms gives 0.
        long retryAfter = (startedAt + windowDuration - currentTime) / 1000;
        long windowDurationSeconds = windowDuration / 1000;
        throw new TooManyRequestsException(windowDurationSeconds, retryAfter);
    }

    @Override
    protected synchronized void stop(long currentTime) {
        // no-op
    }

        /**
     * Обновляем данные, если текущее значение времени превышает начало текущего окна плюс длительность
     * @param currentTime   текущее время в мс
     */
    private void recalculate(long currentTime) {
        if (windowStartStrategy == WindowStartStrategy.FIRST_START) {
            // The next window starts at the time of the first call after expiry, so idle gaps are
            // not counted.
            if (currentTime - startedAt >= windowDuration) {
                startedAt = currentTime;
                count = 0;
            }
        } else if (windowStartStrategy == WindowStartStrategy.PREVIOUS_WINDOW_END) {
            // Windows stay aligned to the first start: start 0, duration 1000, time 3500 gives 3
            // windows, new start 3000.
            long windowCount = (currentTime - startedAt) / windowDuration;
            if (windowCount > 0) {
                startedAt += (windowCount * windowDuration);
                count  = 0;
            }
        }
    }

    @Override
    public String toString() {
        return String.format("%s{name=%s, maxCount=%d, windowDurationMillis=%d}",
                getClass().getSimpleName(), getName(), maxCount, windowDuration);
    }
}
