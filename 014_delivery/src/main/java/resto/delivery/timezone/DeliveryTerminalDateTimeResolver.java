package resto.delivery.timezone;

import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.delivery.terminal.DeliveryTerminal;
import resto.delivery.terminal.DeliveryTerminalTimeZoneInfo;
import resto.utils.log4j.RestoLogger;

/**
 * The current time at a delivery terminal: the wall-clock time of the terminal's time zone, as a
 * date of the server's zone (the way order dates are kept).
 */
public class DeliveryTerminalDateTimeResolver {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    private DeliveryTerminalDateTimeResolver() {
    }

    /**
     * The server's time for no terminal or a terminal that reported no time zone; the server's
     * time with an error when the terminal's zone is not known here.
     */
    @NotNull
    public static DeliveryTerminalDateTimeResolveResult getCurrentTime(@Nullable DeliveryTerminal deliveryTerminal) {
        Date serverNow = new Date();
        DeliveryTerminalTimeZoneInfo timeZoneInfo = deliveryTerminal == null ? null : deliveryTerminal.getTimeZoneInfo();
        if (timeZoneInfo == null) {
            return new DeliveryTerminalDateTimeResolveResult(serverNow, false);
        }
        try {
            if (timeZoneInfo.getTzId() == null) {
                // A missing id takes the path of an unknown one: a warning and the server's time
                // flagged as an error.
                throw new DateTimeException("no time zone id");
            }
            // ZoneId.of throws DateTimeException for a malformed or unknown id.
            LocalDateTime terminalNow = LocalDateTime.ofInstant(serverNow.toInstant(), ZoneId.of(timeZoneInfo.getTzId()));
            // The terminal's wall-clock time read in the server's zone: server on UTC+3 at 12:00,
            // terminal on UTC+5, gives a Date that shows 14:00 on the server.
            return new DeliveryTerminalDateTimeResolveResult(Date.from(terminalNow.atZone(ZoneId.systemDefault()).toInstant()), false);
        } catch (DateTimeException e) {
            LOG.warn.format("Cannot resolve the time zone %s of %s: %s", timeZoneInfo, deliveryTerminal, e.getMessage());
            return new DeliveryTerminalDateTimeResolveResult(serverNow, true);
        }
    }
}
