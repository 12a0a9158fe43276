/*
 * Decides whether a service class may be used in a given context, based on its @ServiceContext
 * annotation, and caches the parsed contexts per class in a concurrent map. A class without the
 * annotation is cached with an empty set and counts as supported in every context.
 */
package resto.core;

import com.google.common.collect.MapMaker;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.concurrent.ConcurrentMap;

import resto.utils.Exceptions;

class ServiceContextHelper {
    /**
     * Caches information from ServiceContext annotation
     */
    private static final ConcurrentMap<Class<?>, EnumSet<RestoContexts>> SERVICE_CONTEXTS = new MapMaker().makeMap();

    private ServiceContextHelper() {
        // util class
    }

    public static boolean isContextSupported(Class<?> service, RestoContexts context) {
        EnumSet<RestoContexts> contexts = SERVICE_CONTEXTS.get(service);
        if (contexts == null) {
            // getAnnotation sees only this class's own annotation, since ServiceContext is not
            // marked @Inherited.
            ServiceContext serviceContext = service.getAnnotation(ServiceContext.class);
            if (serviceContext == null) {
                contexts = EnumSet.noneOf(RestoContexts.class);
            } else {
                contexts = EnumSet.copyOf(Arrays.asList(serviceContext.value()));
                if (contexts.isEmpty()) {
                    throw Exceptions.illegalState("@ServiceContext annotation with empty context list: %s", service);
                }
            }
            // Concurrent first calls may both compute the set; putIfAbsent keeps the first one
            // stored, and both results are equal.
            SERVICE_CONTEXTS.putIfAbsent(service, contexts);
        }
        return contexts.isEmpty() || contexts.contains(context);
    }
}
