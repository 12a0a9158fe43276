package resto.db.loaders;

import resto.db.CachedEntity;

/**
 * Hibernate entity loader whose loaded instances are cached.
 */
@SuppressWarnings("UnusedDeclaration")
public class CachingHibernateEntityLoader <T extends CachedEntity> extends HibernateEntityLoader<T> {

    /**
     * A no-argument constructor is needed because AllEntityLoaders creates this loader
     * reflectively.
     */
    public CachingHibernateEntityLoader() {
        super(CachedEntity.class);
    }

    @Override
    public boolean isCacheable() {
        return true;
    }
}
