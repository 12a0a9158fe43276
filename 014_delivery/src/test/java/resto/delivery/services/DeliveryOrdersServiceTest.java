/*
 * Two tests show which deliveryOrders calls fail and with what message. The first expects
 * saveDeliveryOrder and loadDeliveryOrdersByPhone to be refused for the licence. Between those
 * calls it saves the order through the DAO and checks that the two items, the sugar modifier, the
 * 220 sum and the customer's phone come back on reload. The second expects three refusals, each
 * with its own message: moving a closed order, moving an unsaved order and cancelling a closed
 * order. It also checks that the closed order keeps its status.
 */
package resto.delivery.services;

import java.util.Collections;

import org.junit.Test;

import resto.db.ByValue;
import resto.delivery.order.DeliveryOrder;
import resto.delivery.order.DeliveryOrderItem;
import resto.front.customer.Customer;
import resto.front.delivery.DeliveryStatus;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static resto.delivery.services.DeliveryServer.refused;

/**
 * The {@code deliveryOrders} service of the call centre needs the call-centre module of the
 * licence, which the server does not hold: it refuses to save, load or move orders. What it
 * checks before the licence is checked still answers.
 */
public class DeliveryOrdersServiceTest {

    private final DeliveryServer delivery = new DeliveryServer();

    @Test
    public void orderWithTwoItemsIsSavedAndLoadedBehindTheLicenceCheck() {
        Customer ann = delivery.customer("+79001112233");
        DeliveryOrder order = delivery.order(ann, DeliveryStatus.NEW);
        delivery.addItem(order, delivery.tea, "100", delivery.sugar("5"));
        delivery.addItem(order, delivery.tea, "120");
        // The save is refused before anything is stored, so the order is stored afterwards by the
        // helper that calls the DAO directly.
        RpcClient.inside(delivery.server, rpc -> refused("CALL_CENTER not licensed",
                () -> rpc.call("deliveryOrders", "saveDeliveryOrder", order)));

        delivery.save(order);
        DeliveryOrder loaded = delivery.load(order.getId());
        assertEquals(2, loaded.getItems().size());
        // Only the first item was given a modifier, so the item with a non-empty modifier list is
        // the tea at 100.
        DeliveryOrderItem first = loaded.getItems().stream().filter(item -> !item.getModifiers().isEmpty()).findFirst().get();
        assertEquals("Sugar", first.getModifiers().get(0).getProduct().getName());
        // addItem accumulates 100 plus 120 into 220; the modifier's 5 is not added.
        assertEquals(0, new java.math.BigDecimal("220").compareTo(loaded.getOrderSum()));
        assertEquals(ann.getId(), loaded.getCustomer().getId());
        assertEquals("+79001112233", loaded.getCustomer().getPhones().get(0).getPhoneNumber());

        RpcClient.inside(delivery.server, rpc -> refused("CALL_CENTER not licensed",
                () -> rpc.call("deliveryOrders", "loadDeliveryOrdersByPhone", null, "+79001112233")));
    }

    @Test
    public void closedOrUnsavedOrderIsNotMovedAndOnlyCancelledOrdersAreCancelled() {
        DeliveryOrder closed = delivery.order(delivery.customer("+79002223344"), DeliveryStatus.CLOSED);
        delivery.save(closed);
        // With no customer, the helper fills in its fallback phone; this order is never saved.
        DeliveryOrder unsaved = delivery.order(null, DeliveryStatus.NEW);
        RpcClient.inside(delivery.server, rpc -> {
            // Both arguments hold the same order, so the terminal is unchanged in both calls. The
            // closed order fails on its status first, while the NEW unsaved order passes that
            // check and fails on the unchanged terminal.
            refused("Delivery status must be new or unconfirmed", () -> rpc.call("deliveryOrders",
                    "moveDeliveryOrderToNewTerminal", new ByValue<>(closed), new ByValue<>(closed), Collections.emptyMap()));
            refused("Delivery terminal must be changed", () -> rpc.call("deliveryOrders",
                    "moveDeliveryOrderToNewTerminal", new ByValue<>(unsaved), new ByValue<>(unsaved), Collections.emptyMap()));
            refused("Delivery status is not cancelled", () -> rpc.call("deliveryOrders", "cancelDeliveryOrder", closed));
        });
        // Reloading confirms that none of the refused calls changed the stored status.
        assertEquals(DeliveryStatus.CLOSED, delivery.load(closed.getId()).getDeliveryStatus());
    }
}
