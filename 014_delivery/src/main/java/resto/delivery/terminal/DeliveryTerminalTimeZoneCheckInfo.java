package resto.delivery.terminal;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * An instant (milliseconds since the epoch, UTC) and the local time that the terminal's clock
 * showed for it, as the terminal wrote it.
 */
@DataClassEntityField
public class DeliveryTerminalTimeZoneCheckInfo {

    private final long utc;

    @NotNull
    private final String local;

    /**
     * Only for the persistence layer; local stays null until it fills the fields.
     */
    @ConstructorWithoutArgs
    protected DeliveryTerminalTimeZoneCheckInfo() {
        this.utc = 0;
        this.local = null;
    }

    public DeliveryTerminalTimeZoneCheckInfo(long utc, @NotNull String local) {
        this.utc = utc;
        this.local = local;
    }

    public long getUtc() {
        return utc;
    }

    @NotNull
    public String getLocal() {
        return local;
    }

    @Override
    public String toString() {
        // Written as "<utc> -> <local>", part of the time zone info in log lines.
        return utc + " -> " + local;
    }
}
