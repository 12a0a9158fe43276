/*
 * Forwards lockAll and callRetry unchanged to a wrapped EntityLockManager and adds logs: the
 * wrapped manager once on construction, trace lines for lock requests and callRetry durations, and
 * a debug line when callRetry ends with a RestoLockedException. lockAllEntities keeps its default,
 * so it groups entities by class and reaches the wrapped manager through this lockAll.
 */
package resto.utils.entitylock;

import com.google.common.base.MoreObjects;

import java.util.Collection;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;
import resto.utils.DateUtils;
import resto.utils.log4j.RestoLogger;

/**
 * Passes every call on to the wrapped manager and logs it: the locks asked for, how long a
 * callRetry took and the lock conflicts it ended with.
 */
public class EntityLockManagerLogger implements EntityLockManager {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    @NotNull
    private final EntityLockManager inner;

    public EntityLockManagerLogger(@NotNull EntityLockManager inner) {
        this.inner = inner;
        LOG.info.format("Entity lock manager: %s", inner);
    }

    @Override
    public void lockAll(@NotNull Class<?> cls, @NotNull Collection<Guid> ids) {
        // The check skips building the message when tracing is off.
        if (LOG.isTraceEnabled()) {
            LOG.trace.format("lockAll %s x %d", cls.getSimpleName(), ids.size());
        }
        inner.lockAll(cls, ids);
    }

    @Override
    public <V> V callRetry(long waitTimeoutMillis, @NotNull Supplier<V> body) {
        // The start time is read before delegating, so both logs cover the whole call with all its
        // retries; integer division truncates, so 1.9 ms logs as 1.
        long startNanos = System.nanoTime();
        try {
            return inner.callRetry(waitTimeoutMillis, body);
        } catch (RestoLockedException e) {
            LOG.debug.format("callRetry failed on locks in %d ms (timeout %d ms): %s",
                    (System.nanoTime() - startNanos) / DateUtils.NANOS_PER_MILLI, waitTimeoutMillis, e.getMessage());
            // The same exception is rethrown, so callers see the failure unchanged, and the
            // finally block still logs the duration.
            throw e;
        } finally {
            if (LOG.isTraceEnabled()) {
                LOG.trace.format("callRetry completed in %d ms", (System.nanoTime() - startNanos) / DateUtils.NANOS_PER_MILLI);
            }
        }
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("inner", inner).toString();
    }
}
