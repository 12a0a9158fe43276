/*
 * Carries a resolved current date-time for a delivery terminal, paired with an error flag that the
 * creator supplies.
 */
package resto.delivery.timezone;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

import resto.utils.DateUtils;

public class DeliveryTerminalDateTimeResolveResult {
    @NotNull
    private Date currentDateTime;

    private boolean error;

    public DeliveryTerminalDateTimeResolveResult(@NotNull Date currentDateTime, boolean error) {
        this.currentDateTime = DateUtils.copyDateNotNull(currentDateTime);
        this.error = error;
    }

    @NotNull
    public Date getCurrentDateTime() {
        // Returns the stored Date itself, so a caller that mutates it changes this result.
        return currentDateTime;
    }

    public boolean isError() {
        return error;
    }
}
