package resto.utils;

import org.jetbrains.annotations.NonNls;

import resto.RestoException;

/**
 * Exception that indicates that required value is null
 */
public class NullValueException extends RestoException {

    public NullValueException(@NonNls String message) {
        super(message);
    }
}
