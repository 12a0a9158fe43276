package resto.utils.profiling;

import resto.utils.io.StringPrintWriter;

/**
 * Масштабируемый измеритель скорости. Предназначен для измерения
 * скорости в программах с большим потоком вызовов, где требуется
 * контролировать скорость, но нежелательно оборудовать каждый участок
 * кода для измерения скорости. Решение должно быть масштабируемым.
 */
public class PerformanceMeter {

    /// Время создания - начало отсчета
    private final long start;
    /// Время начала текущего диапазона
    private long prevTime;
    /// Счетчик вызовов
    private long count = 0;
    /// Счетчик вызовов в начале диапазона
    private long prevCount = 0;
    /// Счетчик вызовов, суммарный по всем предыдущим отрезкам
    private long totalCount = 0;
    /// Следующее значение, при котором интервал отсчета времени закончен
    private int next = 1;
    /// Предыдущее значение, при котором интервал отсчета времени закончен
    private int prevNext = 1;
    /// Для какого периода времени отсчитывать скорость
    private final long millis;
    /// Скорость вызовов, в штуках/сек
    private double callsPerSec;

    /**
     * Создает измеритель скорости на заданный период
     * в millis миллисекунд от момента создания
     */
    public PerformanceMeter(long millis) {
        start = System.currentTimeMillis();
        this.millis = millis;
        prevTime = start;
    }

    /**
     * Cheap path: between group boundaries only a counter is incremented, so the clock is read
     * just at boundaries that grow like Fibonacci numbers. Returns false once the time budget is
     * exhausted.
     */
    public final boolean nextStep() {
        count++;
        if (count < next) {
            return true;
        }
        return nextGroupAuto();
    }

    private boolean nextGroupAuto() {
        // On timeout the counters are left as they are so callsPerSec reflects the last group.
        if (!nextGroup())
            return false;
        // Adds the calls of the group just finished, so totalCount is the number of calls so far.
        totalCount += count - prevCount;
        prevCount = count;
        prevTime = System.currentTimeMillis();
        return true;
    }

    private boolean nextGroup() {
        long time = System.currentTimeMillis();
        // Timing is checked against the time since creation, not since the current group started.
        if (time - start >= millis) {
            // время вышло
            callsPerSec = (count - prevCount) * 1000.0 / (time - prevTime);
            return false;
        }

        // Складываем предыдущие два для получения следующей границы
        // (числа Фибоначчи: 1, 2, 3, 5, 8, ...)
        int prev = prevNext;
        prevNext = next;
        // After next reaches 2^31 the int sum overflows to negative; count is long, so count <
        // next is then false and the clock is read on every call.
        next += prev;
        return true;
    }

    public double getMsPerCall() {
        // Before the time budget ends callsPerSec is 0, so this returns Infinity.
        return 1000.0 / callsPerSec;
    }

    public String getMsPerCallStr() {
        double ms = 1000.0 / callsPerSec;
        return (ms > 10) ? StringPrintWriter.sprintf("%.2f ms", ms) : StringPrintWriter.sprintf("%.3f ms", ms);
    }

    public double getCallsPerSec() {
        return callsPerSec;
    }

    public double getMillionCallsPerSec() {
        return callsPerSec / 1000000.0;
    }

    public long getTotalMs() {
        // Returns the configured budget, not elapsed time.
        return millis;
    }

    public long getTotalCount() {
        return totalCount;
    }
}
