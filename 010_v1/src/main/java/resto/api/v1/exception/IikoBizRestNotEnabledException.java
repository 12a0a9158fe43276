/*
 * Takes no arguments, so every instance carries the same fixed message and ErrorGroup.ACCESS.
 */
package resto.api.v1.exception;

import resto.Err;
import resto.ErrorGroup;
import resto.RestoException;

public class IikoBizRestNotEnabledException extends RestoException {
    public IikoBizRestNotEnabledException() {
        super(Err.class, null, ErrorGroup.ACCESS, null, "Delivery local api not enabled", "Delivery local api not enabled", new Object[0]);
    }
}
