/*
 * Unchecked exception for iikoNet client failures. Each constructor passes its message and cause
 * straight to RuntimeException, so callers need not declare it.
 */
package resto.iikonet;

public class IikoNetClientException extends RuntimeException {
    public IikoNetClientException() {
        super();
    }

    public IikoNetClientException(String message) {
        super(message);
    }

    public IikoNetClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public IikoNetClientException(Throwable cause) {
        super(cause);
    }

}
