package resto.core;

import java.beans.Introspector;

import org.jetbrains.annotations.Nullable;

import resto.utils.log4j.RestoLogger;

/**
 * Releases JVM-wide caches that would keep the web application's classes after it is stopped.
 */
public class MemoryLeakUtils {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    private MemoryLeakUtils() {
    }

    /**
     * The bean introspection caches are kept per thread group, so they are flushed from a thread
     * of the given group; a null group means the caller's own group.
     */
    public static void invalidateCachesByThreadGroup(@Nullable ThreadGroup threadGroup) {
        if (threadGroup == null) {
            Introspector.flushCaches();
            return;
        }
        // A new thread belongs to the group it is made in, so the flush reaches that group's
        // caches.
        final Thread thread = new Thread(threadGroup, Introspector::flushCaches, "invalidate-caches-" + threadGroup.getName());
        thread.start();
        try {
            // Waits so the caches are flushed when this returns. If interrupted, the flush may
            // still be running, and the interrupt flag is restored.
            thread.join();
        } catch (InterruptedException e) {
            LOG.warn.format(e, "Interrupted while invalidating caches of thread group %s", threadGroup.getName());
            Thread.currentThread().interrupt();
        }
    }
}
