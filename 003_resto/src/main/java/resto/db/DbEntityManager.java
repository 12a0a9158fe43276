/*
 * Implements the entity manager on top of a Hibernate session. Writes go to a loader chosen by
 * entity type, and transactions run through HibernateSession with an interceptor owned by this
 * manager. That interceptor carries the change events: on each save, dirty flush or delete it
 * first runs the registered sync listeners, which may alter the row state, then notifies the
 * inherited event multicaster. When a transaction completes it forwards to the Synchronization
 * listeners. Read-only sessions are opened without this interceptor, and that is how a read-only
 * transaction is recognised. The period and bulk-load hooks do nothing here.
 */
package resto.db;

import com.google.common.collect.MapMaker;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

import javax.transaction.Status;
import javax.transaction.Synchronization;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.type.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.core.EntityUtil;
import resto.core.RestoServiceLocator;
import resto.core.RuntimeManager;
import resto.db.hibernate.DefaultHibernateInterceptor;
import resto.db.hibernate.HibernateSession;
import resto.db.loaders.DbCachedEntityLoader;
import resto.db.loaders.DbEntityLoader;
import resto.db.loaders.DbPersistedEntityLoader;
import resto.index.IntervalCriteria;
import resto.utils.DateUtils;
import resto.utils.Exceptions;
import resto.utils.Listeners;
import resto.utils.log4j.RestoLogger;
import resto.validate.ValidationProvider;

public class DbEntityManager extends AbstractEntityManager {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * The sync multicaster calls these listeners in registration order; the copy-on-write list
     * lets each iteration run over a snapshot while listeners are added or removed. The
     * constructor registers the entity validator first.
     */
    private final List<SyncEntityToDbListener> syncEventListeners = new CopyOnWriteArrayList<SyncEntityToDbListener>();
    private final SyncEntityToDbEventMulticaster syncEventMulitcaster = new SyncEntityToDbEventMulticaster();    

    private final DbCachedEntityLoader cachedEntityLoader = new DbCachedEntityLoader();
    /**
     * Non-persisted cached entities go to cachedEntityLoader; persisted entities and every
     * class-based lookup go to this loader, which is built in the constructor because it takes
     * this manager as an argument.
     */
    private final DbPersistedEntityLoader persistedEntityLoader;

    /**
     * Receives beforeCompletion and afterCompletion from the interceptor when a writable
     * transaction ends.
     */
    private final Listeners<Synchronization> txProgressListeners = Listeners.create(Synchronization.class);
        
    /**
     * One instance is handed to every writable session, and the read-only check compares the
     * session's interceptor against this exact instance, so it has to stay the same object.
     */
    private final DBEntityManagerHibernateInterceptor hibernateInterceptor = new DBEntityManagerHibernateInterceptor(false);
    
    public DbEntityManager() {
        persistedEntityLoader = new DbPersistedEntityLoader(this);
        syncEventListeners.add(new EntityValidator());
    }
    
    public void addDbListener(SyncEntityToDbListener listenerSync) { 
        syncEventListeners.add(listenerSync);
    }
    
    public void removeDbListener(SyncEntityToDbListener listenerSync) {
        // Unlike removeTxProgressListener, removing a listener that was never registered is an
        // error here.
        if (!syncEventListeners.remove(listenerSync)) {
            throw Exceptions.illegalState("Deleted listenerSync '%s' was not found!", listenerSync);
        }
    }

    /*
     * BEGIN DISPATCHING TO DB LOADERS 
     */
    
    @Override
    public void save(@NotNull CachedEntity entity) {
        if (LOG.isTraceEnabled()) LOG.trace("save(" + Entity.defaultToString(entity) + ")");
        // The read-only check comes before dispatch, so nothing reaches a loader in a read-only
        // transaction.
        assertNotReadonly();
        getLoader(entity).save(entity);
    }

    protected void assertNotReadonly() {
        if (isCurrentTransactionReadonly()) {
            throw Exceptions.illegalState("Cannot modify data in read-only transaction");
        }
    }

    @Override
    protected boolean isCurrentTransactionReadonly() {
        // Without an open session there is no transaction that could be read-only, so writes
        // outside a transaction pass this check.
        if (!HibernateSession.isOpened()) return false;
        // runTransacted opens read-only sessions with a null interceptor and writable ones with
        // hibernateInterceptor, so any other interceptor marks the session read-only. Example:
        // readonly=true passes null, null is not equal to hibernateInterceptor, so this returns
        // true.
        return !(hibernateInterceptor.equals(HibernateSession.getInterceptor()));
    }
    
    @Override
    public void initialize() {
        // The persisted loader is initialized in its own transaction before the base
        // initialization runs.
        runTransacted(() -> persistedEntityLoader.initialize());
        super.initialize();
    }
    
    @SuppressWarnings("unchecked")
    private <T extends CachedEntity> DbEntityLoader<? super T> getLoader(T entity) {
        // The choice depends on runtime type: a PersistedEntity goes to the persisted loader and
        // any other CachedEntity to the cached loader. The unchecked casts only adjust the generic
        // bound.
        if (entity instanceof PersistedEntity) {
            return (DbEntityLoader<? super T>) persistedEntityLoader;
        } else {
            return (DbEntityLoader<? super T>) cachedEntityLoader;
        }
    }

    private <T extends CachedEntity> DbEntityLoader<? super T> getLoader(Class<T> cls) {
        // Class-based lookups (get, getAll) always use the persisted loader, whatever class is
        // passed.
        return persistedEntityLoader;
    }

    @Override
    public <T extends CachedEntity> T get(@NotNull Class<T> cls, @NotNull Guid id) {
        if (LOG.isTraceEnabled()) LOG.trace(String.format("get for (cls=%s, id=%s)", cls, id));
        T result = getLoader(cls).get(cls, id);
        if (LOG.isTraceEnabled()) LOG.trace("get(" + result + ')');
        return result;
    }

    @Override
    public boolean contains(@NotNull CachedEntity entity) {
        // Persisted entities are checked by the loader; other entities are checked by membership
        // in the current Hibernate session.
        if (entity instanceof PersistedEntity) {
            return persistedEntityLoader.contains((PersistedEntity)entity);
        } else {        
            return HibernateSession.get().contains(entity);
        }
    }

    public void flushToListeners() {
        // Flushing runs Hibernate's dirty checking, which drives the interceptor's onFlushDirty
        // callbacks and through them the listeners.
        HibernateSession.flush();
    }
    
    @Override
    public void updating(@NotNull CachedEntity entity) {
        // An entity this manager does not contain is ignored silently: there is no read-only check
        // and no updating event.
        if (contains(entity)) {
            if (LOG.isTraceEnabled()) LOG.trace("updating(" + Entity.defaultToString(entity) + ")");
            assertNotReadonly();
            eventMulticaster.onUpdating(entity);
        }
    }

    @Override
    public void update(@NotNull CachedEntity entity) {
        // Same guard as updating: only contained entities reach the loader.
        if (contains(entity)) {
            if (LOG.isTraceEnabled()) LOG.trace("update(" + Entity.defaultToString(entity) + ")");
            assertNotReadonly();
            getLoader(entity).update(entity);
        }
    }

    public <S extends CachedEntity> S merge(@NotNull S entity) {
        if (LOG.isTraceEnabled()) LOG.trace("merge(" + Entity.defaultToString(entity) + ")");
        assertNotReadonly();
        return getLoader(entity).updateOrMerge(entity);
    }

    @Override
    public void delete(@NotNull CachedEntity entity) {
        if (LOG.isTraceEnabled()) LOG.trace("delete(" + Entity.defaultToString(entity) + ")");
        assertNotReadonly();
        getLoader(entity).delete(entity);
    }
    
    @Override
    public <T extends CachedEntity> Collection<T> getAll(@NotNull Class<T> cls) {
        return getLoader(cls).getAll(cls);
    }

	@Override
	public <T> T callTransacted(@NotNull Callable<T> transactionWorker, boolean readonly, boolean lazyResult) {
		// The FutureTask keeps the worker's result. runTransacted recognises it as a
		// RunnableFuture and rethrows its failure inside the session, so the task has already
		// completed when get is called below.
		FutureTask<T> task = new FutureTask<>(transactionWorker);
		runTransacted(task, readonly, lazyResult);
		try {
			// get wraps a worker failure in ExecutionException; any exception here is passed to
			// RestoException.rethrow.
			return task.get();
		} catch (Exception e) {
			throw RestoException.rethrow(e);
		}
	}

	@Override
	public void runTransacted(@NotNull Runnable transactionWorker, boolean readonly, boolean lazyResult) {
		Runnable worker;
		// A nested call runs inside the surrounding transaction unchanged; only an outermost call
		// first resolves terminal session references.
		if (isInsideTransaction()) {
			worker = transactionWorker;
		} else {
			worker = () -> {
				TerminalSessionReferencesResolver termSessRefResolver = 
						RestoServiceLocator.get(TerminalSessionReferencesResolver.class);
				// Runs inside the new session, before the caller's worker.
				termSessRefResolver.resolveCurrentSessionReferences();

				transactionWorker.run();
			};
		}
		// A future keeps the worker's exception to itself; it is thrown here, as the in-memory
		// manager does, so the transaction rolls back instead of committing the changes before it.
		if (transactionWorker instanceof RunnableFuture<?>) {
			final Runnable futureWorker = worker;
			worker = () -> {
				futureWorker.run();
				try {
					((RunnableFuture<?>) transactionWorker).get();
				} catch (Exception e) {
					throw RestoException.rethrow(e);
				}
			};
		}
		// Only a call made with no open session asks for a new one; a nested call joins the open
		// session. readonly selects the interceptor, null or hibernateInterceptor, which is what
		// isCurrentTransactionReadonly tests.
		boolean requiresNewSession = !HibernateSession.isOpened();
		HibernateSession.exec(worker, requiresNewSession, readonly, lazyResult,
				readonly ? null : hibernateInterceptor);
	}

	@Override
	public void runWithNewTransaction(@NotNull Runnable transactionWorker, boolean readonly) {
		// Refusing to nest guarantees that the runTransacted call below opens a fresh session.
		if (HibernateSession.isOpened()) {
			throw Exceptions.illegalState("Cannot run with new transaction: transaction is already opened");
		} else {
			runTransacted(transactionWorker, readonly);
		}
	}

	@Override
	public void runTransacted(@NotNull Runnable transactionWorker, boolean readonly) {
		// The two-argument form sets lazyResult to false.
		runTransacted(transactionWorker, readonly, false);
	}	
    
    public void addTxProgressListener(Synchronization listener) {
        txProgressListeners.add(listener);
    }

    public void removeTxProgressListener(Synchronization listener) {
        txProgressListeners.remove(listener);
    }

    private class SyncEntityToDbEventMulticaster implements SyncEntityToDbListener {
        @Override
        public boolean onSave(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
            boolean wasModified = false;
            // Every listener is called even after one reports a change. The result is true if any
            // of them modified the state array, and it goes back to Hibernate. Example: the
            // validator returns false and one other listener returns true, so the result is true.
            for (SyncEntityToDbListener listener : syncEventListeners) {
                if (listener.onSave(entity, id, state, propertyNames, types)) {
                    wasModified = true;
                }
            }
            return wasModified;
        }

        @Override
        public boolean onFlushDirty(Object entity, Serializable id, Object[] currentState, Object[] previousState,
                String[] propertyNames, Type[] types) {
            boolean wasModified = false;
            for (SyncEntityToDbListener listener : syncEventListeners) {
                if (listener.onFlushDirty(entity, id, currentState, previousState, propertyNames, types)) {
                    wasModified = true;
                }
            }
            return wasModified;
        }

        @Override
        public void onDelete(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
            for (SyncEntityToDbListener listener : syncEventListeners) {
                listener.onDelete(entity, id, state, propertyNames, types);
            }
        }
    }

    /**
     * Validates the entity through the ValidationProvider on every save and dirty flush. It never
     * changes state, so it returns false, and it does nothing on delete.
     */
    private static class EntityValidator implements SyncEntityToDbListener {
        @Override
        public boolean onSave(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
            RestoServiceLocator.get(ValidationProvider.class).validate(entity);
            return false;
        }

        @Override
        public boolean onFlushDirty(Object entity, Serializable id, Object[] currentState, Object[] previousState,
                String[] propertyNames, Type[] types) {
            RestoServiceLocator.get(ValidationProvider.class).validate(entity);
            return false;
        }

        @Override
        public void onDelete(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
        }
    }
    
    private class DBEntityManagerHibernateInterceptor extends DefaultHibernateInterceptor {
        public DBEntityManagerHibernateInterceptor(boolean readOnly) {
            super(readOnly);
        }

        @Override
        public boolean onSave(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
            // Sync listeners run first because they may rewrite the state. The created event
            // follows, and the listeners' verdict is returned to Hibernate.
            boolean wasStateModified = syncEventMulitcaster.onSave(entity, id, state, propertyNames, types);
            CachedEntity cachedEntity = resolveCachedEntity(entity);
            if (cachedEntity != null) {
                eventMulticaster.onCreated(cachedEntity);
            }
            return wasStateModified;
        }

        @Override
        public boolean onFlushDirty(
            Object entity, 
            Serializable id, 
            Object[] currentState, 
            Object[] previousState, 
            String[] propertyNames, 
            Type[] types
        ) {
            boolean wasStateModified = 
                syncEventMulitcaster.onFlushDirty(entity, id, currentState, previousState, propertyNames, types);
            CachedEntity cachedEntity = resolveCachedEntity(entity);
            if (cachedEntity != null) {
                eventMulticaster.onUpdated(cachedEntity);
            }
            return wasStateModified;
        }

        @Override
        public void onDelete(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
            // Unlike save and dirty flush, sync listeners hear about a delete only when the entity
            // is a CachedEntity.
            if (entity instanceof CachedEntity) {
                syncEventMulitcaster.onDelete(entity, id, state, propertyNames, types);
            }
            CachedEntity cachedEntity = resolveCachedEntity(entity);
            if (cachedEntity != null) {
                eventMulticaster.onDeleted(cachedEntity);
            }
        }

        @Override
        public void beforeTransactionCompletion(Transaction tx) {
            txProgressListeners.getMulticaster().beforeCompletion();
        }

        @Override
        public void afterTransactionCompletion(Transaction tx) {
            // Only a commit is reported exactly; any other outcome, including a rollback, is
            // reported as STATUS_UNKNOWN.
            int status = tx.wasCommitted() ? Status.STATUS_COMMITTED : Status.STATUS_UNKNOWN;
            txProgressListeners.getMulticaster().afterCompletion(status);
        }

        /**
         * Hack for mulitcasting events to observers (this kind of events should be caught AFTER entity is saved to db) 
         * when subject is {@link EntityRecord}: in this case we get reference to corresponding {@link CachedEntity} 
         * insance currently processed by loader. It's not quite correct but it work because all updates to db 
         * actually occur though attached cached entities and not though these detached "buffers".   
         */
        @Nullable
        private CachedEntity resolveCachedEntity(Object entity) {
            if (entity instanceof CachedEntity) {
                return (CachedEntity) entity;
            } else if (entity instanceof EntityRecord) {
                EntityRecord record = (EntityRecord)entity;
                // Looks up, by the record's id, the persisted entity attached in the current
                // transaction.
                PersistedEntity persistedEntity = persistedEntityLoader.getTxLocal(record.getId());
                if (persistedEntity == null) {
                    // persistedEntity may be null in case when EntityRecord was directly created inside UpgradeScript.
                    // in this case there will be no observers which should be notified about such entity modification:
                    // too low level - UpgradeScript works with the very lowar layer: with db records.
                    LOG.warn.format("Persisted entity %s not found in context, possible that this EntityRecord was created directly, for example from UpgradeScript", record);
                }
                return persistedEntity;
            } else {
                return null;
            }
        }
    } 
    
    @Override
    public int loadData() {
        // This manager does not preload data, so it reports zero entities loaded.
        return 0;
    }
    
    @Override
    public void finishLoadData() { }
    
    @Override
    public void validateAllEntities() {}    
    
    @Override
    public boolean isEntitiesLoaded() {
    	// The loaded state follows the persisted loader's initialization, which is why
    	// setEntitiesLoaded below has no effect.
    	return persistedEntityLoader.isInitialized();
    }
	@Override
	public void setEntitiesLoaded(boolean entitiesLoaded) {		
	}
    
    @Override
    public void initPeriodStartDate() { }
    
    @Override
    public void putNonCachedEntities(@NotNull Map<Guid, CachedEntity> nonCachedEntities) { }

    @Override
    public void putNonCachedEntitiesToBumpRevision(@NotNull Set<CachedEntity> nonCachedEntities) {}    
    
    @Override
    public boolean isInPeriod(@NotNull Date timestamp) {
        // This manager has no accounting period: every timestamp is inside it, the start is
        // DateUtils.MIN_DATE and getCurrentPeriod is unbounded.
        return true;
    }
    
    @Override
    public @NotNull Date getPeriodStartDate() {
        return DateUtils.MIN_DATE;
    }

    @Override
    public boolean delete(@NotNull CachedEntity entity, boolean ifExists) {
        if (LOG.isTraceEnabled()) LOG.trace("delete(" + Entity.defaultToString(entity) + ", " + ifExists + ")");
        // Forwards to the inherited delete by class and id, using the entity's runtime class.
        return delete(entity.getClass(), entity.getId(), ifExists);
    }

    @Override
    public void assertDateInPeriod(@NotNull Date date) {}

    @Override
    public IntervalCriteria<Date> getCurrentPeriod(boolean includePeriodStart) {
        return IntervalCriteria.all();
    }

    @Override
    public void commitCurrentTransaction() {
        // Commit and rollback act on the current HibernateSession.
        HibernateSession.commit();
    }

    @Override
    public void rollbackCurrentTransaction() {
        HibernateSession.rollback();
    }
    
    @Override
    public @NotNull <T> TransactionLocal<T> newTransactionLocal(@NotNull String name) {
        // The name is not used; each call gets its own independent map.
        return new DbTransactionLocal<>();
    }

    private static class DbTransactionLocal<T> implements TransactionLocal<T> {
        /**
         * Holds one value per Hibernate session. Guava weak keys are compared by identity and let
         * an entry go once its session is no longer reachable.
         */
        private final ConcurrentMap<Session, T> values = new MapMaker().weakKeys().makeMap();

        @Override
        public T get() {
            return values.get(HibernateSession.get());
        }

        @Override
        public void set(T value) {
			// A null value removes the entry, because this concurrent map does not accept null
			// values.
			if (value == null) {
				remove();
			} else {
				values.put(HibernateSession.get(), value);
			}
        }
        
        @Override
        public void remove() {
            values.remove(HibernateSession.get());
        }
    }

    @Override
    public boolean isInsideTransaction() {
        return HibernateSession.isOpened();
    }

    @Override
    public void clearPendingFlush() {
    }

    @Override
    public void initClientPeriodStartDate() {
        RuntimeManager runtimeManager = RestoServiceLocator.get(RuntimeManager.class);
        // Since the period start is always MIN_DATE, the client period start is set to MIN_DATE as
        // well.
        runtimeManager.setClientPeriodStartDate(getPeriodStartDate());
    }

    @Override
    public <T extends CachedEntity> T mergeSaveOrUpdate(@NotNull T entity) {
        if (LOG.isTraceEnabled()) LOG.trace("mergeSaveOrUpdate(" + Entity.defaultToString(entity) + ")");
        // References are resolved before dispatch. Unlike merge, this path makes no read-only
        // check.
        EntityUtil.resolveReferences(entity);
        return getLoader(entity).mergeSaveOrUpdate(entity);
    }

}
