package resto.permissions;

import resto.RestoException;

/**
 * A request is refused: its credentials, terminal or client version do not allow it to be served.
 */
public class AuthException extends RestoException {

    /**
     * The message says which credential, terminal or version refused the request.
     */
    public AuthException(String message) {
        super(message);
    }
}
