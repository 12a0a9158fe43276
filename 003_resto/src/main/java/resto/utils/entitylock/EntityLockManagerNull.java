package resto.utils.entitylock;

import com.google.common.base.MoreObjects;

import java.util.Collection;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;
import resto.utils.log4j.RestoLogger;

/**
 * Used while advisory locking is turned off: locks nothing and runs each body once.
 */
public class EntityLockManagerNull implements EntityLockManager {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Names the locking that is turned off, e.g. "ALL"; it only shows in logs.
     */
    @NotNull
    private final String name;

    public EntityLockManagerNull(@NotNull String name) {
        this.name = name;
    }

    @Override
    public void lockAll(@NotNull Class<?> cls, @NotNull Collection<Guid> ids) {
        // Nothing is locked; the trace line only records what would have been.
        if (LOG.isTraceEnabled()) {
            LOG.trace.format("Locking %s is disabled, not locking %d objects of %s", name, ids.size(), cls.getSimpleName());
        }
    }

    @Override
    public <V> V callRetry(long waitTimeoutMillis, @NotNull Supplier<V> body) {
        // The timeout is ignored; the body runs once, and any exception, RestoLockedException
        // included, propagates without a retry.
        return body.get();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("name", name).toString();
    }
}
