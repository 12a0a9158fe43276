package resto.licensing;

/**
 * State of the server module in the licence: OK lets licensed work go on.
 */
public enum LicenseStatus {
    OK,
    /**
     * Any value but OK stops licensed work; ExternalConnectionChecker compares with OK.
     */
    NO_LICENSE
}
