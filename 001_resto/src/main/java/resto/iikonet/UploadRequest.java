/*
 * Holds an upload request: the client id, the server id the caller already knows if any, and a
 * flag that forces a full reload.
 */
package resto.iikonet;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UploadRequest {
    @NotNull
    private final String clientId;
    @Nullable
    private final UUID knownServerId;
    private final boolean forceReload;

    public UploadRequest(@NotNull String clientId, @Nullable UUID knownServerId, boolean forceReload) {
        this.clientId = clientId;
        this.knownServerId = knownServerId;
        this.forceReload = forceReload;
    }

    /**
     * Convenience form that leaves forceReload false.
     */
    public UploadRequest(@NotNull String clientId, @Nullable UUID knownServerId) {
        this(clientId, knownServerId, false);
    }

    @NotNull
    public String getClientId() {
        return this.clientId;
    }

    @Nullable
    public UUID getKnownServerId() {
        return this.knownServerId;
    }

    public boolean isForceReload() {
        return this.forceReload;
    }
}
