/*
 * Keeps the permit count, timeout and fairness for a semaphore, and creates a fresh RpcSemaphore
 * with them on each build call, logging the new instance. Equality and hashing use only these
 * three values. Builders with the same settings are therefore equal, which SemaphoreDefinition
 * relies on when it compares its builder.
 */
package resto.rpc;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import resto.utils.log4j.RestoLogger;

public class RpcSemaphoreBuilder implements SemaphoreBuilder {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    private final int permitsLimit;

    private final long timeoutMillis;

    private final boolean fair;

    public RpcSemaphoreBuilder(int permitsLimit, long timeoutMillis, boolean fair) {
        this.permitsLimit = permitsLimit;
        this.timeoutMillis = timeoutMillis;
        this.fair = fair;
    }

    public int getPermitsLimit() {
        return permitsLimit;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public boolean isFair() {
        return fair;
    }

    @Override
    public MethodCallSemaphore build(@NotNull String name) {
        // Each call creates a separate semaphore, so two names built from one builder do not share
        // permits.
        MethodCallSemaphore result = new RpcSemaphore(name, permitsLimit, timeoutMillis, fair);
        LOG.info.format("Created %s", result);
        return result;
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        RpcSemaphoreBuilder that = (RpcSemaphoreBuilder) o;
        return (permitsLimit == that.permitsLimit)
                && (timeoutMillis == that.timeoutMillis)
                && (fair == that.fair);
    }

    @Override
    public int hashCode() {
        return Objects.hash(permitsLimit, timeoutMillis, fair);
    }
}
