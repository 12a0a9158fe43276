package resto.licensing;

import resto.DisplayableException;

/**
 * Whether the licence lets the server connect to the chain's outside services (the cloud service
 * and the transport server): only a licence that is not a developer sandbox does, and the server
 * holds none.
 */
public final class ExternalConnectionChecker {

    private ExternalConnectionChecker() {
    }

    private static boolean hasProductionLicense() {
        // Both conditions are needed. With LicenseService returning NO_LICENSE, this is always
        // false.
        return LicenseService.getServerModuleState(false) == LicenseStatus.OK && !LicenseService.isDeveloperSandboxMode();
    }

    public static boolean canWorkWithIikoBiz() {
        return hasProductionLicense();
    }

    public static boolean canWorkWithIikoTransport() {
        return hasProductionLicense();
    }

    /**
     * Throws a DisplayableException when the licence does not allow the connection; otherwise
     * returns.
     */
    public static void assertWorkWithIikoBiz() {
        if (!canWorkWithIikoBiz()) {
            throw new DisplayableException("The licence does not allow connecting to the cloud service");
        }
    }

    public static void assertWorkWithIikoTransport() {
        if (!canWorkWithIikoTransport()) {
            throw new DisplayableException("The licence does not allow connecting to the transport server");
        }
    }
}
