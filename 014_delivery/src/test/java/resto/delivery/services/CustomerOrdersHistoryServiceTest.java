/*
 * Checks, through the RPC call customerOrdersHistory.loadCustomerOrdersHistory, that a customer's
 * history lists only closed orders and groups ordered dishes by dish and modifiers. The
 * DeliveryServer fixture builds the customer, orders and items, and each order is saved before the
 * call is made. An unknown customer id is expected to be refused.
 */
package resto.delivery.services;

import java.util.stream.Collectors;

import org.junit.Test;

import resto.db.Guid;
import resto.delivery.order.DeliveryOrder;
import resto.delivery.services.history.CustomerOrdersHistoryResult;
import resto.delivery.services.history.CustomerPreferredDishesItemResult;
import resto.delivery.services.history.PreferredDishesItem;
import resto.front.customer.Customer;
import resto.front.delivery.DeliveryStatus;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static resto.delivery.services.DeliveryServer.refused;

/**
 * The call centre sees what a customer ordered through {@code customerOrdersHistory}: the closed
 * orders and the dishes ordered in them, alike dishes counted together.
 */
public class CustomerOrdersHistoryServiceTest {

    private final DeliveryServer delivery = new DeliveryServer();

    @Test
    public void closedOrdersMakeTheHistoryAndAlikeDishesOnePreferredDish() {
        Customer ann = delivery.customer("+79003334455");
        DeliveryOrder first = delivery.order(ann, DeliveryStatus.CLOSED);
        delivery.addItem(first, delivery.tea, "100", delivery.sugar("5"));
        delivery.addItem(first, delivery.tea, "100");
        // A deleted item must not count as a dish; otherwise plain sugar would make a third
        // preferred dish.
        delivery.addItem(first, delivery.sugar, "5").setDeleted(true);
        DeliveryOrder second = delivery.order(ann, DeliveryStatus.CLOSED);
        delivery.addItem(second, delivery.tea, "110", delivery.sugar("6"));
        // Closed but empty: this order is one of the three expected orders yet adds no dishes.
        DeliveryOrder withoutItems = delivery.order(ann, DeliveryStatus.CLOSED);
        // The test expects this ON_WAY order, and its sugar, to be left out of the history.
        DeliveryOrder open = delivery.order(ann, DeliveryStatus.ON_WAY);
        delivery.addItem(open, delivery.sugar, "5");
        for (DeliveryOrder order : new DeliveryOrder[]{first, second, withoutItems, open}) {
            delivery.save(order);
        }

        RpcClient.inside(delivery.server, rpc -> {
            CustomerOrdersHistoryResult history = (CustomerOrdersHistoryResult) rpc.call("customerOrdersHistory",
                    "loadCustomerOrdersHistory", ann.getId());
            assertEquals(3, history.getDeliveryOrders().size());
            assertTrue(history.getDeliveryOrders().stream().noneMatch(order -> order.getId().equals(open.getId())));
            // tea with sugar (twice, whatever the price) and plain tea; the deleted sugar is not a dish
            assertEquals(2, history.getCustomerPreferredDishes().size());
            // Sorted modifier counts: plain tea has 0 modifiers and tea with sugar has 1. Sorting
            // keeps the check independent of the order the server returns.
            assertEquals("[0, 1]", history.getCustomerPreferredDishes().stream()
                    .map(CustomerPreferredDishesItemResult::getPreferredDishesItem)
                    .map(PreferredDishesItem::getModifiers).map(modifiers -> modifiers.size()).sorted()
                    .collect(Collectors.toList()).toString());
            // Tea with sugar appears once in first (tea 100, sugar 5) and once in second (tea 110,
            // sugar 6). Counted together despite the different prices, that gives a count of 2.
            assertTrue(rpc.lastResponse().contains("<count>2</count>"));

            // A fresh Guid.next() names no customer, so the call must fail with a message
            // containing "Cannot find".
            refused("Cannot find", () -> rpc.call("customerOrdersHistory", "loadCustomerOrdersHistory", Guid.next()));
        });
    }
}
