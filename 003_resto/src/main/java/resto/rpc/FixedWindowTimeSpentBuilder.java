/*
 * Holds a limit on the milliseconds that calls may spend and a window length in milliseconds, and
 * turns them into a FixedWindowTimeSpent limiter under the given name, logging each limiter made.
 * Builders with the same two settings are equal and hash alike.
 */
package resto.rpc;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import resto.utils.log4j.RestoLogger;

/**
 * Immutable settings of a limit on the time the calls spend in a window of time; every build() makes a new limiter.
 */
public class FixedWindowTimeSpentBuilder implements RateLimitBuilder {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    private final long maxSpentMillis;
    private final long windowDurationMillis;

    /**
     * No check is made here: zero or negative values are kept as given and passed on to every
     * limiter built.
     */
    public FixedWindowTimeSpentBuilder(long maxSpentMillis, long windowDurationMillis) {
        this.maxSpentMillis = maxSpentMillis;
        this.windowDurationMillis = windowDurationMillis;
    }

    public long getMaxSpent() {
        return maxSpentMillis;
    }

    public long getWindowDuration() {
        return windowDurationMillis;
    }

    @Override
    public RateLimiter build(@NotNull String name) {
        // Each call makes a separate limiter, so two builds share no state through this builder.
        final RateLimiter result = new FixedWindowTimeSpent(name, maxSpentMillis, windowDurationMillis);
        LOG.info.format("Created %s", result);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FixedWindowTimeSpentBuilder that = (FixedWindowTimeSpentBuilder) o;
        // Only the two settings count, matching hashCode over the same fields.
        return maxSpentMillis == that.maxSpentMillis && windowDurationMillis == that.windowDurationMillis;
    }

    @Override
    public int hashCode() {
        return Objects.hash(maxSpentMillis, windowDurationMillis);
    }
}
