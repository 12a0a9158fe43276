/*
 * Loads, saves, updates and deletes persisted entities, each stored as an EntityRecord row in the
 * Hibernate session, and hands out one instance per id within a transaction. A global id-to-class
 * map, filled by initialize from the type column of every record, lets findEntity and getAll
 * return a CGLIB subclass proxy without reading the row. The proxy's first real method call
 * fetches the record, deserializes it into the proxy through the transaction's conversion context,
 * and then switches the proxy to pass-through callbacks. Three transaction-local stores keep
 * lookups consistent inside a transaction: an entity cache, the conversion context and a set of
 * deleted ids. A commit listener drops deleted ids from the global map, and initialize must run
 * before any call that reaches that map.
 */
package resto.db.loaders;

import com.google.common.collect.Lists;
import com.google.common.collect.MapMaker;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import javax.transaction.Status;
import javax.transaction.Synchronization;

import org.hibernate.classic.Session;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.cglib.proxy.Callback;
import org.springframework.cglib.proxy.CallbackFilter;
import org.springframework.cglib.proxy.Enhancer;
import org.springframework.cglib.proxy.Factory;
import org.springframework.cglib.proxy.MethodInterceptor;
import org.springframework.cglib.proxy.MethodProxy;
import org.springframework.cglib.proxy.NoOp;

import resto.RestoException;
import resto.core.EntityUtil;
import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.DbEntityManager;
import resto.db.Entity;
import resto.db.EntityRecord;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.TransactionLocal;
import resto.db.TypesUtil;
import resto.db.UpdatableConversionContext;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.TypedCriteria;
import resto.db.metadata.ClassResolver;
import resto.db.metadata.ClassesRegistry;
import resto.utils.Exceptions;
import resto.utils.log4j.RestoLogger;
import resto.utils.reflect.ReflectionUtil;

/** The class responsible for loading/saving/deleting entities.
 * Entities not yet loaded in the current transaction are returned as lazily initialized proxies.
 */
public class DbPersistedEntityLoader implements DbEntityLoader {

   private static final RestoLogger LOG = RestoLogger.getLogger();
   
   /** Per-transaction conversion context.
    * @see TransactionLocal */
   private final TransactionLocal<UpdatableConversionContext> txLocalConversionContext;

   /** Per-transaction entities cache. */
   private final TransactionLocal<Map<Guid, PersistedEntity>> txLocalEntitiesCache;

   /** Per-transaction registry of removed entities.
    * Entity type map should exclude entities that are removed in current transaction. */
   private final TransactionLocal<Set<Guid>> txLocalRemovedEntityIds;

   /** Persisted entity type cache. Entities removed in a committed transaction are dropped from it. */
   private final ConcurrentMap<Guid,Class<? extends PersistedEntity>> entitiesTypeCache = new MapMaker().makeMap();

   /**
    * Guarded by the entitiesTypeCache monitor; false until setEntitiesTypeCache runs, and
    * getEntitiesTypeCache throws while it is false.
    */
   private boolean initialized;

   private final DbEntityManager entityManager;
   
   /**
    * Each transaction-local gets a name prefixed with this class's simple name. The listener runs
    * after every transaction completes.
    */
   public DbPersistedEntityLoader(final DbEntityManager entityManager) {
      this.entityManager = entityManager;
      txLocalConversionContext = entityManager.newTransactionLocal(DbPersistedEntityLoader.class.getSimpleName() + ".txLocalConversionContext");
      txLocalEntitiesCache = entityManager.newTransactionLocal(DbPersistedEntityLoader.class.getSimpleName() + ".txLocalEntitiesCache");
      txLocalRemovedEntityIds = entityManager.newTransactionLocal(DbPersistedEntityLoader.class.getSimpleName() + ".txLocalRemovedEntityIds");

      entityManager.addTxProgressListener(new Synchronization() {
         @Override
         public void beforeCompletion() {
         }
         @Override
         public void afterCompletion(final int status) {
            // Only a commit touches the global map, so ids deleted in a rolled-back transaction
            // keep their type entry.
            if (status == Status.STATUS_COMMITTED) {
               // Remove from type cache entities that are already removed via 'delete' but still in cache:
               for (final Guid id : getRemovedEntityIds()) {
                  entitiesTypeCache.remove(id);
               }
            }
         }
      });
   }

   /**
    * Any path needing types, such as findEntity or save, fails with an illegal-state error until
    * initialize has run.
    */
   private ConcurrentMap<Guid, Class<? extends PersistedEntity>> getEntitiesTypeCache() {
      synchronized (entitiesTypeCache) {
         if (!initialized) {
            throw Exceptions.illegalState("Entity manager is not initialized");
         }
         return entitiesTypeCache;
      }
   }

   /**
    * The same map object is cleared and refilled rather than replaced, so the final field stays
    * valid for every caller.
    */
   private void setEntitiesTypeCache(final Map<Guid, Class<? extends PersistedEntity>> entitiesTypeCache) {
      synchronized (this.entitiesTypeCache) {
         this.entitiesTypeCache.clear();
         this.entitiesTypeCache.putAll(entitiesTypeCache);
         initialized = true;
      }
   }

   public boolean isInitialized() {
      synchronized (entitiesTypeCache) {
         return initialized;
      }
   }

   /**
    * Runs one projection query over all records and reads only id and type name. A type that
    * resolves to null or to a non-PersistedEntity class is logged and skipped. An abstract class
    * aborts with an exception before setEntitiesTypeCache runs, so the previous map and the
    * initialized flag stay as they were. Calling it again rebuilds the map from scratch.
    */
   public void initialize() {
      if (LOG.isInfoEnabled()) {
         LOG.info((isInitialized() ? "Reinitializing" : "Initializing") + " type cache");
      }
      final HashMap<Guid, Class<? extends PersistedEntity>> typeMap = Maps.newHashMap();
      final ProjectionBuilder builder = new ProjectionBuilder();
      builder.append(Entity.ID.typedValue());
      builder.append(EntityRecord.TYPE.typedValue());
      final List<CriteriaResult> results = builder.buildAndList(getSession().createCriteria(EntityRecord.class));
      final ClassResolver resolver = RestoServiceLocator.get(ClassResolver.class);
      for (final CriteriaResult result : results) {
         final Guid id = result.get(Entity.ID.typedValue());
         final String type = result.get(EntityRecord.TYPE.typedValue());
         final Class<?> aClass = resolver.forNameNonStrict(type);
         if (aClass == null || !PersistedEntity.class.isAssignableFrom(aClass)) {
            LOG.warn.format("Skipping illegal entity type: %s", type);
         } else {
            final Class<? extends PersistedEntity> cls = aClass.asSubclass(PersistedEntity.class);
            if (Modifier.isAbstract(cls.getModifiers())) {
               throw Exceptions.illegalState("Abstract entity type: %s, id: %s, xml: %s", cls, id);
            }
            typeMap.put(id, cls);
         }
      }
      if (LOG.isInfoEnabled()) {
         LOG.info("Loaded types of " + typeMap.size() + " entities");
      }
      setEntitiesTypeCache(typeMap);
   }

   /**
    * Created on first use in each transaction and reused afterwards, so proxies, saved entities
    * and deserialization share one context per transaction.
    */
   private @NotNull UpdatableConversionContext getTxLocalConversionContext() {

      UpdatableConversionContext context = txLocalConversionContext.get();

      if (context == null) {
         context = UpdatableConversionContext.newInstance(entityManager);
         txLocalConversionContext.set(context);
      }

      return context;
   }

   /** Gets per-transaction cached instance of entity or null if it is not loaded yet.
    * Returned value is guaranteed to be per-transaction unique entity instance.
    * @param id the id of entity to get
    * @return cached CachedEntity instance or null. */
   public @Nullable PersistedEntity getTxLocal(final Guid id) {
      // A null cache means nothing has been cached in this transaction yet.
      final Map<Guid, PersistedEntity> cache = txLocalEntitiesCache.get();
      return cache != null ? cache.get(id) : null;
   }

   /**
    * The duplicate check runs first, so saving a second object whose id is already cached in this
    * transaction fails before anything is written.
    */
   public void save(final @NotNull PersistedEntity entity) {
      assertNoDuplicates(entity);
      saveUnchecked(entity);
   }

   /**
    * Writes the transaction cache, the global type map and a new record, then registers the entity
    * in the conversion context. Clearing the id from the removed set means a delete followed by a
    * save in one transaction makes findEntity see the entity again.
    */
   private void saveUnchecked(final PersistedEntity entity) {
      putToCache(entity);
      updateTypeCache(entity);
      getSession().save(EntityRecord.createRecord(entity));

      final UpdatableConversionContext context = getTxLocalConversionContext();

      if (!context.containsCachedEntity(entity)) { // The entity may be already in the conversion context
         context.putCachedEntity(entity);
      }
      getRemovedEntityIds().remove(entity.getId());
   }

   /**
    * The record must already exist and its stored type must match the entity's data class. Its
    * content is then replaced from the entity and the session update is issued.
    */
   public void update(final @NotNull PersistedEntity entity) {
      assertNoDuplicates(entity);

      final EntityRecord record = loadEntityRecord(entity);
      if (record == null) {
         throw RestoException.format("Cannot find record for entity %s", Entity.defaultToString(entity));
      }
      record.setEntity(entity);
      getSession().update(record);
   }

   /**
    * Returns null only when no record exists. A record under the same id but with a different type
    * name throws, for example when an entity of data class A is matched against a row whose stored
    * type names class B.
    */
   private static @Nullable EntityRecord loadEntityRecord(final PersistedEntity entity) {
      final Guid id = entity.getId();

      final EntityRecord record = HibernateUtil.getById(EntityRecord.class, id);
      if (record == null) {
         return null;
      }

      // assertion:
      final Class<?> dataClass = TypesUtil.getDataClass(entity);
      final String typeName = EntityRecord.getTypeName(dataClass);
      if (!typeName.equals(record.getType())) {
         throw Exceptions.illegalState("Invalid entity record type: %s, expected: %s for entity id: %s",
               record.getType(), typeName, id);
      }

      return record;
   }

   /**
    * The instance found through findEntity is used if there is one, either the cached one or a new
    * proxy, so the cache and conversion-context removals below act on the object registered there.
    * findEntity can also throw when the type map has not been initialized.
    */
   public void delete(@NotNull PersistedEntity entity) {
      assertNoDuplicates(entity);
      final PersistedEntity attachedToSessionPersistedEntity = findEntity(TypesUtil.getDataClass(entity), entity.getId());
      if (attachedToSessionPersistedEntity != null) {
         entity = attachedToSessionPersistedEntity;
      }
      // Strict mode turns a missing record into an exception.
      delete(entity, true);

      // remove from per-transaction cache:
      final Guid guid = entity.getId();

      final Map<Guid, PersistedEntity> cache = txLocalEntitiesCache.get();
      if (cache != null) {
         cache.remove(guid);
      }
      
      getTxLocalConversionContext().removeCachedEntity(entity); // remove from conversion context
      // Marks the id so findEntity returns null for the rest of the transaction and the commit
      // listener drops it from the type map.
      getRemovedEntityIds().add(guid);
   }

   private static void delete(final PersistedEntity entity, final boolean strict) {
      final EntityRecord entityRecord = loadEntityRecord(entity);
      if (entityRecord == null) {
         if (strict) {
            throw RestoException.format("Cannot find record for entity %s", entity);
         }
         return;
      }
      // Deletes the record loaded through loadEntityRecord, which has already passed the type
      // check.
      getSession().delete(entityRecord);
   }


   /**
    * When no entity exists, a deep clone of the argument is saved, so the caller's object is never
    * registered. Otherwise the existing instance is loaded first, because a proxy would be
    * unfilled, then the argument's state is copied into it and it is updated. The returned object
    * is the transaction's instance, not the argument.
    */
   public <S extends PersistedEntity> S updateOrMerge(final @NotNull S entity) {
      S existingEntity = findEntity(TypesUtil.getDataClass(entity), entity.getId());
      if (existingEntity == null) {
         existingEntity = EntityUtil.deepClone(entity);
         save(existingEntity);
      } else {
         EntityUtil.ensureInitialized(existingEntity);
         EntityUtil.deepClone(entity, existingEntity);
         update(existingEntity);
      }
      return existingEntity;
   }

   /**
    * Non-strict: only the record is deleted when present. The transaction cache, the conversion
    * context and the removed-id set are left unchanged.
    */
   public void deleteIfExists(final @NotNull PersistedEntity entity) {
      delete(entity, false);
   }

   /**
    * Covers cls and every registered persisted subclass, and fails if there are none. Records are
    * queried by type name in parts produced by PropertyUtil.split1, and the query is marked
    * cacheable. Each record yields the cached transaction instance or a new proxy. cls.cast throws
    * if an instance is not of the requested class.
    */
   @Override
   public Collection getAll(@NotNull Class cls) {
      final Set<Class<? extends PersistedEntity>> classes = RestoServiceLocator.get(ClassesRegistry.class).getSubClasses(cls);
      if (classes.isEmpty()) {
         throw Exceptions.illegalArgument("Class %s is not persisted and has no persisted subclasses!", cls);
      }

      final Set<String> typeNames = Sets.newHashSet();
      for (final Class<? extends PersistedEntity> aClass : classes) {
         typeNames.add(EntityRecord.getTypeName(aClass));
      }

      // Collect all records for all type names:
      final Collection<EntityRecord> records = PropertyUtil.split1(typeNames,
            typeNamesPart -> TypedCriteria.forClass(EntityRecord.class).add(EntityRecord.TYPE.isIn(typeNamesPart)).setCacheable(true).list());

      // Load all entities:
      final List<PersistedEntity> result = Lists.newArrayList();
      // The record's own entity class is used for the proxy, so a subclass record becomes a proxy
      // of that subclass.
      for (final EntityRecord record : records) {
         PersistedEntity persistedEntity = getTxLocal(record.getId());
         if (persistedEntity == null) {
            persistedEntity = createProxy(record.getEntityClass(), record.getId());
         }
         result.add((PersistedEntity) cls.cast(persistedEntity));
      }

      return result;
   }

   /**
    * Checks in order: the transaction cache, the global type map, the removed set, then type
    * compatibility. For example, if the id maps to subclass B of A, findEntity(A.class, id)
    * returns a B proxy, while an unrelated class raises an illegal-argument error. The new proxy
    * is cached, so later calls return the same instance while it is still referenced.
    */
   public <S extends PersistedEntity> S findEntity(final @NotNull Class<S> cls, final @NotNull Guid id) {
      {
         // A cached hit is returned without consulting the removed set; delete takes the entity
         // out of this cache.
         final PersistedEntity entity = getTxLocal(id);
         if (entity != null) {
            return ReflectionUtil.checkedCast(cls, entity);
         }
      }

      // quick path:
      final Class<? extends PersistedEntity> realClass = getEntitiesTypeCache().get(id);
      if (realClass == null) {
         return null;
      }
      
      if (getRemovedEntityIds().contains(id)) { // removed in current transaction
         return null;
      }

      if (!cls.isAssignableFrom(realClass)) {
         throw Exceptions.illegalArgument("Entity type is not compatible with requested. Entity type: %s requested: %s", realClass, cls);
      }

      // Create per-transaction entity instance:
      final PersistedEntity proxy = createProxy(realClass, id);
      return cls.cast(proxy);
   }

   /**
    * Created lazily on first use within each transaction.
    */
   private Set<Guid> getRemovedEntityIds() {
      Set<Guid> locallyRemovedSet = txLocalRemovedEntityIds.get();
      if (locallyRemovedSet == null) {
         locallyRemovedSet = Sets.newHashSet();
         txLocalRemovedEntityIds.set(locallyRemovedSet);
      }
      return locallyRemovedSet;
   }

   /**
    * Falls back to cls itself when AllEntityLoaders gives no root class.
    */
   private static Class<? extends PersistedEntity> getRootClass(final Class<? extends PersistedEntity> cls) {
      Class<? extends CachedEntity> rootClass = AllEntityLoaders.getRootClass(cls);
      if (rootClass == null) {
         rootClass = cls;
      }
      return rootClass.asSubclass(PersistedEntity.class);
   }

   private static Class<? extends PersistedEntity> getRootClass(final PersistedEntity entity) {
      return getRootClass(entity.getClass());
   }

   /**
    * Every Hibernate operation here goes through the session returned by HibernateSession.get().
    */
   private static Session getSession() {
      return HibernateSession.get();
   }

   /**
    * The cache holds weak values, so an entry disappears once nothing else references the entity.
    * A later findEntity then builds a fresh proxy for that id.
    */
   private void putToCache(final PersistedEntity entityFromDb) {
      Map<Guid, PersistedEntity> cache = txLocalEntitiesCache.get();
      if (cache == null) {
         cache = new MapMaker().weakValues().makeMap();
         txLocalEntitiesCache.set(cache);
      }
      cache.put(entityFromDb.getId(), entityFromDb);
   }

   /**
    * The newest class always wins. A change of class for the same id is only logged, not rejected.
    */
   private void updateTypeCache(final PersistedEntity entityFromDb) {

      final Class<? extends PersistedEntity> entityClass = TypesUtil.getDataClass(entityFromDb).asSubclass(PersistedEntity.class);
      final Class<? extends PersistedEntity> oldClass = getEntitiesTypeCache().put(entityFromDb.getId(), entityClass);

      if (oldClass != null && oldClass != entityClass) {
         LOG.warn("Found entity with same id but different type: " + entityFromDb + ", old entity type: " + oldClass);
      }
   }

   /**
    * Compares by identity, so re-saving the very object already cached passes and only a different
    * object with the same id fails.
    */
   private void assertNoDuplicates(final PersistedEntity entity) {
      final Map<Guid, PersistedEntity> cache = txLocalEntitiesCache.get();
      if (cache != null && cache.containsKey(entity.getId())) {
         final PersistedEntity existingEntity = cache.get(entity.getId());
         if (existingEntity != entity) {
            throw Exceptions.illegalState("Two objects associated with same id: %s and %s", 
            entity.getId(), Entity.defaultToString(entity), Entity.defaultToString(existingEntity));
         }
      }
   }

   /**
    * True only for the exact instance cached under its id. A null id or an empty cache gives
    * false.
    */
   public boolean contains(final PersistedEntity persistedEntity) {
      final Map<Guid, PersistedEntity> cache = txLocalEntitiesCache.get();
      return cache != null && persistedEntity.getId() != null && cache.get(persistedEntity.getId()) == persistedEntity;
   }
   
   // ====================================================================
   // Lazy Loading Proxy, an impl of a proxy that loads entity real data on object usage
   // ====================================================================
   
   /** Selects the proxy callback for each method. */
   private final ProxyCallbackFilter proxyCallbackFilter = new ProxyCallbackFilter();
   
   /**
    * The slot order must match the indices returned by ProxyCallbackFilter: 0 for Object and
    * Entity methods, 1 to load then call, 2 for toString, 3 for ensureInitialized.
    */
   private final Callback[] lazyLoadCallbacks = { NoOp.INSTANCE, new LazyLoader(),
         new ToStringMethodInterceptor(), new EnsureInitializedInterceptor() }; 
   
   /**
    * These replace the callbacks after loading, keeping the same slots: methods now run on the
    * superclass directly and ensureInitialized does nothing.
    */
   private final Callback[] noopCallbacks = { NoOp.INSTANCE, FallThroughInterceptor.INSTANCE,
         FallThroughInterceptor.INSTANCE, NoOpInterceptor.INSTANCE }; 
   /**
    * Every proxy also implements LazyInitializingProxy, so it can be recognised by type.
    */
   private final Class<?>[] proxyInterfaces = { LazyInitializingProxy.class };
   
   /**
    * realClass must be subclassable by CGLIB. The proxy is registered as both cached and
    * uninitialized in the conversion context, which loadProxyInstance later relies on.
    */
   private PersistedEntity createProxy(final Class<? extends PersistedEntity> realClass, final Guid id) {
      final PersistedEntity proxy = (PersistedEntity) Enhancer.create(realClass, proxyInterfaces, proxyCallbackFilter,
            lazyLoadCallbacks);
      proxy.setId(id); // APPLY ID PRIOR PUTTING TO CACHE MAPS.

      final UpdatableConversionContext context = getTxLocalConversionContext();

      context.putCachedEntity(proxy);
      context.addUninitializedEntity(proxy);

      putToCache(proxy);
      return proxy;
   }

   /**
    * Fills the proxy from its record, then runs the intercepted method on the superclass with the
    * loaded state.
    */
   private class LazyLoader implements MethodInterceptor {
      public Object intercept(final Object obj, final Method method, final Object[] args,
            final MethodProxy proxy) throws Throwable {
         loadProxyInstance((PersistedEntity) obj);
         return proxy.invokeSuper(obj, args);
      }
   }

   /**
    * Only triggers loading; the call's own body is never run and null is returned.
    */
   private class EnsureInitializedInterceptor implements MethodInterceptor {
      public Object intercept(final Object obj, final Method method, final Object[] args,
            final MethodProxy proxy) throws Throwable {
         loadProxyInstance((PersistedEntity) obj);
         return null;
      }
   }

   /**
    * Builds the text without loading, so printing or logging an unloaded proxy never reads its
    * record.
    */
   private static class ToStringMethodInterceptor implements MethodInterceptor {
      public Object intercept(final Object obj, final Method method, final Object[] args,
            final MethodProxy proxy) throws Throwable {
         return Entity.defaultToString((Entity) obj) + "-uninited";
      }
   }

   /**
    * When queryById finds no record, any record the session returns by getById is evicted, and so
    * is any transaction instance with that id. The given object is then saved directly, without
    * the duplicate check, and returned as is. Otherwise the call defers to updateOrMerge, which
    * returns the transaction's instance.
    */
   public <S extends PersistedEntity> S mergeSaveOrUpdate(final @NotNull S entity) {
      final EntityRecord entityRecord = HibernateUtil.queryById(EntityRecord.class, entity.getId());
      if (entityRecord == null) {
         final EntityRecord record = HibernateUtil.getById(EntityRecord.class, entity.getId());
         if (record != null) {
            getSession().evict(record);
         }
         
         final S savedEntity = (S)getTxLocal(entity.getId());
         if (savedEntity != null) {
            evict(savedEntity);
         }
         
         saveUnchecked(entity);
         return entity;
      } else {
         return updateOrMerge(entity);
      }
   }

   /**
    * Shared stateless instance that simply calls the superclass method.
    */
   private static class FallThroughInterceptor implements MethodInterceptor {
      public static final FallThroughInterceptor INSTANCE = new FallThroughInterceptor();

      public Object intercept(final Object obj, final Method method, final Object[] args,
            final MethodProxy proxy) throws Throwable {
         return proxy.invokeSuper(obj, args);
      }
   }

   /** Used to turn off EnsureInitialized interceptor of proxies after the proxies were initialized. */
   private static class NoOpInterceptor implements MethodInterceptor {
      /**
       * Returns null, which is the callback used for ensureInitialized once a proxy is loaded.
       */
      public static final NoOpInterceptor INSTANCE = new NoOpInterceptor();

      public Object intercept(final Object obj, final Method method, final Object[] args,
            final MethodProxy proxy) throws Throwable {
         return null;
      }
   }

   /**
    * Only acts when the cached instance is this exact object, so an unrelated instance with the
    * same id is left alone.
    */
   private void evict(final CachedEntity entity) {
      final Map<Guid, PersistedEntity> map = txLocalEntitiesCache.get();
      final Guid id = entity.getId();
      if (map != null && map.get(id) == entity) {
         map.remove(id);
         final UpdatableConversionContext context = getTxLocalConversionContext();
         context.removeCachedEntity(entity);
      }
   }

   /**
    * The proxy must be registered in the current transaction's context. A proxy created in an
    * earlier transaction meets a fresh context there and fails.
    */
   private void loadProxyInstance(final PersistedEntity entity) {
      if (LOG.isTraceEnabled()) {
         LOG.trace("Initializing proxy " + Entity.defaultToString(entity));
      }

      final UpdatableConversionContext context = getTxLocalConversionContext();

      if (!context.containsCachedEntity(entity)) {
         throw Exceptions.illegalState("Proxy cannot be initialized outside scope of it's parent transaction: %s",
               Entity.defaultToString(entity));
      }

      final Guid id = entity.getId();
      // The record is looked up by id alone, so a proxy whose row was deleted from the database
      // cannot be loaded.
      final EntityRecord record = HibernateUtil.getById(EntityRecord.class, id);

      if (record == null) {
         throw Exceptions.illegalState("Cannot materialize proxy: entity record with given id not found: %s", Entity.defaultToString(entity));
      }

      // Deserialization is expected to fill the proxy, since it is the context's registered
      // instance for this id. The check below makes sure of that before the callbacks are swapped,
      // which stops later calls from loading again.
      record.deserialize(context);

      if (!context.isInitialized(entity)) {
         throw Exceptions.illegalState("Proxy was not initialized: %s", Entity.defaultToString(entity));
      }
      
      ((Factory) entity).setCallbacks(noopCallbacks);
   }

   /** Routes toString and ensureInitialized calls to their own callbacks and other entity methods to the lazy loader. */
   private class ProxyCallbackFilter implements CallbackFilter {
      /**
       * Methods declared on Object or Entity, including a toString not overridden below Object, go
       * to slot 0. A no-argument toString or toStringOverride goes to 2, a no-argument
       * ensureInitialized to 3, and every other method to the lazy loader.
       */
      public int accept(Method method) {
         if (method.getDeclaringClass() == Object.class || method.getDeclaringClass() == Entity.class) {
            return 0;
         } else if (method.getParameterTypes().length == 0 && ("toStringOverride".equals(method.getName()) || "toString".equals(method.getName()))) {
            return 2;
         } else if (method.getParameterTypes().length == 0 && "ensureInitialized".equals(method.getName())) {
            return 3;
         } else {
            return 1;
         }
      }
      
      /**
       * Every filter compares equal and has the same hash, so CGLIB can reuse a generated proxy
       * class for the same entity class instead of generating a new one.
       */
      @Override public boolean equals(final Object obj) {
         return obj.getClass() == ProxyCallbackFilter.class;
      }

      @Override
      public int hashCode() {
         return 0;
      }
   }

   // ===================================
   // EntityLoader interface conformance:
   // ===================================
   
   @Override
   public Entity mergeSaveOrUpdate(final @NotNull Entity entity) {
      // These interface methods cast to PersistedEntity, so any other Entity fails with a
      // ClassCastException.
      return mergeSaveOrUpdate((PersistedEntity)entity);
   }

   @Override
   public Entity get(final @NotNull Class c, final @NotNull Guid guid) {
      // Delegates to findEntity, so an id that is unknown or removed in this transaction yields
      // null.
      return findEntity(c, guid);
   }

   public void deleteIfExists(final @NotNull Entity entity) {
      deleteIfExists((PersistedEntity) entity);
   }

   @Override
   public Entity updateOrMerge(final @NotNull Entity entity) {
      return updateOrMerge((PersistedEntity) entity);
   }

   @Override
   public void delete(final @NotNull Entity entity) {
      delete((PersistedEntity) entity);
   }

   @Override
   public void update(final @NotNull Entity entity) {
      update((PersistedEntity) entity);
   }

   @Override
   public void save(final @NotNull Entity entity) {
      save((PersistedEntity) entity);
   }
}
