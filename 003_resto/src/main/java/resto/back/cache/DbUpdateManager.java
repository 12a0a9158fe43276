/*
 * Builds entity updates for clients straight from the database. getUpdate reads the committed and
 * cleaned revision bounds from DbRevisionManager and expands the requested classes into persisted
 * type names. It then fills an EntitiesUpdate with live entity records and afterwards with
 * deletion records newer than the client's revision. waitForData polls the committed revision and
 * calls getUpdate in a transaction until that yields items or the timeout passes.
 */
package resto.back.cache;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.NotImplementedException;
import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.core.RestoServiceLocator;
import resto.core.SystemEnvironment;
import resto.db.DbEntityManager;
import resto.db.EntitiesUpdateItem;
import resto.db.EntityManager;
import resto.db.EntityRecord;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.UpdatableConversionContext;
import resto.db.deleted.DeletedEntity;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.TypedCriteria;
import resto.db.metadata.ClassesRegistry;
import resto.db.revisions.DbRevisionManager;
import resto.replication.Replicatable;
import resto.utils.Exceptions;
import resto.utils.Pair;
import resto.utils.Timeout;
import resto.utils.log4j.RestoLogger;

public class DbUpdateManager extends UpdateManager {
   private static final RestoLogger LOG = RestoLogger.getLogger();
   private final DbEntityManager em;
   private final DbRevisionManager revisionManager;
   /**
    * waitForData sleeps this long after each check that finds no data, so it can return up to a
    * second after timeoutMillis has passed.
    */
   private static final long MAX_SLEEP_MS = 1000L;

   public DbUpdateManager(DbEntityManager em, UpdateManager.Context context, DbRevisionManager revisionManager) {
      super(context);
      this.em = em;
      this.revisionManager = revisionManager;
   }

   public DbUpdateManager(DbEntityManager em, DbRevisionManager revisionManager) {
      this(em, new UpdateManager.ContextImpl(), revisionManager);
   }

   @Override
   public EntitiesUpdate getUpdate(int fromRevision, Collection<Class<? extends PersistedEntity>> classes, String clientType, boolean useRawEntities) {
      // An empty class list is rejected rather than answered with an empty update.
      if (classes.isEmpty()) {
         throw Exceptions.illegalArgument("Classes list is empty");
      } else {
         if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("requesting update from %s revision", fromRevision));
         }

         // Read before the queries, which set no upper revision bound of their own.
         int revisionTo = this.revisionManager.getMaxCommittedRevision();
         Guid serverInstanceId = RestoServiceLocator.get(SystemEnvironment.class).getInstanceId();
         // A client at or below the highest cleaned revision gets a full update: with cleaned
         // revision 100, fromRevision 50 is full and 101 is incremental.
         boolean isFullUpdate = fromRevision <= this.revisionManager.getMaxCleanedRevision();
         if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("preparing %s update", new Object[]{isFullUpdate ? "full" : "incremental"}));
         }

         EntitiesUpdate update = new EntitiesUpdate(revisionTo, serverInstanceId, isFullUpdate);
         // Nothing newer is committed, so the empty update is returned without querying.
         if (fromRevision == revisionTo) {
            return update;
         } else {
            ClassesRegistry classesRegistry = RestoServiceLocator.get(ClassesRegistry.class);
            Set<String> typeNames = Sets.newHashSet();
            Iterator classIterator = classes.iterator();

            while (classIterator.hasNext()) {
               Class<? extends PersistedEntity> aClass = (Class) classIterator.next();
               // The union of the persisted subclass names of all requested classes filters both
               // queries, so overlapping classes add no duplicate names.
               Set<String> subclassesNames = classesRegistry.getSubclassesNames(aClass);
               if (subclassesNames.isEmpty()) {
                  throw Exceptions.illegalArgument("Class is not persisted and has no persisted subclasses: %s", new Object[]{aClass});
               }

               typeNames.addAll(subclassesNames);
            }

            // For a full update the filter is revision > Integer.MIN_VALUE, which takes every
            // record of the types.
            this.fillLiveEntites(update, isFullUpdate ? Integer.MIN_VALUE : fromRevision, typeNames, useRawEntities);
            // With a negative fromRevision the update carries live entities only; a full update
            // with a non-negative one still gets deletions after fromRevision.
            if (fromRevision >= 0) {
               this.fillDeletedEntities(update, fromRevision, typeNames);
            }

            return update;
         }
      }
   }

   private void fillLiveEntites(EntitiesUpdate update, int fromRevision, Set<String> typeNames, boolean useRawEntities) {
      // The lambda queries one part of typeNames at a time; greaterThan is strict, so with
      // fromRevision 10 only records of revision 11 and up are read.
      Collection records = PropertyUtil.split1(typeNames, (typeNamesPart) -> {
         return TypedCriteria.forClass(EntityRecord.class).add(EntityRecord.TYPE.isIn(typeNamesPart)).add(Replicatable.REVISION_PROPERTY.greaterThan(Integer.valueOf(fromRevision))).list();
      });
      if (LOG.isTraceEnabled()) {
         LOG.trace(String.format("found %s entity records for update", records.size()));
      }

      UpdatableConversionContext conversionContext = UpdatableConversionContext.newInstance(this.em);
      Iterator recordIterator = records.iterator();

      while (recordIterator.hasNext()) {
         EntityRecord record = (EntityRecord) recordIterator.next();
         PersistedEntity entity = record.deserialize(conversionContext);
         // Raw items carry the deserialized entity as is; otherwise the factory leaves out the
         // user password hash.
         if (useRawEntities) {
            update.addEntity(EntitiesUpdateItem.newRawItem(entity.getId(), entity, false));
         } else {
            update.addEntity(EntitiesUpdateItem.newLiveItemWithoutUserPasswordHash(entity));
         }
      }

   }

   private void fillDeletedEntities(EntitiesUpdate update, int fromRevision, Set<String> typeNames) {
      Collection deletedEntities = PropertyUtil.split1(typeNames, (typeNamesPart) -> {
         return TypedCriteria.forClass(DeletedEntity.class).add(DeletedEntity.ENTITY_TYPE.isIn(typeNamesPart)).add(Replicatable.REVISION_PROPERTY.greaterThan(Integer.valueOf(fromRevision))).list();
      });
      if (LOG.isTraceEnabled()) {
         LOG.trace(String.format("found %s deleted entities for update", deletedEntities.size()));
      }

      // keep only one deletion record per (department id, deleted entity id) pair
      ImmutableMultimap deletedEntityByDepIdAndEntityId = Multimaps.index(deletedEntities, DeletedEntity.DEPARTMENT_ID_DELETED_ID_PAIR_FUNCTION);
      List dupsFilteredDeletedEntites = Lists.newArrayList();
      // The record kept for a key is the first the query returned for it: deletions of one entity
      // in one department at revisions 12 and 15 give one item, while deletions of that entity in
      // two departments give two items with the same id.
      Iterator iterator = deletedEntityByDepIdAndEntityId.keySet().iterator();

      while (iterator.hasNext()) {
         Pair<Guid, Guid> key = (Pair) iterator.next();
         Collection deletedEntitiesForSameDepAndEntity = deletedEntityByDepIdAndEntityId.get(key);
         DeletedEntity firstDeletedEntity = (DeletedEntity) deletedEntitiesForSameDepAndEntity.iterator().next();
         dupsFilteredDeletedEntites.add(firstDeletedEntity);
      }

      if (LOG.isTraceEnabled()) {
         LOG.trace(String.format("fitered to %s deleted entities for update", dupsFilteredDeletedEntites.size()));
      }

      iterator = dupsFilteredDeletedEntites.iterator();

      while (iterator.hasNext()) {
         DeletedEntity deletedEntity = (DeletedEntity) iterator.next();
         update.addEntity(EntitiesUpdateItem.newDeletedItem(deletedEntity.getDeletedEntityId(), deletedEntity.getEntityType()));
      }

   }

   @Override
   @NotNull
   public Map<Class<?>, Integer> getFilteredLastRevisions(int fromRevision, Collection<Class<?>> classes) {
      throw new NotImplementedException("");
   }

   @Override
   public void waitForData(String clientType, int fromRevision, long timeoutMillis, boolean useRawEntities) {
      int revisionToCheck = fromRevision;
      Timeout timeout = new Timeout(timeoutMillis);

      // Each check computes the update from the caller's fromRevision; revisionToCheck only moves
      // forward, so after an empty update at committed revision 12 the next query waits for
      // revision 13.
      while (!timeout.occured()) {
         int maxCommitedRevision = this.revisionManager.getMaxCommittedRevision();
         if (maxCommitedRevision > revisionToCheck) {
            // The update is built inside em.callTransacted and only tested for emptiness, then
            // discarded.
            EntitiesUpdate update = this.em.callTransacted(() -> {
               return this.getUpdate(fromRevision, clientType, useRawEntities);
            });
            if (!update.isEmpty()) {
               break;
            }

            revisionToCheck = maxCommitedRevision;
         }

         try {
            Thread.sleep(MAX_SLEEP_MS);
         } catch (InterruptedException e) {
            // An interrupt is rethrown as a RestoException and ends the wait.
            throw RestoException.rethrow(e);
         }
      }

   }

   @Override
   protected EntityManager getEntityManager() {
      return this.em;
   }
}
