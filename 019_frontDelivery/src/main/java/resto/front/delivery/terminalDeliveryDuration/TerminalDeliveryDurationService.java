package resto.front.delivery.terminalDeliveryDuration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;
import resto.delivery.terminal.DeliveryTerminal;

/**
 * The delivery durations that the delivery terminals reported with their last exchange, kept in
 * memory by terminal.
 */
public class TerminalDeliveryDurationService {

    /**
     * Shared by all threads. It holds only what was reported since the start, and a new report
     * replaces the terminal's previous one whole.
     */
    private static final Map<Guid, TerminalDeliveryDuration> DURATIONS = new ConcurrentHashMap<>();

    private TerminalDeliveryDurationService() {
    }

    public static void setDeliveryDuration(@NotNull DeliveryTerminal deliveryTerminal, @Nullable Long courierDurationInMinutes,
                                           @Nullable Long selfServiceDurationInMinutes) {
        // Replaces the entry even when both durations are null, so a report of nothing clears
        // values reported earlier.
        DURATIONS.put(deliveryTerminal.getId(), new TerminalDeliveryDuration(courierDurationInMinutes, selfServiceDurationInMinutes));
    }

    /** What the terminal last reported, or null when it reported nothing since the start. */
    @Nullable
    public static TerminalDeliveryDuration getDeliveryDurationInMinutes(@NotNull Guid deliveryTerminalId) {
        return DURATIONS.get(deliveryTerminalId);
    }
}
