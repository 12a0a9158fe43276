/*
 * Interns values so that equal values share one instance. Each value is first normalized by the
 * subclass, then stored as both key and value in a concurrent map, and the first stored instance
 * is returned to later callers. Statistics are taken from a hit counter plus the number of stored
 * entries.
 */
package resto.utils.caching;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.jcip.annotations.ThreadSafe;

import org.jetbrains.annotations.NotNull;

/**
 * Кэш различных распространенных типов данных.
 */
@ThreadSafe
abstract class AbstractObjectsCache<T> implements ObjectsCache<T> {


    @NotNull
    private final ConcurrentHashMap<T, T> cache = new ConcurrentHashMap<T, T>();

    @NotNull
    private final AtomicLong successCounter = new AtomicLong();


    @Override
    @NotNull
    public T get(@NotNull T o) {
        T normalizedValue = getNormalizedValue(o);
        // putIfAbsent is atomic, so when two threads race with equal values, both get the same
        // instance back.
        T previousValue = cache.putIfAbsent(normalizedValue, normalizedValue);
        if (previousValue != null) {
            successCounter.incrementAndGet();
            return previousValue;
        } else {
            return normalizedValue;
        }
    }

    @Override
    public void clear() {
        cache.clear();
    }

    @NotNull
    protected abstract T getNormalizedValue(@NotNull T value);

    @Override
    public int successRatioPercent() {
        // Example: 3 hits and 1 entry give 300 / 4 = 75. With no requests this is 0 / 0, NaN, and
        // it rounds to 0.
        return (int) Math.round(100d * successCounter.longValue() / getRequestsCount());
    }

    @Override
    public long getRequestsCount() {
        // Each stored entry stands for the one miss that created it. clear() lowers this count but
        // keeps the hit counter.
        return successCounter.longValue() + cache.size();
    }
}
