package resto.permissions;

import resto.devices.Terminal;

/**
 * The terminal is registered but its access to the server is locked.
 */
public class TerminalLockedException extends AuthException {

    /**
     * The terminal's own string form names it in the message.
     */
    public TerminalLockedException(Terminal terminal) {
        super(String.format("Access to server is locked for terminal %s", terminal));
    }
}
