/*
 * Saves an order with one tea item carrying a sugar modifier, changes its comment only in memory,
 * and creates a draft from it twice in one revision-updating session. Over RPC,
 * loadDeliveryOrderDraft must then return a single draft with the new comment and copies of the
 * items under new ids. deleteDeliveryOrderDrafts returns the ids it removed, after which loading
 * gives an empty collection. A final reload shows that the stored order kept its null comment and
 * its single item.
 */
package resto.delivery.services;

import java.util.Collection;
import java.util.Collections;

import org.junit.Test;

import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.delivery.order.DeliveryOrder;
import resto.delivery.order.DeliveryOrderDraft;
import resto.delivery.order.DeliveryOrderItem;
import resto.front.delivery.DeliveryStatus;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * A change that conflicts with a newer one is kept as a draft of the order (deliveryOrders does
 * so behind its licence check); {@code deliveryOrdersDraft} gives the drafts of an order and
 * deletes them.
 */
public class DeliveryOrdersDraftServiceTest {

    private final DeliveryServer delivery = new DeliveryServer();

    @Test
    public void draftCopiesTheOrderReplacesTheOlderDraftAndIsDeleted() {
        DeliveryOrder order = delivery.order(delivery.customer("+79004445566"), DeliveryStatus.NEW);
        DeliveryOrderItem tea = delivery.addItem(order, delivery.tea, "100", delivery.sugar("5"));
        delivery.save(order);
        // The comment is set after the save, so it reaches the drafts but not the stored order, as
        // the last assertions check.
        order.setComment("ring twice");
        delivery.server.run(() -> HibernateSession.execAndUpdateRevision(() -> {
            DeliveryOrdersDraftService.createDeliveryOrderDraft(order);
            // The test expects the second draft for the same order to replace the first, which is
            // why exactly one draft is asserted below.
            DeliveryOrdersDraftService.createDeliveryOrderDraft(order);
        }));

        RpcClient.inside(delivery.server, rpc -> {
            @SuppressWarnings("unchecked")
            Collection<DeliveryOrderDraft> drafts = (Collection<DeliveryOrderDraft>) rpc.call("deliveryOrdersDraft",
                    "loadDeliveryOrderDraft", order.getId());
            assertEquals(1, drafts.size());
            DeliveryOrderDraft draft = drafts.iterator().next();
            assertEquals("ring twice", draft.getComment());
            assertEquals(order.getId(), draft.getDeliveryOrder().getId());
            DeliveryOrderItem copy = draft.getItems().get(0);
            // A different id shows that the draft holds its own copy of the item rather than the
            // order's own row.
            assertNotEquals(tea.getId(), copy.getId());
            assertEquals("Sugar", copy.getModifiers().get(0).getProduct().getName());

            // The delete call answers with the list of deleted draft ids, here only the draft
            // loaded above.
            assertEquals(Collections.singletonList(draft.getId()),
                    rpc.call("deliveryOrdersDraft", "deleteDeliveryOrderDrafts", order.getId()));
            assertTrue(((Collection<?>) rpc.call("deliveryOrdersDraft", "loadDeliveryOrderDraft", order.getId())).isEmpty());
        });
        // the order itself stays as it was saved
        assertEquals(null, delivery.load(order.getId()).getComment());
        assertEquals(1, delivery.load(order.getId()).getItems().size());
    }
}
