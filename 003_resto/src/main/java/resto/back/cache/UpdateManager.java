package resto.back.cache;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import resto.db.ByValue;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PersistedEntity;

/**
 * Base class for producing entity updates, limited to the types a given client type may receive.
 */
public abstract class UpdateManager {
   protected final UpdateManager.Context context;

   protected UpdateManager(UpdateManager.Context context) {
      this.context = context;
   }

   public EntitiesUpdate getUpdate(int fromRevision, String clientType, boolean useRawEntities) {
      return this.getUpdate(fromRevision, this.context.getIncludedTypesForClient(clientType), clientType, useRawEntities);
   }

   public abstract EntitiesUpdate getUpdate(int fromRevision, Collection<Class<? extends PersistedEntity>> classes, String clientType, boolean useRawEntities);

   public EntitiesUpdate getFilteredUpdate(int fromRevision, Collection<Class<? extends PersistedEntity>> classes, String clientType) {
      // The filtered variant narrows the requested classes for the client and always returns raw
      // entities.
      return this.getUpdate(fromRevision, this.context.filterClassesForClient(classes, clientType), clientType, true);
   }

   @NotNull
   public abstract Map<Class<?>, Integer> getFilteredLastRevisions(int fromRevision, Collection<Class<?>> classes);

   public abstract void waitForData(String clientType, int fromRevision, long timeoutMillis, boolean useRawEntities);

   protected abstract EntityManager getEntityManager();

   public Collection<ByValue<PersistedEntity>> getFilteredEntitiesByIds(@NotNull Collection<Guid> ids, String clientType) {
      if (ids == null) {
         throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "ids", "resto/back/cache/UpdateManager", "getFilteredEntitiesByIds"));
      } else {
         Collection<Class<? extends PersistedEntity>> classesForClient = this.context.getIncludedTypesForClient(clientType);
         EntityManager em = this.getEntityManager();
         List<ByValue<PersistedEntity>> entities = (List)ids.stream().map((id) -> {
            // getStrict is used for every id, so a missing id ends the whole call instead of being
            // skipped.
            return (PersistedEntity)em.getStrict(PersistedEntity.class, id);
         }).filter((entity) -> {
            // Matching is by exact runtime class, so a subclass is dropped unless it is itself
            // listed for the client.
            return classesForClient.contains(entity.getClass());
         }).map(ByValue::wrap).collect(Collectors.toList());
         return entities;
      }
   }
}
