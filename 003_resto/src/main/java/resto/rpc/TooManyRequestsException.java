/*
 * Reports that a client exceeded a request limit, as a DisplayableException in the ACCESS group.
 * Both message arguments are the same localized TooManyRequests text, built from the window length
 * and the retry delay. Both values are in seconds, and the getters return them unchanged.
 */
package resto.rpc;

import resto.DisplayableException;
import resto.Err;
import resto.ErrorGroup;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;

public class TooManyRequestsException extends DisplayableException {

    private final long windowDuration;
    private final long retryAfter;

    public TooManyRequestsException(long windowDurationSeconds, long retryAfterSeconds) {
        super(
                Err.class, null,
                ErrorGroup.ACCESS, null,
                RestoServerErrors.TooManyRequests,
                true,
                LocalizationUtil.getMessage(
                        RestoServerErrors.TooManyRequests,
                        windowDurationSeconds,
                        retryAfterSeconds
                ),
                LocalizationUtil.getMessage(
                        RestoServerErrors.TooManyRequests,
                        windowDurationSeconds,
                        retryAfterSeconds
                )
        );
        // Both values are kept in seconds as passed in, although the field names leave the unit
        // out.
        this.windowDuration = windowDurationSeconds;
        this.retryAfter = retryAfterSeconds;
    }

    public long getWindowDuration() {
        return windowDuration;
    }

    public long getRetryAfter() {
        return retryAfter;
    }
}
