package resto.permissions;

import resto.db.Guid;

/**
 * The terminal token of the request is missing or is not the one issued to the terminal.
 */
public class TerminalTokenInvalidException extends AuthException {

    public TerminalTokenInvalidException(String message) {
        super(message);
    }

    /**
     * tokenId is null when the token did not parse, and the message then shows null.
     */
    public static TerminalTokenInvalidException create(String terminalId, Guid tokenId) {
        return new TerminalTokenInvalidException(String.format("Invalid token %s for terminal %s", tokenId, terminalId));
    }
}
