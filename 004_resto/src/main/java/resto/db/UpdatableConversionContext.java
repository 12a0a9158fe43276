/*
 * Keeps one entity object per id for the length of a conversion and tracks which of those objects
 * still await initialization. createCachedEntity builds a fresh entity and marks it as both
 * uninitialized and unreferenced. getOrCreateCachedEntity looks in the local map first, then the
 * entity manager and the optional fallback loader, and creates an entity only when all of them
 * miss. onInitialized clears the pending mark, and assertContextIsValid fails while any mark
 * remains. Separately, the context collects field value replacements grouped by field name, entity
 * data class and a (new, old) value pair.
 */
package resto.db;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.utils.ComparablePair;
import resto.utils.Exceptions;

public class UpdatableConversionContext implements ConversionContext<CachedEntity, Guid> {
    /** Уже созданные ссылки на сущности */
    protected final Map<Guid, CachedEntity> createdEntities = new HashMap<>();
    /** Ссылки на сущности, которые ещё не были инициализированы */
    private final Map<Guid, CachedEntity> uninitializedEntities = new HashMap<>();
    /**
     * Сущности, созданные через {@link #createCachedEntity(Class, Guid)},
     * но не запрошенные через {@link #getOrCreateCachedEntity(Class, Guid)}. */
    private final Set<CachedEntity> unreferencedEntities = new HashSet<>();
    /**
     * The outer map keeps field names in the order they were first added, while the inner levels
     * are sorted maps and sets.
     */
    private final Map<String, ReplacementsMap> fieldValueReplacements = new LinkedHashMap<>();
    private final EntityManager entityManager;
    /**
     * Consulted only when an entity manager is present and its lookup returned null.
     */
    @Nullable
    private BiFunction<Class<? extends CachedEntity>, Guid, ? extends CachedEntity> forcedEntityLoader = null;

    /**
     * The entity manager may be null, and then lookups use only this context's own maps.
     */
    protected UpdatableConversionContext(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /**
     * Конструктор контекста.
     * @param entityManager внешний EntityManager. Если указывать, то новые референсы будут проверяться на существование в базе
     * @return контекст.
     */
    public static UpdatableConversionContext newInstance(EntityManager entityManager) {
        return new UpdatableConversionContext(entityManager);
    }

    @Override
    public <T extends CachedEntity> T createCachedEntity(Class<T> cls, Guid id) {
        // A second call for the same id returns the existing instance without marking it again and
        // without checking it against cls.
        CachedEntity pe = createdEntities.get(id);
        if (pe != null)
            //noinspection unchecked
            return (T) pe;

        try {
            // The new instance goes into all three collections and stays uninitialized until
            // onInitialized is called with its id.
            pe = Entity.create(cls, id);
            unreferencedEntities.add(pe);
            createdEntities.put(id, pe);
            uninitializedEntities.put(id, pe);
            //noinspection unchecked
            return (T) pe;
        } catch (Exception e) {
            throw RestoException.rethrow(e);
        }
    }

    /** @see ConversionContext#getOrCreateCachedEntity(Class, Object) */
    @Nullable
    @Override
    public <T extends CachedEntity> T getOrCreateCachedEntity(Class<T> cls, Guid id) {
        CachedEntity pe = createdEntities.get(id);
        // An entity found through the entity manager is not stored in createdEntities, so every
        // later call for that id queries the manager again.
        if (pe == null) {
            pe = getFromEntityManager(cls, id);
        }
        if (pe == null) {
            pe = createCachedEntity(cls, id);
            // Requesting the entity through this method makes it referenced, but it stays
            // uninitialized.
            unreferencedEntities.remove(pe);
        } else {
            // The check allows subclasses: asking for a supertype of the found entity's class
            // succeeds, while asking for an unrelated class throws.
            if (!cls.isAssignableFrom(pe.getClass()))
                throw RestoException.format("Unexpected class for entity %s. Expected: %s actual: %s", id, cls.getName(), pe.getClass());
        }
        //noinspection unchecked
        return (T) pe;
    }

    @Nullable
    protected <T extends CachedEntity> T getFromEntityManager(Class<T> cls, Guid id) {
        if (entityManager == null)
            return null;
        T entity = entityManager.get(cls, id);
        if (entity == null && forcedEntityLoader != null) {
            // cls.cast lets a null result through and throws ClassCastException if the loader
            // returns an object of another type.
            entity = cls.cast(forcedEntityLoader.apply(cls, id));
        }
        return entity;
    }

    public void setForcedEntityLoader(@Nullable BiFunction<Class<? extends CachedEntity>, Guid, ? extends CachedEntity> forcedEntityLoader) {
        this.forcedEntityLoader = forcedEntityLoader;
    }

    /** @see ConversionContext#containsCachedEntity(Class, Object) */
    @Override
    public boolean containsCachedEntity(Class<? extends CachedEntity> cls, Guid guid) {
        // When the id is not local, each call may reach the entity manager and the fallback
        // loader.
        return createdEntities.containsKey(guid)
                || getFromEntityManager(cls, guid) != null;
    }
    public boolean containsCachedEntity(CachedEntity cachedEntity) {
        // Compares by identity, so it returns true only when this exact instance is registered
        // under its id, not another object with the same id.
        return createdEntities.get(cachedEntity.getId()) == cachedEntity;
    }

    @Override
    public void putCachedEntity(CachedEntity entity) {
        // Registers the entity without marking it as uninitialized or unreferenced.
        if (createdEntities.containsKey(entity.getId())) {
            throw RestoException.format("Entity with given id already exists: %s", entity.getId());
        }
        createdEntities.put(entity.getId(), entity);
    }

    public void removeCachedEntity(CachedEntity entity) {
        if (!createdEntities.containsKey(entity.getId())) {
            throw RestoException.format("Entity with given id does not exists: %s", entity.getId());
        }
        // Removes only the registered instance itself and leaves the uninitialized and
        // unreferenced collections unchanged.
        if (createdEntities.get(entity.getId()) != entity) {
            throw RestoException.format("Another entity with same id exists: %s", createdEntities.get(entity.getId()));
        }
        createdEntities.remove(entity.getId());
    }

    /** Добавление в контекст информации о замене значений полей.
     * @param fieldName наименование поля
     * @param newValue новое значение поля
     * @param oldValue старое значение поля
     * @param entity владелец поля, для которого делается замена данных */
    public void addFieldValueReplacement(
        String fieldName, @Nullable Comparable newValue, @Nullable Comparable oldValue, PersistedEntity entity
    ) {
        // Example: replacing "A" with "B" in field "name" on entities e1 and e2 of the same data
        // class yields ["name"][dataClass][(B, A)] = {e1, e2}. The pair is ordered (new, old), and
        // an entity that compares equal under ENTITY_CLASS_ID_COMPARATOR is stored only once.
        fieldValueReplacements.computeIfAbsent(fieldName, f -> new ReplacementsMap())
            .computeIfAbsent(
                TypesUtil.getDataClass(entity),
                t -> new TreeMap<>()
            ).computeIfAbsent(
                new ComparablePair<>(newValue, oldValue),
                t -> new TreeSet<>(Entity.ENTITY_CLASS_ID_COMPARATOR)
            ).add(entity);
    }

    public static class ReplacementsMap extends TreeMap<Class<?>, Map<ComparablePair<?, ?>, Collection<PersistedEntity>>> {
        public ReplacementsMap() {
            // Keys are ordered and compared by simple name only, so classes with the same simple
            // name in different packages share one entry.
            super(Comparator.comparing(Class::getSimpleName));
        }
    }

    @Override
    public void assertContextIsValid() {
        // The exception message lists each pending entity as class[id], separated by spaces.
        if (!uninitializedEntities.isEmpty())
            throw Exceptions.illegalArgument("Undefined entities in request params: %s", buildUninitializedEntitiesDescription());
    }
    private String buildUninitializedEntitiesDescription() {
        return uninitializedEntities.values().stream()
            .map(entity -> String.format("%s[%s]", entity.getClass(), entity.getId()))
            .collect(Collectors.joining(" "));
    }
    @Override
    public void onInitialized(CachedEntity entity) {
        // Removal is by id, so an id that is not pending leaves the map unchanged.
        uninitializedEntities.remove(entity.getId());
    }
    public void addUninitializedEntity(CachedEntity entity) {
        uninitializedEntities.put(entity.getId(), entity);
    }

    @Override
    public boolean isInitialized(CachedEntity entity) {
        return !uninitializedEntities.containsKey(entity.getId());
    }

    @Override
    public Collection<CachedEntity> getUninitializedEntities() {
        // Returns a read-only view of the live map, so later initializations show through it.
        return Collections.unmodifiableCollection(uninitializedEntities.values());
    }

    public Collection<CachedEntity> getCreatedEntities() {
        return Collections.unmodifiableCollection(createdEntities.values());
    }

    public String formatUninitializedEntities() {
        StringBuilder str = new StringBuilder();
        for (CachedEntity entity : getUninitializedEntities()) {
            // Each entry is prefixed with a space, so a non-empty result starts with a space, and
            // the result is an empty string when nothing is pending.
            str.append(" ").append(entity.getClass()).append("[").append(entity.getId()).append("]"); }
        return str.toString();
    }

    @SuppressWarnings("unused")
    public Set<CachedEntity> getUnreferencedEntities() {
        return Collections.unmodifiableSet(unreferencedEntities);
    }

    @NotNull
    public Map<String, ReplacementsMap> getFieldValueReplacements() {
        // Returns the live map, so changes made by callers affect this context.
        return fieldValueReplacements;
    }
}
