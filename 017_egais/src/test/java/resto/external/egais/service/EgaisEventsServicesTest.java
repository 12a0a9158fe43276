/*
 * Runs two event flows through RPC services, each keyed by a random FSRAR id. First, a sale event
 * in ERROR with two marked items is written to the database by flush, listed once with both items,
 * deleted once and restored. Second, an unseal event in ERROR is saved beside a SALES write-off in
 * UPDATING. Cancelling is possible for that write-off's alc code but not for another code, and
 * renewing the event moves it to NEW once.
 */
package resto.external.egais.service;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.After;
import org.junit.Test;

import resto.back.store.Product;
import resto.back.store.ProductType;
import resto.chain.corporation.Department;
import resto.db.Guid;
import resto.external.egais.EgaisServer;
import resto.external.egais.model.EgaisInternalDocumentStatus;
import resto.external.egais.model.EgaisRegister;
import resto.external.egais.model.markinfo.EgaisSaleEvent;
import resto.external.egais.model.markinfo.EgaisSaleEventItem;
import resto.external.egais.model.markinfo.EgaisSaleEventStatus;
import resto.external.egais.model.markinfo.EgaisUnsealEvent;
import resto.external.egais.model.markinfo.EgaisUnsealEventAction;
import resto.external.egais.model.markinfo.EgaisUnsealEventStatus;
import resto.external.egais.model.shop.EgaisShopWriteoff;
import resto.external.egais.model.shop.EgaisShopWriteoffItem;
import resto.external.egais.model.shop.EgaisShopWriteoffType;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The events of the front that the EGAIS exchange turns into documents: sales of marked bottles
 * through {@code egaisSales}, unsealing of bottles through {@code egaisUnseal}.
 */
public class EgaisEventsServicesTest {

    private final EgaisServer egais = new EgaisServer();
    /** An FSRAR id of its own, so that the events of other tests in the database are not listed. */
    private final String fsRarId = String.format("03%010d", ThreadLocalRandom.current().nextLong(10_000_000_000L));

    @After
    public void stop() throws InterruptedException {
        egais.close();
    }

    @Test
    public void saleEventIsListedWithItsItemsFromTheDatabaseAndDeletedOnce() {
        // Taken before the event is saved, so the range from start to now passed to getSaleEvents
        // covers it.
        Date start = new Date();
        // The department, product, sale event and its two items are saved in one transaction. The
        // items point to the event by its id.
        EgaisSaleEvent sale = egais.server.call(() -> egais.em.callTransacted(() -> {
            Department bar = new Department(Guid.next(), "Bar", null);
            Product vodka = new Product(Guid.next(), ProductType.GOODS, "Vodka", null, null);
            egais.em.save(bar);
            egais.em.save(vodka);
            EgaisSaleEvent event = new EgaisSaleEvent(Guid.next(), EgaisSaleEventStatus.ERROR, bar, new Date(), fsRarId, null, "1", "7", "12");
            egais.em.save(event);
            for (String mark : new String[]{"MARK-1", "MARK-2"}) {
                egais.em.save(new EgaisSaleEventItem(Guid.next(), EgaisSaleEventStatus.ERROR, new Date(), event.getId(), fsRarId,
                        mark, "4600000000001", new BigDecimal("300"), null, "0000000000000000001", vodka));
            }
            return event;
        }));
        // The listing reads the database, so the saved event and items are flushed first instead
        // of waiting for the flusher thread.
        egais.flush();
        RpcClient.inside(egais.server, rpc -> {
            @SuppressWarnings("unchecked")
            Map<EgaisSaleEvent, List<EgaisSaleEventItem>> events = (Map<EgaisSaleEvent, List<EgaisSaleEventItem>>) rpc.call(
                    "egaisSales", "getSaleEvents", Collections.singletonList(fsRarId), start, new Date());
            // One event is keyed to a list of its two items, MARK-1 and MARK-2.
            assertEquals(1, events.size());
            assertEquals(2, events.values().iterator().next().size());

            assertEquals(1, rpc.call("egaisSales", "deleteSaleEvents", Collections.singletonList(sale.getId())));
            // The event is already deleted, so the second call counts 0.
            assertEquals(0, rpc.call("egaisSales", "deleteSaleEvents", Collections.singletonList(sale.getId())));
            assertTrue(sale.isDeleted());
            // Restoring counts the event once, and the flag is then false on the same instance.
            assertEquals(1, rpc.call("egaisSales", "unDeleteSaleEvents", Collections.singletonList(sale.getId())));
            assertFalse(sale.isDeleted());
        });
    }

    @Test
    public void unsealingIsCancellableWhileItsWriteoffUpdatesAndFailedOneIsRenewed() {
        // The write-off is in UPDATING with one item of alc code ending in "1". The unseal event
        // is in ERROR, unseals one unit of that code and is kept for renewal.
        EgaisUnsealEvent failed = egais.server.call(() -> egais.em.callTransacted(() -> {
            Department bar = new Department(Guid.next(), "Bar", null);
            egais.em.save(bar);
            EgaisShopWriteoff writeoff = new EgaisShopWriteoff(Guid.next(), EgaisInternalDocumentStatus.UPDATING, EgaisRegister.SHOP,
                    EgaisShopWriteoffType.SALES, true, fsRarId, bar);
            writeoff.setDateIncoming(new Date());
            EgaisShopWriteoffItem item = new EgaisShopWriteoffItem(Guid.next(), 1, EgaisServer.product("0000000000000000001"),
                    BigDecimal.ZERO, null, Collections.emptyList(), null, BigDecimal.ZERO);
            item.setAmount(BigDecimal.ONE);
            writeoff.getItems().add(item);
            writeoff.save();
            EgaisUnsealEvent event = new EgaisUnsealEvent(Guid.next(), bar, new Date(), EgaisUnsealEventStatus.ERROR,
                    EgaisUnsealEventAction.UNSEAL, fsRarId, EgaisShopWriteoffType.SALES, null, null, "0000000000000000001",
                    null, BigDecimal.ONE, null, null);
            egais.em.save(event);
            return event;
        }));
        RpcClient.inside(egais.server, rpc -> {
            // True for the alc code of the item in the updating write-off, false for a code that
            // no saved document holds.
            assertEquals(true, rpc.call("egaisUnseal", "canBeCancelledNow", fsRarId, "0000000000000000001", null));
            assertEquals(false, rpc.call("egaisUnseal", "canBeCancelledNow", fsRarId, "0000000000000000002", null));

            // Renewing the failed event counts it once and moves it from ERROR to NEW.
            assertEquals(1, rpc.call("egaisUnseal", "renewUnsealEvents", Collections.singletonList(failed.getId())));
            assertEquals(EgaisUnsealEventStatus.NEW, failed.getStatus());
            // The event is no longer in ERROR, so a second renewal counts 0.
            assertEquals(0, rpc.call("egaisUnseal", "renewUnsealEvents", Collections.singletonList(failed.getId())));
        });
    }
}
