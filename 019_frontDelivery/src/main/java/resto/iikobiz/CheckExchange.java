package resto.iikobiz;

/**
 * Whether the cloud service lets this server exchange data with it.
 */
public enum CheckExchange {
    /** The service allows the exchange. */
    ALLOWED,
    /** The service refuses the exchange. */
    NOT_ALLOWED,
    /** The service could not be asked. */
    UNKNOWN,
    /** The check is turned off in the settings. */
    CHECK_DISABLED;

    /**
     * Yields only ALLOWED or NOT_ALLOWED; UNKNOWN and CHECK_DISABLED never come from here.
     */
    public static CheckExchange fromBoolean(boolean allowed) {
        return allowed ? ALLOWED : NOT_ALLOWED;
    }
}
