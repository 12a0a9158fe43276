/*
 * Holds count, time-spent and window limits and builds a separate FixedWindowCountAndTimeSpent for
 * each name passed in, logging every creation. Two builders with the same three numbers are equal.
 */
package resto.rpc;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import resto.utils.log4j.RestoLogger;

public class FixedWindowCountAndTimeSpentBuilder implements RateLimitBuilder {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    private final int maxCount;
    private final long maxSpentMillis;
    private final long windowDurationMillis;

    public FixedWindowCountAndTimeSpentBuilder(int maxCount, long maxSpentMillis, long windowDurationMillis) {
        this.maxCount = maxCount;
        this.maxSpentMillis = maxSpentMillis;
        this.windowDurationMillis = windowDurationMillis;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public long getMaxSpent() {
        return maxSpentMillis;
    }

    public long getWindowDuration() {
        return windowDurationMillis;
    }

    @Override
    public RateLimiter build(@NotNull String name) {
        // Each call returns a new limiter with its own counters, so names never share limits. It
        // throws IllegalArgumentException when maxSpentMillis exceeds windowDurationMillis.
        final RateLimiter result = new FixedWindowCountAndTimeSpent(name, maxCount, maxSpentMillis, windowDurationMillis);
        LOG.info.format("Created %s", result);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance is never equal
        // to this class.
        if (o == null || getClass() != o.getClass()) return false;
        FixedWindowCountAndTimeSpentBuilder that = (FixedWindowCountAndTimeSpentBuilder) o;
        return maxCount == that.maxCount &&
                maxSpentMillis == that.maxSpentMillis &&
                windowDurationMillis == that.windowDurationMillis;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares.
        return Objects.hash(maxCount, maxSpentMillis, windowDurationMillis);
    }
}
