package resto.utils.caching;

import net.jcip.annotations.ThreadSafe;

import org.jetbrains.annotations.NotNull;

/**
 * Кэш строк: равные строки разделяют один экземпляр.
 */
@ThreadSafe
class StringsCache extends AbstractObjectsCache<String> {

    @NotNull
    @Override
    protected String getNormalizedValue(@NotNull String val) {
        // Returned unchanged: the string is cached as it is.
        return val;
    }

}
