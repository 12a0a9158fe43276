package resto.db.loaders;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.EntityMode;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Projections;
import org.hibernate.metadata.ClassMetadata;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.db.Entity;
import resto.db.Guid;
import resto.db.TypesUtil;
import resto.db.UpdatableConversionContext;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.TypedCriteria;
import resto.index.IntervalCriteria;
import resto.utils.DateInterval;

/**
 * Загрузчик сущностей, хранимых Hibernate в собственных таблицах. Works in the Hibernate session
 * that is open in the current thread. Whether the entities are kept in memory is up to the
 * subclass.
 */
public abstract class HibernateEntityLoader<T extends CachedEntity> extends BaseEntityLoader<T> {

    protected HibernateEntityLoader(@NotNull Class<? super T> rootClass) {
        super(rootClass);
    }

    @NotNull
    protected static Session getSession() {
        return HibernateSession.get();
    }

    //~ Writing --------------------------------------------------------------------------------------------------------

    @Override
    public void save(@NotNull T entity) {
        getSession().save(entity);
    }

    @Override
    public void update(@NotNull T entity) {
        getSession().update(entity);
    }

    @Override
    public void delete(@NotNull T entity) {
        getSession().delete(entity);
    }

    /**
     * Copies the entity into the session's instance with its id, which is read from the
     * database or, for a new entity, saved.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <S extends T> S updateOrMerge(@NotNull S entity) {
        return (S) getSession().merge(entity);
    }

    @Override
    public void deleteIfExists(@NotNull T entity) {
        // The session's own instance is deleted; when no row has the id, nothing happens.
        Object existing = getSession().get(TypesUtil.getDataClass(entity), entity.getId());
        if (existing != null) {
            getSession().delete(existing);
        }
    }

    //~ Reading --------------------------------------------------------------------------------------------------------

    @Nullable
    @Override
    public <S extends T> S get(@NotNull Class<S> dataClass, @NotNull Guid id) {
        return HibernateUtil.getById(dataClass, id);
    }

    @Override
    public <S extends T> Collection<S> getAll(@NotNull Class<S> dataClass) {
        return TypedCriteria.forClass(dataClass).list();
    }

    /**
     * An entity outside the interval is not returned.
     */
    @Nullable
    @Override
    public <S extends T> S load(Class<S> dataClass, Guid id, @Nullable DateInterval time) {
        S entity = get(dataClass, id);
        // The entity is read first and then checked against the interval, lower bound included.
        if (entity != null && time != null && !isInInterval(entity, time.toBetweenIncludingLower())) {
            return null;
        }
        return entity;
    }

    /**
     * Creates an empty instance of the right class for every stored entity, so that entities
     * loaded before it can refer to it; loading then fills the same instance.
     */
    @Override
    public Map<Guid, T> allocateAll(@Nullable DateInterval time) {
        Map<Guid, T> result = new HashMap<>();
        // The most derived classes go first, so each id gets the class of its row: a query on a
        // class also returns the rows of its subclasses.
        for (Class<? extends T> cls : getMappedConcreteClasses()) {
            @SuppressWarnings("unchecked")
            List<Guid> ids = getSession().createCriteria(cls).setProjection(Projections.id()).list();
            for (Guid id : ids) {
                // An id already placed by a more derived class keeps that class. With B extending
                // A, B is queried first, and its ids then come back from A's query too.
                if (!result.containsKey(id)) {
                    result.put(id, Entity.create(cls, id));
                }
            }
        }
        return result;
    }

    @NotNull
    private List<Class<? extends T>> getMappedConcreteClasses() {
        List<Class<? extends T>> classes = new ArrayList<>();
        Class<T> dataClass = getDataClass();
        // Without inheritance, only the data class itself is queried.
        if (!inheritance) {
            classes.add(dataClass);
            return classes;
        }
        for (Object metadata : getSession().getSessionFactory().getAllClassMetadata().values()) {
            Class<?> cls = ((ClassMetadata) metadata).getMappedClass(EntityMode.POJO);
            // Mapped classes outside the hierarchy are skipped. Abstract ones are skipped too, as
            // no instance of them can be made.
            if (cls != null && dataClass.isAssignableFrom(cls) && !Modifier.isAbstract(cls.getModifiers())) {
                classes.add(cls.asSubclass(dataClass));
            }
        }
        // Deepest first. The sort is stable, so classes of equal depth keep the metadata order;
        // classes of equal depth are never ancestors of one class, so they cannot share a row.
        classes.sort(Comparator.comparingInt((Class<? extends T> cls) -> getDepth(cls)).reversed());
        return classes;
    }

    /**
     * Counts the class and every superclass up to Object: C extends B extends Object gives 3.
     */
    private static int getDepth(@NotNull Class<?> cls) {
        int depth = 0;
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            depth++;
        }
        return depth;
    }

    /**
     * Entities outside the interval are left out.
     */
    @Override
    public Collection<T> loadAll(@Nullable DateInterval time, UpdatableConversionContext conversion) {
        // The whole table is read and then filtered in memory.
        List<T> loaded = TypedCriteria.forClass(getDataClass()).list();
        if (time == null) {
            // Without an interval, every loaded entity is returned.
            return loaded;
        }
        // Lower bound included, as in load.
        IntervalCriteria<Date> timeCriteria = time.toBetweenIncludingLower();
        List<T> result = new ArrayList<>(loaded.size());
        for (T entity : loaded) {
            if (isInInterval(entity, timeCriteria)) {
                result.add(entity);
            }
        }
        return result;
    }

    /**
     * @param indexModuleAlias alias of the root entity in the criterion, or null
     */
    @SuppressWarnings("unchecked")
    @Override
    public <S extends T> Collection<S> findAll(Class<S> dataClass, Criterion criterion, @Nullable String indexModuleAlias,
                                               UpdatableConversionContext conv) {
        // With an alias, the criterion can refer to the root entity by that name.
        Criteria criteria = indexModuleAlias != null
                ? getSession().createCriteria(dataClass, indexModuleAlias)
                : getSession().createCriteria(dataClass);
        List<S> list = criteria.add(criterion).list();
        WithAfterLoad.afterLoad(list);
        return list;
    }

    @Override
    public boolean isCachedInMemory(T entity) {
        // The answer depends only on the class, not on the entity.
        return isCacheable();
    }
}
