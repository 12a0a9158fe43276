package resto.delivery.terminal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * The time zone of a delivery terminal: its ids (IANA and Windows) and the local times of its
 * clock at two instants, now and one after the next change of the zone's offset, by which the
 * server checks that it knows the zone's rules as the terminal does.
 */
@DataClassEntityField
public class DeliveryTerminalTimeZoneInfo {

    /**
     * May be null; the resolver then keeps the server's time and flags an error, as for an id it
     * cannot resolve.
     */
    @Nullable
    private final String tzId;

    @NotNull
    private final String windowsId;

    @NotNull
    private final DeliveryTerminalTimeZoneCheckInfo current;

    @NotNull
    private final DeliveryTerminalTimeZoneCheckInfo future;

    /**
     * Only for the persistence layer; every field is null until it fills them.
     */
    @ConstructorWithoutArgs
    protected DeliveryTerminalTimeZoneInfo() {
        this.tzId = null;
        this.windowsId = null;
        this.current = null;
        this.future = null;
    }

    public DeliveryTerminalTimeZoneInfo(@Nullable String tzId, @NotNull String windowsId,
                                        @NotNull DeliveryTerminalTimeZoneCheckInfo current,
                                        @NotNull DeliveryTerminalTimeZoneCheckInfo future) {
        this.tzId = tzId;
        this.windowsId = windowsId;
        this.current = current;
        this.future = future;
    }

    @Nullable
    public String getTzId() {
        return tzId;
    }

    @NotNull
    public String getWindowsId() {
        return windowsId;
    }

    @NotNull
    public DeliveryTerminalTimeZoneCheckInfo getCurrent() {
        return current;
    }

    @NotNull
    public DeliveryTerminalTimeZoneCheckInfo getFuture() {
        return future;
    }

    @Override
    public String toString() {
        // A missing tzId prints as "null"; the resolver's warning shows this text.
        return String.format("%s (%s): current %s, future %s", tzId, windowsId, current, future);
    }
}
