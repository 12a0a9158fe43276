package resto.utils.exceptions;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import net.jcip.annotations.ThreadSafe;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.utils.DateUtils;

/**
 * Remembers, per key, the last failure and when it was first seen, so callers can log a failure in
 * full once and its repeats in short form. A failure counts as a repeat when the key already holds
 * the same failure (the same messages and exception classes along the cause chain) recorded less
 * than a day ago; after a day it is treated as new again. {@link #completed} forgets the key, so
 * the next failure after a success is new.
 */
@ThreadSafe
public final class RepeatExceptionHolder {

    public static final RepeatExceptionHolder INSTANCE = new RepeatExceptionHolder();

    private final ConcurrentHashMap<Object, Occurrence> occurrences = new ConcurrentHashMap<>();

    private RepeatExceptionHolder() {
    }

    /**
     * @return true if the same failure was already recorded for the key within a day; otherwise
     * records it and returns false
     */
    public boolean isOccurredAgain(@NotNull Object key, @NotNull Throwable e) {
        return lastOccurredDate(key, e) != null;
    }

    /**
     * Same as {@link #isOccurredAgain(Object, Throwable)} for a failure caused by one of the given
     * types; any other failure is never a repeat and is not recorded.
     */
    @SafeVarargs
    public final boolean isOccurredAgain(@NotNull Object key, @NotNull Throwable e, @NotNull Class<? extends Throwable>... types) {
        for (Class<? extends Throwable> type : types) {
            if (RestoException.hasCauseOfType(e, type)) {
                return isOccurredAgain(key, e);
            }
        }
        return false;
    }

    /**
     * @return when the same failure was first recorded for the key, if that was within a day;
     * otherwise records it now and returns null
     */
    @Nullable
    public Date lastOccurredDate(@NotNull Object key, @NotNull Throwable e) {
        // Failures are compared by this string alone.
        final String signature = RestoException.getAllCausesMessage(", ", e);
        final long now = System.currentTimeMillis();
        // A one-element array, because the lambda cannot assign a local. It reports whether the
        // old record was kept.
        final Occurrence[] previous = new Occurrence[1];
        // compute is atomic per key, so two threads reporting the same failure cannot both see it
        // as new.
        occurrences.compute(key, (k, old) -> {
            // The day counts from the first occurrence: a failure repeating every hour is new
            // again after a day. A different signature replaces the record and restarts the clock.
            if (old != null && old.signature.equals(signature) && now - old.firstTimeMillis < DateUtils.MILLIS_PER_DAY) {
                previous[0] = old;
                // Keeping the old record preserves firstTimeMillis.
                return old;
            }
            return new Occurrence(signature, now);
        });
        return previous[0] == null ? null : new Date(previous[0].firstTimeMillis);
    }

    /**
     * Forgets the failure recorded for the key, if any.
     */
    public void completed(@NotNull Object key) {
        occurrences.remove(key);
    }

    private static final class Occurrence {
        private final String signature;
        private final long firstTimeMillis;

        private Occurrence(String signature, long firstTimeMillis) {
            this.signature = signature;
            this.firstTimeMillis = firstTimeMillis;
        }
    }
}
