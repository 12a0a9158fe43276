/*
 * Resolves services through a locator chosen per call from the context name that the selector
 * currently reports. Each context gets its own locator, built on first use and stored in a
 * concurrent map. That locator is a CachingServiceLocator over a ContextServiceLocator, so cached
 * results are kept per context and never leak between contexts. The ContextServiceLocator filters
 * the shared inner locator's services by whether their runtime class supports the context, as
 * judged by ServiceContextHelper.
 */
package resto.core;

import com.google.common.collect.MapMaker;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.utils.Exceptions;

/**
 * Extends capabilities of any service locator so it can resolve services based on context.
 */
public class ContextAwareServiceLocator implements ServiceLocator {
    @NotNull
    private final ServiceLocator innerLocator;
    @NotNull
    private final ServiceContextSelector contextSelector;
    private final ConcurrentMap<RestoContexts, ServiceLocator> contextLocators = new MapMaker().makeMap();

    public ContextAwareServiceLocator(@NotNull ServiceLocator innerLocator, @NotNull ServiceContextSelector contextSelector) {
        this.innerLocator = innerLocator;
        this.contextSelector = contextSelector;
    }

    /**
     * Check, create, then putIfAbsent: if two threads build a locator for the same context at
     * once, the loser's is thrown away and both use the stored one, so each context keeps a single
     * cache.
     */
    private ServiceLocator getLocator() {
        RestoContexts contextName = contextSelector.getContextName();
        ServiceLocator locator = contextLocators.get(contextName);
        if (locator == null) {
            locator = createContextLocator(contextName);
            ServiceLocator existingLocator = contextLocators.putIfAbsent(contextName, locator);
            return existingLocator == null ? locator : existingLocator;
        }
        return locator;
    }

    private CachingServiceLocator createContextLocator(RestoContexts contextName) {
        ContextServiceLocator contextServiceLocator = new ContextServiceLocator(innerLocator, contextName);
        return new CachingServiceLocator(contextServiceLocator);
    }

    @NotNull
    @Override
    public <T> T getService(Class<T> requiredType, String serviceName) {
        return getLocator().getService(requiredType, serviceName);
    }

    @Override
    public <T> T tryGetService(Class<T> requiredType, String serviceName) {
        return getLocator().tryGetService(requiredType, serviceName);
    }

    @NotNull
    @Override
    public <T> T getService(Class<T> serviceClass) {
        return getLocator().getService(serviceClass);
    }

    @Override
    public <T> T tryGetService(Class<T> serviceClass) {
        return getLocator().tryGetService(serviceClass);
    }

    @NotNull
    @Override
    public <T> Map<String, T> getServices(Class<T> serviceClass) {
        return getLocator().getServices(serviceClass);
    }

    private static class ContextServiceLocator implements ServiceLocator {
        @NotNull
        private final ServiceLocator innerLocator;
        private final RestoContexts contextName;

        private ContextServiceLocator(@NotNull ServiceLocator innerLocator, RestoContexts contextName) {
            this.innerLocator = innerLocator;
            this.contextName = contextName;
        }

        /**
         * Tests the service's runtime class, not the type that was requested.
         */
        private <T> boolean isContextSupported(T service) {
            return ServiceContextHelper.isContextSupported(service.getClass(), contextName);
        }

        @NotNull
        @Override
        public <T> T getService(Class<T> requiredType, String serviceName) {
            // Named lookups are fetched without regard to context and only checked afterwards, so
            // a mismatch throws rather than being skipped.
            T service = innerLocator.getService(requiredType, serviceName);
            assertContextSupported(service);
            return service;
        }

        @Override
        public <T> T tryGetService(Class<T> requiredType, String serviceName) {
            // A found service that does not support the context throws here too, instead of
            // yielding null.
            T service = innerLocator.tryGetService(requiredType, serviceName);
            assertContextSupported(service);
            return service;
        }

        @NotNull
        @Override
        public <T> T getService(Class<T> serviceClass) {
            // Turns the null from tryGetService (no service matched the context) into an exception
            // that names the type and context.
            T service = tryGetService(serviceClass);
            if (service == null) {
                throw Exceptions.illegalArgument("No services of type %s for context: %s", serviceClass.getName(), contextName);
            }
            return service;
        }

        @Override
        public <T> T tryGetService(Class<T> serviceClass) {
            // Scans every service of the type, for example {a: supports, b: not} gives a, two
            // supporting services throw, and none gives null.
            Map<String, T> services = innerLocator.getServices(serviceClass);
            T result = null;
            for (T service : services.values()) {
                if (isContextSupported(service)) {
                    if (result != null) {
                        // more than one service for the context is treated as an invalid assembly
                        throw Exceptions.illegalArgument("Too many services of type %s for context '%s': %s", serviceClass.getName(), contextName, services.values());
                    }
                    result = service;
                }
            }
            return result;
        }

        @NotNull
        @Override
        public <T> Map<String, T> getServices(Class<T> serviceClass) {
            Map<String, T> services = innerLocator.getServices(serviceClass);
            // Maps.filterValues returns a view over the inner map, so the predicate runs again
            // whenever the result is read.
            return Maps.filterValues(services, this::isContextSupported);
        }

        private <T> void assertContextSupported(@Nullable T service) {
            // nullable: null means "no service defined" and must pass
            if (service == null) {
                return;
            }

            // Only non-null services reach this check, and a service whose class lacks the context
            // fails with an illegal-state error.
            if (!isContextSupported(service)) {
                throw Exceptions.illegalState("Context '%s' is not supported by service %s", contextName, service);
            }
        }
    }
}
