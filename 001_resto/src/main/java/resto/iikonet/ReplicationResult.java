/*
 * Holds the outcome of replication for one server: the server id, an error flag, optional error
 * text and an error type. Both constructors set the type to UNKNOWN.
 */
package resto.iikonet;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReplicationResult {

    @NotNull
    private final UUID serverId;
    private final boolean isError;

    @NotNull
    private final ReplicationErrorType errorType;

    @Nullable
    private final String errorText;

    /**
     * The no-argument form builds an error result with no server id and no error text.
     */
    public ReplicationResult() {
        serverId = null;
        errorText = null;
        isError = true;
        errorType = ReplicationErrorType.UNKNOWN;
    }

    public ReplicationResult(@NotNull UUID serverId, boolean success, @Nullable String errorText) {
        this.serverId = serverId;
        // The flag is stored inverted, so passing success = true makes isError() return false.
        this.isError = !success;
        this.errorText = errorText;
        this.errorType = ReplicationErrorType.UNKNOWN;
    }

    @NotNull
    public UUID getServerId() {
        return this.serverId;
    }

    public boolean isError() {
        return this.isError;
    }

    @Nullable
    public String getErrorText() {
        return this.errorText;
    }

    @NotNull
    public ReplicationErrorType getErrorType() {
        return this.errorType;
    }

}
