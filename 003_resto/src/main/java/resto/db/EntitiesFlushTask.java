/*
 * Takes a batch of cached entities for one revision and writes them into the database in one
 * Hibernate transaction. It first sorts the entities into create, update, delete and bump-revision
 * ID sets, keeping a deep clone of each one. Entities must be added with addCachedEntities (or
 * fromUnsavedData) inside the executor context before execute runs. execute drives
 * openSessionAndFlush, which locks the entities, opens the session, runs flush and commits; a
 * deadlock is retried once, and an invalid-data failure gets one more attempt in safe mode when
 * the properties allow it. flush groups the IDs by task, and performTasks orders the classes by
 * foreign keys before each EntityTask calls the class's loader. Static fields, guarded by
 * read-write locks, show other threads the running flush's database process id and the latest
 * flush messages.
 */
package resto.db;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import net.jcip.annotations.GuardedBy;

import org.apache.commons.lang3.Validate;
import org.hibernate.HibernateException;
import org.hibernate.classic.Session;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.core.EntityUtil;
import resto.core.RestoCoreProperties;
import resto.core.RestoExecutor;
import resto.core.RuntimeManager;
import resto.db.hibernate.DirtyCheckInterceptor;
import resto.db.hibernate.HibernateConfiguration;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.db.loaders.AllEntityLoaders;
import resto.db.loaders.CachedEntityLoader;
import resto.db.loaders.EntityLoader;
import resto.db.maintenance.DatabaseErrorCode;
import resto.db.mssql.SqlServerHelper;
import resto.db.revisions.RevisionDao;
import resto.server.ServerState;
import resto.utils.DateInterval;
import resto.utils.DateUtils;
import resto.utils.collect.CollectionsUtil;
import resto.utils.entitylock.EntityLockManager;
import resto.utils.entitylock.EntityLockingRequired;
import resto.utils.log4j.RestoLogger;

import static resto.core.RestoServiceLocator.get;

/**
 * Core of the to-db backup system, backups and saves data into database.
 */
public class EntitiesFlushTask {



    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Used as the backup value for every entity passed in by fromUnsavedData; openSessionAndFlush
     * leaves any backup that is the ALL_FIELDS_UPDATE marker itself out of the map given to
     * DirtyCheckInterceptor.
     */
    private static final ByValue<CachedEntity> ALL_FIELDS_UPDATE_BY_VALUE_WRAPPED = ByValue.wrap(EntitiesFlushTimer.ALL_FIELDS_UPDATE);

    /**
     * Text of the most recent flush log. logBeforeFlush replaces it, and logEntities and
     * logAfterFlush append to it, but only while debug logging is enabled.
     */
    @GuardedBy("LAST_MESSAGE_RW_LOCK")
    @Nullable
    private static String lastFlushMessages = null;

    /**
     * Write lock for replacing or appending lastFlushMessages, read lock for getLastFlushMessages.
     */
    private static final ReentrantReadWriteLock LAST_MESSAGE_RW_LOCK = new ReentrantReadWriteLock();

    /* Id of the db process serving the current flush transaction, or null when no flush is running.
    It is published for other threads through getCurrentDbProcessId(). */
    @GuardedBy("CURRENT_FLUSH_RW_LOCK")
    @Nullable
    private static Integer currentDbProcessId = null;

    /**
     * Write lock is taken by refreshCurrentDbProcessInfo when a session opens or closes, read lock
     * by getCurrentDbProcessId.
     */
    private static final ReentrantReadWriteLock CURRENT_FLUSH_RW_LOCK = new ReentrantReadWriteLock();

    /** Revision which tries to be installed into DB. */
    private final int revision;

    /**
     * Pending work by entity ID. These sets are cleared only after a successful commit, so after a
     * failed attempt they still describe the work that getUnsavedData and a retry use.
     */
    private final Set<Guid> entitiesToCreateIds = new HashSet<>();
    private final Set<Guid> entitiesToUpdateIds = new HashSet<>();
    private final Set<Guid> entitiesToDeleteIds = new HashSet<>();
    private final Set<Guid> entitiesToBumpRevisionIds = new HashSet<>();

    /**
     * Per ID: the live entity first added, or for a deleted-then-recreated ID the deleted
     * instance. Used for entity locking.
     */
    private final Map<Guid, CachedEntity> entitiesOriginal = new HashMap<>();
    /**
     * Per ID: the deep clone made when the entity was first added. flush writes these clones, and
     * getUnsavedData returns them.
     */
    private final Map<Guid, CachedEntity> entitiesCloned = new HashMap<>();
    /**
     * Per ID: the previous version used for dirty checking. A value may be null or the
     * ALL_FIELDS_UPDATE marker.
     */
    private final Map<Guid, CachedEntity> entitiesBackup = new HashMap<>();

    /** IDs of entities whose saving failed with an invalid data error during a safe mode flush. */
    private final Set<Guid> entitiesToRollback = new HashSet<>();
    /** Database versions of entities to rollback. */
    private final Map<Guid, CachedEntity> entitiesToRollbackSaved = new HashMap<>();


    /**
     * null means the last attempt succeeded; openSessionAndFlush sets it to INTERNAL_ERROR at the
     * start of each attempt.
     */
    private DatabaseErrorCode errorCode;
    private Throwable exception;
    /** Set when the normal flush attempt failed because of invalid data, even if the following
     * safe mode attempt succeeded. */
    private Throwable invalidDataException;

    /**
     * Linked hash set, so listeners are notified in insertion order and each appears once.
     */
    private final Collection<FlushTaskListener> listeners = Sets.newLinkedHashSet();

    public EntitiesFlushTask(int revision) {
        this.revision = revision;
    }

    /**
     * Rebuilds a task from data left over by an earlier failed task. Every entity goes in as an
     * update with the ALL_FIELDS_UPDATE marker as backup, and none as a create; Collectors.toMap
     * would throw if two equal entities were given.
     */
    public static EntitiesFlushTask fromUnsavedData(UnsavedData unsavedData) {
        //noinspection unchecked
        Map<CachedEntity, ByValue<CachedEntity>> updatedWithoutBackups =
            (Map) unsavedData.getEntities().stream().collect(Collectors.toMap(
                (e -> e),
                e -> ALL_FIELDS_UPDATE_BY_VALUE_WRAPPED
            ));
        EntitiesFlushTask flushTask = new EntitiesFlushTask(unsavedData.getRevision());
        flushTask.addCachedEntities(
            Collections.emptySet(),
            updatedWithoutBackups,
            unsavedData.getDeletedEntities(),
            unsavedData.getEntitiesToBumpRevision());
        return flushTask;
    }

    /**
     * Populates task with entities for persisting.
     * @param cachedEntitiesToCreate Entities to persist into the new DB rev.
     * @param cachedEntitiesToUpdate Entities that were persisted in the past and have changes in the new DB rev,
     *                               mapping to old versions of the entities.
     * @param cachedEntitiesToDelete Entities that were present in the past DB rev and have been deleted in the new DB rev.
     * @param nonCachedEntitiesToBumpRevision Entities for which only DB revision must be changed.
     */
    @SuppressWarnings("OverlyLongMethod")
    public void addCachedEntities(
        Collection<CachedEntity> cachedEntitiesToCreate,
        Map<CachedEntity, ByValue<CachedEntity>> cachedEntitiesToUpdate,
        Collection<CachedEntity> cachedEntitiesToDelete,
        Collection<CachedEntity> nonCachedEntitiesToBumpRevision
    ) {
        // Callers must already be inside the executor context, or the assertion fails.
        final RestoExecutor executor = get(RestoExecutor.class);
        executor.assertInsideContext();

        // Keyed by ID so that the create loop can remove IDs that are re-created in the same
        // batch.
        Map<Guid, CachedEntity> deletedEntities = new HashMap<>();
        for(CachedEntity entity: cachedEntitiesToDelete) {
            deletedEntities.put(entity.getId(), entity);
        }

        // Example: ID A is both created and deleted. A is removed from deletedEntities,
        // entitiesOriginal is pointed at the deleted instance, and A is listed as an update; the
        // delete loop then skips A.
        for (CachedEntity e: cachedEntitiesToCreate) {
            addEntity(e, null);
            CachedEntity deletedEntityWithSameId = deletedEntities.remove(e.getId());
            if(deletedEntityWithSameId == null) {
                entitiesToCreateIds.add(e.getId());
            } else {
                // The entity was deleted and re-created in one batch with one revision,
                // so it is persisted as an update
                entitiesOriginal.put(e.getId(), deletedEntityWithSameId);
                entitiesToUpdateIds.add(e.getId());
            }
        }
        for (Map.Entry<CachedEntity, ByValue<CachedEntity>> entry : cachedEntitiesToUpdate.entrySet()) {
            CachedEntity entity = entry.getKey();
            CachedEntity backup =
                entry.getValue() == null ?
                    null :
                    entry.getValue().value();
            // Entities also passed as created, or whose ID is still marked deleted, are skipped.
            // Because addEntity keeps only the first backup per ID, an ID already added keeps its
            // earlier backup.
            if (!cachedEntitiesToCreate.contains(entity) && !deletedEntities.keySet().contains(entity.getId())) {
                // Only non-created-and-non-removed entities need to be updated
                addEntity(entity, backup);
                entitiesToUpdateIds.add(entity.getId());
            }
        }
        // deletedEntities now holds only IDs that were not re-created.
        for (CachedEntity e: cachedEntitiesToDelete) {
            // Only really removed entities should be listed in entitiesToDelete
            if(deletedEntities.keySet().contains(e.getId())) {
                addEntity(e, null);
                entitiesToDeleteIds.add(e.getId());
            }
        }

        // Bump-revision entities are not checked against the other sets, so an ID could appear
        // here as well.
        for (CachedEntity entity : nonCachedEntitiesToBumpRevision) {
            addEntity(entity, null);
            entitiesToBumpRevisionIds.add(entity.getId());
        }
    }

    /**
     * Only the first call per ID records anything. The clone uses the by-value cutoff strategy, so
     * the flushed snapshot stays as it was even if the live entity is edited later in the context.
     * Validate.isTrue throws IllegalArgumentException if the clone is an instance the
     * EntityManager already holds.
     */
    private void addEntity(@NotNull CachedEntity entity, @Nullable CachedEntity backup) {
        final RestoExecutor executor = get(RestoExecutor.class);
        executor.assertInsideContext();

        // Store the entity with initial values, since it can be modified later in context
        if (!entitiesOriginal.containsKey(entity.getId())) {
            entitiesOriginal.put(entity.getId(), entity);
            final CachedEntity cloned = XMLConverter.INSTANCE.deepClone(entity, EntitiesCutoffStrategies.getByValueCachedEntityStrategy(), false, false);
            Validate.isTrue(!get(EntityManager.class).contains(cloned), "XMLConverter.deepClone is broken");

            entitiesCloned.put(entity.getId(), cloned);
            entitiesBackup.put(entity.getId(), backup);
        }
    }

    public CachedEntity getEntity(Guid id) {
        return entitiesOriginal.get(id);
    }

    /**
     * Returns the snapshot that flush writes, not the live entity.
     */
    public CachedEntity getEntityPersistedCopy(Guid id) {
        return entitiesCloned.get(id);
    }

    /** Perform merge of unsavedEntitiesBackup into entitiesBackup. */
    public void syncBackups(
        @NotNull Map<Guid, CachedEntity> unsavedEntitiesBackup
    ) {
        // Leaves both maps holding the union, with the argument's values winning. Example: task
        // {A:a1, C:c}, argument {A:a2, B:b}; both end as {A:a2, B:b, C:c}. putIfAbsent also fills
        // keys whose value in the argument is null.
        entitiesBackup.forEach(unsavedEntitiesBackup::putIfAbsent);
        entitiesBackup.putAll(unsavedEntitiesBackup);
    }

    /** Make an attempt (or attempts) to execute the task. */
    public void execute() {
        // Cleared here so that the value seen afterwards belongs to this run only.
        invalidDataException = null;

        openSessionAndFlush(false);

        // Only a single retry is made. If the retry deadlocks again, errorCode stays
        // DB_DEADLOCK_OCCURRED and the task is left failed.
        if(errorCode == DatabaseErrorCode.DB_DEADLOCK_OCCURRED) {
            // A deadlock is retried once
            LOG.warn.format(exception, "Normal flush attempt failed due to database deadlock, retrying transaction...");
            openSessionAndFlush(false);
        }

        // Checked after any deadlock retry, so an invalid-data failure from either the first
        // attempt or the retry leads to safe mode.
        if(errorCode == DatabaseErrorCode.DB_INVALID_DATA) {
            invalidDataException = exception;

            if (get(RestoCoreProperties.class).isAllowFlushInSafeMode()) {
                LOG.warn.format(exception, "Normal flush attempt failed, trying flush in safe mode");
                openSessionAndFlush(true);
            } else {
                LOG.warn.format(exception, "Normal flush attempt failed, safe mode disabled");
            }
        }
    }

    private void openSessionAndFlush(boolean safeMode) {
        // Preset to a failure so that any path not reaching the end of the try block counts as
        // failed.
        errorCode = DatabaseErrorCode.INTERNAL_ERROR;
        exception = null;
        try {
            final long start = System.nanoTime();
            // Guava's filterEntries returns a live view, so changes made to entitiesBackup by
            // syncBackups before the session opens are still seen.
            final Map<Guid, CachedEntity> backups = Maps.filterEntries(
                entitiesBackup, entry -> entry.getValue() != EntitiesFlushTimer.ALL_FIELDS_UPDATE
            );
            final EntityLockManager entityLockManager = get(EntityLockManager.class);
            // The property is in seconds; callRetry is given milliseconds.
            final long timeout = DateUtils.MILLIS_PER_SECOND * get(RestoCoreProperties.class).getFlushCheckDbProcessWaitPeriodSec();
            entityLockManager.callRetry(timeout, () -> {
                // Built inside the callable, so each retry locks the current set again, in a fixed
                // class-and-id order.
                List<Entity> entitiesToLock = entitiesOriginal.values().stream()
                    .filter(entity -> entity instanceof EntityLockingRequired)
                    .sorted(Entity.getClassIdComparator()) // sorting to prevent deadlocks
                    .collect(Collectors.toList());
                entityLockManager.lockAllEntities(entitiesToLock);
                final long startDbSession = System.nanoTime();
                // The session is opened only after all locks are held, with the configured
                // transaction timeout in milliseconds.
                HibernateSession.open(
                        new DirtyCheckInterceptor(false,
                                backups),
                        false,
                        get(RestoCoreProperties.class).getDbFlushTransactionTimeoutMs());
                try {
                    // Publishes the database process id serving this transaction for other threads
                    // to read.
                    refreshCurrentDbProcessInfo(HibernateSession.get());

                    logBeforeFlush("Trying to flush revision %d. Entities to create: %d, update: %d, delete: %d, bumpRevision: %d.");
                    flush(safeMode);
                    LOG.debug.format("Revision %d executing DML...", revision);
                    HibernateSession.commit();

                    final long commit = System.nanoTime();
                    double durationTotal = DateUtils.convertNanosToMillis(commit - start);
                    double durationHibernate = DateUtils.convertNanosToMillis(commit - startDbSession);

                    // Logged before the sets are cleared, so the counts show what was just
                    // written.
                    logAfterFlush("Successfully flushed revision %d. Entities created: %d, updated: %d, deleted: %d, revision bumped: %d. " +
                            "Total flush time: %.2fms, Ths =  %.2fms", durationTotal, durationHibernate);

                    // Listeners run after commit; notifyListeners swallows their exceptions, so a
                    // failing listener does not mark the flush as failed.
                    notifyListeners();

                    // After this, isEmpty returns true and getUnsavedData is empty. On any failure
                    // these lines are not reached, so the pending work is kept.
                    entitiesToCreateIds.clear();
                    entitiesToUpdateIds.clear();
                    entitiesToDeleteIds.clear();
                    entitiesToBumpRevisionIds.clear();
                } finally {
                    // The process id is cleared before the session closes, on success and on
                    // failure alike.
                    refreshCurrentDbProcessInfo(null);
                    HibernateSession.close();
                }
                return null;
            });

            // Reached only when callRetry returns normally; decodeDatabaseError maps any other
            // outcome to an error code.
            errorCode = null;
        } catch (Throwable e) {
            exception = e;
            errorCode = HibernateUtil.decodeDatabaseError(e);
        }
    }

    protected void flush(boolean safeMode) {
        // Creates go in first and updates second, so an ID listed in both ends up with UPDATE.
        Map<Guid, EntityTask> mapUpdate = Maps.newHashMap();

        for (Guid id : entitiesToCreateIds) {
            mapUpdate.put(id, EntityTask.CREATE);
        }
        for (Guid id : entitiesToUpdateIds) {
            mapUpdate.put(id, EntityTask.UPDATE);
        }

        Map<Guid, EntityTask> mapDelete = CollectionsUtil.createMapManyToOne(EntityTask.DELETE, entitiesToDeleteIds);

        Map<Guid, EntityTask> mapBumpRevision = Maps.newHashMap();
        for (Guid id : entitiesToBumpRevisionIds) {
            mapBumpRevision.put(id, EntityTask.BUMP_NON_CACHED_ENTITY_REVISION);
        }

        // Creates and updates are ordered with sortAscending true; deletes and bumps are ordered
        // with sortAscending false.
        performTasks(mapUpdate, safeMode, true);
        performTasks(mapDelete, safeMode, false);
        performTasks(mapBumpRevision, safeMode, false);

        get(RevisionDao.class).updateGlobalRevision(revision);
    }

    /**
     * A null session clears the published id. tryGetProcessId may also give null when no id can be
     * read.
     */
    private static void refreshCurrentDbProcessInfo(@Nullable Session session) {
        final Integer dbProcessId = session == null
            ? null
            : SqlServerHelper.tryGetProcessId(HibernateUtil.getJDBCConnection(session));
        CURRENT_FLUSH_RW_LOCK.writeLock().lock();
        try {
            currentDbProcessId = dbProcessId;
        } finally {
            CURRENT_FLUSH_RW_LOCK.writeLock().unlock();
        }

    }

    @Nullable
    public static Integer getCurrentDbProcessId() {
        CURRENT_FLUSH_RW_LOCK.readLock().lock();
        try {
            return currentDbProcessId;
        } finally {
            CURRENT_FLUSH_RW_LOCK.readLock().unlock();
        }
    }

    /**
     * The message is built and stored only when debug is enabled; it starts a new
     * lastFlushMessages text.
     */
    private void logBeforeFlush(final String pattern) {
        if (LOG.isDebugEnabled()) {
            final String message = String.format(pattern, revision, entitiesToCreateIds.size(), entitiesToUpdateIds.size(),
                entitiesToDeleteIds.size(), entitiesToBumpRevisionIds.size());
            writeLastFlushMessage(message, false);
            LOG.debug(message);
        }
    }

    private void logAfterFlush(final String pattern, final double durationTotal, final double durationHibernate) {
        if (LOG.isDebugEnabled()) {
            final String message = String.format(pattern, revision, entitiesToCreateIds.size(), entitiesToUpdateIds.size(),
                entitiesToDeleteIds.size(), entitiesToBumpRevisionIds.size(), durationTotal, durationHibernate);
            writeLastFlushMessage(message, true);
            LOG.debug(message);
        }
    }

    /**
     * Each line is prefixed with a timestamp. append true adds a new line; false replaces the
     * whole text.
     */
    private static void writeLastFlushMessage(String message, boolean append) {
        LAST_MESSAGE_RW_LOCK.writeLock().lock();
        try {
            String now = DateUtils.format(DateUtils.TIMESTAMP_FORMAT, new Date());
            if(append) {
                lastFlushMessages = lastFlushMessages + "\n" + String.format("%s %s", now, message);
            } else {
                lastFlushMessages = String.format("%s %s", now, message);
            }
        } finally {
            LAST_MESSAGE_RW_LOCK.writeLock().unlock();
        }
    }

    @Nullable
    public static String getLastFlushMessages() {
        LAST_MESSAGE_RW_LOCK.readLock().lock();
        try {
            return lastFlushMessages;
        } finally {
            LAST_MESSAGE_RW_LOCK.readLock().unlock();
        }
    }

    /**
     * Returns the revision to save entities into.
     */
    public int getRevision() {
        return revision;
    }

    /**
     * Checks if task does nothing, i.e. all entities fields are empty.
     */
    public boolean isEmpty() {
        // True after a successful execute, because openSessionAndFlush clears all four sets.
        return entitiesToCreateIds.isEmpty()
            && entitiesToUpdateIds.isEmpty()
            && entitiesToDeleteIds.isEmpty()
            && entitiesToBumpRevisionIds.isEmpty();
    }

    @NotNull
    public Set<Guid> getEntitiesToCreateIds() {
        // An unmodifiable view rather than a copy, so it shows later changes such as the clearing
        // after commit.
        @SuppressWarnings("ConstantConditions") @NotNull Set<Guid> ret = Collections.unmodifiableSet(entitiesToCreateIds);
        return ret;
    }

    @NotNull
    public Set<Guid> getEntitiesToUpdateIds() {
        @SuppressWarnings("ConstantConditions") @NotNull Set<Guid> ret = Collections.unmodifiableSet(entitiesToUpdateIds);
        return ret;
    }

    @NotNull
    public Set<Guid> getEntitiesToDeleteIds() {
        @SuppressWarnings("ConstantConditions") @NotNull Set<Guid> ret = Collections.unmodifiableSet(entitiesToDeleteIds);
        return ret;
    }

    @NotNull
    public Set<Guid> getEntitiesToBumpRevisionIds() {
        @SuppressWarnings("ConstantConditions") @NotNull Set<Guid> ret = Collections.unmodifiableSet(entitiesToBumpRevisionIds);
        return ret;
    }

    /**
     * Checks if task has succeeded.
     */
    public boolean isSucceeded() {
        return errorCode == null;
    }

    public DatabaseErrorCode getErrorCode() {
        return errorCode;
    }

    public Throwable getException() {
        return exception;
    }

    @SuppressWarnings("WeakerAccess")
    public Throwable getInvalidDataException() {
        return invalidDataException;
    }

    /**
     * Returns data which was not saved and still may be used to create a task to save.
     */
    public UnsavedData getUnsavedData() {
        // Built from the clones, not the live entities. Created and updated entities are merged
        // into one set, so a task rebuilt with fromUnsavedData treats them all as updates.
        UnsavedData data = new UnsavedData(revision);

        // These TreeSets use the class-and-id comparator, so two entries that compare equal are
        // kept only once.
        Set<CachedEntity> entities = new TreeSet<>(Entity.ENTITY_CLASS_ID_COMPARATOR);
        Set<CachedEntity> deletedEntities = new TreeSet<>(Entity.ENTITY_CLASS_ID_COMPARATOR);
        Set<CachedEntity> entitiesToBumpRevision = new TreeSet<>(Entity.ENTITY_CLASS_ID_COMPARATOR);
        for (Guid id : getEntitiesToCreateIds()) {
            entities.add(entitiesCloned.get(id));
        }
        for (Guid id : getEntitiesToUpdateIds()) {
            entities.add(entitiesCloned.get(id));
        }
        for (Guid id : getEntitiesToDeleteIds()) {
            deletedEntities.add(entitiesCloned.get(id));
        }
        for (Guid id : getEntitiesToBumpRevisionIds()) {
            entitiesToBumpRevision.add(entitiesCloned.get(id));
        }
        data.addEntities(entities, deletedEntities, entitiesToBumpRevision);

        return data;
    }

    public void performTasks(Map<Guid, EntityTask> entityTasks, boolean safeMode, boolean sortAscending) {
        // An empty map returns early, so no log line is written and no class sorting happens.
        if (entityTasks.isEmpty()) {
            return;
        }
        // Groups the clones, not the live entities, by their concrete class.
        Multimap<Class<? extends CachedEntity>, CachedEntity> byClass = splitByClass(entityTasks.keySet());
        logEntities(byClass, entityTasks);
        List<Class<? extends CachedEntity>> classes = new ArrayList<>(byClass.keySet());
        get(HibernateConfiguration.class).getForeignKeysHelper().sortPersistedClasses(classes, sortAscending);

        for (Class<? extends CachedEntity> cls : classes) {
            Collection<CachedEntity> entitiesForClass = byClass.get(cls);
            CachedEntityLoader loader = AllEntityLoaders.getEntityLoader(cls);
            // In safe mode a class with no loader is skipped with a warning; otherwise the
            // exception fails the whole attempt.
            if (loader == null) {
                String message = "Unpersistable entity class. No entity loader found for " + cls;
                if (safeMode) {
                    LOG.warn(message);
                    continue;
                }
                else {
                    throw new RestoException(message);
                }
            }
            // HashMultimap already drops equal values, so this catches distinct objects that share
            // one ID.
            Set<Guid> processedEntities = new HashSet<>();
            for (CachedEntity entity : entitiesForClass) {
                if (!processedEntities.add(entity.getId())) {
                    LOG.warn.format("Entity with same id has been already processed: %s", entity);
                    continue;
                }
                // noinspection OverlyBroadCatchBlock
                try {
                    EntityTask task = entityTasks.get(entity.getId());
                    if (LOG.isTraceEnabled()) {
                        LOG.trace(String.format("Performing %s on %s@%s", task.getName(), entity.getClass().getSimpleName(), entity.getId()));
                    }
                    task.process(loader, entity, safeMode);

                } catch (RuntimeException e) {
                    HibernateException hibernateException = RestoException.getCauseOfType(e, HibernateException.class);
                    // Only invalid-data Hibernate errors in safe mode are recorded, together with
                    // the stored row loaded from the EntityManager period start onward.
                    if(safeMode && hibernateException != null && HibernateUtil.isInvalidDataException(hibernateException)) {
                        LOG.warn.format("Entity save failed, will rollback to database version: %s %s", entity.getClass(), entity.getId());
                        entitiesToRollback.add(entity.getId());
                        @SuppressWarnings("ConstantConditions") DateInterval interval = new DateInterval(
                                get(EntityManager.class).getPeriodStartDate(),
                                null
                        );
                        CachedEntity savedEntity = loader.load(
                            entity.getClass(),
                            entity.getId(),
                            interval
                        );
                        // The stored row is kept only if it still has the same entity class
                        if(savedEntity != null && savedEntity.getClass() == entity.getClass()) {
                            entitiesToRollbackSaved.put(entity.getId(), savedEntity);
                        }
                    }
                    throw e;

                }
            }
        }
    }

    private void logEntities(Multimap<Class<? extends CachedEntity>, CachedEntity> byClass, Map<Guid, EntityTask> entityTasks) {
        if(LOG.isDebugEnabled()) {
            // Counts by task name, then by class simple name, both sorted. counts[0] is the number
            // of entities and counts[1] the sum of getItemsCount. Example: two updated entities of
            // one class with 3 and 5 items give {2, 8}.
            Map<String, Map<Class<? extends CachedEntity>, int[]>> byTaskClassCounts = new TreeMap<>();
            for (CachedEntity entity : byClass.values()) {
                Guid id = entity.getId();
                String taskName = entityTasks.get(id).getName();
                Comparator<Class<? extends CachedEntity>> comparator = Comparator.comparing(Class::getSimpleName);
                int[] counts = byTaskClassCounts.computeIfAbsent(taskName, c -> new TreeMap<>(comparator)).computeIfAbsent(entity.getClass(), c -> new int[2]);
                counts[0]++;
                counts[1] += entity.getItemsCount();
            }

            for (Map.Entry<String, Map<Class<? extends CachedEntity>, int[]>> byTask : byTaskClassCounts.entrySet()) {
                String entitiesByTask = String.format(
                    "Revision %d will %s: %s",
                    revision,
                    byTask.getKey(),
                    byTask.getValue().entrySet().stream()
                        .map(en -> EntityUtil.toStringEntitiesCount(en.getKey(), en.getValue()[0], en.getValue()[1]))
                        .collect(Collectors.joining(", ", "[", "]"))
                );
                // Each task line is appended to the message started by logBeforeFlush.
                writeLastFlushMessage(entitiesByTask, true);
                LOG.debug(entitiesByTask);
            }
        }
    }

    /**
     * Returns the internal map itself, so callers can see and change the task's snapshots.
     */
    public Map<Guid, CachedEntity> getEntitiesCloned() {
        return entitiesCloned;
    }

    private Multimap<Class<? extends CachedEntity>, CachedEntity> splitByClass(Collection<Guid> entityIds) {
        Multimap<Class<? extends CachedEntity>, CachedEntity> map = HashMultimap.create();
        for (Guid id : entityIds) {
            CachedEntity entity = entitiesCloned.get(id);
            // Checked only when assertions are enabled; otherwise a missing clone fails with a
            // NullPointerException on the next line.
            assert entity != null;
            final Class<? extends CachedEntity> cls = entity.getClass();
            map.put(cls, entity);
        }
        return map;
    }

    /**
     * Returns IDs of entities whose saving failed due to an invalid data error.
     */
    @SuppressWarnings("WeakerAccess")
    public Set<Guid> getEntitiesToRollback() {
        return entitiesToRollback;
    }

    public Map<Guid, CachedEntity> getEntitiesToRollbackSaved() {
        return entitiesToRollbackSaved;
    }

    /**
     * Returns true if there exist entities marked for rollback.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isMaySucceedOnRetry() {
        // True when a safe-mode attempt recorded at least one entity for rollback.
        return !entitiesToRollback.isEmpty();
    }

    /**
     * Package-private, so code in this package can override the outcome.
     */
    void setErrorCode(DatabaseErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    protected Collection<FlushTaskListener> getListeners() {
        return listeners;
    }

    /**
     * Replaces the contents rather than the collection, so the listeners field stays final.
     */
    protected void setListeners(Collection<FlushTaskListener> listeners) {
        this.listeners.clear();
        this.listeners.addAll(listeners);
    }

    /**
     * One try block wraps the whole loop, so an exception from one listener stops the later
     * listeners and is only logged.
     */
    private void notifyListeners() {
        //noinspection OverlyBroadCatchBlock
        try {
            for(FlushTaskListener listener : listeners) {
                listener.entityFlushTaskDone(this);
            }
        } catch (Exception e) {
            LOG.error.stacktrace(e);
        }
    }

    public Map<Guid, CachedEntity> getEntitiesOriginal() {
        return entitiesOriginal;
    }

    @Override
    public String toString() {
        return "EntitiesFlushTask@" + System.identityHashCode(this) + '{' +
                "create: " + entitiesToCreateIds.size() +
                ", update: " + entitiesToUpdateIds.size() +
                ", delete: " + entitiesToDeleteIds.size() +
                ", bumpRevision: " + entitiesToBumpRevisionIds.size() +
                ", errorCode: " + errorCode +
                ", exception: " + exception +
                ", revision: " + revision +
                '}';
    }

    /**
     * One strategy object per kind of operation. In safe mode each strategy flushes and clears the
     * session after every entity, so a database error is raised while that entity is being
     * processed.
     */
    private interface EntityTask {

        /**
         * Pauses only when the sleep property is set and the server state is STARTED_SUCCESSFULLY.
         * An interrupt ends the pause early and processing continues.
         */
        default void sleepIfNeed(CachedEntity entity) {
            final Integer flushTaskSleepIntervalSec = get(RestoCoreProperties.class).getSleepOnFlushInSeconds();
            if (flushTaskSleepIntervalSec != null) {
                final RuntimeManager runtimeManager = get(RuntimeManager.class);
                final ServerState state = runtimeManager.getState();

                if (state != ServerState.STARTED_SUCCESSFULLY) {
                    return;
                }

                // Converts seconds to milliseconds; for example, 5 becomes 5000.
                final int flushTaskSleepIntervalInMillis = flushTaskSleepIntervalSec * 1000;
                LOG.warn.format("Flush timer sleep during %s", flushTaskSleepIntervalInMillis);
                try {
                    Thread.sleep(flushTaskSleepIntervalInMillis);
                    LOG.warn.format("Flush task is unlocked to execute %s on %s", getName(), entity);
                } catch (InterruptedException e) {
                    LOG.warn.format(e, "Flush task sleep interrupted: ");
                }

            }
        }

        <T extends CachedEntity> void process(EntityLoader<T> loader, T entity, boolean safeMode);

        String getName();

        /**
         * Safe mode goes through updateOrMerge rather than save; normal mode uses save.
         */
        EntityTask CREATE = new EntityTask() {
            @Override
            public <T extends CachedEntity> void process(EntityLoader<T> loader, T entity, boolean safeMode) {
                sleepIfNeed(entity);


                if (safeMode) {
                    loader.updateOrMerge(entity);
                    HibernateSession.flushAndClear();
                } else {
                    loader.save(entity);
                }
            }

            @Override
            public String getName() {
                return "create";
            }
        };

        /**
         * Safe mode uses updateOrMerge; normal mode uses update.
         */
        EntityTask UPDATE = new EntityTask() {
            @Override
            public <T extends CachedEntity> void process(EntityLoader<T> loader, T entity, boolean safeMode) {
                sleepIfNeed(entity);

                if (safeMode) {
                    loader.updateOrMerge(entity);
                    HibernateSession.flushAndClear();
                } else {
                    loader.update(entity);
                }
            }

            @Override
            public String getName() {
                return "update";
            }
        };

        /**
         * Safe mode uses deleteIfExists; normal mode uses delete.
         */
        EntityTask DELETE = new EntityTask() {
            @Override
            public <T extends CachedEntity> void process(EntityLoader<T> loader, T entity, boolean safeMode) {
                sleepIfNeed(entity);

                if (safeMode) {
                    loader.deleteIfExists(entity);
                    HibernateSession.flushAndClear();
                } else {
                    loader.delete(entity);
                }
            }

            @Override
            public String getName() {
                return "delete";
            }
        };

        /**
         * Both modes run the same SQL update; safe mode only adds the per-entity session flush.
         */
        EntityTask BUMP_NON_CACHED_ENTITY_REVISION = new EntityTask() {
            @Override
            public <T extends CachedEntity> void process(EntityLoader<T> loader, T entity, boolean safeMode) {
                sleepIfNeed(entity);

                if (safeMode) {
                    bumpRevision(entity);
                    HibernateSession.flushAndClear();
                } else {
                    bumpRevision(entity);
                }
            }

            // Writes the entity's revision straight into the table named after its class simple
            // name, with revision and id bound as parameters, on the session's JDBC connection.
            private <T extends CachedEntity> void bumpRevision(T entity) {
                // Updates the revision column directly through JDBC
                HibernateSession.exec(() -> {
                    Connection connection = HibernateSession.getJDBCConnection();
                    new QueryBuilder(
                        "UPDATE " + entity.getClass().getSimpleName() + " \n" +
                            "   SET revision = ?                              \n" +
                            " WHERE id = ?                                    \n",
                        entity.getRevision(), entity.getId()
                    ).executeUpdate(connection);
                });
            }

            @Override
            public String getName() {
                return "bumpRevision";
            }
        };
    }
}
