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

public class ServiceCaller<T> {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * A sorted map, so getMethodNames returns the names in alphabetical order.
     */
    private final NavigableMap<String, ServiceMethodCaller> methodCallers = new TreeMap<>();
    private final Class<T> serviceClass;
    private final boolean instanceRequired;
    /**
     * Volatile, so an instance stored by one thread is seen by others reading without the lock.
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

    @Nullable
    T getServiceImpl() {
        // Services with only static @Op methods never get an instance, and this returns null for
        // them.
        if (instanceRequired && serviceImpl == null) {
            serviceImpl = createImpl();
        }
        return serviceImpl;
    }

    @NotNull
    private synchronized T createImpl() {
        // An instance registered in the service locator is used first. Otherwise one is made by
        // reflection.
        T instance = RestoServiceLocator.getInstance().tryGetService(serviceClass);
        if (instance != null) {
            if (LOG.isTraceEnabled())
                LOG.trace(String.format("Service %s loaded from service locator", serviceClass));
            return instance;
        }

        if (LOG.isTraceEnabled())
            LOG.trace(String.format("Creating new instance of service %s", serviceClass));
        return ReflectionUtil.createInstance(serviceClass);
    }

    public ServiceMethodCaller getMethodCaller(String methodName) {
        return methodCallers.get(methodName);
    }

    public List<String> getMethodNames() {
        return new ArrayList<>(methodCallers.keySet());
    }

    public Collection<ServiceMethodCaller> getMethods() {
        return methodCallers.values();
    }

    public Class<T> getServiceClass() {
        return serviceClass;
    }

    public static <T> ServiceCaller<T> of(Class<T> serviceClass) {
        boolean hasNonStaticMethods = false;
        Map<String, Method> opMethods = new HashMap<>();
        // getMethods returns public methods only, including inherited ones.
        for (Method method : serviceClass.getMethods()) {
            if (method.isAnnotationPresent(Op.class)) {
                // A single instance @Op method is enough to require an instance for the whole
                // service.
                if (!Modifier.isStatic(method.getModifiers()))
                    hasNonStaticMethods = true;
                // Methods are looked up by name only, so overloaded @Op names are rejected.
                if (opMethods.containsKey(method.getName())) {
                    throw RestoException.format("Duplicate method name '%s' in %s", method.getName(), serviceClass);
                }
                opMethods.put(method.getName(), method);
            }
        }

        if (!hasNonStaticMethods && LOG.isTraceEnabled())
            LOG.trace(String.format("Service %s does not require instance", serviceClass));

        ServiceCaller<T> result = new ServiceCaller<>(serviceClass, getServiceName(serviceClass), hasNonStaticMethods);
        ServiceMethodCallerFactory factory = RestoServiceLocator.get(ServiceMethodCallerFactory.class);
        opMethods.forEach((k, v) -> {
            ServiceMethodCaller caller = result.methodCallers.put(k, factory.create(result, v));
        });
        return result;
    }

    public static String getServiceName(Class<?> service) {
        // Classes without @RemoteService fail here. of() calls this before it creates any method
        // caller.
        if (!service.isAnnotationPresent(RemoteService.class))
            throw RestoException.format("Service class must be annotated as @RemoteService: %s", service);

        return service.getAnnotation(RemoteService.class).name();
    }
}
