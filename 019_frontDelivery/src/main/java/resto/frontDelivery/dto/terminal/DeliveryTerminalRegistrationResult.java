/*
 * Returns the outcome of registering a delivery terminal: the terminal id and an optional
 * time-zone check result. Both fields are mutable. The public constructor sets only the id and
 * leaves the check result null until setTimeZoneCheckResult is called.
 */
package resto.frontDelivery.dto.terminal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;

/**
 * Результат регистрации терминала
 */
@DataClass
public class DeliveryTerminalRegistrationResult {
    @NotNull
    private Guid deliveryTerminalId;

    /** Результат сверки таймзоны */
    @Nullable
    private String timeZoneCheckResult;

    /**
     * The id stays null here until setDeliveryTerminalId runs, even though its getter is annotated
     * as non-null.
     */
    @ConstructorWithoutArgs
    protected DeliveryTerminalRegistrationResult() {
        deliveryTerminalId = null;
    }

    public DeliveryTerminalRegistrationResult(@NotNull Guid deliveryTerminalId) {
        this.deliveryTerminalId = deliveryTerminalId;
    }

    @NotNull
    public Guid getDeliveryTerminalId() {
        return deliveryTerminalId;
    }

    public void setDeliveryTerminalId(@NotNull Guid deliveryTerminalId) {
        this.deliveryTerminalId = deliveryTerminalId;
    }

    @Nullable
    public String getTimeZoneCheckResult() {
        return timeZoneCheckResult;
    }

    public void setTimeZoneCheckResult(@Nullable String timeZoneCheckResult) {
        this.timeZoneCheckResult = timeZoneCheckResult;
    }

    @Override
    public String toString() {
        // Both values are wrapped in quotes, so an unset check result prints as 'null'.
        return String.format("DeliveryTerminalRegistrationResult{deliveryTerminalId = '%s', timeZoneCheckResult = '%s'}",
                deliveryTerminalId,
                timeZoneCheckResult);
    }
}
