package resto.delivery.services;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.junit.Test;

import resto.db.hibernate.HibernateSession;
import resto.delivery.order.DeliveryOrder;
import resto.event.UserEvent;
import resto.front.delivery.DeliveryStatus;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What happens to delivery orders goes to the events journal: created when saved, viewed when a
 * user opens one through {@code deliveryOrderEventsService}, each with the order's details and
 * who changed the order last.
 */
public class DeliveryOrderEventsServiceTest {

    private final DeliveryServer delivery = new DeliveryServer();

    @Test
    public void createdAndViewedOrdersAreInTheJournalWithTheirDetails() {
        DeliveryOrder order = delivery.order(delivery.customer("+79005556677"), DeliveryStatus.NEW);
        // A number unique to this run, so events() finds this order's events even when the journal
        // holds others.
        order.setDeliveryNumber(String.valueOf(System.nanoTime()));
        delivery.addItem(order, delivery.tea, "100", delivery.sugar("5"));
        delivery.save(order);
        // Viewing goes through the RPC service; the created event comes from the save above.
        RpcClient.inside(delivery.server, rpc -> rpc.call("deliveryOrderEventsService", "fireDeliveryOrderViewed", order));

        List<Map<String, String>> created = events("deliveryOrderCreated", order);
        assertEquals(1, created.size());
        // The customer's name, then the phone, joined by a comma.
        assertEquals("Ann, +79005556677", created.get(0).get("deliveryCustomer"));
        // The actual text is the failure message. Only the start is checked: Tea, then 1.00 and
        // 100.00.
        assertTrue(created.get(0).get("deliveryItems"), created.get(0).get("deliveryItems").startsWith("Tea 1.00 100.00 "));
        // The sum is the tea's 100 alone; the sugar modifier at 5 is not added to it.
        assertEquals("100", created.get(0).get("deliverySum"));
        assertEquals(1, events("deliveryOrderViewed", order).size());

        // an order that no delivery terminal has taken yet is attributed to the API
        assertEquals(LocalizationUtil.getMessage(RestoServerResources.DeliveryOrderEventsService_API),
                created.get(0).get("modifyDeliveryTerminal"));
    }

    /** The attributes of the events of the type about the order. */
    @SuppressWarnings("unchecked")
    private List<Map<String, String>> events(String type, DeliveryOrder order) {
        // All events of the type are read, then narrowed in memory by the order's number among
        // their attributes.
        List<Map<String, String>> events = delivery.inSession(() -> HibernateSession.get().createCriteria(UserEvent.class)
                .add(Restrictions.eq("type", type))
                .setProjection(Projections.property("attributes"))
                .list());
        // Events without a deliveryNumber attribute are left out, since equals(null) is false.
        return events.stream().filter(attributes -> order.getDeliveryNumber().equals(attributes.get("deliveryNumber")))
                .collect(Collectors.toList());
    }
}
