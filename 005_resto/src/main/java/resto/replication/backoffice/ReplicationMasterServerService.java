package resto.replication.backoffice;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.db.ByValue;
import resto.db.EntityManager;
import resto.replication.ReplicationConfig;

/**
 * The replication of the chain office with the restaurant servers, as the back office sets it up.
 */
public class ReplicationMasterServerService {

    /** Saves the replication configs (new ones or changes of those there are). */
    public void saveReplicationConfigs(@NotNull List<ByValue<ReplicationConfig>> configs) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        for (ByValue<ReplicationConfig> config : configs) {
            // Merged one by one in list order. An empty list changes nothing.
            em.mergeSaveOrUpdate(config.value());
        }
    }
}
