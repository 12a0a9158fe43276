/*
 * Extends the basic entity loader with a contract for loaders that keep entities in memory: setup
 * by data class with an optional preload, revision reads, loading and allocation over a
 * DateInterval, lookup by criterion through an index module, adding to and removing from indexes,
 * and a per-entity choice of how its revision changes. Two methods have default bodies built only
 * on other members of the contract: the id query runs against the data class, and the preload flag
 * is the inverse of isCacheable.
 */
package resto.db.loaders;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ByValue;
import resto.db.CachedEntity;
import resto.db.Entity;
import resto.db.Guid;
import resto.db.UpdatableConversionContext;
import resto.index.IntervalCriteria;
import resto.utils.DateInterval;
import resto.utils.log4j.LoggingMultiMap;

/**
 * Загрузчик сущности ({@link CachedEntity}), с кэшированием/индексацией
 *
 */
public interface CachedEntityLoader<T extends CachedEntity> extends EntityLoader<T> {

    void init(Class<T> dataClass, boolean preload);

    int loadMaxRevision();

    /**
     * Загрузить сущность из базы
     */
    @Nullable
    <S extends T> S load(Class<S> dataClass, Guid id, @Nullable DateInterval time);

    Class<? extends T> getDataClass();

    /**
     * Подлежит ли отправке на клиент по изменениям
     * (при обновлении клиента используются только те классы, по которым оно подлежит отправке)
     */
    boolean isUpdateClientsOfType(String className);

    /**
     * Получить для использования в транзакции
     */
    Map<Guid, T> allocateAll(DateInterval time);

    Collection<T> loadAll(DateInterval time, UpdatableConversionContext conversion);

    boolean acceptsClass(Class<?> cls);

    <S extends T> Collection<S> findAll(Class<S> dataClass, Criterion criterion, String indexModuleAlias, UpdatableConversionContext conv);

    boolean isInInterval(T object, IntervalCriteria<Date> timeCriteria);

    void addToIndexes(T object, boolean checkTime);

    void removeFromIndexes(T object, boolean checkTime);

    boolean isCachedInMemory(T object);

    /**
     * Builds a Hibernate Criteria query on getDataClass() with a projection on the entity id, so
     * the list holds ids rather than loaded entities.
     */
    default List<Guid> loadIdsForDbGuidsFilter(@NotNull Session hibernateSession) {
        return hibernateSession.createCriteria(getDataClass()).setProjection(Entity.ID.value()).list();
    }

    @NotNull
    RevisionIncrementMode getRevisionIncrementMode(@NotNull T entity,
                                                   @Nullable ByValue<T> oldByValue,
                                                   @NotNull LoggingMultiMap<String, CachedEntity> newEntities,
                                                   @NotNull LoggingMultiMap<String, CachedEntity> oldEntities);

    void onLoadingFinished();

    boolean isCacheable();

    /**
     * By default a loader needs preloading exactly when it is not cacheable; implementations may
     * override this.
     */
    default boolean isPreloadRequired() {
        return !isCacheable();
    }

}
