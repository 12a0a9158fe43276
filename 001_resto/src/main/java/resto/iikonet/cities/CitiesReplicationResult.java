package resto.iikonet.cities;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.iikonet.ReplicationResult;

/**
 * The answer of the cloud service to an upload of cities, streets and regions.
 */
public class CitiesReplicationResult extends ReplicationResult {

    /**
     * The server id, the success flag and any error text are all held by the base class.
     */
    public CitiesReplicationResult(@NotNull UUID serverId, boolean success, @Nullable String errorText) {
        super(serverId, success, errorText);
    }
}
