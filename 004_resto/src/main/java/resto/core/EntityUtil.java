/*
 * Static helpers for persisted and cached entities: saving and updating through the EntityManager,
 * deep cloning and reference resolution through XMLConverter, lazy-proxy initialization, id
 * extraction and filtering, reflective discovery of entity classes reachable through fields, and
 * formatting or logging of entity counts. Each public save or update entry point first asserts
 * that it runs inside the RestoExecutor context, then looks up the stored instance by the value's
 * runtime class and id. An update copies fields onto that stored instance and returns it, not the
 * argument. Cloning and reference resolution use the by-value cached-entity cutoff strategy, while
 * deepEnsureInitialized uses the by-value persisted-entity one.
 */
package resto.core;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Multiset;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.google.common.collect.TreeMultiset;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Transient;

import org.apache.log4j.Level;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ByValue;
import resto.db.CachedEntity;
import resto.db.CachedEntityWithItems;
import resto.db.EntitiesCutoffStrategies;
import resto.db.Entity;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.UpdatableConversionContext;
import resto.db.XMLConverter;
import resto.db.loaders.LazyInitializingProxy;
import resto.db.metadata.ClassMetaData;
import resto.db.metadata.ClassesRegistry;
import resto.utils.Exceptions;
import resto.utils.collect.IdentityHashSet;
import resto.utils.log4j.RestoLogger;
import resto.utils.reflect.GenericType;
import resto.utils.reflect.ReflectionUtil;

public class EntityUtil {
    /**
     * Orders entities by the natural order of their Guid, taking the id through getIdSafe.
     */
    public static final Comparator<? super Entity> ENTITY_BY_ID_COMPARATOR =
            Ordering.<Guid>natural().onResultOf(EntityUtil::getIdSafe);

    /**
     * Not instantiable; every member is static.
     */
    private EntityUtil() {
    }

    /**
     * Chooses update or insert by whether the EntityManager already holds an entity of the value's
     * class with the same id; on update the stored instance is returned and the container's value
     * is only a source of field values.
     */
    public static <T extends PersistedEntity> T saveOrUpdateEntity(ByValue<T> container) {
        RestoServiceLocator.get(RestoExecutor.class).assertInsideContext();
        final T originalEntity = getOriginalEntity(container);
        if (originalEntity != null) {
            updateEntity(container, originalEntity);
            return originalEntity;
        } else {
            return saveEntity(container);
        }
    }

    /**
     * @param container oб'єкт, що зберігається
     */
    public static <T extends PersistedEntity> T saveEntity(ByValue<T> container) {
        RestoServiceLocator.get(RestoExecutor.class).assertInsideContext();

        // References inside the value are resolved against the EntityManager before save, so the
        // saved graph points at managed instances.
        final T entity = container.value();
        resolveReferences(entity);
        entity.save();
        return entity;
    }

    /**
     * @param container об'єкт, копія аргументів якого буде оновлена, цей параметр не стане частиною персистентної моделі
     * @return Оновлена копія аргументу
     */
    public static <T extends PersistedEntity> T updateEntity(ByValue<T> container) {
        RestoServiceLocator.get(RestoExecutor.class).assertInsideContext();

        final T originalEntity = getOriginalEntity(container);
        // Unlike saveOrUpdateEntity, a missing stored entity is an error here, not a cue to
        // insert.
        if (originalEntity == null)
            throw Exceptions.illegalArgument("Entity class %s with given id %s not found ", container.value().getClass().getName(), container.value().getId());
        updateEntity(container, originalEntity);
        return originalEntity;
    }

    private static <T extends PersistedEntity> void updateEntity(ByValue<T> container, @NotNull final T originalEntity) {
        final T entity = container.value();
        final ClassMetaData<T> classMetaData = ClassMetaData.getMetaData((Class<T>) entity.getClass());
        // Only fields marked @Updatable are copied, so a class without any cannot be updated at
        // all.
        if (!classMetaData.hasUpdatableFields()) {
            throw Exceptions.illegalState("Entity class %s doesn't contain any field declared as @Updatable", entity.getClass().getName());
        }

        // Initializes any lazy proxy among the two objects before fields are read or written.
        ensureInitialized(originalEntity, entity);

        // The order matters: updating() runs before the copy, references are resolved on the
        // stored instance after the copy, and update() runs last on the finished state.
        originalEntity.updating();
        classMetaData.shallowCopy(entity, originalEntity, false);
        resolveReferences(originalEntity);
        originalEntity.update();
    }

    @Nullable
    public static <T extends PersistedEntity> T getOriginalEntity(ByValue<T> container) {
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        // Returns null when no entity of that class and id is known to the EntityManager.
        return entityManager.get((Class<? extends T>) container.value().getClass(), container.value().getId());
    }

    @Nullable
    @Contract("!null -> !null")
    public static <T> T deepClone(@Nullable T from) {
        // Copies the graph keeping existing ids; the two flags are named locals so the positional
        // booleans to XMLConverter stay readable.
        final boolean newGuids = false;
        final boolean onlyResolveReferences = false;
        return XMLConverter.INSTANCE.deepClone(from, EntitiesCutoffStrategies.getByValueCachedEntityStrategy(), newGuids, onlyResolveReferences);
    }

    public static <T> T deepCloneWithNewIds(T from) {
        // Same clone as deepClone, but newGuids set to true gives the copied entities fresh ids.
        final boolean newGuids = true;
        final boolean onlyResolveReferences = false;
        return XMLConverter.INSTANCE.deepClone(from, EntitiesCutoffStrategies.getByValueCachedEntityStrategy(), newGuids, onlyResolveReferences);
    }

    public static void resolveReferences(Object object) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        UpdatableConversionContext context = UpdatableConversionContext.newInstance(em);
        final boolean newGuids = false;
        final boolean onlyResolveReferences = true;
        // Clones the object onto itself with onlyResolveReferences set, so the pass only replaces
        // entity references through a fresh context bound to the EntityManager.
        XMLConverter.INSTANCE.deepCloneCopy(object, object, EntitiesCutoffStrategies.getByValueCachedEntityStrategy(), context, newGuids, onlyResolveReferences);
    }

    /**
     * Copies the graph of from into the existing to object, keeping ids, with a fresh context per
     * call.
     */
    public static <T> void deepClone(T from, T to) {
        XMLConverter.INSTANCE.deepCloneCopy(
                from,
                to,
                EntitiesCutoffStrategies.getByValueCachedEntityStrategy(),
                UpdatableConversionContext.newInstance(RestoServiceLocator.get(EntityManager.class)),
                false,
                false);
    }

    /**
     * Assigns each entity the local id mapped to it; a null value is passed through as is.
     */
    public static void setLocalIds(Map<PersistedEntity, Integer> newLocalIds) {
        for (Map.Entry<PersistedEntity, Integer> entry : newLocalIds.entrySet()) {
            PersistedEntity persistedEntity = entry.getKey();
            Integer localId = entry.getValue();
            persistedEntity.setLocalId(localId);
        }
    }

    /**
     * Objects that are not LazyInitializingProxy instances, including null, are returned
     * untouched.
     */
    public static <T> T ensureInitialized(T object) {
        if (object instanceof LazyInitializingProxy) {
            ((LazyInitializingProxy) object).ensureInitialized();
        }
        return object;
    }

    public static void ensureInitialized(Object... objects) {
        for (Object object : objects) {
            ensureInitialized(object);
        }
    }

    public static <T> T deepEnsureInitialized(T object) {
        // Walks the graph reachable from object; the identity set keeps shared or cyclic objects
        // from being visited twice, and objects at the cutting edge of the strategy are left
        // uninitialized.
        XMLConverter.INSTANCE.enumerateReferencedEntities(object, EntitiesCutoffStrategies.getByValuePersistedEntityStrategy(), new IdentityHashSet<>(), (obj, isAtCuttingEdge, path) -> {
            if (!isAtCuttingEdge) {
                ensureInitialized(obj);
            }
        });
        return object;
    }

    @NotNull
    public static <T extends CachedEntity> List<T> getExistingEntitiesByIds(@NotNull Class<T> entityClass, @NotNull Iterable<Guid> ids) {
        final EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        // Iterables.size walks ids once to size the list and the loop walks it again, so ids must
        // be iterable more than once.
        final List<T> entities = Lists.newArrayListWithExpectedSize(Iterables.size(ids));
        for (Guid id : ids) {
            // Ids with no entity are skipped silently, so the result can be shorter than ids;
            // order follows ids, and a repeated id gives a repeated entry.
            final T e = entityManager.get(entityClass, id);
            if (e != null) {
                entities.add(e);
            }
        }
        return entities;
    }

    @Nullable
    public static Guid getIdSafe(@Nullable Entity entity) {
        return entity == null ? null : entity.getId();
    }

    @NotNull
    public static List<Guid> getEntitiesIds(@NotNull Iterable<? extends Entity> entities) {
        return Lists.newArrayList(Iterables.transform(entities, Entity.FUNCTION_ID));
    }

    @NotNull
    public static <T extends Entity> Collection<T> filterByIds(@NotNull Collection<T> entities, @NotNull Set<Guid> excludedIds) {
        // Keeps the entities whose id is not in excludedIds: with ids {1, 2, 3} and excludedIds
        // {2}, entities 1 and 3 remain. Collections2.filter returns a live view, not a copy.
        final Predicate<Entity> idIsIn = Predicates.compose(Predicates.in(excludedIds), Entity.FUNCTION_ID);
        return Collections2.filter(entities, Predicates.not(idIsIn));
    }

    /**
     * Grows classes in place until it is closed under field references: each pass adds the
     * subclasses of every entity type that a field of a class, a registered subclass or an
     * intermediate superclass refers to.
     */
    public static <T> void addReferencedClasses(Set<Class<? extends T>> classes, Class<T> baseClass) {
        final ClassesRegistry classesRegistry = RestoServiceLocator.get(ClassesRegistry.class);

        final Collection<Class<? extends T>> referencedClasses = Sets.newHashSet();
        for (Class<?> entityClass : classes) {
            final List<Class<?>> hierarchy = Lists.newArrayList();
            hierarchy.addAll(classesRegistry.getSubClasses(entityClass));

            Class<?> superclass = entityClass.getSuperclass();
            // Climbs only through superclasses strictly below baseClass, since baseClass itself is
            // never added to the scanned hierarchy.
            while (baseClass != superclass && baseClass.isAssignableFrom(superclass)) {
                hierarchy.add(superclass);
                superclass = superclass.getSuperclass();
            }

            for (Class<?> hierarchyClass : hierarchy) {
                for (Field field : hierarchyClass.getDeclaredFields()) {
                    referencedClasses.addAll(getFieldReferencedClasses(field, baseClass, classesRegistry));
                }
            }
        }
        // Recursion stops once a pass adds no new class, which bounds it by the number of
        // registered classes.
        if (classes.addAll(referencedClasses)) {
            addReferencedClasses(classes, baseClass);
        }
    }

    public static <T> Collection<Class<? extends T>> getFieldReferencedClasses(Field field, Class<T> baseClass, ClassesRegistry classesRegistry) {
        // Static and @Transient fields are ignored, so they never pull new classes into the set.
        if ((field.getModifiers() & Modifier.STATIC) == 0 && !field.isAnnotationPresent(Transient.class)) {
            Class<?> fieldType = field.getType();

            if (baseClass.isAssignableFrom(fieldType)) {
                return classesRegistry.getSubClasses((Class<T>) fieldType);
            } else if (ReflectionUtil.isCollection(fieldType)) {
                GenericType genericCollectionType = GenericType.of(field.getGenericType());
                for (Type type : genericCollectionType.getActualTypeArguments()) {
                    // Only plain Class type arguments count, and the first one matching baseClass
                    // wins: a List<X> field with X under baseClass yields the registered
                    // subclasses of X, while wildcard or parameterized arguments are skipped.
                    if (type instanceof Class && baseClass.isAssignableFrom((Class<?>) type)) {
                        return classesRegistry.getSubClasses((Class<T>) type);
                    }
                }
            }
        }
        return Collections.emptySet();
    }

    /**
     * @param missingEntities    entities that are not in second list
     * @param additionalEntities entities that are not in first list
     * @param limit              maximum count of entities to show. If missing/additional entities count exceeds the limit,
     *                           additional entries are omitted in the result string
     */
    @NotNull
    public static String formatDiffEntities(@NotNull List<? extends CachedEntity> missingEntities,
                                            @NotNull List<? extends CachedEntity> additionalEntities,
                                            int limit) {
        // The limit applies to each list on its own, so up to twice limit lines appear; with limit
        // 2, three missing and one additional entity give two "-" lines and one "+" line.
        return missingEntities.stream().map(entity -> "- " + entity.toString()).limit(limit).collect(Collectors
                .joining("\n")) + additionalEntities.stream().map(entity -> "+ " + entity.toString()).limit(limit)
                .collect(Collectors.joining("\n"));
    }

    @NotNull
    public static String formatCounts(@NotNull Map<String, Integer> countByClass) {
        // Produces e.g. "[A x 3, B x 1]" in the map's iteration order; an empty map gives "[]".
        return countByClass.entrySet().stream().map(entry -> String.format("%s x %d", entry.getKey(), entry.getValue()))
                .collect(Collectors.joining(", ", "[", "]"));
    }

    @NotNull
    public static String formatEntitiesCounts(@NotNull Map<String, ? extends Collection<?>> entitiesByClass) {
        return entitiesByClass.entrySet().stream().map(entry -> String.format("%s x %d", entry.getKey(), entry
                .getValue().size())).collect(Collectors.joining(", ", "[", "]"));
    }

    @NotNull
    public static String formatEntitiesCounts(@NotNull List<? extends CachedEntity> entities) {
        // Groups by runtime class and passes each group's size and summed item count to
        // toStringEntitiesCount.
        return entities.stream()
                .collect(Collectors.groupingBy(CachedEntity::getClass)).entrySet().stream()
                .map(entry -> toStringEntitiesCount(entry.getKey(), entry.getValue().size(), countItems(entry.getValue())))
                .collect(Collectors.joining(", ", "[", "]"));
    }

    private static int countItems(@NotNull Collection<? extends CachedEntity> entities) {
        // Sums getItemsCount over the entities, starting from 0, so an empty collection counts as
        // 0.
        return entities.stream()
                .map(CachedEntity::getItemsCount)
                .reduce(0, Integer::sum);
    }

    public static String toStringEntitiesCount(Class<? extends CachedEntity> cls, int entitiesCount, int itemsCount) {
        // Three cases: item-bearing classes always show items, e.g. "Name x 2 + 5 items"; other
        // classes show a nonzero item count flagged as not expected; otherwise only the entity
        // count is shown.
        if (CachedEntityWithItems.class.isAssignableFrom(cls)) {
            return String.format("%s x %d + %d items", cls.getSimpleName(), entitiesCount, itemsCount);
        } else if (itemsCount != 0) {
            return String.format("%s x %d + %d items not expected", cls.getSimpleName(), entitiesCount, itemsCount);
        } else {
            return String.format("%s x %d", cls.getSimpleName(), entitiesCount);
        }
    }

    public static void logEntitiesCount(@NotNull RestoLogger log, @NotNull Level level, @NotNull String itemPrefix,
                                        @NotNull Collection<CachedEntity> entities) {
        // Does nothing unless the given level is enabled, so the grouping cost is skipped when the
        // output would be dropped.
        if (log.isEnabledFor(level)) {
            if (log.isTraceEnabled()) {
                // At trace level, groups keep the order in which each class first appears, and
                // every entity is traced with its id under its class count.
                Multimap<Class<?>, CachedEntity> index = Multimaps.index(entities, Object::getClass);
                for (Map.Entry<Class<?>, Collection<CachedEntity>> entry : index.asMap().entrySet()) {
                    int entryCount = entry.getValue().size();
                    String clsName = entry.getKey().getSimpleName();
                    log.log(level, itemPrefix + ": " + clsName + " X " + entryCount);
                    if (entryCount != 0) {
                        log.trace("Tracing entities of type: " + clsName);
                        Collection<CachedEntity> clsEntities = entry.getValue();
                        for (CachedEntity entity : clsEntities) {
                            log.trace(String.format("id=%s entity=%s", entity.getId(), entity));
                        }
                    }
                }
            } else {
                // Without trace, counts come out sorted by class simple name.
                Multiset<Class<?>> entitiesCountByClass = buildEntitiesCountByClass(entities);
                for (Multiset.Entry<Class<?>> entry : entitiesCountByClass.entrySet()) {
                    int entryCount = entry.getCount();
                    String clsName = entry.getElement().getSimpleName();
                    log.log(level, itemPrefix + ": " + clsName + " X " + entryCount);
                }
            }
        }
    }

    /**
     * Count unique class occurrences using {@link Class#getSimpleName()} comparator.
     *
     * @param entities list with any objects
     * @return sorted multiset by class
     */
    private static Multiset<Class<?>> buildEntitiesCountByClass(Collection<?> entities) {
        // Keyed by simple name, so two classes in different packages with the same simple name are
        // counted as one entry.
        Multiset<Class<?>> entitiesCountByClass = TreeMultiset.create(Comparator.comparing(Class::getSimpleName));
        entitiesCountByClass.addAll(Collections2.transform(entities, Object::getClass));
        return entitiesCountByClass;
    }
}
