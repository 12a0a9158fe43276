/*
 * Resolves and caches the loader responsible for each entity class, and lists all loaders in load
 * order. getEntityLoader walks up from a class to its nearest superclass carrying
 * RootCachedEntity, caching the result in ROOT_CLASSES even when nothing is found. It then creates
 * one loader per root class via createLoaderFor and keeps it in ENTITY_LOADERS. Classes with no
 * annotated ancestor fall back to one of two shared static loaders. The listing methods scan
 * ClassesRegistry for annotated classes, route each through getEntityLoader and split the loaders
 * into persisted, cacheable and non-cacheable groups, each sorted by data class simple name.
 */
package resto.db.loaders;

import com.google.common.collect.Lists;
import com.google.common.collect.MapMaker;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.core.RestoCoreProperties;
import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.metadata.ClassesRegistry;
import resto.utils.log4j.RestoLogger;

public class AllEntityLoaders {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Shared fallback loaders for classes without an annotated ancestor; the static block below
     * initializes both with inheritance off.
     */
    private static final HibernateEntityLoader<CachedEntity> HIBERNATE_ENTITY_LOADER;
    private static final PersistedEntityLoader<PersistedEntity> PERSISTED_ENTITY_LOADER;

    static {
        HIBERNATE_ENTITY_LOADER = new NonCachingHibernateEntityLoader<>(CachedEntity.class);
        HIBERNATE_ENTITY_LOADER.init(CachedEntity.class, false);
        PERSISTED_ENTITY_LOADER = new PersistedEntityLoader<>(PersistedEntity.class);
        PERSISTED_ENTITY_LOADER.init(PersistedEntity.class, false);
    }

    /**
     * Cache. Used only for getEntityLoader() lookup.
     */
    private static final ConcurrentMap<Class<? extends CachedEntity>, CachedEntityLoader<?>> ENTITY_LOADERS = new MapMaker().makeMap();
    /**
     * Cache. Used only for getRootClass() lookup.
     */
    private static final HashMap<Class<?>, Class<?>> ROOT_CLASSES = new HashMap<>();

    /**
     * Reads RestoCoreProperties from the service locator on each call; Set.contains matches the
     * exact Class, so a subclass of a listed class is not forced.
     */
    public static boolean isForceLoadClass(final Class cls) {
        RestoCoreProperties restoProperties = RestoServiceLocator.get(RestoCoreProperties.class);
        Set<Class<CachedEntity>> ignoreDbPeriodLengthForClasses = restoProperties.getForceLoadClasses();
        return ignoreDbPeriodLengthForClasses.contains(cls);
    }

    private static <T extends CachedEntity> CachedEntityLoader<T> createLoaderFor(Class<T> entityClass) {
        // Only called with a class found by getRootClass, so the annotation is present; its
        // inheritance flag is used even when the loader class is overridden below.
        RootCachedEntity ann = entityClass.getAnnotation(RootCachedEntity.class);
        Class<? extends CachedEntityLoader> loaderClass;
        // Force-load classes get CachingHibernateEntityLoader, whose isCacheable is true, so they
        // land in the cacheable group whatever loader the annotation names.
        if (isForceLoadClass(entityClass)) {
            loaderClass = CachingHibernateEntityLoader.class;
        } else {
            loaderClass = ann.loader();
        }
        CachedEntityLoader<T> loader;
        try {
            // The loader class needs a no-argument constructor; setAccessible lets a non-public
            // one be used.
            Constructor<? extends CachedEntityLoader> constructor = loaderClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            loader = constructor.newInstance();
            loader.init(entityClass, ann.inheritance());
        } catch (ClassCastException e) {
            throw RestoException.wrap(e).format("Invalid loader %s specified for %s. Check RootCachedEntity annotation.", loaderClass.getName(), entityClass);
        } catch (Exception e) {
            throw RestoException.wrap(e).format("Entity loader %s initialization failed", loaderClass);
        }
        // ENTITY_LOADERS is keyed by this root class, so a loader must report exactly the class it
        // was initialized with.
        if (loader.getDataClass() != entityClass) { // operator '!=' is OK here! Id class instances are not allowed!
            throw RestoException.format("Loader returned illegal class value. Expected: %s, was: %s", entityClass, loader.getDataClass());
        }
        return loader;
    }

    /**
     * The three groups are disjoint: the persisted check separates the first group from the
     * others, and the cacheable flag splits the rest.
     */
    public static List<CachedEntityLoader<?>> getAllLoadersOrdered() {
        ArrayList<CachedEntityLoader<?>> allLoadersOrdered = new ArrayList<>();
        allLoadersOrdered.addAll (getPersistedEntityLoaders());         // Всегда первыми
        allLoadersOrdered.addAll (getOnlyCachedEntityLoaders());        // Второй группой грузятся закэшируемые загрузчики
        allLoadersOrdered.addAll (getOnlyNonCachedEntityLoaders());     // И только потом незакэшируемые
        return allLoadersOrdered;
    }

    public static List<? extends PersistedEntityLoader<?>> getPersistedEntityLoaders() {
        List<PersistedEntityLoader<?>> result = Lists.newArrayList();
        for (Class<?> cls : RestoServiceLocator.get(ClassesRegistry.class).getClassesWithAnnotation(RootCachedEntity.class)) {
            if (PersistedEntity.class.isAssignableFrom(cls)) {
                // Each registry class carries the annotation, so getRootClass returns the class
                // itself and each gets its own loader; a loader that is not a
                // PersistedEntityLoader is skipped without error.
                CachedEntityLoader<? super PersistedEntity> loader = getEntityLoader(cls.asSubclass(PersistedEntity.class));
                if (loader instanceof PersistedEntityLoader) {
                    result.add((PersistedEntityLoader<?>) loader);
                }
            }
        }
        // List.sort is stable, so two classes with the same simple name keep registry order.
        result.sort(Comparator.comparing(loader -> loader.getDataClass().getSimpleName()));
        return result;
    }

    @SuppressWarnings("unchecked")
    public static List<CachedEntityLoader<?>> getOnlyCachedEntityLoaders() {
        return getNonPersistedEntityLoaders(true);
    }

    @SuppressWarnings("unchecked")
    public static List<CachedEntityLoader<?>> getOnlyNonCachedEntityLoaders(){
        return getNonPersistedEntityLoaders(false);
    }

    private static List<CachedEntityLoader<?>> getNonPersistedEntityLoaders(boolean cacheable) {
        List<CachedEntityLoader<?>> result = Lists.newArrayList();
        for (Class<?> cls : RestoServiceLocator.get(ClassesRegistry.class).getClassesWithAnnotation(RootCachedEntity.class)) {
            // getEntityLoader creates any missing loader, so listing also instantiates and
            // initializes loaders.
            if (!PersistedEntity.class.isAssignableFrom(cls) && CachedEntity.class.isAssignableFrom(cls)) {
                CachedEntityLoader<? super CachedEntity> loader = getEntityLoader(cls.asSubclass(CachedEntity.class));
                if (loader.isCacheable() == cacheable) {
                    result.add(loader);
                }
            }
        }
        result.sort(Comparator.comparing(loader -> loader.getDataClass().getSimpleName()));
        return result;
    }

    /**
     * Synchronized because ROOT_CLASSES is a plain HashMap. Example: for C extends B extends A
     * with only A annotated, the walk goes C, B, A and caches C to A; a class with no annotated
     * ancestor reaches Object and caches null, so later calls skip the walk.
     */
    @Nullable
    public static synchronized Class<? extends CachedEntity> getRootClass(Class<? extends CachedEntity> entityClass) {

        if (!ROOT_CLASSES.containsKey(entityClass)) {
            Class<?> rootClass = entityClass;
            while (!rootClass.isAnnotationPresent(RootCachedEntity.class)) {
                rootClass = rootClass.getSuperclass();
                // getSuperclass also returns null for interfaces, which ends the walk the same
                // way.
                if (rootClass == Object.class || rootClass == null) {
                    rootClass = null;
                    break;
                }
            }
            // кэшируем даже отрицательное значение
            ROOT_CLASSES.put(entityClass, rootClass);
        }
        Class<?> rootClass = ROOT_CLASSES.get(entityClass);
        return rootClass != null ? rootClass.asSubclass(CachedEntity.class) : null;
    }

    /**
     * Returns one shared loader for a root class and all its subclasses, creating it on first use.
     */
    @SuppressWarnings("unchecked")
    @NotNull
    public static <T extends CachedEntity> CachedEntityLoader<? super T> getEntityLoader(final Class<? extends T> cls) {
        CachedEntityLoader<?> entityLoader;
        final Class<? extends CachedEntity> rootClass = getRootClass(cls);

        if (rootClass != null) {
            // случай корневых классов (и классов-наследников от них)
            entityLoader = ENTITY_LOADERS.get(rootClass);
            if (entityLoader == null) {
                CachedEntityLoader<?> loader = createLoaderFor(rootClass);
                // Two threads may both create a loader for one root; putIfAbsent keeps whichever
                // was stored first and both threads return it.
                CachedEntityLoader<?> oldLoader = ENTITY_LOADERS.putIfAbsent(rootClass, loader);
                if (oldLoader == null) {
                    entityLoader = loader;
                } else {
                    entityLoader = oldLoader;
                }
            }
        } else {
            // Persisted classes go to the shared PersistedEntityLoader, all others to the
            // non-caching Hibernate loader.
            if(PersistedEntity.class.isAssignableFrom(cls))
                entityLoader = PERSISTED_ENTITY_LOADER;
            else
                entityLoader = HIBERNATE_ENTITY_LOADER;
        }

        // For BaseEntityLoader this is a subclass test against the loader's own root class.
        if (!entityLoader.acceptsClass(cls)) {
            throw RestoException.format("Class cannot be persisted by loader %s: %s", entityLoader.getClass().getName(), cls);
        }

        return (CachedEntityLoader<? super T>) entityLoader;
    }
}
