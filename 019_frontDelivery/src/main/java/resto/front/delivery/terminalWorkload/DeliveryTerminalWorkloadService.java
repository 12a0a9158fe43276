package resto.front.delivery.terminalWorkload;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;
import resto.delivery.terminal.DeliveryTerminal;

/**
 * The workloads that the delivery terminals reported with their last exchange, kept in memory by
 * terminal.
 */
public class DeliveryTerminalWorkloadService {

    private static final Map<Guid, DeliveryTerminalWorkload> WORKLOADS = new ConcurrentHashMap<>();

    private DeliveryTerminalWorkloadService() {
    }

    public static void setDeliveryTerminalWorkload(@NotNull DeliveryTerminal deliveryTerminal,
                                                   @NotNull DeliveryTerminalWorkload deliveryTerminalWorkload) {
        WORKLOADS.put(deliveryTerminal.getId(), deliveryTerminalWorkload);
    }
}
