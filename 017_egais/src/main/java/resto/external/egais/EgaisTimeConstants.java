package resto.external.egais;

import java.time.LocalTime;

import org.jetbrains.annotations.NotNull;

/**
 * Константы времени суток обмена с ЕГАИС.
 */
public enum EgaisTimeConstants {
    /**
     * Time of day after which the automatic write-offs of the previous day are no longer updated
     * and are sent, when the department's connection settings give no time of their own.
     */
    DEFAULT_STOP_UPDATING_TIME(LocalTime.of(6, 0));

    @NotNull
    private final LocalTime time;

    EgaisTimeConstants(@NotNull LocalTime time) {
        this.time = time;
    }

    /**
     * Time of day only, with no date or zone; 06:00 is read against whatever local clock the
     * caller applies.
     */
    @NotNull
    public LocalTime getTime() {
        return time;
    }
}
