package resto.utils.log4j;

import com.google.common.util.concurrent.RateLimiter;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * This class is a simple implementation of speed limits on log files.
 */
public class LogRateLimiter {
    private final AtomicBoolean rateLimiterEnabled = new AtomicBoolean(false);
    /**
     * The initial rate of 65536 permits per second holds until setOptions or
     * setLogRateLimitFileSpeed changes it.
     */
    private final RateLimiter rateLimiter = RateLimiter.create(65536);
    private final AtomicInteger rateLimiterThreshold = new AtomicInteger(536870912);

    /**
     * Order matters only for the exception: a negative threshold throws after the enabled flag and
     * speed are already applied.
     */
    public void setOptions(@NotNull RestoLoggingProperties rlp) {
        setLogRateLimitsEnabled(rlp.isLogRateLimitsEnabled());
        setLogRateLimitFileSpeed(rlp.getLogRateLimitFileSpeed()); // in bytes per second
        setLogRateLimitFileSizeThresholdMib(rlp.getLogRateLimitFileSizeThresholdMib()); // in MiB - how much data in the log file before applying speed limit
    }

    public double acquire(int permits) {
        return rateLimiter.acquire(permits);
    }

    public boolean isLogRateLimitsEnabled() {
        return rateLimiterEnabled.get();
    }

    public void setLogRateLimitsEnabled(boolean value) {
        rateLimiterEnabled.set(value);
    }

    public int getLogRateLimitFileSpeed() {
        // Rounds the limiter's double rate, and toIntExact throws ArithmeticException if it
        // exceeds the int range.
        return Math.toIntExact(Math.round(rateLimiter.getRate()));
    }

    public void setLogRateLimitFileSpeed(int newBytesPerSecond) {
        rateLimiter.setRate(newBytesPerSecond);
    }

    public int getLogRateLimitFileSizeThresholdBytes() {
        // Multiplies in long arithmetic and caps the result at Integer.MAX_VALUE, so any threshold
        // of 2048 MiB or more yields the largest int value.
        return (int) Math.min((long) rateLimiterThreshold.get() * 1048576L, Integer.MAX_VALUE);
    }

    public int getLogRateLimitFileSizeThresholdMib() {
        return rateLimiterThreshold.get();
    }

    public void setLogRateLimitFileSizeThresholdMib(int newSizeThreshold) {
        // Zero is accepted as a threshold, and only negative values are rejected.
        if (newSizeThreshold < 0) {
            throw new IllegalArgumentException("Size threshold must be non-negative");
        }
        rateLimiterThreshold.set(newSizeThreshold);
    }
}
