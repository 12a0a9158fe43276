package resto.utils.profiling;

/**
 * Утилита для профилирования функций и методов. Профилировка:
 *    - общей статистики: количество вызовов, сумма времени работы функции (всех вызовов)
 *   	- минимум, максимум за время работы
 */
public class Profiler {

	/**
	 * Only used to wrap lastCalls, which nothing reads.
	 */
	private static final int LAST_CALLS = 10;
	
	private final String name;

	// Общее количество вызовов функции
	private long calls = 0;
	// Сумма времени работы функции по всем вызовам, нс.
	private long callsTimeNanos = 0;
	// Максимум за все время по времени работы функции
	private long maxCallTimeNanos = 0;
	// Минимум за все время по времени работы функции
	private long minCallTimeNanos = 0;
	// Счетчик последних вызовов, сбрасывается каждые LAST_CALLS вызовов
	private long lastCalls = 0;
	// пороговое значение времени вызова, мс
	private long warnThresholdMillis = 0;
	
	public Profiler(String name) {
		this.name = name;
	}
	
	public Profiler(String name, long warnThresholdMillis) {
	    this.name = name;
	    this.warnThresholdMillis = warnThresholdMillis;
	}
	
	public long getWarnThresholdMillis() {
        return warnThresholdMillis;
    }

    public void setWarnThresholdMillis(long warnThresholdMillis) {
        this.warnThresholdMillis = warnThresholdMillis;
    }

    /**
	 * Вызывать в блоке {@code try} в начале метода/функции
	 */
	public long begin() {
		return System.nanoTime(); // стартовое время
	}
	
	/**
	 * Вызывать в блоке {@code finally} в конце метода/функции для каждой
	 * команды {@code return}, то есть проставьте вызов в блоке {@code try},
	 * а затем отсчитывайте время в блоке {@code finally}
	 */
	public void end(long startTime) {
		// Measured outside the lock so waiting for it is not counted in the call time.
		long t = System.nanoTime() - startTime;
		synchronized (this) {
			calls++;
			callsTimeNanos += t;
			
			maxCallTimeNanos = Math.max(maxCallTimeNanos, t);
			// 0 means "no sample yet", so a genuine 0 ns call does not stick as the minimum; the
			// next positive duration replaces it.
			minCallTimeNanos = 
				minCallTimeNanos == 0 || minCallTimeNanos > t 
					? t : minCallTimeNanos;
			
			lastCalls++;
			if (lastCalls >= LAST_CALLS) {
				lastCalls = 0;
			}
		}
	}
	
	/** Общее количество вызовов */
	public synchronized long getCalls() {
		return calls;
	}
	
	public synchronized long getCallsTimeNanos() {
		return callsTimeNanos;
	}
	
	public synchronized long getMaxCallTimeNanos() {
		return maxCallTimeNanos;
	}
	
	public synchronized long getMinCallTimeNanos() {
		return minCallTimeNanos;
	}
	
}
