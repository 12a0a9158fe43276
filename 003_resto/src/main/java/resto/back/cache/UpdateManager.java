package resto.back.cache;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.ClientTypes;
import resto.core.RestoServiceLocator;
import resto.db.ByValue;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.loaders.AllEntityLoaders;
import resto.db.metadata.ClassesRegistry;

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
            return em.getStrict(PersistedEntity.class, id);
         }).filter((entity) -> {
            // Matching is by exact runtime class, so a subclass is dropped unless it is itself
            // listed for the client.
            return classesForClient.contains(entity.getClass());
         }).map(ByValue::wrap).collect(Collectors.toList());
         return entities;
      }
   }

   /**
    * Decides which entity classes each client type gets updates of.
    */
   public interface Context {
      /**
       * The concrete persisted entity classes whose changes are sent to clients of the type.
       */
      Collection<Class<? extends PersistedEntity>> getIncludedTypesForClient(@Nullable String clientType);

      /**
       * Those of the included classes of the client type that are the given classes or their
       * subclasses.
       */
      Collection<Class<? extends PersistedEntity>> filterClassesForClient(Collection<Class<? extends PersistedEntity>> classes, @Nullable String clientType);
   }

   /**
    * Takes the choice from the entity loaders ({@link resto.db.loaders.CachedEntityLoader#isUpdateClientsOfType}),
    * which read the {@link resto.db.EntityCachingPolicy} of the classes. A call without a client type
    * counts as {@link ClientTypes#ALL}, so it gets the classes not excluded from all clients.
    */
   public static class ContextImpl implements UpdateManager.Context {
      /**
       * Included classes by client type; the registered classes do not change once the server runs.
       */
      private final Map<String, Collection<Class<? extends PersistedEntity>>> includedTypes = new ConcurrentHashMap<>();

      @Override
      public Collection<Class<? extends PersistedEntity>> getIncludedTypesForClient(@Nullable String clientType) {
         String type = clientType == null ? ClientTypes.ALL : clientType;
         return this.includedTypes.computeIfAbsent(type, (key) -> {
            List<Class<? extends PersistedEntity>> result = new ArrayList<>();
            for (Class<? extends PersistedEntity> cls : RestoServiceLocator.get(ClassesRegistry.class).getSubClasses(PersistedEntity.class)) {
               // Only concrete classes: entities are matched by their exact runtime class.
               if (!cls.isInterface() && !Modifier.isAbstract(cls.getModifiers())
                     && AllEntityLoaders.getEntityLoader(cls).isUpdateClientsOfType(key)) {
                  result.add(cls);
               }
            }
            return result;
         });
      }

      @Override
      public Collection<Class<? extends PersistedEntity>> filterClassesForClient(Collection<Class<? extends PersistedEntity>> classes, @Nullable String clientType) {
         return this.getIncludedTypesForClient(clientType).stream().filter((included) -> {
            return classes.stream().anyMatch((cls) -> {
               return cls.isAssignableFrom(included);
            });
         }).collect(Collectors.toList());
      }
   }
}
