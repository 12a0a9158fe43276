/*
 * Keeps a process-wide registry of remote service callers, keyed by the name in each class's
 * RemoteService annotation, with a second map from the class's simple name to that service name.
 * registerAllServices registers every annotated class found by ClassesRegistry. Lookups by class
 * name go through the second map to reach the first.
 */
package resto.rpc;

import java.lang.reflect.AnnotatedElement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import resto.RestoException;
import resto.core.RestoServiceLocator;
import resto.db.metadata.ClassesRegistry;
import resto.utils.log4j.RestoLogger;

public class ServicesRegistry {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    public static final ServicesRegistry INSTANCE = new ServicesRegistry();
    /**
     * Both maps are written together in registerService, so each service name held in the second
     * map is a key here.
     */
    private final Map<String, ServiceCaller<?>> servicesMap = new HashMap<>();

    private final Map<String, String> servicesClassToNameMapping = new HashMap<>();

    public synchronized void registerAllServices() {
        final ClassesRegistry classesRegistry = RestoServiceLocator.get(ClassesRegistry.class);

        for (Class<?> cls : classesRegistry.getClassesWithAnnotation(RemoteService.class)) {
            LOG.trace.format("Registering service: %s as %s", cls, cls.getAnnotation(RemoteService.class).name());
            registerService(cls);
        }
    }

    public Map<String, ServiceCaller<?>> getServices() {
        return Collections.unmodifiableMap(servicesMap);
    }

    public synchronized <T> void registerService(Class<T> service) {
        if (!service.isAnnotationPresent(RemoteService.class)) {
            throw RestoException.format("Remote service class must have @RemoteService annotation");
        }

        String name = service.getAnnotation(RemoteService.class).name();

        // Both duplicate checks run before anything is stored, so a rejected class leaves the maps
        // unchanged. The class check uses the simple name, so two classes with the same simple
        // name in different packages also clash.
        if (servicesMap.containsKey(name)) {
            throw RestoException.format("Duplicate service name: %s. %s; %s",
                    name,
                    getServiceCaller(name).getServiceClass(),
                    service);
        }
        if (servicesClassToNameMapping.containsKey(service.getSimpleName())) {
            throw RestoException.format("Duplicate service class name: %s. %s; %s",
                    name,
                    getServiceCallerByServiceClass(service.getSimpleName()).getServiceClass(),
                    service);
        }

        ServiceCaller<T> serviceCaller = ServiceCaller.of(service);
        servicesMap.put(name, serviceCaller);
        servicesClassToNameMapping.put(service.getSimpleName(), name);
    }

    public synchronized ServiceCaller<?> getServiceCaller(String serviceName) {
        return servicesMap.get(serviceName);
    }

    /**
     * An unknown class name yields a null service name, and the HashMap lookup then returns null
     * rather than throwing.
     */
    public ServiceCaller<?> getServiceCallerByServiceClass(String className) {
        String serviceName = servicesClassToNameMapping.get(className);
        return getServiceCaller(serviceName);
    }

    public static boolean isRemoteService(AnnotatedElement cls) {
        return cls.isAnnotationPresent(RemoteService.class);
    }

    /**
     * True only once at least one service has been registered.
     */
    public boolean areServicesRegistered() {
        return !servicesMap.isEmpty() && !servicesClassToNameMapping.isEmpty();
    }


}
