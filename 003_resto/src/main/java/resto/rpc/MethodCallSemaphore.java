package resto.rpc;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;
import resto.monitoring.activity.RequestInfo;

/**
 * Named limit on concurrent service calls. Remembers the ids of calls that acquired it, so each
 * acquire is released at most once.
 */
public abstract class MethodCallSemaphore {

    private final String name;

    /**
     * Ids of calls that acquired and have not released yet.
     */
    private final Set<Guid> requests;

    protected MethodCallSemaphore(@NotNull String name) {
        this.name = name;
        // The set is synchronized because calls add and remove ids concurrently.
        requests = Collections.synchronizedSet(new HashSet<>());
    }

    public String getName() {
        return name;
    }

    /**
     * Acquire the semaphore for service call context.
     * The call id is remembered, so that the paired {@code releaseWithContext} releases the semaphore only once.
     * If acquiring fails, the call id is forgotten again.
     *
     * @param requestInfo current service method call request
     */
    public void acquireWithContext(@NotNull RequestInfo requestInfo) throws InterruptedException {
        // Ids are kept in a set, so two acquires with the same call id leave one entry and
        // releaseWithContext releases once for both.
        requests.add(requestInfo.getCallId());
        try {
            acquire(requestInfo);
        }
        catch (Throwable e) {
            requests.remove(requestInfo.getCallId());
            throw e;
        }
    }

    /**
     * Release the semaphore for service call context.
     * The semaphore is released only if the request acquired it and has not released it yet;
     * otherwise the call is skipped.
     *
     * @param requestInfo current service method call request
     */
    public void releaseWithContext(@NotNull RequestInfo requestInfo) {
        // remove is true only for the first release of a remembered id, so repeated or unmatched
        // releases do nothing.
        if (requests.remove(requestInfo.getCallId())) {
            release(requestInfo);
        }
    }

    public abstract int getPermitsLimit();

    public abstract int availablePermits();

    protected abstract void acquire(@NotNull RequestInfo requestInfo) throws InterruptedException;

    protected abstract void release(@NotNull RequestInfo requestInfo);
}
