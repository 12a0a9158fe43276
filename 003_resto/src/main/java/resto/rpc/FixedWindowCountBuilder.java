/*
 * Holds a limit on the number of calls and a window length in milliseconds, and turns them into a
 * FixedWindowCount limiter under the given name, logging each limiter made. Builders with the same
 * two settings are equal and hash alike.
 */
package resto.rpc;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import resto.utils.log4j.RestoLogger;

/**
 * Immutable settings of a limit on the count of calls in a window of time; every build() makes a new limiter.
 */
public class FixedWindowCountBuilder implements RateLimitBuilder {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    private final int maxCount;
    private final long windowDurationMillis;

    /**
     * No check is made here: zero or negative values are kept as given and passed on to every
     * limiter built.
     */
    public FixedWindowCountBuilder(int maxCount, long windowDurationMillis) {
        this.maxCount = maxCount;
        this.windowDurationMillis = windowDurationMillis;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public long getWindowDuration() {
        return windowDurationMillis;
    }

    @Override
    public RateLimiter build(@NotNull String name) {
        // Each call makes a separate limiter, so two builds share no state through this builder.
        final RateLimiter result = new FixedWindowCount(name, maxCount, windowDurationMillis);
        LOG.info.format("Created %s", result);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FixedWindowCountBuilder that = (FixedWindowCountBuilder) o;
        // Only the two settings count; the names later given to build() play no part, matching
        // hashCode over the same fields.
        return maxCount == that.maxCount && windowDurationMillis == that.windowDurationMillis;
    }

    @Override
    public int hashCode() {
        return Objects.hash(maxCount, windowDurationMillis);
    }
}
