package resto.core;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ServiceLocator {
    /**
     * Locates service of given type and returns it, never returns null.
     *
     * @param requiredType a service type
     * @param serviceName service name as used in application context
     * @return service of given type
     * @throws NoSuchBeanDefinitionException if there's no such service
     */
    @NotNull
    <T> T getService(Class<T> requiredType, String serviceName);

    /**
     * Locates service of given type and returns it or null if there's no such service.
     *
     * @param requiredType a service type
     * @param serviceName service name as used in application context
     * @param <T> service generic type
     * @return service of given type or null
     */
    @Nullable
    <T> T tryGetService(Class<T> requiredType, String serviceName);

    /**
     * Locates service of given type and returns it, never returns null.
     *
     * @param serviceClass a service type
     * @return service of given type
     * @throws NoSuchBeanDefinitionException if there's no such service
     */
    @NotNull
    <T> T getService(Class<T> serviceClass);

    /**
     * Locates service of given type and returns it or null if there's no such service.
     *
     * @param serviceClass a service type
     * @param <T> a service type
     * @return service of given type or null
     */
    @Nullable
    <T> T tryGetService(Class<T> serviceClass);

    /**
     * Returns all services of the type keyed by name; the map is empty when there are none.
     */
    @NotNull
    <T> Map<String, T> getServices(Class<T> serviceClass);
}
