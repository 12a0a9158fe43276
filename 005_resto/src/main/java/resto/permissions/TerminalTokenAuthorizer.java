/*
 * Checks a terminal's id and token against the registered terminals and the tokens issued to them.
 * It throws an AuthException subclass for the first check that fails, and returns no auth data
 * when all checks pass.
 */
package resto.permissions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;
import resto.devices.Terminal;
import resto.devices.TerminalTokenManager;
import resto.front.card.AuthData;

/**
 * Authorizes a server client by its terminal id and the token issued to that terminal. Such a
 * request runs without a user.
 */
public class TerminalTokenAuthorizer implements Authorizer {

    @NotNull
    private final String terminalId;
    @NotNull
    private final String terminalToken;

    public TerminalTokenAuthorizer(@NotNull String terminalId, @NotNull String terminalToken) {
        this.terminalId = terminalId;
        this.terminalToken = terminalToken;
    }

    @Nullable
    @Override
    public AuthData authorize() throws AuthException {
        // The checks run in a set order: registration, then the lock, then the token, so a
        // terminal that is unregistered or locked is refused before its token is parsed.
        final Terminal terminal = Terminal.getByLauncherIdAndRestoreIfDeleted(terminalId);
        if (terminal == null) {
            throw TerminalNotRegisteredException.fromLauncherId(terminalId);
        }
        if (!terminal.isAllowedAccess()) {
            throw new TerminalLockedException(terminal);
        }
        // A token that does not parse yields null here and is refused like a wrong one, with
        // "null" as the token in the message.
        final Guid tokenId = Guid.parseUUID(terminalToken);
        if (tokenId == null || !TerminalTokenManager.INSTANCE.isValidToken(terminalId, tokenId)) {
            throw TerminalTokenInvalidException.create(terminalId, tokenId);
        }
        return null;
    }

    @Override
    public String toString() {
        // Only the terminal id goes into the text, so the token is left out of it.
        return "TerminalTokenAuthorizer{" + terminalId + '}';
    }
}
