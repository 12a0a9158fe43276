/*
 * Keeps the server's cached entities in memory and sends every create, update and delete through a
 * stack of transactions; the root transaction collects changes for flushing to the database.
 * loadData runs once at startup: it reads the global revision, loads persisted and period-bound
 * entities through their loaders, reconciles references and revisions, rewrites XML-stored values
 * that disagree with columns, then marks loading finished. After that, save, updating, update and
 * delete notify the current transaction first and then the inner EntityStorage listener, which
 * keeps the maps, the loader indexes and event multicasting in step. runTransacted pushes an inner
 * transaction for one worker. generateUpdateTask, readd and mergeAllUnsavedData move pending
 * changes to and from flush tasks.
 */
package resto.db;

import com.google.common.collect.Iterables;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.hibernate.Interceptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.IncorrectReferenceException;
import resto.RestoException;
import resto.core.EntityUtil;
import resto.core.RestoContexts;
import resto.core.RestoCoreProperties;
import resto.core.RestoExecutor;
import resto.core.RestoServiceLocator;
import resto.core.RuntimeManager;
import resto.core.ServiceContext;
import resto.core.ThreadInterrupter;
import resto.customization.EditionInfoProvider;
import resto.db.filter.DbGuidsFilter;
import resto.db.hibernate.HibernateConfiguration;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.type.ReferenceEntityType;
import resto.db.loaders.AllEntityLoaders;
import resto.db.loaders.CachedEntityLoader;
import resto.db.metadata.ForeignKeysHelper;
import resto.db.revisions.RevisionDao;
import resto.db.revisions.RevisionManager;
import resto.db.upgrade.XMLEntity;
import resto.db.upgrade.XMLEntityDao;
import resto.db.upgrade.XMLValue;
import resto.replication.Replicatable;
import resto.replication.modifyingnode.SpecificModifyingNodeTemplateImpl;
import resto.utils.DateInterval;
import resto.utils.DateUtils;
import resto.utils.Exceptions;
import resto.utils.collect.IdentityHashSet;
import resto.utils.log4j.MdcUtils;
import resto.utils.log4j.RepeatingLogger;
import resto.utils.log4j.RestoLogger;
import resto.validate.ChildValidationInfo;
import resto.validate.SimpleValidationInfo;
import resto.validate.ValidationProvider;

/**
 * Полностью асинхронный EntityManager.
 */
@ServiceContext({RestoContexts.AEM, RestoContexts.NOT_AEM})
public class AsyncEntityManager extends AbstractMemoryEntityManager {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    // Clone strategy handed to fixUndefinedEntities when loadData repairs references in non-strict
    // mode.
    private static final EntitiesCutoffStrategy ENTITY_CLONE_STRATEGY = EntitiesCutoffStrategies.getByValueCachedEntityStrategy();
    // Caps how many entities a warning prints. For example, 25 replaced entities are reported with
    // the count 25 but only 10 of them are listed.
    private static final int MESSAGE_ENTITIES_LIMIT = 10;

    // Tables that are checked after persisted loading. Rows found in them are not loaded; only
    // their count is reported as unsupported.
    private static final Set<String> DELETED_TABLES = Sets.newHashSet(
            "SalesReturnDocument"
    );

    // Set only by finishLoadData or setEntitiesLoaded. While it is true, loadData and
    // finishLoadData refuse to run. generateUpdateTask refuses to run while it is false.
    private boolean entitiesLoaded;

    // Applies a change to the maps, the indexes and the listeners. Each mutator calls it right
    // after it has told the current transaction.
    private final EntityStorage entityStorage = new EntityStorage();

    /**
     * Мультимапа "класс" -> "сущность". На самом деле тип значения не CachedEntity, а подтип класса-ключа.
     */
    private final Multimap<Class<? extends CachedEntity>, CachedEntity> entitiesByClass =
            LinkedHashMultimap.create();

    // Increased once for each entity with a revision below zero that
    // validateAndAdjustRevisionCached meets. A value above zero makes it log an error with a stack
    // trace.
    private int entitiesWithNegativeRevisionCount = 0;

    // Bottom of the transaction stack. It holds the next revision, the pending changes returned by
    // flushEntities, and the commit listeners.
    private final RootTransaction rootTransaction;
    // Top of the transaction stack. It starts as the root, and runTransacted swaps in an inner
    // transaction for the length of one worker.
    private Transaction<CachedEntity> currentTransaction;
    // True only while rollbackCurrentTransaction closes a non-root transaction. While it is true,
    // EntityStorage multicasts through rollbackEventMulticaster and leaves lastModifyNode as it
    // is.
    private boolean duringRollback;

    /**
     * Мапа "id" -> "соответствующая сущность". Содержит сущности, выделенные на время загрузки при запуске сервера.
     */
    private Map<Guid, CachedEntity> temporaryLoadMap = Maps.newHashMap();

    private static final int DEFAULT_PERIOD_LENGTH_DAYS = 60;

    /**
     * Дата начала периода пользователя.
     */
    private volatile @NotNull Date clientPeriodStartDate;

    private RestoCoreProperties restoProperties;
    // Computes period start dates, checks the last shrink date and runs commands with a session
    // and context, for this class.
    private AsyncEntityManagerUtil asyncEntityManagerUtil;
    private ValidationProvider validator;

    // Records which TransactionLocal holders were given a value under which transaction, so a
    // rollback can clear exactly those holders. A linked multimap keeps insertion order and stores
    // each transaction and holder pair at most once.
    private final Multimap<Transaction<?>, TransactionLocal<?>> txLocals = LinkedHashMultimap.create();

    // Checked on every mutation of the current thread, and used to make the thread
    // non-interruptable before a commit and before a rollback.
    private final @NotNull ThreadInterrupter threadInterrupter;

    public AsyncEntityManager(RestoCoreProperties restoProperties, RevisionManager revisionManager,
                              AsyncEntityManagerUtil asyncEntityManagerUtil, ValidationProvider validator,
                              @NotNull ThreadInterrupter threadInterrupter)
    {
        super(revisionManager);
        // The root transaction receives this manager, and the stack starts with only the root.
        this.rootTransaction = new RootTransaction(restoProperties, this);
        this.currentTransaction = rootTransaction;
        // A copy of the minimum date stands in until initPeriodStartDate, inside loadData,
        // computes the real server period.
        this.periodStartDate = DateUtils.copyDate(DateUtils.MIN_DATE);
        this.restoProperties = restoProperties;
        this.asyncEntityManagerUtil = asyncEntityManagerUtil;
        this.validator = validator;
        this.threadInterrupter = threadInterrupter;
    }

    // Synchronized and one-shot. It returns the global revision after both revision checks have
    // adjusted it. A load failure inside the first session still closes the session and empties
    // temporaryLoadMap before the exception leaves.
    public synchronized int loadData() {
        if (entitiesLoaded) {
            throw RestoException.format("Entities are already loaded");
        }
        //Для проверки ссылок между сущностями одному классу на другой
        ReferenceEntityType.setThrowOnNotFound(restoProperties.isDbStrictValidationOfReferences());

        // Filled by the interceptor with entities that must be loaded explicitly. They are added
        // only after every loader has run.
        final Collection<CachedEntity> forcedEntities = new ArrayList<>();

        // The interceptor resolves references through get(id), and get also searches
        // temporaryLoadMap. Every entity it is handed is parked there by id, so rows loaded later
        // can point to entities that are not yet in the entities map.
        Interceptor loadAllInterceptor = new LoadAllHibernateInterceptor(this::get, entity -> {
            temporaryLoadMap.put(entity.getId(), entity);
        }, forcedEntities);

        // One session serves the whole first phase: persisted loaders, the table checks, period
        // loaders and the non-cached revision check. The finally block closes it.
        HibernateSession.openUnchecked(loadAllInterceptor, true);

        // Collects the created and the uninitialized entities, plus the field-value replacements
        // reported by the loaders. The checks after the first session read all of them.
        final UpdatableConversionContext conversionContext = UpdatableConversionContext.newInstance(this);
        int revision;
        try {
            temporaryLoadMap.clear();

            // New changes take the next revision. For example, a stored global revision of 500
            // makes the root transaction start at 501.
            revision = RestoServiceLocator.get(RevisionDao.class).getGlobalRevision();
            rootTransaction.initRevision(revision + 1);
            LOG.info("Database revision: " + revision);

            // Entities already in memory are raised to at least the database revision. With a
            // database revision of 500, an entity at 480 becomes 500 and one at 510 stays at 510.
            for (CachedEntity entity : entities.values()) {
                if (entity.getRevision() < revision) {
                    entity.setRevision(revision);
                }
            }

            // Persisted loaders get a null interval, meaning every row regardless of date. The
            // runtime state is asserted before each loader.
            AllEntityLoaders.getPersistedEntityLoaders().forEach(loader -> {
                RestoServiceLocator.get(RuntimeManager.class).assertWorking(); //Долгая операция
                addAllOnLoad(loader, null, conversionContext);
            });

            // The server period has to be known before the shrink-date check and before the open
            // interval used by the period-bound loaders below.
            initPeriodStartDate();
            asyncEntityManagerUtil.checkLastDbShrinkDate(HibernateSession.getJDBCConnection(), periodStartDate);

            // A missing table is skipped. A table with rows only produces a warning with a stack
            // trace that gives the row count.
            DELETED_TABLES.forEach(table -> {
                if (!DBUtil.tableExists(HibernateSession.getJDBCConnection(), table)) {
                    return;
                }
                @SuppressWarnings("SqlDialectInspection")
                Number number = new QueryBuilder("SELECT COUNT (*) FROM " + table).uniqueResult(HibernateSession.getJDBCConnection(), 0L);
                if (number.longValue() > 0) {
                    LOG.warn.stacktrace(RestoException.format("Cannot load %d instances of %s: no longer supported", number.intValue(), table));
                }
            });

            // The interval has no end, so it covers everything from the server period start
            // onward.
            DateInterval dateInterval = new DateInterval(periodStartDate, null);
            Iterable<CachedEntityLoader<?>> cacheableNonPersistedEntityLoaders = AllEntityLoaders.getOnlyCachedEntityLoaders();

            LOG.info("Allocating cached entities in server period...");
            // First pass: every period-bound entity is allocated into temporaryLoadMap without
            // being loaded. The second pass can then resolve references between them whatever
            // order the loaders run in.
            for (CachedEntityLoader<?> loader : cacheableNonPersistedEntityLoaders) {
                RestoServiceLocator.get(RuntimeManager.class).assertWorking(); //Долгая операция
                temporaryLoadMap.putAll(loader.allocateAll(dateInterval));
            }

            LOG.info("Allocation completed, loading cached entities in server period...");
            for (CachedEntityLoader<?> loader : cacheableNonPersistedEntityLoaders) {
                RestoServiceLocator.get(RuntimeManager.class).assertWorking(); //Долгая операция
                addAllOnLoad(loader, dateInterval, conversionContext);
            }

            // Non-cached entities stay in the database, so their highest revision is read per
            // loader and may raise the global revision.
            revision = validateAndAdjustRevisionNonCached(revision);

            LOG.info("Executing forced loading if necessary...");
            // Each forced entity goes through the loader of its own runtime class. addOnLoad
            // merges it into an existing instance if its id is already in the map.
            for (CachedEntity forcedEntity : forcedEntities) {
                @SuppressWarnings("unchecked")
                CachedEntityLoader<CachedEntity> loader =
                        (CachedEntityLoader<CachedEntity>) AllEntityLoaders.getEntityLoader(forcedEntity.getClass());
                addOnLoad(loader, forcedEntity);
            }
            if (!forcedEntities.isEmpty()) {
                LOG.warn.format("Forced loading of %d entities", forcedEntities.size());
            }
        } finally {
            temporaryLoadMap.clear();
            //Clear temporary load map to free up memory. We need to initialize again instead of calling clear()
            // to detach its internal data structure from memory and free this memory.
            temporaryLoadMap = Maps.newHashMap();
            HibernateSession.close();
        }

        // Entities that were referenced but never filled by any loader. Each one is logged here,
        // whatever the strict setting.
        for (CachedEntity entity : conversionContext.getUninitializedEntities()) {
            LOG.warn.format("Found uninitialized entity: %s[%s]", entity.getClass().getSimpleName(), entity.getId());
        }

        // Strict mode: any uninitialized entity fails the load. The reference checker runs first,
        // so a detailed IncorrectReferenceException takes precedence; any other checker failure is
        // attached as suppressed to the count exception.
        if (restoProperties.isDbStrictValidationOfReferences()) {
            int uninitializedEntitiesCount = conversionContext.getUninitializedEntities().size();
            if (uninitializedEntitiesCount > 0) {
                RestoException restoException = RestoException.format("Found uninitialized entities: %d", uninitializedEntitiesCount);
                try {
                    EntitiesReferenceChecker checker = RestoServiceLocator.get(EntitiesReferenceChecker.class);
                    checker.validateBeforeCommit(conversionContext.getCreatedEntities());
                } catch (IncorrectReferenceException e) {
                    throw e;
                } catch (RuntimeException e) {
                    restoException.addSuppressed(e);
                }
                throw restoException;
            }
        } else {
            // Non-strict mode: each created entity gets its undefined references repaired. An
            // entity that changed is marked updated in the root transaction, so the repair reaches
            // the database on the next flush.
            for (CachedEntity loadedEntity : conversionContext.getCreatedEntities()) {
                boolean changed = XMLConverter.INSTANCE.fixUndefinedEntities(loadedEntity, conversionContext,
                        ENTITY_CLONE_STRATEGY, new IdentityHashSet<>());
                if (changed) {
                    LOG.warn("Fixed invalid references in " + loadedEntity.getClass().getName() + " " + loadedEntity.getId());
                    rootTransaction.onUpdated(loadedEntity);
                }
            }
        }
        LOG.debug("Data loaded, fixing references...");

        /*
         * Объект может ссылаться на другой, который загрузился позже.
         * В таком случае проставляем ссылку на уже загруженный объект.
         */
        for (CachedEntity entity : entities.values()) {
            EntityUtil.deepClone(entity, entity);
        }

        try {
            // A second session writes revision corrections and XML replacements. It requires that
            // the first session has been closed.
            if (HibernateSession.isOpened()) {
                throw RestoException.format("HibernateSession already opened");
            }
            HibernateSession.openUnchecked();
            // Runs after references are fixed and every entity is in the map, so the maximum is
            // taken over the complete cache.
            revision = validateAndAdjustRevisionCached(revision);

            {
                // The DAO is bound to the final revision, and updateWithSameRevision writes do not
                // advance it.
                XMLEntityDao xmlEntityDao = new XMLEntityDao(HibernateSession.getJDBCConnection(), revision);
                // Replacements are nested as field name, then entity class, then a pair of (column
                // value, XML value), then the affected entities. Each group is logged with up to
                // 10 of its entities.
                conversionContext.getFieldValueReplacements().forEach((fieldName, classReplacements) ->
                        classReplacements.forEach((clazz, pairReplacements) -> {
                            pairReplacements.forEach((replacementPair, entities) -> {
                                LOG.warn.stacktrace(RestoException.format("Replacing value stored in xml with column value: \"%s\" = '%s' instead of '%s': %s x %d%n%s",
                                        fieldName, replacementPair.getFirst(), replacementPair.getSecond(), clazz.getSimpleName(), entities.size(),
                                        entities.stream().limit(MESSAGE_ENTITIES_LIMIT).map(Object::toString).collect(Collectors.joining(System.lineSeparator()))));
                                // With writes enabled, each affected entity's XML property is
                                // overwritten with the column value. Otherwise only a read-only
                                // notice is logged, and the XML keeps the old value.
                                if (restoProperties.isDbWriteEnabled()) {
                                    entities.forEach(entity -> {
                                        XMLEntity xmlEntity = xmlEntityDao.load(entity.getId());
                                        XMLValue property = xmlEntity.getOrCreateProperty(fieldName);
                                        final Object newValue = replacementPair.getFirst();
                                        // A null column value is stored as an explicit null
                                        // property rather than an atom value.
                                        if (newValue == null) {
                                            property.makeNull();
                                        } else {
                                            property.setAtomValue(TypesUtil.getDataClass(newValue), newValue);
                                        }
                                        xmlEntityDao.updateWithSameRevision(xmlEntity);
                                    });
                                } else {
                                    LOG.warn("Query skipped: we are in read only mode");
                                }
                            });
                        }));
            }
            HibernateSession.commit();
        } finally {
            HibernateSession.close();
        }

        // Loaders are notified and the loaded flag is set before the GUID filter is built from
        // this manager.
        finishLoadData();
        if (this.isEntitiesLoaded()) {
            DbGuidsFilter.init(this);
        }
        return revision;
    }

    // The Hibernate session is cleared after each loader's batch to drop its first-level cache.
    // Any failure is wrapped with the loader's data class, and nothing from that batch is added.
    private synchronized <T extends CachedEntity> void addAllOnLoad(CachedEntityLoader<T> loader, final @Nullable DateInterval dateInterval,
                                                                    UpdatableConversionContext context) {
        Collection<T> loadedEntities;
        try {
            loadedEntities = loader.loadAll(dateInterval, context);
            HibernateSession.get().clear();
        } catch (Exception e) {
            throw RestoException.wrap(e).format("Cannot load entities of %s", loader.getDataClass());
        }
        for (T entity : loadedEntities) {
            addOnLoad(loader, entity);
        }
    }

    // If the id is already mapped, the new state is copied into the existing instance, so
    // references to that instance stay valid. The copy is bracketed by root-transaction
    // notifications so it is recorded as an update, and the instance is indexed again. Otherwise
    // the entity is registered as loaded, not created.
    private <T extends CachedEntity> void addOnLoad(CachedEntityLoader<T> loader, T entity) {
        CachedEntity oldValue = entities.get(entity.getId());
        if (oldValue != null) {
            rootTransaction.onLoaded(oldValue);
            rootTransaction.onUpdating(oldValue);
            EntityUtil.deepClone(entity, oldValue);
            loader.addToIndexes((T) oldValue, false);
            rootTransaction.onUpdated(oldValue);
        } else {
            loadCachedEntity(loader, entity, false);
        }
    }

    // Example: global revision 500 and a loader whose highest revision is 503. The stored global
    // revision becomes 503, and the root's next revision becomes 504. Later loaders compare
    // against the raised value.
    private int validateAndAdjustRevisionNonCached(int revision) {
        LOG.info("Validating revisions of non-cached entities...");
        for (CachedEntityLoader<?> loader : AllEntityLoaders.getOnlyNonCachedEntityLoaders()) {
            RestoServiceLocator.get(RuntimeManager.class).assertWorking(); //Долгая операция
            int nonCachedRevision = loader.loadMaxRevision();
            if (nonCachedRevision > revision) {
                LOG.warn.format("Actual revision of non-cached entities differs from DBVersion. Adjusting DBVersion. DBVersion: %d, max actual: %d, entities class: %s",
                        revision, nonCachedRevision, loader.getDataClass().getSimpleName());
                revision = nonCachedRevision;
                RestoServiceLocator.get(RevisionDao.class).updateGlobalRevision(revision);
                rootTransaction.initRevision(revision + 1);
            }
        }
        return revision;
    }

    // Tracks the highest revision among cached entities and the list of entities that share it.
    // Because the maximum starts at 0, negative revisions are logged but never win. Example:
    // database 500 and entities at 498, 502 and 502 give 502, with two entities listed; the global
    // revision becomes 502 and the next revision 503.
    private int validateAndAdjustRevisionCached(int revision) {
        LOG.info("Validating revisions of cached entities...");
        int actualRevision = 0;
        List<Replicatable> entitiesWithActualRevision = new ArrayList<>();
        for (Replicatable entity : entities.values()) {
            if (entity.getRevision() < 0) {
                entitiesWithNegativeRevisionCount++;
                LOG.error.format("Skipped entity with negative revision %d: %s", entity.getRevision(), entity);
            }

            int entityRevision = entity.getRevision();
            if (entityRevision > actualRevision) {
                actualRevision = entity.getRevision();
                entitiesWithActualRevision.clear();
                entitiesWithActualRevision.add(entity);
            } else if (entityRevision == actualRevision) {
                entitiesWithActualRevision.add(entity);
            }
        }
        if (entitiesWithNegativeRevisionCount > 0) {
            LOG.error.stacktrace(RestoException.format("%d entities with negative revision found. Please revert manual database modifications after maintenance.",
                    entitiesWithNegativeRevisionCount));
        }
        if (actualRevision > revision) {
            LOG.warn.format("Actual revision of some cached entities differs from DBVersion. Adjusting DBVersion. DBVersion: %d, max actual: %d, entities (%d total):%n%s",
                    revision, actualRevision,
                    entitiesWithActualRevision.size(),
                    entitiesWithActualRevision.stream().limit(MESSAGE_ENTITIES_LIMIT).map(Object::toString).collect(Collectors.joining(System.lineSeparator()))
            );
            revision = actualRevision;
            RestoServiceLocator.get(RevisionDao.class).updateGlobalRevision(revision);
            rootTransaction.initRevision(revision + 1);
        } else {
            LOG.info(String.format("Actual revisions of cached entities are valid. DBVersion: %d, max actual: %d", revision, actualRevision));
        }
        return revision;
    }

    // Public and callable without loadData. It calls onLoadingFinished on every loader in order,
    // then marks the entities as loaded. A second call throws IllegalStateException.
    public void finishLoadData() {
        if (entitiesLoaded) {
            throw Exceptions.illegalState("Entities are already loaded");
        }
        AllEntityLoaders.getAllLoadersOrdered().forEach((loader) -> {
            loader.onLoadingFinished();
        });
        entitiesLoaded = true;
    }

    /**
     * Загрузить сущность в мапы
     *
     * @param loader  - загрузчик кэшных сущностей
     * @param entity  - само значение
     * @param created - сущность только что создана
     */
    private <T extends CachedEntity> void loadCachedEntity(final @NotNull CachedEntityLoader<T> loader, final @NotNull T entity, final boolean created) {
        // The per-class multimap is keyed by the loader's root data class, not by the entity's own
        // class; this is why getAllCached filters subclasses. The created flag is passed on to the
        // loader's indexes.
        Class<? extends T> rootClass = loader.getDataClass();
        entities.put(entity.getId(), entity);
        entitiesByClass.put(rootClass, entity);
        loader.addToIndexes(entity, created);
    }

    @Transactional
    public void putNonCachedEntities(@NotNull Map<Guid, CachedEntity> nonCachedEntities) {
        // Registered in the current transaction, so get can find them by id until that transaction
        // is closed.
        currentTransaction.putAllNonCachedEntities(nonCachedEntities);
    }

    @Transactional
    public void putNonCachedEntitiesToBumpRevision(@NotNull Set<CachedEntity> nonCachedEntities) {
        // Every given entity is stamped with the highest uncommitted revision. The entities are
        // then handed to the root transaction rather than the current one.
        int revision = getRevisionManager().getMaxUncommittedRevision();
        nonCachedEntities.forEach(entity -> entity.setRevision(revision));
        rootTransaction.putAllNonCachedEntitiesToBumpRevision(nonCachedEntities);
    }

    public void validateAllEntities() {
        // Must run inside the executor context. The processed-object set is shared across all
        // entities and its size is logged; each error is prefixed with the entity's default
        // string. Errors throw in strict-on-load mode and are only warned about otherwise.
        RestoServiceLocator.get(RestoExecutor.class).assertInsideContext();

        int entitiesCount = entities.values().size();
        LOG.info(String.format("Validating %s entities", entitiesCount));
        SimpleValidationInfo validationInfo = new SimpleValidationInfo();
        IdentityHashSet<Entity> processedObjects = new IdentityHashSet<Entity>(entitiesCount);
        for (CachedEntity entity : entities.values()) {
            validator.validate(entity, new ChildValidationInfo(validationInfo, "%s: ", entity.defaultToString()), processedObjects);
        }
        LOG.info(String.format("Processed count: %s", processedObjects.size()));
        if (validationInfo.isError()) {
            String message = "Entities validation failed:\n" + validationInfo.getErrors();
            if (restoProperties.isDbStrictValidationOnLoad()) {
                throw new RestoException(message);
            }
            LOG.warn(message);
        } else {
            LOG.info("Validating all entities completed without errors");
        }
    }

    public boolean isEntitiesLoaded() {
        return entitiesLoaded;
    }

    public void setEntitiesLoaded(boolean entitiesLoaded) {
        this.entitiesLoaded = entitiesLoaded;
    }

    @Override
    public @NotNull Date getClientPeriodStartDate() {
        return clientPeriodStartDate;
    }

    public synchronized void initPeriodStartDate() {
        // The server period uses a shift of 0. The client period is then recomputed from it and
        // may be shifted.
        this.periodStartDate = asyncEntityManagerUtil.calcPeriodStartDate(0);
        initClientPeriodStartDate();
        if (LOG.isInfoEnabled()) {
            LOG.info("Server period start date: " + DateUtils.DATETIME_FORMAT.format(this.periodStartDate));
        }
    }

    public void initClientPeriodStartDate() {
        runTransacted(() -> {
            // The shift is the configured period-length shift when temporary replication is
            // enabled, the edition replicates RMS, or the current edition is a chain; otherwise it
            // is 0. The result is also pushed to RuntimeManager, and the whole step runs in its
            // own transaction.
            int step = (restoProperties.isTemporaryEnableReplication() || RestoServiceLocator.get(EditionInfoProvider.class).isReplicatingRms() ||
                    RestoServiceLocator.get(EditionInfoProvider.class).isCurrentEditionChain()) ? restoProperties.getDbPeriodLengthShift() : 0;
            this.clientPeriodStartDate = asyncEntityManagerUtil.calcPeriodStartDate(step);
            RestoServiceLocator.get(RuntimeManager.class).setClientPeriodStartDate(this.clientPeriodStartDate);
            if (LOG.isInfoEnabled()) {
                LOG.info("User period start date: " + DateUtils.DATETIME_FORMAT.format(this.clientPeriodStartDate));
            }
        });
    }

    @Override
    public synchronized void save(final @NotNull CachedEntity entity) {
        // Requires the executor context and a thread that is not flagged by threadInterrupter. A
        // duplicate id is rejected before any state changes, and the current transaction is told
        // before EntityStorage registers the entity.
        RestoServiceLocator.get(RestoExecutor.class).assertInsideContext();
        threadInterrupter.assertInterrupted(Thread.currentThread());
        if (entities.containsKey(entity.getId())) {
            throw RestoException.format("Entity with given id already exists: %s", entity.getId());
        }
        currentTransaction.onCreated(entity);
        entityStorage.onCreated(entity);
    }

    @Override
    public void updating(final @NotNull CachedEntity entity) {
        RestoExecutor restoExecutor = RestoServiceLocator.get(RestoExecutor.class);
        threadInterrupter.assertInterrupted(Thread.currentThread());
        // Entities this manager does not contain are ignored silently, and the context assertion
        // is skipped for them as well. update below follows the same rule.
        if (contains(entity)) {
            restoExecutor.assertInsideContext();
            currentTransaction.onUpdating(entity);
            entityStorage.onUpdating(entity);
        }
    }

    @Override
    public void update(final @NotNull CachedEntity entity) {
        RestoExecutor restoExecutor = RestoServiceLocator.get(RestoExecutor.class);
        threadInterrupter.assertInterrupted(Thread.currentThread());
        if (contains(entity)) {
            restoExecutor.assertInsideContext();
            currentTransaction.onUpdated(entity);
            entityStorage.onUpdated(entity);
        }
    }

    @Override
    public synchronized void delete(final @NotNull CachedEntity entity) {
        threadInterrupter.assertInterrupted(Thread.currentThread());
        RestoServiceLocator.get(RestoExecutor.class).assertInsideContext();
        // No containment check here. The transaction is told first, then EntityStorage removes the
        // entity when it is cached in memory.
        currentTransaction.onDeleted(entity);
        entityStorage.onDeleted(entity);
    }

    /**
     * Получить сущность
     *
     * @param id Строковое представление идентификатора
     * @return Возвращает сущность
     */
    @Deprecated
    private synchronized @Nullable
    CachedEntity get(String id) {
        // Guid.parseUUID must yield a value; a null result fails with NullPointerException.
        return get(Objects.requireNonNull(Guid.parseUUID(id)));
    }

    /**
     * Получить всю коллекцию сущностей класса
     *
     * @param className Простое имя класса сущностей
     * @return Возвращает коллекцию сущностей
     */
    @Deprecated
    private Collection<?> getAll(@NotNull String className) {
        // Scans every resolved entity class for a CachedEntity subtype with this simple name, and
        // the first match wins. An unknown name throws IllegalArgumentException.
        final Collection<Class<?>> classes = RestoServiceLocator.get(ClassPathEntityClassesResolver.class).getEntityClasses();
        for (Class<?> cls : classes) {
            if (CachedEntity.class.isAssignableFrom(cls) && className.equals(cls.getSimpleName())) {
                return getAllCached((Class<CachedEntity>) cls);
            }
        }
        throw new IllegalArgumentException("No such cached entity class: " + className);
    }

    @Override
    public synchronized @Nullable
    CachedEntity get(Guid id) {
        // Lookup order: the main map, then temporaryLoadMap (filled only during loadData), then
        // the non-cached entities of the current transaction.
        CachedEntity e = entities.get(id);
        if (e == null) {
            e = temporaryLoadMap.get(id); // сущности, загружаемые в момент старта
        }
        if (e == null) {
            e = currentTransaction.getNonCachedEntity(id); // некэшные сущности текущей транзакции
        }
        return e;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends CachedEntity> Collection<T> getAll(@NotNull Class<T> cls) {
        return getAllCached(cls);
    }

    /**
     * Получить все кэшированные сущности класса, включая подклассы.
     *
     * @param cls класс сущности
     */
    @Override
    public synchronized <T extends CachedEntity> Collection<T> getAllCached(Class<T> cls) {
        // Returns a fresh list in every case. If cls is a loader root class, its whole bucket is
        // copied. If cls has a root class, that bucket is filtered by runtime class. Otherwise, as
        // for a type spanning several roots, every loader's bucket whose data class is a subtype
        // of cls is gathered, in loader order.
        final Class<? extends CachedEntity> rootClass = AllEntityLoaders.getRootClass(cls);
        if (rootClass != null) {
            Collection<CachedEntity> rootEntities = entitiesByClass.get(rootClass);
            if (rootClass == cls) {
                return new ArrayList<>((Collection<T>) rootEntities);
            } else {
                ArrayList<CachedEntity> result = new ArrayList<>();
                for (CachedEntity entity : rootEntities) {
                    if (cls.isAssignableFrom(entity.getClass())) {
                        result.add(entity);
                    }
                }
                return (Collection<T>) result;
            }
        } else {
            ArrayList<CachedEntity> result = new ArrayList<>();
            for (CachedEntityLoader<?> loader : AllEntityLoaders.getAllLoadersOrdered()) {
                Class<? extends CachedEntity> baseClass = loader.getDataClass();
                if (cls.isAssignableFrom(baseClass)) {
                    result.addAll(entitiesByClass.get(baseClass));
                }
            }
            return (Collection<T>) result;
        }
    }

    /**
     * Получить кэшируемую сущность; если её нет в памяти, загрузить из БД и добавить в кэш.
     *
     * @param cls Класс
     * @param id  Идентификатор
     * @param <T> Тип сущности
     * @return Возвращает сущность
     */
    @Override
    @Nullable
    public <T extends CachedEntity> T getOrLoadCachedEntity(@NotNull Class<T> cls, @NotNull Guid id) {
        // Only cacheable loaders are allowed. The database read runs outside this object's lock,
        // in a read-only session through execUnsafe. Inside the lock the id is checked again, so
        // an instance registered meanwhile by another thread is returned instead of the newly
        // loaded one.
        T entity = get(cls, id);
        if (entity == null) {
            CachedEntityLoader<? super T> loader = AllEntityLoaders.getEntityLoader(cls);
            if (!loader.isCacheable()) {
                throw RestoException.format("Loading a non-cached entity of type %s is not allowed", cls.getName());
            }
            entity = RestoServiceLocator.get(RestoExecutor.class).execUnsafe(() -> {
                CachedEntity loadedEntity = HibernateSession.execReadonly(() -> loader.get(cls, id));
                return (T) loadedEntity;
            });
            if (entity != null) {
                // Copying the entity onto itself before it is published re-resolves its references
                // against the in-memory entities.
                EntityUtil.deepClone(entity, entity);
                synchronized (this) {
                    T loaded = get(cls, id);// pessimistic lock simulation for unsafe method
                    if (loaded != null) {
                        entity = loaded;
                    } else {
                        loadCachedEntity(loader, entity, false);
                    }
                }
            }
        }
        return entity;
    }

    public EntitiesFlushTask generateUpdateTask() {
        // When nothing is loaded, the exception carries RuntimeManager's start error as its cause,
        // if that service exists and recorded one. Otherwise a generic "not started" error is
        // thrown.
        if (!entitiesLoaded) {
            final RuntimeManager bean = RestoServiceLocator.getInstance().tryGetService(RuntimeManager.class);
            if (bean != null) {
                Throwable cause = bean.getStartError();
                if (cause != null) {
                    throw RestoException.wrap(cause).format("Entities not loaded: startup error occurred");
                }
            }
            throw RestoException.format("Entities not loaded: server not yet started or unknown error occurred");
        }
        RestoServiceLocator.get(RestoExecutor.class).assertInsideContext();
        return rootTransaction.flushEntities();
    }

    // Iterates over a copy of the input. A referenced entity is considered only if the foreign-key
    // helper also lists it. It is skipped when it is already managed or already in the input set.
    // Otherwise it is logged as a bug (repeats go through a RepeatingLogger by path) and skipped
    // if another entity holds its id. If not skipped, it is validated, with errors only logged,
    // and created directly through the transaction and EntityStorage, bypassing save.
    public <T extends CachedEntity> void saveReferencedEntities(Set<T> entitiesToSave) {
        try (RepeatingLogger rl = new RepeatingLogger()) {
            for (CachedEntity entity : Sets.newHashSet(entitiesToSave)) {
                Set<Entity> referencedEntitiesOld = RestoServiceLocator.get(HibernateConfiguration.class).getForeignKeysHelper()
                        .getReferencedEntities(entity);
                for (Map.Entry<String, CachedEntity> entry : ForeignKeysHelper.getAllReferencedEntities(entity).entrySet()) {
                    String pathToReferencedEntity = entry.getKey();
                    CachedEntity referencedEntity = entry.getValue();
                    if (!referencedEntitiesOld.contains(referencedEntity)) {
                        if (LOG.isTraceEnabled())
                            LOG.trace(String.format("referencedEntities doesn't contain entity '%s' referenced by '%s'. Skipping this entity.", referencedEntity, entity));
                        continue;
                    }
                    if (contains(referencedEntity) || entitiesToSave.contains(referencedEntity))
                        continue; //вот это - нормально, так и должно быть (в большинстве случаев)
                    LOG.info.format(rl, () -> pathToReferencedEntity, "BUG! Entity '%s' referenced by '%s' via '%s' path was not saved.", referencedEntity, entity, pathToReferencedEntity);
                    if (contains(referencedEntity.getId())) {
                        LOG.warn.format("Failed to save referenced entity - another entity with same id exists: %s", referencedEntity.getId());
                        continue;
                    }
                    SimpleValidationInfo validationInfo = new SimpleValidationInfo();
                    validator.validate(referencedEntity, validationInfo);
                    if (validationInfo.isError()) {
                        LOG.error.format("Failed to validate entity '%s' referenced by '%s' via '%s' path. Validation error: %s", referencedEntity, entity, pathToReferencedEntity,
                                validationInfo.getErrors());
                    }
                    currentTransaction.onCreated(referencedEntity);
                    entityStorage.onCreated(referencedEntity);
                }
            }
        }
    }

    public Date getLastChangeDate() {
        return rootTransaction.getLastChangeDate();
    }

    public void readd(EntitiesFlushTask flushTask) {
        RestoServiceLocator.get(RestoExecutor.class).assertInsideContext();
        // First undoes the entities the flush rejected. A managed entity with no saved copy is
        // force-deleted; one with a saved copy gets that copy force-merged back. Ids no longer in
        // memory are ignored.
        for (Guid id : flushTask.getEntitiesToRollback()) {
            CachedEntity savedEntity = flushTask.getEntitiesToRollbackSaved().get(id);
            CachedEntity cachedEntity = get(id);
            if (cachedEntity != null) {
                if (savedEntity == null) {
                    LOG.warn.format("Deleting invalid entity: %s %s", cachedEntity.getClass(), cachedEntity.getId());
                    cachedEntity.forcedDelete();
                } else {
                    LOG.warn.format("Rolling back invalid entity: %s %s", cachedEntity.getClass(), cachedEntity.getId());
                    savedEntity.forcedMerge();
                }
            }
        }
        // Only a failed flush gets its creations, updates and deletions queued again in the
        // current transaction.
        if (!flushTask.isSucceeded()) {
            readdEntities(currentTransaction, flushTask);
        }
    }

    // Only the transaction is notified, so the in-memory maps and indexes stay as they are. Ids
    // whose entity the task no longer holds are skipped. Updates are replayed as an updating and
    // updated pair, with business-field checks turned off between the two.
    private static void readdEntities(Transaction<CachedEntity> transaction, EntitiesFlushTask flushTask) {
        LOG.warn.format("Rescheduling creation of %d entities", flushTask.getEntitiesToCreateIds().size());
        for (Guid id : flushTask.getEntitiesToCreateIds()) {
            CachedEntity entity = flushTask.getEntity(id);
            if (entity == null) {
                continue;
            }
            transaction.onCreated(entity);
        }
        LOG.warn.format("Rescheduling update of %d entities", flushTask.getEntitiesToUpdateIds().size());
        for (Guid id : flushTask.getEntitiesToUpdateIds()) {
            CachedEntity entity = flushTask.getEntity(id);
            if (entity == null) {
                continue;
            }
            transaction.onUpdating(entity);
            entity.setBusinessFieldsCheckEnabled(false);
            transaction.onUpdated(entity);
        }
        LOG.warn.format("Rescheduling deletion of %d entities", flushTask.getEntitiesToDeleteIds().size());
        for (Guid id : flushTask.getEntitiesToDeleteIds()) {
            CachedEntity entity = flushTask.getEntity(id);
            if (entity == null) {
                continue;
            }
            transaction.onDeleted(entity);
        }
    }

    // The method returns early only when there is nothing to create, update or delete.
    public void mergeAllUnsavedData(EntitiesFlushTask flushTask) {
        // The root's next revision is taken from the task before any change is applied.
        rootTransaction.initRevision(flushTask.getRevision());
        List<CachedEntity> entitiesToCreateOrUpdate = new ArrayList<>();
        for (Guid id : flushTask.getEntitiesToCreateIds()) {
            CachedEntity entity = flushTask.getEntity(id);
            if (entity == null) {
                continue;
            }
            entitiesToCreateOrUpdate.add(entity);
        }
        for (Guid id : flushTask.getEntitiesToUpdateIds()) {
            CachedEntity entity = flushTask.getEntity(id);
            if (entity == null) {
                continue;
            }
            entitiesToCreateOrUpdate.add(entity);
        }
        List<CachedEntity> entitiesToDelete = new ArrayList<>();
        for (Guid id : flushTask.getEntitiesToDeleteIds()) {
            CachedEntity entity = flushTask.getEntity(id);
            if (entity == null) {
                continue;
            }
            entitiesToDelete.add(entity);
        }
        if (entitiesToCreateOrUpdate.isEmpty() && entitiesToDelete.isEmpty()) {
            return;
        }
        // The created and updated entities are put in order by the foreign-key helper before they
        // are classified and applied.
        RestoServiceLocator.get(HibernateConfiguration.class).getForeignKeysHelper().sortPersistedEntities(entitiesToCreateOrUpdate, true);
        List<CachedEntity> updatedEntities = new ArrayList<>();
        List<CachedEntity> createdEntities = new ArrayList<>();
        // Classification: an id not in memory means a creation, and the same class means an
        // update. A class mismatch is ignored with a warning; for example, an entity held as one
        // class cannot be replaced by an entity of a different class.
        for (CachedEntity entity : entitiesToCreateOrUpdate) {
            CachedEntity oldValue = this.entities.get(entity.getId());
            if (oldValue == null) {
                createdEntities.add(entity);
                continue;
            }
            if (oldValue.getClass() != entity.getClass()) {
                LOG.warn.format("Cannot merge entities of different classes, therefore ignoring update. Old class: %s, new class: %s. Old entity: %s, new entity: %s",
                        oldValue.getClass().getName(), entity.getClass().getName(), oldValue, entity);
                continue;
            }
            updatedEntities.add(entity);
        }
        for (CachedEntity entity : createdEntities) {
            // New entities are copied onto themselves to re-resolve their references, then pass
            // through save with all of its checks.
            EntityUtil.deepClone(entity, entity);
            save(entity);
        }
        for (CachedEntity entity : updatedEntities) {
            // The incoming state is copied into the existing instance, and the instance is then
            // copied onto itself to re-resolve its references. The updating and update calls
            // around it keep indexes and listeners consistent.
            CachedEntity oldValue = this.entities.get(entity.getId());
            updating(oldValue);
            EntityUtil.deepClone(entity, oldValue);
            EntityUtil.deepClone(oldValue, oldValue);
            update(oldValue);
        }
        for (CachedEntity entity : entitiesToDelete) {
            // An entity to delete that is no longer in memory is skipped without error.
            CachedEntity cachedEntity = this.entities.get(entity.getId());
            if (cachedEntity == null) {
                continue;
            }
            delete(cachedEntity);
        }
        // Finally, references from the merged entities to entities that were never saved are
        // created.
        saveReferencedEntities(Sets.newHashSet(Iterables.concat(createdEntities, updatedEntities)));
    }

    @Override
    public void runTransacted(@NotNull final Runnable transactionWorker, boolean readonly) {
        // The command runs through callNowWithSessionAndContext. For its duration the inner
        // transaction becomes current, and the previous one is restored in the finally block
        // whatever happens.
        Runnable cmd = new Runnable() {
            @Override
            public void run() {
                Transaction<CachedEntity> newTransaction = currentTransaction.createInnerTransaction();
                Transaction<CachedEntity> oldTransaction = currentTransaction;
                currentTransaction = newTransaction;
                try {
                    transactionWorker.run();
                    // для фьюч пробрасываем исключение, возникшее при выполнении задачи
                    if (transactionWorker instanceof RunnableFuture<?>) {
                        ((RunnableFuture<?>) transactionWorker).get(1, TimeUnit.NANOSECONDS);
                    }
                    // The thread is made non-interruptable before the commit starts. Any exception
                    // from the worker or the commit is rethrown as a RestoException.
                    setNonInterruptableBeforeCommit();
                    newTransaction.commit();
                } catch (Exception e) {
                    throw RestoException.rethrow(e);
                } finally {
                    // The close path runs after a commit as well as after a failure: the inner
                    // transaction is closed against EntityStorage and its transaction locals are
                    // cleared. Only then is the outer transaction made current again.
                    setNonInterruptableBeforeRollback();
                    rollbackCurrentTransaction();
                    currentTransaction = oldTransaction;
                }
            }

            private void setNonInterruptableBeforeCommit() {
                threadInterrupter.setInterruptable(Thread.currentThread(), MdcUtils.getRequestToken(), false);
            }

            private void setNonInterruptableBeforeRollback() {
                threadInterrupter.setInterruptable(Thread.currentThread(), MdcUtils.getRequestToken(), false);
            }
        };
        asyncEntityManagerUtil.callNowWithSessionAndContext(cmd);
    }

    public void addAfterTransactionCommitListener(ObjectEventListener<CachedEntity> listener) {
        // The listeners are attached to the root transaction as inner listeners, whichever
        // transaction is current. The three methods below follow the same rule.
        rootTransaction.addInnerAfterCommitListener(listener);
    }

    public void removeAfterTransactionCommitListener(ObjectEventListener<CachedEntity> listener) {
        rootTransaction.removeInnerAfterCommitListener(listener);
    }

    @Override
    public void addBeforeTransactionCommitListener(@NotNull TransactionCommitListener<CachedEntity> listener) {
        rootTransaction.addInnerBeforeCommitListener(listener);
    }

    @Override
    public void removeBeforeTransactionCommitListener(@NotNull TransactionCommitListener<CachedEntity> listener) {
        rootTransaction.removeInnerBeforeCommitListener(listener);
    }

    private Transaction<CachedEntity> getCurrentTransaction() {
        return currentTransaction;
    }

    public void clearPendingFlush() {
        // Commits the current transaction, then asks the root for a flush task and ignores the
        // task it returns.
        LOG.debug("Clearing pending flush...");
        commitCurrentTransaction();
        generateUpdateTask();
    }

    public void commitCurrentTransaction() {
        getCurrentTransaction().commit();
    }

    public void rollbackCurrentTransaction() {
        if (LOG.isTraceEnabled()) {
            LOG.trace("rollbackCurrentTransaction()");
        }
        // The root transaction is never closed here. While closing, EntityStorage sends events to
        // the rollback multicaster. A failure is only logged, and the transaction locals are
        // cleared in every case.
        if (currentTransaction != rootTransaction) {
            duringRollback = true;
            try {
                currentTransaction.close(entityStorage);
            } catch (Exception e) {
                LOG.warn.format(e, "Transaction rollback failed");
            } finally {
                duringRollback = false;
                clearCurrentTxLocals();
            }
        }
    }

    private void clearCurrentTxLocals() {
        // Iterates over a copy because each remove() deletes its own entry from txLocals.
        for (TransactionLocal<?> txLocal : Lists.newArrayList(txLocals.get(currentTransaction))) {
            txLocal.remove();
        }
    }

    // The loader is chosen by the entity's runtime class.
    private static <T extends CachedEntity> CachedEntityLoader<? super T> getEntityLoader(T entity) {
        Class<? extends CachedEntity> cls = entity.getClass();
        return AllEntityLoaders.getEntityLoader(cls);
    }

    @Override
    public @NotNull <T> TransactionLocal<T> newTransactionLocal(@NotNull String name) {
        return new MemoryTransactionLocal<>(name);
    }

    public void refreshRevision() {
        rootTransaction.refreshRevision();
    }

    // Applies each change to the in-memory structures after the transaction has recorded it.
    // Entities cached in memory live in the maps and loader indexes; others are held by the
    // current transaction.
    private class EntityStorage implements ObjectEventListener<CachedEntity> {

        @Override
        public void onCreated(CachedEntity entity) {
            // Unless the class is force-loaded, an entity outside the current period is rejected
            // before anything is registered.
            CachedEntityLoader<? super CachedEntity> loader = getEntityLoader(entity);
            boolean ignoreCheck = AllEntityLoaders.isForceLoadClass(entity.getClass());
            if (!ignoreCheck && !loader.isInInterval(entity, getCurrentPeriod(true))) {
                throw RestoException.format("Entity %s is not in current period: %s", entity, getCurrentPeriod(true));
            }
            if (loader.isCachedInMemory(entity)) {
                loadCachedEntity(loader, entity, true);
            } else {
                currentTransaction.putNonCachedEntity(entity);
            }
            if (!duringRollback) {
                // The change is marked as made by this node, unless the work runs for another node;
                // during rollback the restored value is kept.
                entity.setLastModifyNode(SpecificModifyingNodeTemplateImpl.getLastModifyNode(entity.getId()));
            }
            // Listeners hear of the creation only after the entity is reachable through get.
            getEventMulticaster().onCreated(entity);
        }

        @Override
        public void onUpdating(CachedEntity entity) {
            // The entity leaves its indexes before it changes, and onUpdated adds it back so the
            // indexes reflect the new field values.
            getEventMulticaster().onUpdating(entity);
            CachedEntityLoader<? super CachedEntity> loader = getEntityLoader(entity);
            if (loader.isCachedInMemory(entity)) {
                loader.removeFromIndexes(entity, false);
            }
        }

        @Override
        public void onUpdated(CachedEntity entity) {
            if (!duringRollback) {
                entity.setLastModifyNode(SpecificModifyingNodeTemplateImpl.getLastModifyNode(entity.getId()));
            }
            getEventMulticaster().onUpdated(entity);
            CachedEntityLoader<? super CachedEntity> loader = getEntityLoader(entity);
            // An entity that is no longer cached in memory but is still in the map is removed from
            // the maps and indexes.
            if (loader.isCachedInMemory(entity)) {
                loader.addToIndexes(entity, false);
            } else if (entities.containsKey(entity.getId())) {
                deleteInternal(entity, loader);
            }
        }

        @Override
        public void onDeleted(CachedEntity entity) {
            CachedEntityLoader<? super CachedEntity> loader = getEntityLoader(entity);
            if (loader.isCachedInMemory(entity)) {
                deleteInternal(entity, loader);
            }
            // The removal happens before listeners are told.
            getEventMulticaster().onDeleted(entity);
        }

        private void deleteInternal(CachedEntity entity, CachedEntityLoader loader) {
            // Removal is by id. A missing id throws. If the caller passed a copy, a warning is
            // logged and the stored original is what leaves the multimap and the indexes.
            final CachedEntity original = entities.remove(entity.getId());
            if (original == null) {
                throw RestoException.format("Entity with given id does not exists: %s", entity);
            }
            if (entity != original) {
                LOG.warn.format("Deleting entity via it's copy: %s", entity);
            }
            entitiesByClass.remove(loader.getDataClass(), original);
            loader.removeFromIndexes(original, true);
        }

        private ObjectEventListener<CachedEntity> getEventMulticaster() {
            return (duringRollback ? rollbackEventMulticaster : eventMulticaster);
        }
    }

    /**
     * @see TransactionLocal
     */
    private class MemoryTransactionLocal<T> implements TransactionLocal<T> {
        /**
         * The value lives in the holder itself rather than per transaction. txLocals only records
         * the transaction that was current when the value was first set, so that transaction's
         * rollback can clear it.
         */
        private String name;
        private T value;

        public MemoryTransactionLocal(@NotNull String name) {
            this.name = name;
        }

        @Override
        public T get() {
            RestoServiceLocator.get(RestoExecutor.class).assertInsideContext();
            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format("State requested. Holder: %s, current value: %s, current state map: %s", this, value, txLocals));
            }
            return value;
        }

        @Override
        public void set(T value) {
            RestoServiceLocator.get(RestoExecutor.class).assertInsideContext();
            // A null value behaves like remove(). A non-null value is registered under the current
            // transaction only when the holder is not yet registered under any transaction.
            if (value != null) {
                this.value = value;
                if (!txLocals.containsValue(this)) {
                    txLocals.put(currentTransaction, this);
                }
            } else {
                remove();
            }
            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format("State changed. Holder: %s, New value: %s, new state map: %s", this, value, txLocals));
            }
        }

        @Override
        public void remove() {
            value = null;
            // Only the pair for the current transaction is removed; a registration under another
            // transaction stays.
            txLocals.remove(currentTransaction, this); //remove entry {transaction : this} ignoring value
            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format("State changed. Holder: %s, New value: %s, new state map: %s", this, value, txLocals));
            }
        }

        @Override
        public String toString() {
            // Identity hash plus name, so different holders that share a name can be told apart in
            // trace logs.
            return String.format("%s@%s '%s'", this.getClass().getSimpleName(), System.identityHashCode(this), name);
        }
    }
}
