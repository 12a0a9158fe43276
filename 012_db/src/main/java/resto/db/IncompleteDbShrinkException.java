package resto.db;

import resto.Err;
import resto.RestoException;

/**
 * Thrown when a database shrink operation fails and leaves the data possibly inconsistent.
 */
public class IncompleteDbShrinkException extends RestoException {
    /**
     * Uses a fixed message that tells the user to recover the latest database backup.
     */
    public IncompleteDbShrinkException(Throwable cause) {
        this("An error occurred while database shrinking. " +
                "The data might be in an inconsistent state. " +
                "Please recover the latest DB backup.", cause);
    }
    public IncompleteDbShrinkException(String message, Throwable cause) {
        // The same message is passed twice to the superclass constructor, and the remaining
        // arguments are null.
        super(Err.class, cause, null, null, message, message, null);
    }
}
