package resto.rpc;

import org.jetbrains.annotations.NotNull;

import resto.utils.log4j.RestoLogger;

/**
 * Builds the semaphore of the replication calls: one call at a time, a call that finds another
 * one running is refused at once.
 */
public class ReplicationSemaphoreBuilder implements SemaphoreBuilder {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    @Override
    public MethodCallSemaphore build(@NotNull String name) {
        MethodCallSemaphore result = new RpcSemaphore(name, 1, 0, true);
        LOG.info.format("Created %s", result);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // The builder has no settings, so all its instances are equal; hashCode agrees by using
        // the class.
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
