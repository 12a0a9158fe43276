package resto.utils.caching;

import org.jetbrains.annotations.NotNull;

/**
 * Кэш объектов с возможностью получения статистики.
 */
public interface ObjectsCache<T> {

    /**
     * Возвращает существующий в кэше экземпляр,
     * если такого нет - добавляет существующий в кэш и возвращает его же.
     */
    @NotNull
    T get(@NotNull T val);

    void clear();

    /**
     * This is the share of get calls, in percent, that returned an already cached instance.
     */
    int successRatioPercent();

    long getRequestsCount();
}
