/*
 * Unchecked exception that carries a message together with its underlying cause.
 */
package resto.db;

public class FlushFailedException extends RuntimeException {
    public FlushFailedException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
