/*
 * Stores each entity as a serialized record in the shared EntityRecord table and rebuilds entities
 * from those records. Reads find records by the type names of a class and deserialize them. Writes
 * look up the record with the entity's id, then create, rewrite or delete it. A time interval
 * never narrows the query; entities are deserialized first and then checked with isInInterval.
 * When entities are indexed they get a local id from localIdGenerator, unless init turned that off
 * for the class.
 */
package resto.db.loaders;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.Entity;
import resto.db.EntityCachingPolicy;
import resto.db.EntityManager;
import resto.db.EntityRecord;
import resto.db.Guid;
import resto.db.LocalIdGenerator;
import resto.db.PersistedEntity;
import resto.db.UpdatableConversionContext;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.TypedCriteria;
import resto.db.metadata.ClassesRegistry;
import resto.index.IntervalCriteria;
import resto.utils.DateInterval;

/**
 * Загрузчик сущностей, хранимых в XML в общей таблице записей ({@link EntityRecord}). The
 * entities are kept in memory and sent to clients. Entities without a local id get the next one
 * when they are indexed, unless their class disables it in {@link EntityCachingPolicy}.
 */
public class PersistedEntityLoader<T extends PersistedEntity> extends BaseEntityLoader<T> {

    /**
     * The constructor passes this generator's local-id-to-entity index to addIndexToSynchronize,
     * so the base loader keeps that index along with its own.
     */
    private final LocalIdGenerator<T> localIdGenerator = new LocalIdGenerator<>();

    /**
     * Starts true and is set again by init. Local ids are therefore assigned even when
     * addToIndexes runs before init.
     */
    private boolean autoAssignLocalId = true;

    /**
     * AllEntityLoaders creates loaders named in annotations reflectively with this constructor.
     */
    public PersistedEntityLoader() {
        this(PersistedEntity.class);
    }

    public PersistedEntityLoader(@NotNull Class<? super T> rootClass) {
        super(rootClass);
        setExcludeFromUpdateForAllClients(false);
        addIndexToSynchronize(localIdGenerator.getLocalidToEntity());
    }

    @Override
    public void init(Class<T> dataClass, boolean inheritance) {
        super.init(dataClass, inheritance);
        EntityCachingPolicy policy = dataClass.getAnnotation(EntityCachingPolicy.class);
        // A class without the annotation keeps auto-assignment. Only an explicit
        // autoAssignLocalId() == false turns it off.
        autoAssignLocalId = policy == null || policy.autoAssignLocalId();
    }

    @NotNull
    private static Session getSession() {
        return HibernateSession.get();
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    @Override
    public boolean isCachedInMemory(T entity) {
        return true;
    }

    @Override
    public void addToIndexes(T entity, boolean created) {
        // The id is assigned before super.addToIndexes, so the indexes built there already see it.
        if (autoAssignLocalId) {
            localIdGenerator.assignLocalId(entity);
        }
        super.addToIndexes(entity, created);
    }

    /**
     * Type names of the records of this loader: its class and the subclasses that have no loader
     * of their own.
     */
    @NotNull
    private Set<String> getTypeNames(@NotNull Class<? extends T> cls) {
        // The root of the requested class. A class is included only if getRootClass gives it this
        // same root, so subclasses served by another loader are left out.
        Class<? extends CachedEntity> root = AllEntityLoaders.getRootClass(cls);
        // A LinkedHashSet keeps cls first and drops a subclass the registry lists twice.
        Set<Class<?>> classes = new LinkedHashSet<>();
        classes.add(cls);
        classes.addAll(RestoServiceLocator.get(ClassesRegistry.class).getSubClasses(cls));
        Set<String> typeNames = new LinkedHashSet<>();
        for (Class<?> c : classes) {
            if (Objects.equals(AllEntityLoaders.getRootClass(c.asSubclass(CachedEntity.class)), root)) {
                typeNames.add(EntityRecord.getTypeName(c));
            }
        }
        return typeNames;
    }

    @NotNull
    private List<EntityRecord> loadRecords(@NotNull Class<? extends T> cls, @Nullable Criterion criterion) {
        // Each typeNamesPart that split1 passes becomes an IN condition on EntityRecord.TYPE. The
        // optional criterion is ANDed to it, and the query results make up the returned list.
        return PropertyUtil.split1(getTypeNames(cls), typeNamesPart -> {
            TypedCriteria<EntityRecord> criteria = TypedCriteria.forClass(EntityRecord.class).add(EntityRecord.TYPE.isIn(typeNamesPart));
            if (criterion != null) {
                criteria.add(criterion);
            }
            return criteria.list();
        });
    }

    @NotNull
    private <S extends T> List<S> deserialize(@NotNull Class<S> cls, @NotNull Collection<EntityRecord> records,
                                              @NotNull UpdatableConversionContext conversion) {
        List<S> result = new ArrayList<>(records.size());
        for (EntityRecord record : records) {
            // cls.cast throws ClassCastException if a record deserializes to an entity that is not
            // an S.
            result.add(cls.cast(record.deserialize(conversion)));
        }
        return result;
    }

    @NotNull
    private static UpdatableConversionContext newConversionContext() {
        // get and getAll each build a new conversion context per call. loadAll and findAll use the
        // caller's context instead.
        return UpdatableConversionContext.newInstance(RestoServiceLocator.get(EntityManager.class));
    }

    //~ Reading --------------------------------------------------------------------------------------------------------

    @Nullable
    @Override
    public <S extends T> S get(@NotNull Class<S> dataClass, @NotNull Guid id) {
        // The lookup is by id only. A missing record gives null, but a record of another type is
        // an error, not null.
        EntityRecord record = HibernateUtil.getById(EntityRecord.class, id);
        if (record == null) {
            return null;
        }
        if (!dataClass.isAssignableFrom(record.getEntityClass())) {
            throw RestoException.format("Entity %s is of type %s, not %s", id, record.getType(), dataClass.getName());
        }
        return dataClass.cast(record.deserialize(newConversionContext()));
    }

    @Override
    public <S extends T> Collection<S> getAll(@NotNull Class<S> dataClass) {
        // Returns every record of dataClass and its same-root subclasses, with no time filter.
        return deserialize(dataClass, loadRecords(dataClass, null), newConversionContext());
    }

    /**
     * An entity outside the interval is not returned.
     */
    @Nullable
    @Override
    public <S extends T> S load(Class<S> dataClass, Guid id, @Nullable DateInterval time) {
        // The lower bound of the interval is included, via toBetweenIncludingLower. For example,
        // an entity dated at the interval's start is returned.
        S entity = get(dataClass, id);
        if (entity != null && time != null && !isInInterval(entity, time.toBetweenIncludingLower())) {
            return null;
        }
        return entity;
    }

    /**
     * Creates an empty instance of the stored class for every record, filled when the records
     * are loaded.
     */
    @Override
    public Map<Guid, T> allocateAll(@Nullable DateInterval time) {
        Map<Guid, T> result = new HashMap<>();
        Class<T> dataClass = getDataClass();
        PropertyUtil.split1(getTypeNames(dataClass), typeNamesPart -> {
            // Only the id and type columns are projected, so no record content is read or
            // deserialized here. Each entity is an empty instance of the concrete class named by
            // its type, made with Entity.create.
            ProjectionBuilder builder = new ProjectionBuilder();
            builder.append(Entity.ID.typedValue());
            builder.append(EntityRecord.TYPE.typedValue());
            List<CriteriaResult> rows = builder.buildAndList(
                    getSession().createCriteria(EntityRecord.class).add(EntityRecord.TYPE.isIn(typeNamesPart)));
            for (CriteriaResult row : rows) {
                Guid id = row.get(Entity.ID.typedValue());
                Class<? extends PersistedEntity> cls = EntityRecord.getClassByName(row.get(EntityRecord.TYPE.typedValue()));
                result.put(id, dataClass.cast(Entity.create(cls, id)));
            }
            return rows;
        });
        return result;
    }

    /**
     * Entities outside the interval are left out.
     */
    @Override
    public Collection<T> loadAll(@Nullable DateInterval time, UpdatableConversionContext conversion) {
        // Every record is deserialized before any time check. With a null time, the whole list is
        // returned as is.
        List<T> loaded = deserialize(getDataClass(), loadRecords(getDataClass(), null), conversion);
        if (time == null) {
            return loaded;
        }
        // The interval's lower bound is included, as in load.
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
     * @param criterion condition on the {@link EntityRecord} of the entities
     */
    @Override
    public <S extends T> Collection<S> findAll(Class<S> dataClass, Criterion criterion, @Nullable String indexModuleAlias,
                                               UpdatableConversionContext conv) {
        // The criterion applies to EntityRecord columns and is combined with the type-name
        // condition. Records of unrelated types never match.
        return deserialize(dataClass, loadRecords(dataClass, criterion), conv);
    }

    //~ Writing --------------------------------------------------------------------------------------------------------

    @NotNull
    private static EntityRecord loadRecordStrict(@NotNull PersistedEntity entity) {
        // update and delete go through this lookup, so they throw for an entity that has no
        // record. deleteIfExists does nothing in that case.
        EntityRecord record = HibernateUtil.getById(EntityRecord.class, entity.getId());
        if (record == null) {
            throw RestoException.format("Cannot find record for entity %s", Entity.defaultToString(entity));
        }
        return record;
    }

    @Override
    public void save(@NotNull T entity) {
        // Always creates a new record from the entity, without checking for an existing one.
        getSession().save(EntityRecord.createRecord(entity));
    }

    @Override
    public void update(@NotNull T entity) {
        // The persistent record stays the same; only its entity content is replaced before
        // session.update.
        EntityRecord record = loadRecordStrict(entity);
        record.setEntity(entity);
        getSession().update(record);
    }

    @Override
    public void delete(@NotNull T entity) {
        getSession().delete(loadRecordStrict(entity));
    }

    @Override
    public void deleteIfExists(@NotNull T entity) {
        EntityRecord record = HibernateUtil.getById(EntityRecord.class, entity.getId());
        if (record != null) {
            getSession().delete(record);
        }
    }

    /**
     * Writes the entity into its record, creating the record when there is none.
     *
     * @return the entity itself
     */
    @Override
    public <S extends T> S updateOrMerge(@NotNull S entity) {
        // A missing record goes through save, and an existing one is rewritten as in update. In
        // both cases the same instance is returned, not a copy.
        EntityRecord record = HibernateUtil.getById(EntityRecord.class, entity.getId());
        if (record == null) {
            save(entity);
        } else {
            record.setEntity(entity);
            getSession().update(record);
        }
        return entity;
    }

    /** The generator of the local ids of the entities of the loader. */
    @NotNull
    public LocalIdGenerator<T> getLocalidGenerator() {
        return localIdGenerator;
    }
}
