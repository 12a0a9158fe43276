/*
 * Holds service instances in a multimap keyed by every type that ReflectionUtil reports for each
 * instance's class, and answers lookups by type. When nothing local matches, it falls back to an
 * optional inner locator. Service names play no part in local lookups; they are only passed to the
 * inner locator or put in exception messages. Local matches shadow the inner locator in the
 * single-service lookups, while getServices merges both.
 */
package resto.core;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

import resto.utils.Exceptions;
import resto.utils.reflect.ReflectionUtil;

/**
 * Simple Map-based implementation of {@link ServiceLocator}.<br/>
 * Used for testing purposes.
 *
 */
public class MapServiceLocator implements ServiceLocator {
    /** Map with service instance implementing given class/interface. */
    private final Multimap<Class<?>, Object> services = HashMultimap.create();

    /**
     * Optional fallback locator; when null, lookups see only the services added here.
     */
    @Nullable
    private ServiceLocator innerLocator;

    public MapServiceLocator() {
        this(null);
    }

    public MapServiceLocator(@Nullable ServiceLocator innerLocator) {
        this.innerLocator = innerLocator;
    }

    /**
     * Adds object implementation either by exact class or any interface.
     *
     * @param serviceImpl an object to add
     */
    public void add(@NotNull Object serviceImpl) {
        // Duplicates of interface and superclass entries are automatically
        // handled by multimap.

        Collection<? extends Class<?>> classes = ReflectionUtil.getAllSuperclassesAndInterfaces(serviceImpl.getClass());
        // Each registration is a pair of type and instance, so one object can answer lookups for
        // many types.
        for (Class<?> cls : classes) {
            services.put(cls, serviceImpl);
        }
    }

    public <T> void remove(@NotNull T serviceImpl) {
        // Uses the same type list as add, so each pair that add created is removed; absent pairs
        // are skipped without error.
        Collection<? extends Class<?>> classes = ReflectionUtil.getAllSuperclassesAndInterfaces(serviceImpl.getClass());
        for (Class<?> cls : classes) {
            services.remove(cls, serviceImpl);
        }
    }

    @NotNull
    @Override
    public <T> T getService(Class<T> requiredType, String serviceName) {
        // serviceName is not used to find the service; it only names the missing bean in the
        // exception.
        T service = tryGetService(requiredType, serviceName);
        if (service == null) {
            throw new NoSuchBeanDefinitionException(serviceName, "No such service");
        }
        return service;
    }

    /**
     * Returns the only local service registered for the type, otherwise asks the inner locator;
     * null if there's none.
     */
    @Override
    public <T> T tryGetService(Class<T> requiredType, String serviceName) {
        // With two or more local matches, Iterables.getOnlyElement throws
        // IllegalArgumentException, so the inner locator is reached only when there are none.
        T service = getServiceLocal(requiredType);
        if (service != null) {
            return service;
        }
        return innerLocator != null ? innerLocator.tryGetService(requiredType, serviceName) : null;
    }

    private <T> T getServiceLocal(Class<T> requiredType) {
        Collection<Object> all = services.get(requiredType);
        return requiredType.cast(Iterables.getOnlyElement(all, null));
    }

    @NotNull
    @Override
    public <T> T getService(Class<T> serviceClass) {
        T service = tryGetService(serviceClass);
        if (service == null) {
            throw new NoSuchBeanDefinitionException(serviceClass, "No such service");
        }
        return service;
    }

    @Override
    public <T> T tryGetService(Class<T> serviceClass) {
        // The collection holds either the local matches or, only when those are empty, a copy of
        // the inner locator's; for example, no local service and two inner beans of the type make
        // this throw.
        Collection<T> all = getServicesCollection(serviceClass);
        if (all.isEmpty()) {
            return null;
        }
        if (all.size() > 1) {
            throw Exceptions.illegalArgument("There're more than 1 service of class %s in context: %s", serviceClass, all);
        }
        return all.iterator().next();
    }

    @NotNull
    @Override
    public <T> Map<String, T> getServices(Class<T> serviceClass) {
        Collection<T> all = getServicesCollection(serviceClass);
        Map<String, T> result = Maps.newLinkedHashMap();
        // Keys are implementation class names, so two local instances of the same class leave only
        // the later one in the map.
        for (Object service : all) {
            result.put(service.getClass().getName(), serviceClass.cast(service));
        }

        // Inner entries are added after local ones, even when local ones exist, and replace any
        // local entry under the same key.
        if (innerLocator != null) {
            result.putAll(innerLocator.getServices(serviceClass));
        }

        return result;
    }

    @SuppressWarnings("unchecked")
    private <T> Collection<T> getServicesCollection(Class<T> serviceClass) {
        Collection<T> collection;
        // The unchecked cast holds because add files each instance only under types of its own
        // class; services.get returns a live view of the multimap, not a copy.
        collection = (Collection<T>) (Collection<?>) services.get(serviceClass);

        // The inner locator is consulted only when no local service of this type is registered,
        // so local services take precedence.
        if (innerLocator != null && collection.isEmpty()) {
            Map<String, T> innerServices = innerLocator.getServices(serviceClass);
            if (!innerServices.isEmpty()) {
                collection = Lists.newArrayList();
                collection.addAll(innerServices.values());
            }
        }
        return collection;
    }

}
