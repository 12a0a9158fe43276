/*
 * RestoException subtype for transaction isolation failures, built from a message with or without
 * a cause.
 */
package resto.db;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;

public class TransactionIsolationException extends RestoException {
    public TransactionIsolationException(@NonNls String message) {
        super(message);
    }

    public TransactionIsolationException(String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
