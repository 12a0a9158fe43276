package resto.rpc;

import org.jetbrains.annotations.NotNull;

/**
 * Limits the total time running calls occupy in each fixed window, counting every concurrent call
 * separately.
 */
public class FixedWindowTimeSpent extends RateLimiter {

    private final long maxSpent;
    private final long windowDuration;

    private long startedAt = -1; // время начала окна
    private long taskTime;    // время последнего запуска
    private long sumSpent;
    private int count; // количество запущенных задач

    /**
     * Конструктор для интервала ограниченного по времени выполнения.
     * @param name                  наименование
     * @param maxSpentMillis        максимальное время выполнения запусков в пределах указанного интервала
     * @param windowDurationMillis  длительность окна времени в мс
     */
    public FixedWindowTimeSpent(@NotNull String name, long maxSpentMillis, long windowDurationMillis) {
        super(name);
        // maxSpent greater than the window could never be used up; maxSpent equal to the window is
        // allowed.
        if (maxSpentMillis > windowDurationMillis) {
            throw new IllegalArgumentException("Max allowed interval is greater than window duration.");
        }
        this.maxSpent = maxSpentMillis;
        this.windowDuration = windowDurationMillis;
    }

    public long getMaxSpent() {
        return maxSpent;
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

        // Once the running sum reaches maxSpent, new calls are rejected until recalculation in a
        // later window brings it below.
        if (maxSpent <= sumSpent) {
            long retryAfter = (startedAt + windowDuration - currentTime) / 1000;
            long windowDurationSeconds = windowDuration / 1000;
            throw new TooManyRequestsException(windowDurationSeconds, retryAfter);
        }

        // count is the number of calls running now, used to charge elapsed time per call.
        count++;
    }

    /**
     * Подсчитываем данные, в случае если необходимо переносим время выполнения на следующее окно
     * @param currentTime   текущее время в мс
     */
    private void recalculate(long currentTime) {
        long windowCount = (currentTime - startedAt) / windowDuration; // во сколько раз выполнение не укладывається в текущее окно или следующее
        if (windowCount == 0) { // если следующие окна не задействованы
            // Example: 2 running calls, 300 ms since the last event, adds 600 ms.
            sumSpent += (currentTime - taskTime) * count; // время с момента последнего завершения до текущего времени для активных задач оставляем в текущем окне
        } else {
            long finishedAt = startedAt + windowDuration; // время окончания текущего окна
            long spent = sumSpent + (finishedAt - taskTime) * count; // время завершения задач в текущем окне 
            // Only time above maxSpent carries into the next window: spent 1500, maxSpent 1000
            // carries 500.
            sumSpent = spent > maxSpent ? spent - maxSpent : 0; // если время завершения задач превышает максимально возможное, остаток переносим на следующее (следующие) окно
            // Each fully skipped window takes off up to maxSpent of the carried time.
            sumSpent = sumSpent + (currentTime - finishedAt) * count - (windowCount - 1) * maxSpent; // время с момента завершения текущего окна до текущего времени с учётом переноса с предыдущего (что выполняется полностью в каждом окне)
            if (sumSpent < 0) { // если время завершения задач не выходит за границы окна
                sumSpent = 0; // нет времени для переноса
            }
            startedAt += (windowCount * windowDuration);
        }
        taskTime = currentTime;
    }

    @Override
    protected synchronized void stop(long currentTime) {
        // stop() with no running call is ignored, so count never goes negative.
        if (count > 0) {
            recalculate(currentTime);
            count--;
        }
    }

    synchronized long getSumSpent() {
        return sumSpent;
    }

    @Override
    public String toString() {
        return String.format("%s{name=%s, maxSpentMillis=%d, windowDurationMillis=%d}",
                getClass().getSimpleName(), getName(), maxSpent, windowDuration);
    }
}
