/*
 * Drives the delivery order exchange against a test server, first through RPC to see the licence
 * check refuse it, then by calling the converter and DAO directly in sessions of that server.
 * Orders are saved as a terminal's upload would save them and read back converted for a terminal.
 * They are also loaded by revision, to show which orders a terminal receives on its next exchange.
 */
package resto.frontDelivery.services;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

import resto.core.RestoServiceLocator;
import resto.db.Guid;
import resto.delivery.dao.DeliveryOrdersDao;
import resto.delivery.terminal.DeliveryTerminal;
import resto.frontDelivery.FrontDeliveryServer;
import resto.frontDelivery.converters.DeliveryOrderConverter;
import resto.frontDelivery.dto.order.DeliveryOrderDto;
import resto.frontDelivery.dto.order.DeliveryOrderItemDto;
import resto.frontDelivery.dto.order.DeliveryStatusDto;
import resto.frontDelivery.dto.paymentitem.CashDeliveryPaymentItemDto;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static resto.frontDelivery.FrontDeliveryServer.refused;

/**
 * The {@code frontDeliveryOrders} service exchanges delivery orders with the front terminals. The
 * server holds no licence: the service answers that the call-centre module is missing and refuses
 * the exchange; the exchange's own work (the orders a terminal sends saved, those changed since
 * its revision sent back) runs behind that check.
 */
public class DeliveryOrdersFrontServiceTest {

    /**
     * The protocol version given to every terminal in these tests.
     */
    private static final int ALL_PROTOCOLS = 22;

    private final FrontDeliveryServer delivery = new FrontDeliveryServer();

    @Test
    public void withoutLicenceTheModuleIsMissingAndTheExchangeIsRefused() {
        RpcClient.inside(delivery.server, rpc -> {
            // The module question is answered even without a licence, while the exchange is
            // refused with a message naming both modules.
            assertEquals(Boolean.FALSE, rpc.call("frontDeliveryOrders", "isCallCenterModuleLicensed"));
            refused("Module CALL_CENTER or DELIVERY are not licensed", () -> rpc.call("frontDeliveryOrders", "loadDeliveryOrders", 0, null));
        });
    }

    @Test
    public void orderOfTwoItemsFromATerminalIsSavedAndSentBackAsATerminalReadsIt() {
        DeliveryTerminal terminal = delivery.terminal(ALL_PROTOCOLS);
        // Two items for one guest, 100 plus 250.50, so every total checked below is 350.50.
        DeliveryOrderDto sent = delivery.order("+79001112233", delivery.tea, "100", delivery.cake, "250.50");

        save(sent, terminal);
        DeliveryOrderDto loaded = delivery.read(() -> DeliveryOrderConverter.convert(
                dao().getDeliveryOrderById(sent.getDeliveryId()), terminal));

        assertEquals(DeliveryStatusDto.NEW, loaded.getDeliveryStatus());
        assertEquals("+79001112233", loaded.getPhoneNumber());
        // compareTo rather than equals, so a stored sum with another scale, such as 350.5000,
        // still matches.
        assertEquals(0, new BigDecimal("350.50").compareTo(loaded.getOrderSum()));
        assertEquals(Collections.singleton(sent.getDeliveryGuestItems().get(0).getId()),
                loaded.getDeliveryOrderItems().stream().map(DeliveryOrderItemDto::getGuestId).collect(Collectors.toSet()));
        // Each item is reduced to its name and its sum without trailing zeros, so 250.50 and 250.5
        // read the same and only the items' content is compared.
        assertEquals(sent.getDeliveryOrderItems().stream().map(item -> item.getProduct().getName() + " " + item.getSum().stripTrailingZeros().toPlainString())
                        .collect(Collectors.toSet()),
                loaded.getDeliveryOrderItems().stream().map(item -> item.getProduct().getName() + " " + item.getSum().stripTrailingZeros().toPlainString())
                        .collect(Collectors.toSet()));
        // The first payment item is cash of delivery.cash, and it covers the whole sum.
        CashDeliveryPaymentItemDto payment = (CashDeliveryPaymentItemDto) loaded.getPaymentItems().get(0);
        assertEquals(delivery.cash.getId(), payment.getPaymentType().getId());
        assertEquals(0, new BigDecimal("350.50").compareTo(payment.getSum()));
    }

    @Test
    public void terminalGetsItsOrdersChangedSinceItsRevisionOnce() {
        DeliveryTerminal terminal = delivery.terminal(ALL_PROTOCOLS);
        DeliveryOrderDto old = delivery.order("+79001112233", delivery.tea, "100");
        save(old, terminal);
        // This order belongs to another terminal and is saved between the two, so it must not
        // appear in this terminal's exchange.
        save(delivery.order("+79002223344", delivery.tea, "100"), delivery.terminal(ALL_PROTOCOLS));
        // Taken after the other terminal's save, so only orders saved later for this terminal are
        // newer than it.
        int revision = revisionOf(old);
        DeliveryOrderDto added = delivery.order("+79003334455", delivery.cake, "250");
        save(added, terminal);

        // Only the order saved after the known revision comes back; the older one and the other
        // terminal's order are left out.
        assertEquals(Collections.singleton(added.getDeliveryId()), exchange(revision, terminal));
        int known = revisionOf(added);
        // Once the terminal knows the newest revision, nothing is sent again.
        assertEquals(Collections.emptySet(), exchange(known, terminal));

        old.setDeliveryStatus(DeliveryStatusDto.CANCELLED);
        // The DTO gets the revision the server stored for this order when it was first saved, and
        // is then sent as a change.
        old.setRevision(revision);
        save(old, terminal);
        // The cancelled order now has a revision above known, so it is sent once more.
        assertEquals(Collections.singleton(old.getDeliveryId()), exchange(known, terminal));
        // Saving the cancelled status also records a cancel time on the stored order.
        assertNotNull(delivery.read(() -> dao().getDeliveryOrderById(old.getDeliveryId()).getCancelTime()));
    }

    /** The ids of the orders sent to the terminal that knows the revision, converted in a writing session as the exchange does. */
    private Set<Guid> exchange(int knownRevision, DeliveryTerminal terminal) {
        return delivery.inSession(() -> dao().loadDeliveryOrders(knownRevision, terminal).stream()
                .map(order -> DeliveryOrderConverter.convert(order, terminal).getDeliveryId())
                .collect(Collectors.toSet()));
    }

    private int revisionOf(DeliveryOrderDto order) {
        // Read from the stored order, because the server assigns the revision when it saves.
        return delivery.read(() -> dao().getDeliveryOrderById(order.getDeliveryId()).getRevision());
    }

    private static DeliveryOrdersDao dao() {
        return RestoServiceLocator.get(DeliveryOrdersDao.class);
    }

    /** Saves the order as the exchange saves the orders a terminal sends. */
    private void save(DeliveryOrderDto order, DeliveryTerminal terminal) {
        delivery.inSession(() -> {
            RestoServiceLocator.get(DeliveryOrderConverter.class).createOrUpdateDeliveryOrder(order, terminal, Collections.emptyList());
            // inSession needs a value back, and the save itself returns none.
            return null;
        });
    }
}
