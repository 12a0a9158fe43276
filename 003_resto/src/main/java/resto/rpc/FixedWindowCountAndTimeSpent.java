package resto.rpc;

import org.jetbrains.annotations.NotNull;

/** Ограничение для данного окна с количеством запусков и максимальное время выполнения */
public class FixedWindowCountAndTimeSpent extends RateLimiter {

    private FixedWindowCount fixedWindowCount; // лимит по количеству
    private FixedWindowTimeSpent fixedWindowTimeSpent; // лимит по затраченному времени

    /**
     * Создаём ограничение для данного окна с количеством запусков и максимальное время выполнения
     * @param name                  наименование
     * @param maxCount              максимальное количество запусков
     * @param maxSpentMillis        максимальное время выполнения запусков в пределах указанного интервала (мс)
     * @param windowDurationMillis  длительность окна мс
     */
    public FixedWindowCountAndTimeSpent(@NotNull String name,
                                        int maxCount,
                                        long maxSpentMillis,
                                        long windowDurationMillis) {
        super(name);
        // Count windows use PREVIOUS_WINDOW_END so they stay aligned with the time-spent windows.
        this.fixedWindowCount =
                new FixedWindowCount(
                        name,
                        maxCount,
                        windowDurationMillis,
                        FixedWindowCount.WindowStartStrategy.PREVIOUS_WINDOW_END);
        this.fixedWindowTimeSpent = new FixedWindowTimeSpent(name, maxSpentMillis, windowDurationMillis);
    }

    public int getMaxCount() {
        return fixedWindowCount.getMaxCount();
    }

    public long getMaxSpent() {
        return fixedWindowTimeSpent.getMaxSpent();
    }

    public long getWindowDuration() {
        return fixedWindowTimeSpent.getWindowDuration();
    }

    @Override
    protected void start(long currentTime) throws TooManyRequestsException {
        // If the count limit admits the call and the time limit then throws, the count slot stays
        // used.
        fixedWindowCount.start(currentTime);
        fixedWindowTimeSpent.start(currentTime);
    }

    @Override
    protected void stop(long currentTime) {
        fixedWindowCount.stop(currentTime);
        fixedWindowTimeSpent.stop(currentTime);
    }

    @Override
    public String toString() {
        return String.format("%s{name=%s, maxCount=%d, maxSpentMillis=%d, windowDurationMillis=%d}",
                getClass().getSimpleName(),
                getName(),
                fixedWindowCount.getMaxCount(),
                fixedWindowTimeSpent.getMaxSpent(),
                fixedWindowCount.getWindowDuration());
    }
}
