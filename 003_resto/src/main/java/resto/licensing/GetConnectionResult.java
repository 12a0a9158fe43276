package resto.licensing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;

/**
 * The answer to a request for one connection slot of a module: the id of the slot when granted.
 */
public class GetConnectionResult {
    /**
     * Not exposed; callers see only whether the slot was granted.
     */
    private final LicenseConnectionResultType type;
    @Nullable
    private final Guid connectionId;

    public GetConnectionResult(@NotNull LicenseConnectionResultType type, @Nullable Guid connectionId) {
        this.type = type;
        this.connectionId = connectionId;
    }

    public boolean isSuccess() {
        return type == LicenseConnectionResultType.SUCCESS;
    }

    @Nullable
    public Guid getConnectionId() {
        return connectionId;
    }
}
