/*
 * Wraps another service locator and remembers the single service it returns for each class, so
 * repeated class-only lookups skip the inner locator. Named lookups and getServices are passed
 * straight through and never cached. A lookup that finds nothing is not cached either, so a miss
 * asks the inner locator again on every call.
 */
package resto.core;

import com.google.common.collect.MapMaker;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;

/**
 * Glorified caching hash map of services.
 *
 * Retrieves services from underlying locator and maps implementing objects to class keys.
 */
public class CachingServiceLocator implements ServiceLocator {
    private final ServiceLocator innerLocator;
    /**
     * Holds only non-null results, keyed by the requested class.
     */
    private final ConcurrentMap<Class<?>, Object> cache = new MapMaker().makeMap();

    public CachingServiceLocator(ServiceLocator innerLocator) {
        this.innerLocator = innerLocator;
    }

    @NotNull
    @Override
    public <T> T getService(Class<T> requiredType, String serviceName) {
        return innerLocator.getService(requiredType, serviceName);
    }

    @Override
    public <T> T tryGetService(Class<T> requiredType, String serviceName) {
        return innerLocator.tryGetService(requiredType, serviceName);
    }

    @NotNull
    @Override
    public <T> T getService(Class<T> serviceClass) {
        // The cache is consulted first through tryGetService, which also fills it on a hit from
        // the inner locator.
        T service = tryGetService(serviceClass);
        if (service == null) {
            // Reached only when the inner locator found nothing, so its own getService decides how
            // a missing service is reported; nothing is cached on this path.
            service = innerLocator.getService(serviceClass);
        }
        return service;
    }

    @Override
    public <T> T tryGetService(Class<T> serviceClass) {
        T cachedService = serviceClass.cast(cache.get(serviceClass));
        if (cachedService == null) {
            cachedService = innerLocator.tryGetService(serviceClass);
            // With putIfAbsent, two threads racing on the same class each return the instance they
            // fetched, but only the first is kept.
            if (cachedService != null) {
                // save for later
                cache.putIfAbsent(serviceClass, cachedService);
            }
        }
        return cachedService;
    }

    @NotNull
    @Override
    public <T> Map<String, T> getServices(Class<T> serviceClass) {
        return innerLocator.getServices(serviceClass);
    }
}
