package resto.permissions;

/**
 * The terminal that sends the request is not registered on the server.
 */
public class TerminalNotRegisteredException extends AuthException {

    /**
     * Private: made only through fromLauncherId, so the message always names the launcher id.
     */
    private TerminalNotRegisteredException(String message) {
        super(message);
    }

    public static TerminalNotRegisteredException fromLauncherId(String launcherId) {
        return new TerminalNotRegisteredException(String.format("Terminal is not registered: %s", launcherId));
    }
}
