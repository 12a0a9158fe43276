package resto.db;

import com.google.common.collect.MapMaker;

import java.util.Map;

/**
 * Хэлпер для получения доступа к кэшированным значениям {@code TValue} по ключам {@code TKey}
 */
public class XmlCacheHolder<TKey, TValue> {
    /**
     * Only records the flag; the map is created either way.
     */
    private boolean cacheEnabled;
    /** Кеш значений по ключам. Ключи хранятся по слабым ссылкам. */
    private Map<TKey, TValue> cache;

    public XmlCacheHolder(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;

        // Weak keys let an entry go once its key is no longer referenced; weak-key maps compare
        // keys by identity.
        cache = new MapMaker().weakKeys().makeMap();
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public Map<TKey, TValue> getCache() {
        return cache;
    }
}
