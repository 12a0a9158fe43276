/*
 * Drives rate limiters and a semaphore directly with explicit millisecond times or request infos,
 * checking refusal counts, permit ownership and how fixed windows open and fill.
 */
package resto.rpc;

import java.util.Collections;

import org.junit.Test;

import resto.DisplayableException;
import resto.db.Guid;
import resto.monitoring.activity.RequestInfo;
import resto.monitoring.activity.RequestInfoFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Rate limits and semaphores as the restrictions handler builds them from their definitions and
 * applies them around each service call.
 */
public class RequestLimitsTest {

    /**
     * Each request gets a new Guid, so two calls count as different holders of the semaphore.
     */
    private static RequestInfo request() {
        return RequestInfoFactory.createServiceRequest(Guid.next(), "MenuService", "addDish", Collections.emptyMap());
    }

    /**
     * Passes only if starting at the given time throws TooManyRequestsException; the message shows
     * the limiter's state when it wrongly starts.
     */
    private static void assertRefused(RateLimiter limiter, long time) {
        try {
            limiter.start(time);
            fail("started at " + time + ": " + limiter);
        } catch (TooManyRequestsException expected) {
            // refused
        }
    }

    @Test
    public void rateLimitRefusesCallsPastItsCount() throws Exception {
        // With a count of 2, the third start is refused, and the refusal reports a window duration
        // of 60, matching the 60_000 argument when counted in seconds.
        RateLimiter limiter = new FixedWindowCountAndTimeSpentBuilder(2, 30_000, 60_000).build("menu");
        limiter.startWithContext(request());
        limiter.startWithContext(request());
        try {
            limiter.startWithContext(request());
            fail("a third call in the window");
        } catch (TooManyRequestsException expected) {
            assertEquals(60, expected.getWindowDuration());
        }
    }

    @Test
    public void semaphoreRefusesCallsPastItsPermitsAndOnlyTheHolderReleasesIt() throws Exception {
        // One permit: the second acquirer is refused while the first holds it.
        MethodCallSemaphore semaphore = new RpcSemaphoreBuilder(1, 0, false).build("menu");
        RequestInfo holder = request();
        RequestInfo refused = request();
        semaphore.acquireWithContext(holder);
        try {
            semaphore.acquireWithContext(refused);
            fail("two calls hold one permit");
        } catch (DisplayableException expected) {
            // refused
        }
        // A release by a request that holds nothing leaves the permit taken; the holder's second
        // release does not raise the count above 1.
        semaphore.releaseWithContext(refused);
        assertEquals(0, semaphore.availablePermits());
        semaphore.releaseWithContext(holder);
        semaphore.releaseWithContext(holder);
        assertEquals(1, semaphore.availablePermits());
        semaphore.acquireWithContext(refused);
    }

    @Test
    public void countWindowOpensAgainAfterItsDuration() throws Exception {
        // Limit 1 per 1000 ms starting from the call: 500 opens a window until 1500, so 1499 is
        // refused; 1500 opens the next window, so 2499 is refused.
        FixedWindowCount fromFirstStart = new FixedWindowCount("menu", 1, 1000);
        fromFirstStart.start(500);
        assertRefused(fromFirstStart, 1499);
        fromFirstStart.start(1500);
        assertRefused(fromFirstStart, 2499);

        // Each window starts where the previous one ended: 500, 1500 and 2500 each fall in a new
        // window, while 2499 is a second call in the window begun at 1500.
        FixedWindowCount aligned = new FixedWindowCount("menu", 1, 1000, FixedWindowCount.WindowStartStrategy.PREVIOUS_WINDOW_END);
        aligned.start(500);
        aligned.start(1500);
        assertRefused(aligned, 2499);
        aligned.start(2500);
    }

    @Test
    public void timeSpentIsCountedIntoTheWindowsTheCallRanIn() throws Exception {
        // Limit of 1000 ms spent per 10_000 ms window; the call from 0 to 1000 uses the whole
        // first window, so a start at 2000 is refused.
        FixedWindowTimeSpent limiter = new FixedWindowTimeSpent("menu", 1000, 10_000);
        limiter.start(0);
        limiter.stop(1000);
        assertRefused(limiter, 2000);

        // 1000 ms in the second window, 2000 ms in the third: the 1000 ms over its limit fill
        // the fourth window as well
        limiter.start(19_000);
        limiter.stop(22_000);
        assertRefused(limiter, 22_500);
        assertRefused(limiter, 30_000);
        // The window from 40_000 carries no spill, so the call is accepted.
        limiter.start(40_000);
    }
}
