/*
 * Produces the list of filter values for one persisted entity class and maps values back to
 * entities. getValueToEntityMap loads the entities, narrows them by department permissions and the
 * optional predicate, then indexes them by the value function's result. loadValues takes the
 * sorted non-null keys of that map, while getInverseFunction captures a map that also includes
 * deleted entities. The showDeleted flag changes only what loadValues loads.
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
import resto.db.EntityManager;
import resto.db.PersistedEntity;
import resto.permissions.PermissionHelper;
import resto.utils.log4j.RestoLogger;

public class PersistedEntityFilterValuesProvider<E extends PersistedEntity, T extends Comparable<?>> extends CacheableFilterValuesProvider<T, E> {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    private final Class<E> entityClass;

    private final Function<? super E, ? extends T> function;

    private final Predicate<? super E> predicate;

    /**
     * Volatile, so a change made on another thread is seen by the next load.
     */
    private volatile boolean showDeleted = false;

    private boolean checkDepartmentPermissions = false;

    public PersistedEntityFilterValuesProvider(final Class<E> entityClass, final Function<? super E, ? extends T> function) {
        this(entityClass, function, null);
    }

    public PersistedEntityFilterValuesProvider(
            final Class<E> entityClass,
            final Function<? super E, ? extends T> function,
            @Nullable final Predicate<? super E> predicate
    ) {
        this.entityClass = entityClass;
        this.function = function;
        this.predicate = predicate;

        // The check runs from entityClass's side: it matches when entityClass is one of these
        // types or a supertype of one, so a broader class also turns on permission filtering.
        if (entityClass.isAssignableFrom(DepartmentEntity.class) ||
                entityClass.isAssignableFrom(Store.class) ||
                entityClass.isAssignableFrom(Departmentable.class) ||
                entityClass.isAssignableFrom(DepartmentableEntity.class) ||
                entityClass.isAssignableFrom(MultiDepartmentable.class) ||
                entityClass.isAssignableFrom(MultiDepartmentableEntity.class)) {

            // Caching is turned off for these classes, and the permission filter below runs on
            // each map build.
            this.setCacheEnabled(false);
            this.checkDepartmentPermissions = true;
        }
    }

    @Override
    protected Collection<T> loadValues() {
        // Null keys are dropped and the rest sorted by natural order, so a value shared by several
        // entities appears once.
        return Sets.newTreeSet(Collections2.filter(this.getValueToEntityMap(this.showDeleted).keySet(), Predicates.notNull()));
    }

    protected Multimap<T, E> getValueToEntityMap(boolean includeDeleted) {
        final EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);

        // Deleted entities are included only on request: loadValues passes showDeleted, and
        // getInverseFunction always passes true.
        Collection<E> entities = includeDeleted ?
                entityManager.getAll(this.entityClass) : entityManager.getAllNotDeletedCopy(this.entityClass);

        // Permission filtering runs before the caller's predicate, so the predicate only sees the
        // entities left by it.
        if (checkDepartmentPermissions) {
            entities = PermissionHelper.filterDepartmentEntities(entities);
        }

        if (this.predicate != null) {
            entities = Collections2.filter(entities, this.predicate);
        }

        // HashMultimap keeps every entity under its value: three entities with the value "Bar"
        // give one key holding three entities.
        final Multimap<T, E> values = HashMultimap.create();
        for (E entity : entities) {
            values.put(this.function.apply(entity), entity);
        }

        try {
            // Also maps the function's result for null to a null entity, so that value gets a null
            // entry in the inverse mapping. A function that throws on null only skips this step.
            values.put(this.function.apply(null), null);
        } catch (Exception e) {
            if (LOG.isTraceEnabled()) {
                //функция может не принимать null - это некритично, пишем только в trace-лог
                LOG.trace(String.format("Unable to apply function %s to null value", this.function), e);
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
    public Function<T, Collection<E>> getInverseFunction() {
        // The map is built once, here, with deleted entities included. The returned function reads
        // that snapshot and gives an empty collection for an unknown value.
        final Multimap<T, E> multimap = this.getValueToEntityMap(true);
        return input -> multimap.get(input);
    }

}
