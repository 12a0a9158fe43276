/*
 * Limits how many service method calls run at once, using a java.util.concurrent.Semaphore with a
 * fixed number of permits. It overrides the acquire and release hooks of MethodCallSemaphore:
 * acquire waits up to the configured timeout for one permit and turns a timeout into a displayable
 * error, and release returns one permit.
 */
package resto.rpc;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.jetbrains.annotations.NotNull;

import resto.DisplayableException;
import resto.localization.generated.RestoServerErrors;
import resto.monitoring.activity.RequestInfo;

public class RpcSemaphore extends MethodCallSemaphore {

    private final Semaphore semaphore;

    private final int permitsLimit;

    private final long timeoutMillis;

    RpcSemaphore(@NotNull String name, int permitsLimit, long timeoutMillis, boolean fair) {
        super(name);
        // With fair set, waiting threads receive permits in arrival order.
        semaphore = new Semaphore(permitsLimit, fair);
        this.permitsLimit = permitsLimit;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public int getPermitsLimit() {
        return permitsLimit;
    }

    @Override
    public int availablePermits() {
        return semaphore.availablePermits();
    }

    @Override
    protected void acquire(@NotNull RequestInfo requestInfo) throws InterruptedException {
        // Waits at most timeoutMillis for a permit. A timeout of zero or less means no wait at
        // all, and an interrupt while waiting propagates as InterruptedException.
        if (!semaphore.tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS)) {
            // The message carries the permit count and the timeout as hours, minutes and seconds;
            // for example, 90000 ms formats as 00:01:30.000.
            throw DisplayableException.error(RestoServerErrors.SemaphoreTimeout, permitsLimit,
                    DurationFormatUtils.formatDurationHMS(timeoutMillis));
        }
    }

    @Override
    protected void release(@NotNull RequestInfo requestInfo) {
        semaphore.release();
    }

    public long getTimeout() {
        return timeoutMillis;
    }

    @Override
    public String toString() {
        // Fairness is read back from the semaphore itself, since it is not kept in a field.
        return String.format("%s{name=%s, permitsLimit=%d, timeoutMillis=%d, fair=%s}",
                getClass().getSimpleName(),
                getName(),
                permitsLimit,
                timeoutMillis,
                semaphore.isFair()
        );
    }
}
