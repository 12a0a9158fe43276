package resto.permissions;

import resto.Version;

/**
 * The client version is newer than the server's.
 */
public class IncorrectServerVersionException extends AuthException {

    public IncorrectServerVersionException(Version clientVersion, Version serverVersion) {
        // The message gives the server version first, unlike the argument order.
        super(String.format("Server version %s is older than client version %s", serverVersion, clientVersion));
    }
}
