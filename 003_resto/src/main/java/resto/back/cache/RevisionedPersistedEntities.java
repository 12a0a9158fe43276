/*
 * Caches the newest version of persisted entities by the revision they changed in, keeping a
 * sliding window of the latest revisions. Two indexes stay in step under a read-write lock: id to
 * current revision, and a sorted map from revision to the entities last changed there, written
 * through a set multimap view. Adding replaces an entity's older copy, and put also drops
 * revisions leaving the window and raises the start revision. getModifiedAfter returns everything
 * changed after a revision.
 */
package resto.back.cache;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NavigableMap;
import java.util.SortedMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.jcip.annotations.ThreadSafe;

import resto.db.Entity;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.utils.Exceptions;
import resto.utils.collect.CollectionsUtil;
import resto.utils.log4j.RestoLogger;

@ThreadSafe
public final class RevisionedPersistedEntities {
   private static final RestoLogger LOG = RestoLogger.getLogger();
   /**
    * The lowest revision accepted; it is 0 with the one-argument constructor and only grows, in
    * compact.
    */
   private int startRevision;
   private final int maxRevisionsToRemember;
   private final ReentrantReadWriteLock rwl;
   private final Lock r;
   private final Lock w;
   /**
    * Each id appears once here, and its entity sits only in the bucket of this revision.
    */
   private final HashMap<Guid, Integer> entityIdToRevision;
   private final NavigableMap<Integer, Collection<PersistedEntity>> revisionToEntities;
   private final Multimap<Integer, PersistedEntity> revisionToEntitiesMultimap;

   public RevisionedPersistedEntities(int maxRevisionsToRemember) {
      this.startRevision = 0;
      this.rwl = new ReentrantReadWriteLock();
      this.r = this.rwl.readLock();
      this.w = this.rwl.writeLock();
      this.entityIdToRevision = Maps.newHashMap();
      this.revisionToEntities = Maps.newTreeMap();
      // Adding through this view creates a linked-hash-set bucket in revisionToEntities, and
      // removing a bucket's last entity removes its key.
      this.revisionToEntitiesMultimap = Multimaps.newSetMultimap(this.revisionToEntities, CollectionsUtil.linkedHashSetSupplier());
      this.w.lock();

      try {
         this.maxRevisionsToRemember = maxRevisionsToRemember;
      } finally {
         this.w.unlock();
      }

   }

   public RevisionedPersistedEntities(int startRevision, int maxRevisionsToRemember) {
      this.startRevision = 0;
      this.rwl = new ReentrantReadWriteLock();
      this.r = this.rwl.readLock();
      this.w = this.rwl.writeLock();
      this.entityIdToRevision = Maps.newHashMap();
      this.revisionToEntities = Maps.newTreeMap();
      this.revisionToEntitiesMultimap = Multimaps.newSetMultimap(this.revisionToEntities, CollectionsUtil.linkedHashSetSupplier());
      this.w.lock();

      try {
         this.startRevision = startRevision;
         this.maxRevisionsToRemember = maxRevisionsToRemember;
      } finally {
         this.w.unlock();
      }

      LOG.info.format("Created cache of (potentially deleted) PeristedEntities from %s revision, max revisions to store in cache is %s", new Object[]{startRevision, maxRevisionsToRemember});
   }

   public int getMaxRevisionsToRemember() {
      return this.maxRevisionsToRemember;
   }

   public int getStartRevision() {
      return this.startRevision;
   }

   public int getLastRevision() {
      this.r.lock();

      int lastRevision;
      try {
         // compact calls this while holding the write lock, which ReentrantReadWriteLock permits.
         lastRevision = this.revisionToEntities.isEmpty() ? this.startRevision : Iterables.getLast(this.revisionToEntities.keySet());
      } finally {
         this.r.unlock();
      }

      return lastRevision;
   }

   /**
    * Adds without compacting, so the window can exceed maxRevisionsToRemember until a later put.
    */
   public void putAll(Collection<PersistedEntity> entities) {
      this.w.lock();

      try {
         Iterator entityIterator = entities.iterator();

         while(entityIterator.hasNext()) {
            PersistedEntity entity = (PersistedEntity)entityIterator.next();
            this.putInternal(entity);
         }
      } finally {
         this.w.unlock();
      }

   }

   public boolean put(PersistedEntity entity) {
      this.w.lock();

      try {
         if (!this.putInternal(entity)) {
            return false;
         } else {
            this.compact();
            return true;
         }
      } finally {
         this.w.unlock();
      }
   }

   private boolean putInternal(PersistedEntity entity) {
      int revision = entity.getRevision();
      if (revision < this.getStartRevision()) {
         throw Exceptions.illegalArgument("Attempt to add entity %s with revision %s that is less than %s cache start revision", new Object[]{entity, revision, this.startRevision});
      } else {
         Integer oldRevision = this.entityIdToRevision.get(entity.getId());
         if (oldRevision != null) {
            // The same id at the same revision counts as present even if the object differs, and
            // it is not replaced.
            if (oldRevision == revision) {
               return false;
            }

            // drop the previously stored version of this entity from its old revision
            PersistedEntity oldRevionsEntity = null;
            // The old copy is found by id and removed: X stored at 10 and put at 12 leaves bucket
            // 10 without X and X indexed at 12.
            Collection entitiesOfOldRevision = (Collection)this.revisionToEntities.get(oldRevision);
            Iterator candidateIterator = entitiesOfOldRevision.iterator();

            while(candidateIterator.hasNext()) {
               PersistedEntity oldRevionsEntityCandidate = (PersistedEntity)candidateIterator.next();
               if (entity.getId().equals(oldRevionsEntityCandidate.getId())) {
                  oldRevionsEntity = oldRevionsEntityCandidate;
               }
            }

            this.revisionToEntitiesMultimap.remove(oldRevision, oldRevionsEntity);
         }

         this.entityIdToRevision.put(entity.getId(), revision);
         this.revisionToEntitiesMultimap.put(revision, entity);
         return true;
      }
   }

   // keeps only the last maxRevisionsToRemember revisions in the cache
   private void compact() {
      // With last revision 30 and a maximum of 10 this gives 21, so revisions below 21 go and 21
      // becomes the start, leaving 21 to 30.
      int minRevision = this.getLastRevision() - (this.getMaxRevisionsToRemember() - 1);
      if (minRevision > this.getStartRevision()) {
         this.removeModifiedBefore(minRevision);
         this.startRevision = minRevision;
      }

   }

   public Collection<PersistedEntity> getModifiedAfter(int fromRevision) {
      this.r.lock();

      try {
         // Strictly after fromRevision: with buckets 5, 7 and 9, fromRevision 7 returns the
         // entities of 9.
         SortedMap entities = this.revisionToEntities.tailMap(fromRevision + 1);
         ArrayList result = Lists.newArrayList();

         Collection set;
         for(Iterator setIterator = entities.values().iterator(); setIterator.hasNext(); result.addAll(set)) {
            set = (Collection)setIterator.next();
         }

         return result;
      } finally {
         this.r.unlock();
      }
   }

   private void removeModifiedBefore(int beforeRevision) {
      // headMap excludes beforeRevision and is a view, so clearing it removes those buckets; their
      // ids leave entityIdToRevision first, since each id lives in one bucket.
      SortedMap entriesToDelete = this.revisionToEntities.headMap(beforeRevision);
      Iterator revisionIterator = entriesToDelete.keySet().iterator();

      revisionLoop:
      while(revisionIterator.hasNext()) {
         Integer revision = (Integer)revisionIterator.next();
         Iterable idOfEntitiesToDelete = Iterables.transform((Iterable)entriesToDelete.get(revision), Entity.FUNCTION_ID);
         Iterator idIterator = idOfEntitiesToDelete.iterator();

         while(true) {
            if (!idIterator.hasNext()) {
               continue revisionLoop;
            }

            Guid id = (Guid)idIterator.next();
            this.entityIdToRevision.keySet().remove(id);
         }
      }

      entriesToDelete.clear();
   }
}
