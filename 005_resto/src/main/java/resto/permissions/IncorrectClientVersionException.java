package resto.permissions;

import resto.Version;

/**
 * The client did not send its version, or its version is older than the server's.
 */
public class IncorrectClientVersionException extends AuthException {

    /**
     * For a request that carries no client version at all.
     */
    public IncorrectClientVersionException() {
        super("Client version is not specified");
    }

    /**
     * The message gives the client version first, then the server's.
     */
    public IncorrectClientVersionException(Version clientVersion, Version serverVersion) {
        super(String.format("Client version %s is older than server version %s", clientVersion, serverVersion));
    }
}
