package resto.licensing;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.db.Guid;

/**
 * The server's licence as the code asks it: its modules, regional features, restrictions,
 * connection slots and ids. The server holds no licence and has no way to obtain one (see
 * {@code RestoRuntimeManager.loadLicenseWithWait}), so no module or feature is present, no slot is
 * granted and the ids the licence would carry are unknown.
 */
public final class LicenseService {

    private LicenseService() {
    }

    public static boolean isModulePresent(int moduleId) {
        // Always false, for every module id.
        return false;
    }

    public static boolean isRegionalFeatureEnabled(@NotNull RegionalFeatureId featureId) {
        // Always false, so every regional feature is off.
        return false;
    }

    /**
     * How much of a restriction of the module the licence allows (for {@link RestrictionId#MAX_CONNECTIONS}
     * the free connection slots): none without a licence.
     */
    public static int getRestrictionState(int moduleId, @NotNull RestrictionId restrictionId) {
        // Always 0, so no connection slot is free.
        return 0;
    }

    public static boolean isDeveloperSandboxMode() {
        return false;
    }

    /**
     * @param checkModules whether the server module itself must be licensed
     */
    @NotNull
    public static LicenseStatus getServerModuleState(boolean checkModules) {
        // Always NO_LICENSE, whatever checkModules is.
        return LicenseStatus.NO_LICENSE;
    }

    /**
     * Takes a licensed connection slot of the module for each request: refused without a licence.
     */
    @NotNull
    public static LicenseConnectionResponse getConnections(@NotNull List<LicenseConnectionRequest> requests) {
        // Always refused; the requests, an empty list included, are not looked at.
        return new LicenseConnectionResponse(LicenseConnectionResultType.NO_LICENSE);
    }

    @NotNull
    public static GetConnectionResult getConnection(int moduleId) {
        // Nothing is granted, so the connection id is null.
        return new GetConnectionResult(LicenseConnectionResultType.NO_LICENSE, null);
    }

    /**
     * Gives back the connection slots taken under these ids; none is held without a licence.
     */
    public static void releaseConnections(@NotNull Collection<Guid> connectionIds) {
    }

    /**
     * Does nothing: no slot of any module is held.
     */
    public static void releaseModuleConnections(int moduleId) {
    }

    @Nullable
    public static Guid getLicenseId() {
        // Always null, so callers must handle a missing licence id.
        return null;
    }

    @Nullable
    public static Integer getProductId() {
        return null;
    }

    @Nullable
    public static String getLicenseIikoUid() {
        return null;
    }

    @Nullable
    public static String getCurrentLicenseHwId() {
        return null;
    }

    /**
     * The CRM id that the licence gives the current department, or null.
     */
    @Nullable
    public static String processAndGetCrmIdOfCurrentDepartment() {
        return null;
    }

    @NotNull
    public static String processAndGetCrmIdNotNull() {
        // With processAndGetCrmIdOfCurrentDepartment returning null, this always throws.
        String crmId = processAndGetCrmIdOfCurrentDepartment();
        if (crmId == null) {
            throw new DisplayableException("The licence gives the current department no CRM id");
        }
        return crmId;
    }
}
