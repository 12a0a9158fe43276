/*
 * Maps an exception name to one of three fixed error kinds by substring match, falling back to
 * UNKNOWN_ERROR when the name is null or unmatched.
 */
package resto.evoservices.uoc.handshake;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum ExceptionTypeUoc {
    RMS_NOT_FOUND,
    RMS_ALREADY_REGISTERED,

    UNKNOWN_ERROR;

    @NotNull
    public static ExceptionTypeUoc toDto(@Nullable final String exceptionName) {
        if (exceptionName == null) {
            return UNKNOWN_ERROR;
        } else if (exceptionName.contains("RmsNotFoundException")) {
            return RMS_NOT_FOUND;
        } else if (exceptionName.contains("WrongRmsParameters")) {
            return RMS_ALREADY_REGISTERED;
        }

        return UNKNOWN_ERROR;
    }
}
