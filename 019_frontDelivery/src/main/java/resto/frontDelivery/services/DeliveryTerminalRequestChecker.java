package resto.frontDelivery.services;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.db.Guid;
import resto.delivery.terminal.DeliveryTerminal;

/**
 * Keeps which delivery terminals have an exchange being processed, so that a terminal's next
 * exchange is not processed while its previous one still is (they would save the same orders
 * twice).
 */
public class DeliveryTerminalRequestChecker {

    @NotNull
    private final Map<Guid, Date> requestsInProgress = new ConcurrentHashMap<>();

    /** Marks the start of an exchange of the terminal; fails when one is being processed already. */
    public void startProcessRequest(@NotNull DeliveryTerminal deliveryTerminal) {
        // putIfAbsent on the ConcurrentHashMap is atomic, so of two exchanges of one terminal
        // starting at once only one gets null and goes on. The stored date is used only in the
        // error message.
        Date started = requestsInProgress.putIfAbsent(deliveryTerminal.getId(), new Date());
        if (started != null) {
            throw RestoException.format("A request from %s is being processed since %s.", deliveryTerminal, started);
        }
    }

    /**
     * Must run once the exchange ends, on failure too, or every later exchange of the terminal is
     * refused. Call it only after a successful start: it removes the mark whoever set it. For a
     * terminal with no mark it does nothing.
     */
    public void endRequestProcessing(@NotNull DeliveryTerminal deliveryTerminal) {
        requestsInProgress.remove(deliveryTerminal.getId());
    }
}
