package resto.front.delivery.terminalDeliveryDuration;

import org.jetbrains.annotations.Nullable;

/**
 * How long a delivery terminal reported its orders take now, for couriers and for self-service;
 * null for what it did not report.
 */
public class TerminalDeliveryDuration {

    /**
     * Minutes. Null means the terminal did not report this value, which is not the same as zero.
     */
    @Nullable
    private final Long courierDurationInMinutes;

    @Nullable
    private final Long selfServiceDurationInMinutes;

    /**
     * Kept as given with no range check, so zero or negative values pass through.
     */
    public TerminalDeliveryDuration(@Nullable Long courierDurationInMinutes, @Nullable Long selfServiceDurationInMinutes) {
        this.courierDurationInMinutes = courierDurationInMinutes;
        this.selfServiceDurationInMinutes = selfServiceDurationInMinutes;
    }

    @Nullable
    public Long getCourierDurationInMinutes() {
        return courierDurationInMinutes;
    }

    @Nullable
    public Long getSelfServiceDurationInMinutes() {
        return selfServiceDurationInMinutes;
    }
}
