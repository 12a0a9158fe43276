package resto.licensing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;

/**
 * A request for a connection slot of a licensed module, under an id that releases it later.
 */
public class LicenseConnectionRequest {
    /**
     * The id under which LicenseService.releaseConnections gives the slot back.
     */
    private final Guid connectionId;
    private final int moduleId;
    /**
     * Null when the request carries no restriction value.
     */
    @Nullable
    private final String restrictionValue;

    public LicenseConnectionRequest(@NotNull Guid connectionId, int moduleId, @Nullable String restrictionValue) {
        this.connectionId = connectionId;
        this.moduleId = moduleId;
        this.restrictionValue = restrictionValue;
    }

    public Guid getConnectionId() {
        return connectionId;
    }

    public int getModuleId() {
        return moduleId;
    }

    @Nullable
    public String getRestrictionValue() {
        return restrictionValue;
    }
}
