/*
 * Looks up a cached entity by id, first among entities created in this context and then through
 * the entity manager. A found entity whose class is neither cls nor a subclass of it is rejected
 * with an exception. When both lookups yield null, null is returned.
 */
package resto.db;

import org.jetbrains.annotations.Nullable;

import resto.RestoException;

public class StrictConversionContext extends UpdatableConversionContext {

    public StrictConversionContext(EntityManager entityMgr) {
        super(entityMgr);
    }

    @Nullable
    public <T extends CachedEntity> T getOrCreateCachedEntity(Class<T> cls, Guid id) {
        CachedEntity pe = createdEntities.get(id);
        if (pe == null) {
            pe = getFromEntityManager(cls, id);
        }

        if (pe != null) {
            if (!cls.isAssignableFrom(pe.getClass())) {
                throw RestoException.format("Unexpected class for entity %s. Expected: %s actual: %s", id,
                        cls.getName(), pe.getClass());
            }
        }

        return cls.cast(pe);
    }
}
