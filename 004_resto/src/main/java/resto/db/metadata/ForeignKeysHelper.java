/*
 * Derives, by reflection, which persisted entity classes refer to which, and uses that to order
 * classes and entities for serialization and to collect the entities a given entity points at.
 * buildReferenceFields scans each persisted class and its entity superclasses once, keeping
 * non-static, non-transient relation-mapped fields whose type is an Entity. buildReferences turns
 * those fields, plus DependsOn annotations, into a class-to-class dependency multimap.
 * buildOrderedClasses sorts the entity classes by that multimap, moves PersistedEntity classes to
 * the front and records each class's position, which the comparators and sort methods then read.
 * Both caches are built lazily under the instance lock and are not rebuilt afterwards.
 */
package resto.db.metadata;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;

import resto.RestoException;
import resto.core.EntityUtil;
import resto.db.CachedEntity;
import resto.db.DependsOn;
import resto.db.EntitiesCutoffStrategies;
import resto.db.Entity;
import resto.db.PersistedEntity;
import resto.db.UncheckedReference;
import resto.db.XMLConverter;
import resto.utils.Exceptions;
import resto.utils.Functions;
import resto.utils.collect.CollectionsUtil;
import resto.utils.collect.IdentityHashSet;
import resto.utils.log4j.RestoLogger;
import resto.utils.reflect.ReflectionUtil;

/**
 * Класс, облегчающий работу с иностранными ключами
 */
public class ForeignKeysHelper {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Entity classes in serialization order, null until buildOrderedClasses runs; classToIndex
     * maps each of them to its position in this list.
     */
    private List<Class<?>> classesOrdered = null;
    private Map<Class<?>, Integer> classToIndex;
    private ListMultimap<Class<?>, Field> entityReferenceFields;
    /**
     * Ordered by simple name, so scans run in a fixed order; two classes with the same simple name
     * compare equal and only the first one added is kept.
     */
    private final Set<Class<?>> persistedClasses = new TreeSet<>(Comparator.comparing(Class::getSimpleName));

    public ForeignKeysHelper(Collection<? extends Class<?>> classes) {
        persistedClasses.addAll(classes);
    }

    /**
     * Runs its body only while entityReferenceFields is null. Fields are stored under the
     * persisted class itself rather than under the superclass that declares them, so a lookup by
     * concrete class also returns inherited reference fields.
     */
    public synchronized void buildReferenceFields() {
        if (entityReferenceFields == null) {
            entityReferenceFields = ArrayListMultimap.create();
            for (Class<?> entityClass : persistedClasses) {
                Class<?> cls = entityClass;
                // Climbs the hierarchy and stops at the first superclass that is not an Entity.
                while (Entity.class.isAssignableFrom(cls)) {
                    Field[] fields = cls.getDeclaredFields();
                    for (Field field : fields) {
                        if ((field.getModifiers() & Modifier.STATIC) != 0 ||
                                field.isAnnotationPresent(Transient.class)) {
                            continue;
                        }
                        // Only relation-mapped fields count: OneToOne, ManyToOne, or a Hibernate
                        // Type mapping.
                        if (!(field.isAnnotationPresent(OneToOne.class) ||
                                field.isAnnotationPresent(ManyToOne.class) ||
                                field.isAnnotationPresent(Type.class))) {
                            continue;
                        }
                        // A mapped field whose declared type is not an Entity is not a reference
                        // to another entity and is skipped.
                        if (!Entity.class.isAssignableFrom(field.getType())) {
                            continue;
                        }

                        // Lets getReferencedEntities read private fields with Field.get.
                        field.setAccessible(true);

                        entityReferenceFields.put(entityClass, field);
                    }

                    cls = cls.getSuperclass();
                }
            }
        }
    }

    /**
     * Each class gets an edge to every persisted class that ReflectionUtil.getSubclasses returns
     * for a referenced field type, because a field declared as a base type may hold any of its
     * subclasses at runtime.
     */
    private Multimap<Class<? extends Entity>, Class<? extends Entity>> buildReferences(Collection<Class<? extends Entity>> classes) {
        buildReferenceFields();
        Multimap<Class<? extends Entity>, Class<? extends Entity>> referencesMap = HashMultimap.create();

        for (Class<? extends Entity> entityClass : classes) {
            // Добавление ссылок порожденные полями
            Collection<Field> fields = getEntityReferenceFields().get(entityClass); // включая поля суперклассов

            for (Field field : fields) {
                Set<? extends Class<?>> derivedClasses = ReflectionUtil.getSubclasses(persistedClasses, field.getType());
                for (Class<?> derivedClass : derivedClasses) {
                    referencesMap.put(entityClass, derivedClass.asSubclass(Entity.class));
                }
            }

            // Добавление ссылок порожденные аннотацией
            if (entityClass.isAnnotationPresent(DependsOn.class)) {
                // DependsOn declares dependencies that no reference field expresses; they are
                // expanded to persisted subclasses in the same way.
                DependsOn dependsOn = entityClass.getAnnotation(DependsOn.class);
                for (Class<? extends Entity> dependentClass : dependsOn.value()) {
                    referencesMap.putAll(entityClass, ReflectionUtil.getSubclasses(persistedClasses, dependentClass));
                }
            }
        }

        return referencesMap;
    }

    /**
     * Orders classes with CollectionsUtil.getSortedByDependency over the reference multimap.
     */
    private synchronized void buildOrderedClasses() {
        if (classesOrdered == null) {
            LOG.info("Building ordered entities classes list");

            Set<Class<? extends Entity>> entityClasses = Sets.newHashSet();
            for (Class<?> persistedClass : persistedClasses) {
                if (Entity.class.isAssignableFrom(persistedClass)) {
                    entityClasses.add(persistedClass.asSubclass(Entity.class));
                }
            }

            Multimap<Class<? extends Entity>, Class<? extends Entity>> references = buildReferences(entityClasses);
            List<Class<? extends Entity>> classesOrderedTemp = CollectionsUtil.getSortedByDependency(entityClasses, references, false);

            classesOrdered = Lists.newArrayList();
            // Moves every PersistedEntity class to the front while keeping their sorted relative
            // order; the classes left behind are appended after them, also in sorted order.
            for (Iterator<Class<? extends Entity>> it = classesOrderedTemp.iterator(); it.hasNext(); ) {
                Class<? extends Entity> cls = it.next();
                if (PersistedEntity.class.isAssignableFrom(cls)) {
                    it.remove();
                    classesOrdered.add(cls);
                }
            }

            classesOrdered.addAll(classesOrderedTemp);

            if (LOG.isInfoEnabled()) {
                StringBuilder sb = new StringBuilder("Classes will be serialized in following order: ");
                for (Class<?> cls : classesOrdered) {
                    sb.append(cls.getSimpleName());
                    sb.append(", ");
                }
                if (!classesOrdered.isEmpty()) {
                    // Drops the trailing ", "; skipped when the list is empty so the prefix text
                    // is not cut.
                    sb.setLength(sb.length() - 2);
                }
                LOG.info(sb.toString());
            }

            // The position in classesOrdered becomes the primary sort key in
            // getPersistedClassComparator.
            classToIndex = Maps.newHashMap();
            for (int i = 0; i < classesOrdered.size(); ++i) {
                Class<?> cls = classesOrdered.get(i);
                classToIndex.put(cls, i);
            }
        }
    }

    /**
     * Fails if buildReferenceFields has not run yet; the public callers invoke it first.
     */
    private synchronized ListMultimap<Class<?>, Field> getEntityReferenceFields() {
        if (entityReferenceFields == null) {
            throw Exceptions.illegalState();
        }
        return entityReferenceFields;
    }

    /**
     * Получить все связанные сущности через ссылочные поля.
     */
    public Set<Entity> getReferencedEntities(Entity entity) {
        buildReferenceFields();

        // A class outside persistedClasses has no registered fields, so the result is then empty.
        List<Field> fieldList = getEntityReferenceFields().get(entity.getClass());
        if (fieldList == null) {
            return Collections.emptySet();
        }

        // Fields are read directly with Field.get, bypassing accessors, so the entity goes through
        // EntityUtil.ensureInitialized first.
        EntityUtil.ensureInitialized(entity);
        try {
            HashSet<Entity> referencedEntities = new HashSet<>();
            for (Field field : fieldList) {
                Object value = field.get(entity);
                // Null values and fields marked UncheckedReference are left out; the HashSet keeps
                // a single entry when two fields point at equal entities.
                if (value instanceof Entity && field.getAnnotation(UncheckedReference.class) == null) {
                    referencedEntities.add((Entity) value);
                }
            }
            return referencedEntities;
        } catch (IllegalAccessException e) {
            throw RestoException.rethrow(e);
        }
    }

    /**
     * Получить ВСЕ {@link CachedEntity} ссылающиеся друг на друга.
     */
    public static Map<String, CachedEntity> getAllReferencedEntities(Entity entity) {
        // Keeps only the entities the visitor reports at the cutting edge of the by-value
        // cached-entity strategy, keyed by their path; a later report with the same path replaces
        // an earlier one.
        final HashMap<String, CachedEntity> entities = Maps.newHashMap();

        XMLConverter.INSTANCE.enumerateReferencedEntities(entity, EntitiesCutoffStrategies.getByValueCachedEntityStrategy(), new IdentityHashSet<>(),
                (object, isAtCuttingEdge, path) -> {
                    if (isAtCuttingEdge) {
                        entities.put(path, object);
                    }
                });

        return entities;
    }

    /**
     * Sorts the caller's list in place, building the class order first if needed.
     */
    public void sortPersistedClasses(List<? extends Class<?>> classes, boolean ascending) {
        buildOrderedClasses();
        Collections.sort(classes, getPersistedClassComparator(ascending));
    }

    private synchronized Map<Class<?>,Integer> getClassToIndex() {
        return classToIndex;
    }

    @SuppressWarnings("unchecked")
    public Comparator<Class<?>> getPersistedClassComparator(boolean ascending) {
        buildOrderedClasses();
        Map<Class<?>, Integer> toIndex = getClassToIndex();
        // Classes are compared by their index in the serialization order; a class missing from the
        // map yields null and sorts first, and ties are broken by simple name. Reversing flips the
        // whole ordering, so with ascending false unknown classes end up last.
        Ordering<Class<?>> ordering = Ordering.natural().nullsFirst().onResultOf(toIndex::get)
                .compound(Comparator.comparing(Class::getSimpleName));

        return ascending ? ordering : ordering.reverse();
    }

    /**
     * Сортировать обьекты в зависимости от классов.
     */
    public <T extends Entity> void sortPersistedEntities(List<T> entities, boolean ascending) {
        buildOrderedClasses();

        // Each entity is compared through its runtime class; Collections.sort is stable, so
        // entities of the same class keep their relative order.
        Collections.sort(entities, Functions.transformComparator(getPersistedClassComparator(ascending), Object::getClass));
    }

}
