/*
 * Wraps any Throwable as its cause so that IikoBizWrappingExceptionMapper can unwrap and report
 * it.
 */
package resto.api.v1.exception;

import resto.Err;
import resto.RestoException;

public class IikoBizWrappingException extends RestoException {
    public IikoBizWrappingException(Throwable target) {
        super(Err.class, target, null, null, null, "", new Object[0]);
    }
}
