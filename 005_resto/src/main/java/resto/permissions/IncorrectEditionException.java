package resto.permissions;

import resto.Version;

/**
 * The back-office client is built for another server edition (chain or single restaurant).
 */
public class IncorrectEditionException extends AuthException {

    /**
     * Both versions go into the message, to show which editions differ.
     */
    public IncorrectEditionException(Version clientVersion, Version serverVersion) {
        super(String.format("Client %s is built for another server edition than server %s", clientVersion, serverVersion));
    }
}
