package resto.rpc;

import java.time.Instant;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;
import resto.monitoring.activity.RequestInfo;

/**
 * Remembers the ids of calls that started, so each start is matched by at most one stop.
 * Subclasses get the time in epoch milliseconds.
 */
public abstract class RateLimiter {

    private final String name;

    private final Set<Guid> requests;

    protected RateLimiter(String name) {
        this.name = name;
        // The set is synchronized because calls add and remove ids concurrently.
        requests = Collections.synchronizedSet(new HashSet<>());
    }

    public String getName() {
        return name;
    }

    /**
     * Start rate limiter for service call context.
     * The call id is remembered, so that the paired {@code stopWithContext} stops the limiter only once.
     * If starting fails, the call id is forgotten again.
     *
     * @param requestInfo current service method call request
     * @throws TooManyRequestsException if the limit exceeded
     */
    public void startWithContext(@NotNull RequestInfo requestInfo) throws TooManyRequestsException {
        // The id is added before start. If start throws, the id is removed again, so a later
        // stopWithContext does not release a limit that was never taken.
        requests.add(requestInfo.getCallId());
        try {
            start(Instant.now().toEpochMilli());
        }
        catch (Throwable e) {
            requests.remove(requestInfo.getCallId());
            throw e;
        }
    }

    /**
     * Stop rate limiter for service call context.
     * The limiter is stopped only if the request was started and has not been stopped yet;
     * otherwise the call is skipped.
     *
     * @param requestInfo current service method call request
     */
    public void stopWithContext(@NotNull RequestInfo requestInfo) {
        // remove is true only for the first stop after a successful start. Repeated or unmatched
        // stops are skipped.
        if (requests.remove(requestInfo.getCallId())) {
            stop(Instant.now().toEpochMilli());
        }
    }

    /**
     * Start rate limiter for service call.
     *
     * @param nowTime current time
     * @throws TooManyRequestsException if the limit exceeded
     */
    protected abstract void start(long nowTime) throws TooManyRequestsException;

    /**
     * Stop rate limiter for service call.
     *
     * @param nowTime current time
     */
    protected abstract void stop(long nowTime);
}
