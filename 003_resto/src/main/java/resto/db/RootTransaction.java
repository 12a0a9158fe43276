/*
 * Root of the cached-entity transaction tree, which is never opened, committed or closed directly.
 * Entity events recorded here are stamped with a revision chosen per entity by its loader.
 * `flushEntities` packages the accumulated changes into an `EntitiesFlushTask` and advances the
 * revision when there is work. Each inner transaction it creates is wired with the shared
 * before-commit listeners, the JTA `Synchronization` after-commit adapters and a listener that
 * marks the revision committed. While `saveChangesDisabled` is set, every event handler ignores
 * its input.
 */
package resto.db;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.transaction.Status;
import javax.transaction.Synchronization;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.core.EntityUtil;
import resto.core.RestoCoreProperties;
import resto.core.RestoExecutor;
import resto.core.RestoServiceLocator;
import resto.db.loaders.AllEntityLoaders;
import resto.db.loaders.CachedEntityLoader;
import resto.db.loaders.RevisionIncrementMode;
import resto.db.revisions.RevisionManager;
import resto.utils.Exceptions;
import resto.utils.Listeners;
import resto.utils.log4j.LoggingMultiMap;
import resto.utils.log4j.RestoLogger;

class RootTransaction extends TransactionImpl<CachedEntity> {
	private static final RestoLogger LOG = RestoLogger.getLogger();

	/**
	 * Refreshed on every recorded event, whatever the revision mode.
	 */
	private Date lastChangeDate;
	private boolean saveChangesDisabled;
	private final RestoCoreProperties restoProperties;
	private final AbstractMemoryEntityManager entityManager;
	/**
	 * Stamped onto entities whose mode is NEED_UPDATE; set by `initRevision` and replaced by
	 * `refreshRevision`.
	 */
	private int currentRevision;
	/**
	 * Entities keyed by class simple name whose revision was kept; passed to loaders when choosing
	 * a mode, and cleared after an inner commit with changes.
	 */
	private LoggingMultiMap<String,CachedEntity> revisionKeepOld = new LoggingMultiMap<String,CachedEntity>();
	private LoggingMultiMap<String,CachedEntity> revisionResetToZero = new LoggingMultiMap<String,CachedEntity>();

	private final TransactionCommitListener<CachedEntity> revisionSyncAfterCommitListener =
		new RevisionSyncAfterCommitListener();

	RootTransaction(RestoCoreProperties restoProperties, AbstractMemoryEntityManager entityManager) {
		super(null);
		this.restoProperties = restoProperties;
		this.entityManager = entityManager;
	}

	/**
	 * Notified directly from the root's event handlers, with exceptions suppressed, rather than at
	 * an inner commit.
	 */
	private final Listeners<ObjectEventListener<CachedEntity>> innerAfterCommitListeners =
			Listeners.create(ObjectEventListener.class);
	private final Listeners<TransactionCommitListener<CachedEntity>> innerBeforeCommitListeners =
					Listeners.create(TransactionCommitListener.class);

	/**
	 * Each `Synchronization` is keyed to its adapter so `removeTxProgressListener` can find the
	 * adapter it registered.
	 */
	private final Map<Synchronization, TransactionCommitListener<CachedEntity>> syncroToBeforeTxCommitListener =
			Maps.newHashMap();
	private final Map<Synchronization, TransactionCommitListener<CachedEntity>> syncroToAfterTxCommitListener =
			Maps.newHashMap();

	@Override
	@NotNull
	public Transaction<CachedEntity> createInnerTransaction() {
		Transaction<CachedEntity> innerTransaction = super.createInnerTransaction();

		// One multicaster stands for all before-commit listeners registered on the root.
		innerTransaction.addBeforeCommitListener(innerBeforeCommitListeners.getMulticaster());
		// After-commit adapters are copied when the inner transaction is created, so a
		// `Synchronization` added later is not called by inner transactions that already exist.
		for (TransactionCommitListener<CachedEntity> listener : syncroToAfterTxCommitListener.values()) {
			innerTransaction.addAfterCommitListener(listener);
		}
		innerTransaction.addAfterCommitListener(revisionSyncAfterCommitListener);
		return innerTransaction;
	}

	@Override
	@NotNull
	public TransactionIsolationCheckMode getTransactionIsolationCheckMode() {
		return restoProperties.getTransactionIsolationCheckMode();
	}

	public void removeTxProgressListener(Synchronization syncro) {
		// The after-commit adapter is removed from this transaction, and the before-commit adapter
		// is dropped from the map and removed from innerBeforeCommitListeners.
		removeAfterCommitListener(syncroToAfterTxCommitListener.remove(syncro));
		removeInnerBeforeCommitListener(syncroToBeforeTxCommitListener.remove(syncro));
	}

	public void addTxProgressListener(Synchronization syncro) {
		// The before-commit adapter joins the multicaster at once; the after-commit adapter is
		// only stored and is attached by `createInnerTransaction`.
		TransactionCommitListener<CachedEntity> listener = new TxListenerToSynchronizationBeforeCommitAdapter(syncro);
		syncroToBeforeTxCommitListener.put(syncro, listener);
		addInnerBeforeCommitListener(listener);

		listener = new TxListenerToSynchronizationAfterCommitAdapter(syncro);
		syncroToAfterTxCommitListener.put(syncro, listener);
	}

	public void addInnerAfterCommitListener(ObjectEventListener<CachedEntity> listener) {
		innerAfterCommitListeners.add(listener);
	}

	public void removeInnerAfterCommitListener(ObjectEventListener<CachedEntity> listener) {
		innerAfterCommitListeners.remove(listener);
	}

	public void addInnerBeforeCommitListener(TransactionCommitListener<CachedEntity> listener) {
		innerBeforeCommitListeners.add(listener);
	}

	public void removeInnerBeforeCommitListener(TransactionCommitListener<CachedEntity> listener) {
		innerBeforeCommitListeners.remove(listener);
	}

	public Date getLastChangeDate() {
		return lastChangeDate;
	}

	public boolean isSaveChangesDisabled() {
		return saveChangesDisabled;
	}

	public void setSaveChangesDisabled(boolean saveChangesDisabled) {
		this.saveChangesDisabled = saveChangesDisabled;
	}

	@Override
	public void commit() {
		//	изменения фиксируются в flushEntities()
	}

	@Override
	public void close(ObjectEventListener<CachedEntity> rollbackListener) {
		// The root has no open state of its own, so closing it as if it were an inner transaction
		// always fails.
		throw Exceptions.illegalState("Transaction is not opened");
	}

	private <T extends CachedEntity> void onAnyEvent(T entity, @Nullable ByValue<T> backup) {
		if (backup != null) {
			// Fails with a `ClassCastException` if the backup holds a different class than the
			// entity.
			entity.getClass().cast(backup.value());
		}

		@SuppressWarnings("unchecked")
		CachedEntityLoader<T> loader = (CachedEntityLoader<T>) AllEntityLoaders.getEntityLoader((Class<T>) entity.getClass());
		RevisionIncrementMode mode = loader.getRevisionIncrementMode(entity, backup, revisionKeepOld, revisionResetToZero);
		switch (mode) {
			case NEED_UPDATE:
				entity.setRevision(currentRevision);
				break;
			case KEEP_OLD:
				revisionKeepOld.put(entity.getClass().getSimpleName(), entity);
				if (backup != null) {
					// Through `onUpdated`, which passes no backup, KEEP_OLD falls to the zero
					// branch instead.
					entity.setRevision(backup.value().getRevision());
				} else {
					LOG.warn.format("Reset revision of new entity to zero: %s", entity);
					entity.setRevision(0);
				}
				break;
			case RESET_TO_ZERO:
				revisionResetToZero.put(entity.getClass().getSimpleName(), entity);
				entity.setRevision(0);
				break;
			default:
				throw RestoException.format(
						"Unsupported mode: %s.%s", RevisionIncrementMode.class.getSimpleName(), mode);
		}
		lastChangeDate = new Date();
	}

	@Override
	public void onCreated(CachedEntity entity) {
		// Every handler checks this flag first, so while it is set neither revisions nor
		// superclass bookkeeping nor listeners are touched.
		if (!saveChangesDisabled) {
			onAnyEvent(entity, null);

			super.onCreated(entity);
			innerAfterCommitListeners.getMulticasterSuppressExceptions().onCreated(entity);
		}
	}

	@Override
	public void onUpdating(CachedEntity entity) {
		if (!saveChangesDisabled) {
			// Unlike the other handlers, the superclass runs before the revision is stamped.
			super.onUpdating(entity);
			onAnyEvent(entity, null);
			innerAfterCommitListeners.getMulticasterSuppressExceptions().onUpdating(entity);
		}
	}

	@Override
	public void onUpdated(CachedEntity entity) {
		if (!saveChangesDisabled) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(String.format("addUpdateInfo() should be called instead of onUpdated() for entity %s", entity));
			}
			onAnyEvent(entity, null);

			super.onUpdated(entity);
			innerAfterCommitListeners.getMulticasterSuppressExceptions().onUpdated(entity);
		}
	}

	@Override
	public void onDeleted(CachedEntity entity) {
		if (!saveChangesDisabled) {
			onAnyEvent(entity, null);

			super.onDeleted(entity);
			innerAfterCommitListeners.getMulticasterSuppressExceptions().onDeleted(entity);
		}
	}

	@Override
	protected void addUpdateInfo(CachedEntity updatedEntity, ByValue<CachedEntity> backupEntity) {
		if (!saveChangesDisabled) {
			// The backup passed here is what lets KEEP_OLD restore the previous revision.
			onAnyEvent(updatedEntity, backupEntity);

			super.addUpdateInfo(updatedEntity, backupEntity);
			innerAfterCommitListeners.getMulticasterSuppressExceptions().onUpdated(updatedEntity);
		}
	}

	/**
	 * В данном случае не проверяем счетчик изменения транзакции.
	 */
	@Override
	protected void validateUpdateCounter() {
		//do nothing
	}

	public EntitiesFlushTask flushEntities() {
		// Fails unless called within the executor context.
		RestoServiceLocator.get(RestoExecutor.class).assertInsideContext();
		//убираем отсюда updated сущности, по которым уже осуществлён delete
		Map<CachedEntity, ByValue<CachedEntity>> updatedEntitiesWithBackups =
				new HashMap<CachedEntity,ByValue<CachedEntity>>(getBackupEntities());
		updatedEntitiesWithBackups.keySet().removeAll(getDeletedEntities());

		int maxCommittedRevision = entityManager.getRevisionManager().getMaxCommittedRevision();
		EntitiesFlushTask flushTask = new EntitiesFlushTask(maxCommittedRevision);
		flushTask.addCachedEntities(getCreatedEntities(), updatedEntitiesWithBackups, getDeletedEntities(),
				getNonCachedEntitiesToBumpRevision());

		// The revision is advanced only when the task has something to write.
		if (!flushTask.isEmpty()) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(String.format("Creating flush task, transaction: %s", this));
			}
			refreshRevision();
		}

		super.commit();
		return flushTask;
	}

	void initRevision(int revision) {
		this.currentRevision = revision;
	}

	void refreshRevision() {
		RevisionManager revisionManager = entityManager.getRevisionManager();
		int maxCommittedRevision = revisionManager.getMaxCommittedRevision();

		// For example, current 4 and max committed 5 invalidates 4 and takes a new revision;
		// current 5 and max 5 takes a new one without invalidating; current 7 and max 5 keeps 7.
		if (currentRevision <= maxCommittedRevision) {
			int newRevision = revisionManager.getNewRevision();
			if (LOG.isDebugEnabled() && newRevision != currentRevision) {
				LOG.debug(
						String.format(
								"Root transaction revision changed from %d to %s. Max committed revision is %d.",
								currentRevision,
								newRevision,
								maxCommittedRevision));
			}
			if (currentRevision != maxCommittedRevision) {
				revisionManager.invalidateRevision(currentRevision);
			}

			this.currentRevision = newRevision;
		} else if (LOG.isTraceEnabled()) {
			LOG.trace(
					String.format(
							"Root transaction revision saves value %d. Max commited revision is %d.",
							this.currentRevision,
							maxCommittedRevision));
		}
	}

	/**
	 * Runs after each inner commit. An empty commit changes nothing; otherwise it marks the
	 * revision committed, lets `refreshRevision` move on, and logs then clears the keep or reset
	 * maps.
	 */
	private class RevisionSyncAfterCommitListener implements TransactionCommitListener<CachedEntity> {
		@Override
		public void onCommit(
				Set<CachedEntity> created,
				Map<CachedEntity, ByValue<CachedEntity>> updated,
				Set<CachedEntity> deleted) {
			if (!created.isEmpty() || !updated.isEmpty() || !deleted.isEmpty()) {
				entityManager.getRevisionManager().revisionIsCommitted(currentRevision);
				RootTransaction.this.refreshRevision();
				if (!revisionKeepOld.getMap().isEmpty()) {
					LOG.debug.format("Old revision will be retained for: %s",
							EntityUtil.formatEntitiesCounts(revisionKeepOld.getMap()));
					revisionKeepOld.getMap().clear();
				}
				if (!revisionResetToZero.getMap().isEmpty()) {
					LOG.debug.format("Revision will be reset to zero for: %s",
							EntityUtil.formatEntitiesCounts(revisionResetToZero.getMap()));
					revisionResetToZero.getMap().clear();
				}
			}
		}
	}

	/**
	 * Translates an inner commit into `afterCompletion`, always reporting STATUS_COMMITTED.
	 */
	private static class TxListenerToSynchronizationAfterCommitAdapter
			implements TransactionCommitListener<CachedEntity> {
		private final Synchronization listener;

		public TxListenerToSynchronizationAfterCommitAdapter(Synchronization listener) {
			this.listener = listener;
		}

		@Override
		public void onCommit(
				Set<CachedEntity> created,
				Map<CachedEntity, ByValue<CachedEntity>> updated,
				Set<CachedEntity> deleted) {
			listener.afterCompletion(Status.STATUS_COMMITTED);
		}
	}

	/**
	 * Translates the before-commit stage into `beforeCompletion`.
	 */
	private static class TxListenerToSynchronizationBeforeCommitAdapter
			implements TransactionCommitListener<CachedEntity> {
		private final Synchronization listener;

		public TxListenerToSynchronizationBeforeCommitAdapter(Synchronization listener) {
			this.listener = listener;
		}

		@Override
		public void onCommit(
				Set<CachedEntity> created,
				Map<CachedEntity, ByValue<CachedEntity>> updated,
				Set<CachedEntity> deleted) {
			listener.beforeCompletion();
		}
	}

	/**
	 * Dropping a loaded entity from the created set stops it from being flushed as a new entity.
	 */
	public void onLoaded(CachedEntity entity) {
		getCreatedEntities().remove(entity);
	}

	@Override
	public String toString() {
		return new StringBuilder()
				.append("RootTransaction@").append(System.identityHashCode(this)).append('{')
				.append("created: ").append(getCreatedEntities().size())
				.append(", updated: ").append(getUpdatedEntities().size())
				.append(", deleted: ").append(getDeletedEntities().size())
				.append(", backup: ").append(getBackupEntities().size())
				.append(", nonCached: ").append(getNonCachedEntities().size())
				.append(", nonCachedToBumpRevision: ").append(getNonCachedEntitiesToBumpRevision().size())
				.append(", currentRevision: ").append(currentRevision)
				.append('}')
				.toString();
	}
}
