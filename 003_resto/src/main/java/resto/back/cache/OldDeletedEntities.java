/*
 * Keeps in memory the deletion records of every persisted entity type from a given revision on, as
 * deleted update items grouped by revision in a sorted map. load reads them once by projection,
 * and getDeleted then serves the items at or after a revision from memory. getStartRevision gives
 * the lowest loaded revision, fromRevision if none was found, or 0 after initEmpty.
 */
package resto.back.cache;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NavigableMap;
import java.util.Set;

import org.hibernate.Criteria;

import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.EntitiesUpdateItem;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.deleted.DeletedEntity;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.TypedProjection;
import resto.db.metadata.ClassesRegistry;
import resto.utils.collect.CollectionsUtil;

class OldDeletedEntities {
   private final NavigableMap<Integer, Collection<EntitiesUpdateItem>> deletedEntitiesMetadata = Maps.newTreeMap();
   private volatile int minRevision;

   void initEmpty() {
      this.minRevision = 0;
   }

   void load(final int fromRevision) {
      ClassesRegistry classesRegistry = RestoServiceLocator.get(ClassesRegistry.class);
      final Set<String> classes = classesRegistry.getSubclassesNames(PersistedEntity.class);
      final TypedProjection<Guid> prjId = DeletedEntity.ID.typedValue();
      final TypedProjection<String> prjType = DeletedEntity.ENTITY_TYPE.typedValue();
      final TypedProjection<Integer> prjRevision = DeletedEntity.REVISION_PROPERTY.typedValue();
      HibernateSession.execReadonly(() -> {
         List<CriteriaResult> criteriaResultList = PropertyUtil.split1(classes, (classesPart) -> {
            // Only id, entity type and revision are projected, which is all a deleted item needs.
            TypedProjection<CriteriaResult> projection = (new ProjectionBuilder()).append(prjId).append(prjType).append(prjRevision).build();
            // greaterOrEquals includes fromRevision itself, unlike the strict filters in
            // DbUpdateManager.
            Criteria criteria = HibernateSession.get().createCriteria(DeletedEntity.class).add(CachedEntity.REVISION_PROPERTY.greaterOrEquals(fromRevision)).add(DeletedEntity.ENTITY_TYPE.isIn(classesPart));
            return ProjectionBuilder.list(criteria, projection);
         });
         // A set-backed view writing through to deletedEntitiesMetadata, so equal items at one
         // revision are kept once; earlier contents are not cleared.
         SetMultimap<Integer, EntitiesUpdateItem> multimap = Multimaps.newSetMultimap(this.deletedEntitiesMetadata, CollectionsUtil.linkedHashSetSupplier());

         EntitiesUpdateItem item;
         Integer revision;
         // The put sits in the loop's update clause, so it runs after item and revision have been
         // read from each row.
         for(Iterator rowIterator = criteriaResultList.iterator(); rowIterator.hasNext(); multimap.put(revision, item)) {
            CriteriaResult row = (CriteriaResult)rowIterator.next();
            item = EntitiesUpdateItem.newDeletedItem(row.get(prjId), row.get(prjType));
            revision = row.get(prjRevision);
         }

         // With no deletions the start revision is fromRevision; otherwise it is the lowest revision loaded.
         if (this.deletedEntitiesMetadata.isEmpty()) {
            this.minRevision = fromRevision;
         } else {
            this.minRevision = this.deletedEntitiesMetadata.firstKey();
         }

      });
   }

   public Collection<EntitiesUpdateItem> getDeleted(int fromRevision) {
      // tailMap is inclusive: with keys 18, 20 and 25, getDeleted(20) returns the items of 20 and
      // 25 in revision order.
      return Lists.newArrayList(Iterables.concat(this.deletedEntitiesMetadata.tailMap(fromRevision).values()));
   }

   public int getStartRevision() {
      return this.minRevision;
   }
}
