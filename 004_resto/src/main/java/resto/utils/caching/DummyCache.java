package resto.utils.caching;

import net.jcip.annotations.ThreadSafe;

import org.jetbrains.annotations.NotNull;

/**
 * Кэш, который ничего не хранит: get возвращает переданный экземпляр.
 * Used once caching is stopped; its statistics are always zero.
 */
@ThreadSafe
class DummyCache<T> implements ObjectsCache<T> {

    @Override
    @NotNull
    public T get(@NotNull T val) {
        // No instance sharing: the caller gets back the object it passed, so nothing is held and
        // clear has nothing to drop.
        return val;
    }

    @Override
    public void clear() {
    }

    @Override
    public int successRatioPercent() {
        return 0;
    }

    @Override
    public long getRequestsCount() {
        return 0;
    }
}
