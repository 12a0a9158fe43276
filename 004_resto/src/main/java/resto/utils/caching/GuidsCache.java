package resto.utils.caching;

import net.jcip.annotations.ThreadSafe;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;

/**
 * Кэш Guid: равные идентификаторы разделяют один экземпляр.
 */
@ThreadSafe
class GuidsCache extends AbstractObjectsCache<Guid> {

    @NotNull
    @Override
    protected Guid getNormalizedValue(@NotNull Guid val) {
        // Returned unchanged: a Guid is cached as it is.
        return val;
    }

}
