package resto.franchise;

import javax.jms.MessageListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.jms.core.JmsTemplate;

import resto.db.FlushTaskListener;

/**
 * Replication with the franchise server over the message broker.
 */
public interface FranchiseReplicationManager {

    /**
     * Starts listening to the incoming queue of the group, bridging its queues to the franchise
     * broker.
     */
    @NotNull
    MessageListener createListener(ConnectionGroup connectionGroup);

    /**
     * Listener that sends the entities of each flush to the franchise server.
     */
    @NotNull
    FlushTaskListener createOnFlushListener();

    /**
     * Template that sends to the local broker, or null while replication is not running.
     */
    @Nullable
    JmsTemplate getEventQueueJmsTemplate();
}
