package resto.db;

/**
 * Composite xml cache which decides whether cache is enabled or not
 * @param <TEntity> type of entity that is being cached
 */
public class OptionalXmlCache<TEntity extends PersistedEntity> implements XmlCache<TEntity> {
    private final XmlCache<TEntity> cache;

    /**
     * Caching is chosen once at construction from cacheHolder; later changes to the holder's
     * setting do not switch implementations.
     */
    public OptionalXmlCache(final XmlCacheHolder<TEntity, String> cacheHolder, final XMLConverter converter) {
        if (cacheHolder.isCacheEnabled()) {
            this.cache = new DefaultXmlCache<TEntity>(cacheHolder.getCache(), converter);
        } else {
            // With caching disabled, every request goes through the no-op cache using the
            // converter.
            this.cache = new DummyXmlCache<TEntity>(converter);
        }
    }

    @Override
    public String get(final TEntity entity, final Class<? extends PersistedEntity> rootClass) {
        return cache.get(entity, rootClass);
    }

    @Override
    public void remove(final TEntity entity) {
        cache.remove(entity);
    }
}
