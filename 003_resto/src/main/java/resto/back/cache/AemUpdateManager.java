package resto.back.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.ClientTypes;
import resto.RestoException;
import resto.config.ServerComponent;
import resto.core.EntityUtil;
import resto.core.RestoCoreProperties;
import resto.core.RestoServiceLocator;
import resto.core.SystemEnvironment;
import resto.db.AsyncEntityManager;
import resto.db.CachedEntity;
import resto.db.EntitiesDatabaseSynchronizer;
import resto.db.EntitiesUpdateItem;
import resto.db.EntityManager;
import resto.db.EntityRecord;
import resto.db.Guid;
import resto.db.ObjectEventListener;
import resto.db.PersistedEntity;
import resto.db.TypesUtil;
import resto.db.revisions.RevisionManager;
import resto.utils.Exceptions;
import resto.utils.Timeout;
import resto.utils.log4j.RestoLogger;

/**
 * Builds entity updates from the entities the {@link AsyncEntityManager} keeps in memory.
 * <p>
 * From {@link #initialize()} on, every committed change of a persisted entity is remembered by
 * revision (the last {@link RestoCoreProperties#getEntitiesMaxCachedRevisions()} revisions), so a
 * client at a revision the cache covers gets just the entities changed since, an entity no longer
 * in memory going out as deleted. A client at an older revision (from before the server start) gets
 * the changed entities found among all entities in memory, with the deletions read from the
 * database at start ({@link OldDeletedEntities}); it gets a full update instead when
 * {@link RestoCoreProperties#isFullClientCacheUpdateAfterRestart()} is set, when its revision is
 * negative or older than the deletions known, or once the cache has dropped revisions.
 * <p>
 * With {@link RestoCoreProperties#isSendFlushedUpdateToFront()} front clients get changes only up
 * to the last revision flushed to the database.
 */
public class AemUpdateManager extends UpdateManager implements ServerComponent {
   private static final RestoLogger LOG = RestoLogger.getLogger();
   /**
    * A waiting client checks for data at least this often, even when no change wakes it.
    */
   private static final long MAX_SLEEP_MS = 1000L;

   private final AsyncEntityManager em;
   private final RevisionManager revisionManager;
   private final EntitiesDatabaseSynchronizer dbSynchronizer;
   private final RestoCoreProperties restoProperties;
   private final OldDeletedEntities oldDeletedEntities = new OldDeletedEntities();
   /**
    * Set by initialize; the start revision of the cache then, which compaction later raises.
    */
   private volatile int initialStartRevision;
   private volatile RevisionedPersistedEntities revisionedEntities;
   private volatile EntityLastRevisions entityLastRevisions;
   /**
    * Notified after each recorded change, to wake clients waiting for data.
    */
   private final Object changesMonitor = new Object();

   public AemUpdateManager(AsyncEntityManager em, RevisionManager revisionManager,
                           EntitiesDatabaseSynchronizer dbSynchronizer, RestoCoreProperties restoProperties) {
      super(new UpdateManager.ContextImpl());
      this.em = em;
      this.revisionManager = revisionManager;
      this.dbSynchronizer = dbSynchronizer;
      this.restoProperties = restoProperties;
   }

   /**
    * Runs after all entities are loaded: the revision committed then is where the cache starts.
    */
   @Override
   public void initialize() {
      int startRevision = this.revisionManager.getMaxCommittedRevision();
      this.initialStartRevision = startRevision;
      this.entityLastRevisions = new EntityLastRevisions(startRevision);
      this.revisionedEntities = new RevisionedPersistedEntities(startRevision, this.restoProperties.getEntitiesMaxCachedRevisions());
      // A full update follows a restart anyway, so no deletions are read; otherwise all deletions
      // from revision 0 on are loaded.
      if (this.restoProperties.isFullClientCacheUpdateAfterRestart()) {
         this.oldDeletedEntities.initEmpty();
      } else {
         this.oldDeletedEntities.load(0);
      }
      // The listener is registered last: record reads the cache and the last revisions without a
      // null check, so both must be set before any change arrives.
      this.em.addAfterTransactionCommitListener(new ChangesListener());
   }

   @Override
   public EntitiesUpdate getUpdate(int fromRevision, Collection<Class<? extends PersistedEntity>> classes, String clientType, boolean useRawEntities) {
      if (classes.isEmpty()) {
         throw Exceptions.illegalArgument("Classes list is empty");
      }
      RevisionedPersistedEntities cache = this.getRevisionedEntities();
      // For a front client getting flushed changes only, this is the lower of the committed and
      // the flushed revision.
      int revisionTo = this.getRevisionTo(clientType);
      Guid serverInstanceId = RestoServiceLocator.get(SystemEnvironment.class).getInstanceId();
      boolean raw = useRawEntities && this.restoProperties.isRawEntitiesUpdateAllowed();
      // With the cache starting at 100, a client at 100 is served from the cache and a client at
      // 99 is not.
      boolean fromCache = fromRevision >= cache.getStartRevision();
      // Once compaction has raised the cache start, say from 100 to 150, deletions between 100 and
      // 150 are neither in the cache nor among the old deletions, so a client below 150 must get
      // everything.
      boolean fullUpdate = !fromCache && (fromRevision < 0
            || this.restoProperties.isFullClientCacheUpdateAfterRestart()
            || fromRevision < this.oldDeletedEntities.getStartRevision()
            || cache.getStartRevision() != this.initialStartRevision);
      if (LOG.isTraceEnabled()) {
         LOG.trace(String.format("preparing %s update from %d to %d revision", fullUpdate ? "full" : fromCache ? "cached" : "incremental", fromRevision, revisionTo));
      }

      EntitiesUpdate update = new EntitiesUpdate(revisionTo, serverInstanceId, fullUpdate);
      // Nothing changed since the client's revision, so the empty update only carries the revision
      // and the server instance.
      if (fromRevision == revisionTo) {
         return update;
      }

      // Classes are matched exactly, so an entity of a subclass of a listed class is left out.
      Set<Class<?>> classSet = new HashSet<>(classes);
      if (fromCache) {
         for (PersistedEntity entity : cache.getModifiedAfter(fromRevision)) {
            // Entities newer than revisionTo are left for a later update; one still cached but
            // gone from memory goes out as deleted.
            if (entity.getRevision() <= revisionTo && classSet.contains(entity.getClass())) {
               update.addEntity(this.em.contains(entity.getId()) ? newItem(entity, raw) : newDeletedItem(entity));
            }
         }
      } else {
         for (PersistedEntity entity : this.em.getAll(PersistedEntity.class)) {
            if (classSet.contains(entity.getClass()) && entity.getRevision() <= revisionTo
                  && (fullUpdate || entity.getRevision() > fromRevision)) {
               update.addEntity(newItem(entity, raw));
            }
         }
         if (!fullUpdate) {
            Set<String> typeNames = new HashSet<>();
            for (Class<? extends PersistedEntity> cls : classes) {
               // Old deletions carry only a type name, so they are matched by name rather than by
               // class.
               typeNames.add(EntityRecord.getTypeName(cls));
            }
            // deleted before the server start
            for (EntitiesUpdateItem item : this.oldDeletedEntities.getDeleted(fromRevision + 1)) {
               // An id that is back in memory is not sent as deleted; its current entity is
               // already in the update.
               if (typeNames.contains(item.getType()) && !this.em.contains(item.getId())) {
                  update.addEntity(item);
               }
            }
            // deleted since the server start
            for (PersistedEntity entity : cache.getModifiedAfter(fromRevision)) {
               if (entity.getRevision() <= revisionTo && classSet.contains(entity.getClass()) && !this.em.contains(entity.getId())) {
                  update.addEntity(newDeletedItem(entity));
               }
            }
         }
      }
      if (LOG.isTraceEnabled()) {
         LOG.trace(String.format("found %s items for update", update.size()));
      }
      return update;
   }

   @Override
   @NotNull
   public Map<Class<?>, Integer> getFilteredLastRevisions(int fromRevision, Collection<Class<?>> classes) {
      return this.getEntityLastRevisions().getLastModifiedRevisions(fromRevision, classes);
   }

   /**
    * Returns once an entity of a class the client gets has changed after fromRevision (and, for a
    * front client getting flushed changes only, something newer than fromRevision is flushed), or
    * when the timeout passes.
    */
   @Override
   public void waitForData(String clientType, int fromRevision, long timeoutMillis, boolean useRawEntities) {
      // The included classes are copied once and used for every check while waiting.
      Collection<Class<?>> types = this.getIncludedClasses(clientType);
      Timeout timeout = new Timeout(timeoutMillis);
      // The check runs under the monitor record notifies on, so a change recorded between the
      // check and the wait still wakes this thread.
      synchronized (this.changesMonitor) {
         while (!this.hasData(types, fromRevision, clientType) && !timeout.occured()) {
            try {
               // Only recorded changes notify, and a flush does not, so the wait is cut to
               // MAX_SLEEP_MS to notice a newer flushed revision.
               timeout.waitOn(this.changesMonitor, MAX_SLEEP_MS);
            } catch (InterruptedException e) {
               throw RestoException.rethrow(e);
            }
         }
      }
   }

   /**
    * True when every change after the revision to entities of classes the client gets is already
    * flushed to the database.
    */
   public boolean isOnlyFlushedUpdate(int revision, @Nullable String clientType) {
      long lastFlushedRevision = this.dbSynchronizer.getLastFlushedRevision();
      for (Integer classRevision : this.getEntityLastRevisions().getLastModifiedRevisions(revision, this.getIncludedClasses(clientType)).values()) {
         if (classRevision > lastFlushedRevision) {
            return false;
         }
      }
      return true;
   }

   @Override
   protected EntityManager getEntityManager() {
      return this.em;
   }

   /**
    * The committed revision is not checked: a change is recorded just before its revision is marked
    * committed, and the update asked for next runs on the executor after that commit ends.
    */
   private boolean hasData(Collection<Class<?>> types, int fromRevision, @Nullable String clientType) {
      return (!this.isFlushedOnly(clientType) || this.dbSynchronizer.getLastFlushedRevision() > fromRevision)
            && !this.getEntityLastRevisions().getLastModifiedRevisions(fromRevision, types).isEmpty();
   }

   private int getRevisionTo(@Nullable String clientType) {
      int revisionTo = this.revisionManager.getMaxCommittedRevision();
      if (this.isFlushedOnly(clientType)) {
         // The cast cannot overflow: the minimum is at most revisionTo, which is an int.
         revisionTo = (int) Math.min(revisionTo, this.dbSynchronizer.getLastFlushedRevision());
      }
      return revisionTo;
   }

   private boolean isFlushedOnly(@Nullable String clientType) {
      return this.restoProperties.isSendFlushedUpdateToFront() && ClientTypes.isFront(clientType);
   }

   private Collection<Class<?>> getIncludedClasses(@Nullable String clientType) {
      // A copy, so callers work on a collection the context does not share.
      return new ArrayList<>(this.context.getIncludedTypesForClient(clientType));
   }

   private static EntitiesUpdateItem newItem(PersistedEntity entity, boolean raw) {
      // A raw item is serialized later, off the executor, so it gets a copy of the live entity.
      return raw
            ? EntitiesUpdateItem.newRawItem(entity.getId(), EntityUtil.deepClone(entity), false)
            : EntitiesUpdateItem.newLiveItemWithoutUserPasswordHash(entity);
   }

   private static EntitiesUpdateItem newDeletedItem(PersistedEntity entity) {
      // The type name comes from the entity's data class rather than its runtime class.
      return EntitiesUpdateItem.newDeletedItem(entity.getId(), EntityRecord.getTypeName(TypesUtil.getDataClass(entity)));
   }

   private RevisionedPersistedEntities getRevisionedEntities() {
      RevisionedPersistedEntities result = this.revisionedEntities;
      if (result == null) {
         throw Exceptions.illegalState("%s is not initialized", this.getClass().getSimpleName());
      }
      return result;
   }

   private EntityLastRevisions getEntityLastRevisions() {
      EntityLastRevisions result = this.entityLastRevisions;
      if (result == null) {
         throw Exceptions.illegalState("%s is not initialized", this.getClass().getSimpleName());
      }
      return result;
   }

   /**
    * Records each committed change of a persisted entity under its revision. Entities whose
    * revision did not move (kept old, or below the cache start) are not recorded.
    */
   private class ChangesListener implements ObjectEventListener<CachedEntity> {
      @Override
      public void onCreated(CachedEntity entity) {
         this.record(entity);
      }

      /**
       * Only finished changes are recorded; the state before an update is of no use to clients.
       */
      @Override
      public void onUpdating(CachedEntity entity) {
      }

      @Override
      public void onUpdated(CachedEntity entity) {
         this.record(entity);
      }

      @Override
      public void onDeleted(CachedEntity entity) {
         this.record(entity);
      }

      private void record(CachedEntity entity) {
         if (!(entity instanceof PersistedEntity)) {
            return;
         }
         PersistedEntity persistedEntity = (PersistedEntity) entity;
         // Read once: the cache is set before this listener is registered and is never null here.
         RevisionedPersistedEntities cache = AemUpdateManager.this.revisionedEntities;
         if (persistedEntity.getRevision() < cache.getStartRevision() || !cache.put(persistedEntity)) {
            return;
         }
         // The last revisions are updated before the notify, so a woken waiter finds the change in
         // hasData.
         AemUpdateManager.this.entityLastRevisions.updateLastRevisions(persistedEntity.getRevision(), Collections.singletonList(persistedEntity.getClass()));
         synchronized (AemUpdateManager.this.changesMonitor) {
            // All waiters are woken, since each one checks its own classes and revision.
            AemUpdateManager.this.changesMonitor.notifyAll();
         }
      }
   }
}
