package resto.front.delivery.terminalWorkload;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;
import resto.delivery.terminal.DeliveryTerminal;
import resto.front.User;

/**
 * The workloads that the delivery terminals reported with their last exchange, kept in memory by
 * terminal.
 */
public class DeliveryTerminalWorkloadService {

    /**
     * Shared by all threads. A new report from a terminal replaces its previous one whole.
     */
    private static final Map<Guid, DeliveryTerminalWorkload> WORKLOADS = new ConcurrentHashMap<>();

    private DeliveryTerminalWorkloadService() {
    }

    public static void setDeliveryTerminalWorkload(@NotNull DeliveryTerminal deliveryTerminal,
                                                   @NotNull DeliveryTerminalWorkload deliveryTerminalWorkload) {
        WORKLOADS.put(deliveryTerminal.getId(), deliveryTerminalWorkload);
    }

    /**
     * Whether the courier has a personal session open on the terminal: he is among the couriers of
     * the workload that the terminal last reported.
     */
    public static boolean isPersonalSessionOpened(@NotNull User courier, @NotNull DeliveryTerminal deliveryTerminal) {
        // No report since the start means no open session. Couriers the server did not know were
        // left out of the report, so they never count as having one.
        final DeliveryTerminalWorkload workload = WORKLOADS.get(deliveryTerminal.getId());
        return workload != null && workload.getCourierWorkload().stream()
                .anyMatch(courierWorkload -> courier.equals(courierWorkload.getCourier()));
    }
}
