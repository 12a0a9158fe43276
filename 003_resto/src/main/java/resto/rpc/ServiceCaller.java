/*
 * Builds the caller registry for one service class. of() scans the public methods annotated @Op
 * and rejects duplicate names, so overloads are not allowed. It then creates a ServiceMethodCaller
 * for each method through the factory from the service locator and stores them by name. An
 * instance is needed only when some @Op method is non-static. getServiceImpl creates it lazily,
 * preferring the locator's instance over reflective construction. getServiceName requires
 * @RemoteService.
 */
package resto.rpc;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.caller.Op;
import resto.core.RestoServiceLocator;
import resto.utils.log4j.RestoLogger;
import resto.utils.reflect.ReflectionUtil;

/**
 * Класс, который содержит в себе информацию и методы, необходимые для вызова
 * сервисов
 */
public class ServiceCaller<T> {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Sorted by method name, so getMethodNames returns names alphabetically. It is filled only
     * inside of().
     */
    private final NavigableMap<String, ServiceMethodCaller> methodCallers = new TreeMap<>();
    
    private final Class<T> serviceClass;
    // требуется ли создание инстанса: есть хоть один нестатический метод
    private final boolean instanceRequired;
    
    /**
     * Volatile so that an instance assigned by one thread is seen by other threads calling
     * getServiceImpl.
     */
    private volatile T serviceImpl;
    private final String serviceName;

    private ServiceCaller(Class<T> serviceClass, String serviceName, boolean instanceRequired) {
        this.serviceClass = serviceClass;
        this.serviceName = serviceName;
        this.instanceRequired = instanceRequired;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * Возвращает сервис, инициирует при необходимости
     */
    @Nullable
    T getServiceImpl() {
        // When no @Op method is non-static, nothing is created and the method returns null.
        if (instanceRequired && serviceImpl == null) {
            this.serviceImpl = createImpl();
        }
        return serviceImpl;
    }

    @NotNull
    private synchronized T createImpl() {
        // сначала ищем сервис в сервис-локаторе
        T instance = RestoServiceLocator.getInstance().tryGetService(this.serviceClass);
        if (instance != null) {
            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format("Service %s loaded from service locator", this.serviceClass));
            }
        } else {
            // Значит, мы можем создавать экземпляры сервиса сами.
            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format("Creating new instance of service %s", this.serviceClass));
            }
            instance = ReflectionUtil.createInstance(this.serviceClass);
        }
        return instance;
    }

    public ServiceMethodCaller getMethodCaller(String methodName) {
        return this.methodCallers.get(methodName);
    }

    /**
     * Возвращает список имен всех методов
     */
    public List<String> getMethodNames() {
        // Returns a copy, so changes to the list do not touch the registry.
        return new ArrayList<>(methodCallers.keySet());
    }

    /**
     * Список объектов-вызывальщиков
     */
    public Collection<ServiceMethodCaller> getMethods() {
        // Returns the map's live values view in name order, not a copy.
        return methodCallers.values();
    }

    public Class<T> getServiceClass() {
        return serviceClass;
    }

    /**
     * Ищет методы сервиса, которые аннотированы как {@link Op}, и добавляет их
     * в кеш. Создает кеш колеров
     */
    public static <T> ServiceCaller<T> of(Class<T> serviceClass) {
        boolean hasNonStaticMethods = false;
        Map<String, Method> opMethods = new HashMap<>();
        // getMethods includes inherited public methods, so @Op methods of supertypes are
        // registered too.
        for (Method method : serviceClass.getMethods()) {
            if (method.isAnnotationPresent(Op.class)) {
                if (!Modifier.isStatic(method.getModifiers())) {
                    hasNonStaticMethods = true;
                }
                // Example: save(a) and save(a, b), both with @Op, share the name "save" and throw
                // here.
                if (opMethods.containsKey(method.getName())) {
                    throw RestoException.format("Duplicate method name '%s' in %s", method.getName(),serviceClass);
                }
                opMethods.put(method.getName(), method);
            }
        }

        if (!hasNonStaticMethods && LOG.isTraceEnabled()) {
            LOG.trace(String.format("Service %s does not require instance", serviceClass));
        }

        ServiceCaller<T> result = new ServiceCaller<>(serviceClass, getServiceName(serviceClass), hasNonStaticMethods);
        ServiceMethodCallerFactory factory = RestoServiceLocator.get(ServiceMethodCallerFactory.class);
        // Each factory call receives the new ServiceCaller, so every method caller is tied to this
        // instance before it is returned.
        opMethods.forEach((k, v) -> result.methodCallers.put(k, factory.create(result, v)));

        return result;
    }

    public static String getServiceName(Class<?> service) {
        // Every service name comes from RemoteService.name(). A class without that annotation
        // throws instead.
        if (!service.isAnnotationPresent(RemoteService.class)) {
            throw RestoException.format(
                    "Service class must be annotated as @RemoteService: %s",
                    service);
        }
        return service.getAnnotation(RemoteService.class).name();
    }

}
