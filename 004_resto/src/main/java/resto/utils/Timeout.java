/*
 * Tracks elapsed time against a limit by summing only forward clock steps between checks, so a
 * backward clock change cannot shorten the count. occured advances the counter and reports whether
 * the limit has passed. reset starts over. waitOn waits on a monitor for at most the time left.
 */
package resto.utils;

import java.util.concurrent.TimeUnit;

public class Timeout {

    private final long timeoutMillis;
    private long lastCheckTimestamp;
    private long counterMillis;

    public Timeout(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        lastCheckTimestamp = System.currentTimeMillis();
    }

    public Timeout(long timeout, TimeUnit timeoutUnit) {
        this(TimeUnit.MILLISECONDS.convert(timeout, timeoutUnit));
    }

    public long getCounterMillis() {
        return counterMillis;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public void reset() {
        lastCheckTimestamp = System.currentTimeMillis();
        counterMillis = 0;
    }

    public boolean occured() {
        long currentTime = System.currentTimeMillis();
        long counterDelta = currentTime - lastCheckTimestamp;
        if (counterDelta > 0) // protection against clock change back
            counterMillis += counterDelta;
        lastCheckTimestamp = currentTime;
        // The comparison is strictly greater: with timeoutMillis 1000, a counter of exactly 1000
        // has not yet timed out.
        return counterMillis > timeoutMillis;
    }

    public void waitOn(Object object) throws InterruptedException {
        waitOn(object, Long.MAX_VALUE);
    }

    public void waitOn(Object object, long maxWaitMillis) throws InterruptedException {
        // Zero is rejected as well, since Object.wait(0) would wait with no time limit.
        if (maxWaitMillis <= 0) {
            throw Exceptions.illegalArgument("maxWaitMillis can not be negative: %s", maxWaitMillis);
        }
        long timeLeftAtLastCheck = timeoutMillis - counterMillis;
        long timeFromLastCheck = System.currentTimeMillis() - lastCheckTimestamp;
        // Example: limit 1000, counter 300 and 200 ms since the last check give 500 ms left. This
        // method reads the counter but never updates it.
        long timeout = timeLeftAtLastCheck - timeFromLastCheck; // time left till timeout with respect to time from last check
        long timeToWait = Math.min(maxWaitMillis, timeout);
        // When no time remains, the method returns at once without waiting. Otherwise the caller
        // must hold the object's monitor, or wait throws IllegalMonitorStateException.
        if (timeToWait > 0) {
            //noinspection WaitWhileNotSynced
            object.wait(timeToWait);
        }
    }
}
