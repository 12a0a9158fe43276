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
 * Этот интерцептор загружает сущности, которые не смог загрузить entity loader в
 * forcedEntities, а так же в конечный результат, при условии, что его не сумел попутать хибернейт.
 */
class LoadAllHibernateInterceptor extends DefaultHibernateInterceptor {

	private static final RestoLogger LOG = RestoLogger.getLogger();

	public LoadAllHibernateInterceptor(
			@NotNull Function<Guid, CachedEntity> entityByIdSupplier,
			@NotNull Consumer<CachedEntity> instantiatedEntityConsumer,
			@NotNull Collection<CachedEntity> outputForcedEntities) {
		// The code does not show what the true flag means to the base interceptor.
		super(true);

		this.entityByIdSupplier = entityByIdSupplier;
		this.instantiatedEntityConsumer = instantiatedEntityConsumer;
		this.forcedEntities = outputForcedEntities;
	}

	/**
	 * Reuses a known instance for a Guid id; otherwise creates an empty entity and records it as
	 * force-loaded.
	 */
	@Override
	public Object instantiate(String entityName, EntityMode entityMode, Serializable id) {
		if (id instanceof Guid) {
			Guid guid = (Guid) id;
			Class<?> cls = RestoServiceLocator.get(ClassResolver.class).forNameNonStrict(entityName);

			CachedEntity cachedEntity = this.entityByIdSupplier.apply(guid);
			if(cachedEntity != null) {
				try {
					return cls.cast(cachedEntity);
				} catch (ClassCastException e) {
					// A wrong class for the same id is only logged, and execution falls through to
					// forced creation.
					LOG.error
							.format(e, "GUID duplicate: %s (%s expected but %s found)", guid, cls, cachedEntity.getClass());
				}
			}
			// The class may resolve to null; in that case, or for non-entity types, Hibernate's
			// default instantiation is used.
			if (cls != null && CachedEntity.class.isAssignableFrom(cls)) {
				LOG.warn.format("Forced loading of entity %s id: %s", entityName, guid);
				cachedEntity = Entity.create(cls.asSubclass(CachedEntity.class), guid);
				this.instantiatedEntityConsumer.accept(cachedEntity);
				this.forcedEntities.add(cachedEntity);
				return cachedEntity;
			}
		}
		return super.instantiate(entityName, entityMode, id);
	}

	@NotNull
	private Function<Guid, CachedEntity> entityByIdSupplier;

	@NotNull
	private Consumer<CachedEntity> instantiatedEntityConsumer;

	@NotNull
	private final Collection<CachedEntity> forcedEntities;
}
