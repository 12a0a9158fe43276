/*
 * Hibernate interceptor that answers instantiation by Guid with the entity the supplier already
 * holds, when its class matches the entity name. Otherwise, for a CachedEntity class, it creates
 * an entity with that Guid, hands it to the consumer and records it in the caller's collection.
 * Ids that are not Guids, names that do not resolve and classes that are not CachedEntity fall
 * back to the default instantiation.
 */
package resto.db;

import java.io.Serializable;
import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Function;

import org.hibernate.EntityMode;
import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.db.hibernate.DefaultHibernateInterceptor;
import resto.db.metadata.ClassResolver;
import resto.utils.log4j.RestoLogger;

/**
 * An interceptor which gets entities by id from the supplier
 * and creates a fictive object for an entity not found there, marking it as forced.
 */
class LoadAllHibernateInterceptor extends DefaultHibernateInterceptor {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * The caller's collection, filled in place, so after loading the caller can see which entities
     * were created instead of found.
     */
    @NotNull
    private final Collection<CachedEntity> forcedEntities;

    @NotNull
    private Function<Guid, CachedEntity> entityByIdSupplier;

    @NotNull
    private Consumer<CachedEntity> instantiatedEntityConsumer;

    public LoadAllHibernateInterceptor(
        @NotNull final Function<Guid, CachedEntity> entityByIdSupplier,
        @NotNull final Consumer<CachedEntity> instantiatedEntityConsumer,
        @NotNull final Collection<CachedEntity> outputForcedEntities
    ) {
        super(true);
        this.entityByIdSupplier = entityByIdSupplier;
        this.instantiatedEntityConsumer = instantiatedEntityConsumer;
        this.forcedEntities = outputForcedEntities;
    }

    @Override
    public Object instantiate(String entityName, EntityMode entityMode, Serializable id) {

        // this only makes sense for Guid
        if (!(id instanceof Guid))
            return super.instantiate(entityName, entityMode, id);

        final Guid guid = (Guid) id;
        // May return null for an unknown name, which the checks below handle.
        final Class<?> cls = RestoServiceLocator.get(ClassResolver.class).forNameNonStrict(entityName);

        final CachedEntity loadedEntity = entityByIdSupplier.apply(guid);
        // When the cast fails, the mismatch is logged and control falls through, so a fresh entity
        // of the expected class is created for the same Guid.
        if (loadedEntity != null && cls != null) {
            try {
                return cls.cast(loadedEntity);
            } catch (ClassCastException e) {
                // guid duplicate, this isn't OK anyway
                LOG.error.format(e, "GUID duplicate: %s (%s expected but %s found)", guid, cls, loadedEntity.getClass());
            }
        }

        if (cls != null && CachedEntity.class.isAssignableFrom(cls)) {
            LOG.warn.format("Forced loading of entity %s id: %s", entityName, guid);

            final CachedEntity entity = (CachedEntity) Entity.create(cls.asSubclass(CachedEntity.class), guid);

            // Passed to the consumer before it is recorded and returned.
            instantiatedEntityConsumer.accept(entity);

            forcedEntities.add(entity);
            return entity;
        }

        return super.instantiate(entityName, entityMode, id);
    }
}
