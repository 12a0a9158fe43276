package resto.validate;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import resto.Err;
import resto.RestoException;

/**
 * Thrown when an object fails validation; the message describes the first error found.
 */
public class ValidationException extends RestoException {

    public ValidationException(@NotNull @NonNls String message) {
        // @NonNls marks the message as text that is not translated.
        super(Err.class, null, null, null, null, message);
    }
}
