package resto.db.loaders;

import org.jetbrains.annotations.NotNull;

import resto.db.CachedEntity;

/**
 * Hibernate entity loader whose entities are not kept in memory: they are read from the database
 * when needed.
 */
public class NonCachingHibernateEntityLoader<T extends CachedEntity> extends HibernateEntityLoader<T> {

    /**
     * AllEntityLoaders creates loaders named in annotations reflectively with this constructor.
     */
    public NonCachingHibernateEntityLoader() {
        // The widest root class, since no type argument is available when the loader is created
        // reflectively.
        super(CachedEntity.class);
    }

    public NonCachingHibernateEntityLoader(@NotNull Class<? super T> rootClass) {
        super(rootClass);
    }

    @Override
    public boolean isCacheable() {
        // Always false, whatever entity class the loader serves.
        return false;
    }
}
