/*
 * Produces filter values for a cached entity class and maps each value back to a separately
 * derived key of type Q rather than to the entity itself. Entities are loaded and narrowed by
 * department permissions and an optional predicate. valueFunction then gives the filter value, and
 * entityFunction gives the key stored under it. loadValues returns the sorted non-null values and
 * respects showDeleted, while getInverseFunction captures a map built with deleted entities
 * included. Without an explicit entityFunction, the entity itself serves as the key.
 */
package resto.back.reports.olap.engine.impl.filter;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

import resto.back.store.Store;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.corporation.Departmentable;
import resto.chain.corporation.DepartmentableEntity;
import resto.chain.corporation.MultiDepartmentable;
import resto.chain.corporation.MultiDepartmentableEntity;
import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.EntityManager;
import resto.db.PersistedEntity;
import resto.permissions.PermissionHelper;
import resto.utils.log4j.RestoLogger;

public class ReferenceEntityFilterValuesProvider<E extends CachedEntity, T extends Comparable<?>, Q extends Comparable<?>>
        extends CacheableFilterValuesProvider<T, Q> {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    private final Class<E> entityClass;

    private final Function<? super E, ? extends T> valueFunction;

    private final Function<? super E, ? extends Q> entityFunction;

    private final Predicate<? super E> predicate;

    /**
     * Read by loadValues only; volatile, so the latest setting is seen by the next load.
     */
    private volatile boolean showDeleted = false;

    private boolean checkDepartmentPermissions = false;

    public ReferenceEntityFilterValuesProvider(
            final Class<E> entityClass,
            Function<? super E, ? extends T> valueFunction,
            final Function<? super E, ? extends T> entityFunction
    ) {
        // Passes no predicate. entityFunction may still be null here, which selects the default
        // cast.
        this(entityClass, valueFunction, entityFunction, null);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public ReferenceEntityFilterValuesProvider(
            final Class<E> entityClass,
            final Function<? super E, ? extends T> valueFunction,
            @Nullable final Function<? super E, ? extends T> entityFunction,
            @Nullable final Predicate<? super E> predicate
    ) {
        this.entityClass = entityClass;
        this.valueFunction = valueFunction;
        // A null entityFunction falls back to using each entity as its own key. A given function
        // is stored through a raw cast, so its results are taken as Q without a check.
        if (entityFunction == null) {
            this.entityFunction = getDefaultEntityFunction();
        } else {
            this.entityFunction = (Function) entityFunction;
        }
        this.predicate = predicate;

        // Matches when entityClass is one of these types or a supertype of one. Such classes skip
        // caching and get permission filtering on each map build.
        if (entityClass.isAssignableFrom(DepartmentEntity.class) ||
                entityClass.isAssignableFrom(Store.class) ||
                entityClass.isAssignableFrom(Departmentable.class) ||
                entityClass.isAssignableFrom(DepartmentableEntity.class) ||
                entityClass.isAssignableFrom(MultiDepartmentable.class) ||
                entityClass.isAssignableFrom(MultiDepartmentableEntity.class)) {

            this.setCacheEnabled(false);
            this.checkDepartmentPermissions = true;
        }
    }

    /** Дефолтная функция преобразования типа сущности к типу значения - простое приведение типов.
     * Т.е. если тип сущности является подтипом типа значения, то данная трансформация выполнится нормально.
     */
    @SuppressWarnings("unchecked")
    private Function<E, Q> getDefaultEntityFunction() {
        return input -> (Q) input;
    }

    @Override
    protected Collection<T> loadValues() {
        // Null values are dropped, and the rest are deduplicated and sorted by natural order.
        return Sets.newTreeSet(Collections2.filter(this.getValueToEntityMap(this.showDeleted).keySet(), Predicates.notNull()));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected Multimap<T, Q> getValueToEntityMap(boolean includeDeleted) {
        final EntityManager em = RestoServiceLocator.get(EntityManager.class);

        Collection<E> entities;
        // Only PersistedEntity subclasses are loaded through the not-deleted view. For other
        // cached entities includeDeleted has no effect, and every entity is loaded.
        if (PersistedEntity.class.isAssignableFrom(entityClass) && !includeDeleted) {
            entities = em.getAllNotDeletedCopy((Class) entityClass);
        } else {
            entities = em.getAll(entityClass);
        }

        // Permission filtering comes before the predicate, so the predicate sees only the entities
        // that filter leaves.
        if (checkDepartmentPermissions) {
            entities = PermissionHelper.filterDepartmentEntities(entities);
        }

        if (this.predicate != null) {
            entities = Collections2.filter(entities, this.predicate);
        }

        final Multimap<T, Q> values = HashMultimap.create();
        for (E entity : entities) {
            // Entities that share a value collect under one key, and equal keys under the same
            // value are stored once: two entities with the value "Hall 1" whose entityFunction
            // returns the same key give a single pair.
            values.put(this.valueFunction.apply(entity), this.entityFunction.apply(entity));
        }

        try {
            // Both functions are applied to null before the put, so if either one throws, nothing
            // is added, even when the other would have accepted null. Only RuntimeException is
            // caught.
            values.put(this.valueFunction.apply(null), this.entityFunction.apply(null));
        } catch (RuntimeException e) {
            if (LOG.isTraceEnabled()) {
                //функции могут не принимать null - это некритично, пишем только в trace-лог
                LOG.trace(String.format("Unable to apply functions %s and/or %s to null value", this.valueFunction, this.entityFunction), e);
            }
        }

        return values;
    }

    public boolean isShowDeleted() {
        return this.showDeleted;
    }

    public void setShowDeleted(boolean showDeleted) {
        this.showDeleted = showDeleted;
    }

    @Override
    public Function<T, Collection<Q>> getInverseFunction() {
        // Built once per call with deleted entities included, so saved values for entities deleted
        // since still resolve. The function gives an empty collection for an unknown value.
        final Multimap<T, Q> multimap = this.getValueToEntityMap(true);
        return input -> multimap.get(input);
    }

}
