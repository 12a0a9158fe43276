package resto.licensing;

/**
 * Outcome of asking for a licensed connection: SUCCESS grants it, every other value names why it
 * was refused. The name travels to clients in the auth-result header of a refused request.
 */
public enum LicenseConnectionResultType {
    /**
     * Only this value counts as granted, as GetConnectionResult.isSuccess checks.
     */
    SUCCESS,
    /**
     * No licence was obtained for the server.
     */
    NO_LICENSE,
    /**
     * The server is still starting and the request does not wait for it.
     */
    SERVER_STARTING,
    /**
     * The server failed to start, is stopping or is stopped.
     */
    SERVER_NOT_WORKING
}
