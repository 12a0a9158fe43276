/*
 * Tests the entities RPC service on a test server whose database starts at revision 100. The tests
 * check that an entity saved after that revision shows in the update asked from it, that a class
 * filter narrows the update, and that a changed payment method appears again. They also check that
 * the wait time is capped and that a negative wait is refused. Entities are saved through a helper
 * that uses one transaction, and each update is reduced to its item ids for comparison.
 */
package resto.back.cache;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import resto.RestoException;
import resto.TestProperties;
import resto.TestServer;
import resto.back.store.Product;
import resto.back.store.ProductGroup;
import resto.back.store.ProductType;
import resto.db.CachedEntity;
import resto.db.EntitiesUpdateItem;
import resto.db.Guid;
import resto.front.payment.PaymentMethod;
import resto.localization.LocalizedMessagesImpl;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Clients follow the changes of entities through the {@code entities} service: they ask for what
 * changed after the revision they have, waiting for it or not.
 */
public class EntitiesServiceTest {

    /** Revision of the database when the server started. */
    private static final int DB_REVISION = 100;
    /** The longest a client may wait for changes, ms. */
    private static final int MAX_WAIT = 300;

    /**
     * Caps waiting at MAX_WAIT, registers the entities service and the three entity classes, and
     * loads the database at DB_REVISION, so an update asked from that revision holds only what the
     * tests save.
     */
    private final TestServer server = new TestServer(TestProperties.of(
            "back-update-timeout-millis", String.valueOf(MAX_WAIT),
            // deletions before the start are read from the database otherwise
            "full-client-cache-update-after-restart", "true"),
            EntitiesService.class, Product.class, ProductGroup.class, PaymentMethod.class).loaded(DB_REVISION);

    /**
     * Saves every entity in one transaction, so tea and drinks are both stored before the test
     * calls the service.
     */
    private void save(CachedEntity... entities) {
        server.entityManager.runTransacted(() -> {
            for (CachedEntity entity : entities) {
                server.entityManager.save(entity);
            }
        });
    }

    /**
     * Takes an Object so raw rpc.call results can be passed; any result that is not an
     * EntitiesUpdate fails with ClassCastException.
     */
    private static List<Guid> ids(Object update) {
        return ((EntitiesUpdate) update).getItems().stream().map(EntitiesUpdateItem::getId).collect(Collectors.toList());
    }

    @Test
    public void savedEntityIsInTheUpdateFromTheClientsRevision() {
        RpcClient.inside(server, rpc -> {
            Product tea = new Product(Guid.next(), ProductType.DISH, "Tea", null, null);
            save(tea);

            // The arguments are the client's revision and a class filter; the filter is null here,
            // which lets the Product through.
            EntitiesUpdate update = (EntitiesUpdate) rpc.call("entities", "getEntitiesUpdate", DB_REVISION, null);
            assertEquals(Collections.singletonList(tea.getId()), ids(update));
            // Asking again from the returned revision gives an empty list, so that revision is
            // where the client's next request starts.
            assertEquals(Collections.emptyList(), ids(rpc.call("entities", "getEntitiesUpdate", update.getRevision(), null)));
        });
    }

    @Test
    public void updateHoldsOnlyTheClassesAsked() {
        RpcClient.inside(server, rpc -> {
            Product tea = new Product(Guid.next(), ProductType.DISH, "Tea", null, null);
            ProductGroup drinks = new ProductGroup(Guid.next(), "Drinks", null);
            save(tea, drinks);

            // The arguments are the revision, the wait in ms and the class names; both entities
            // were saved, but only the ProductGroup is asked for.
            assertEquals(Collections.singletonList(drinks.getId()), ids(rpc.call("entities", "waitEntitiesUpdate",
                    DB_REVISION, MAX_WAIT, Collections.singletonList(ProductGroup.class.getName()))));
        });
    }

    @Test
    public void changedSettlementOfAPaymentMethodIsInTheUpdate() {
        RpcClient.inside(server, rpc -> {
            PaymentMethod method = new PaymentMethod(Guid.next(), new LocalizedMessagesImpl("Card"), false, null);
            save(method);
            // Takes the revision after the method was saved, so the next update holds only what
            // changed after it.
            int revision = ((EntitiesUpdate) rpc.call("entities", "getEntitiesUpdate", DB_REVISION, null)).getRevision();

            server.entityManager.runTransacted(() -> method.setNonCash(true));
            assertEquals(Collections.singletonList(method.getId()), ids(rpc.call("entities", "getEntitiesUpdate", revision, null)));
        });
    }

    @Test
    public void waitIsCutToTheLongestAllowedAndANegativeOneRefused() {
        RpcClient.inside(server, rpc -> {
            long start = System.nanoTime();
            // Nothing is saved here, so the call waits out the limit: it asks for 60000 ms and the
            // server stops at MAX_WAIT, 300 ms.
            EntitiesUpdate nothing = (EntitiesUpdate) rpc.call("entities", "waitEntitiesUpdate", DB_REVISION, 60_000, null);
            long waitedMillis = (System.nanoTime() - start) / 1_000_000;
            // A wait of at least 300 ms but well under 10000 ms shows the cap was applied; the
            // revision stays at 100 because nothing changed.
            assertTrue("waited " + waitedMillis + " ms", waitedMillis >= MAX_WAIT && waitedMillis < 10_000);
            assertEquals(DB_REVISION, nothing.getRevision());

            try {
                rpc.call("entities", "waitEntitiesUpdate", DB_REVISION, -1, null);
                fail("waited a negative time");
            } catch (Exception expected) {
                // The exception may arrive wrapped, so its cause chain is searched for the
                // IllegalArgumentException.
                assertNotNull(RestoException.getCauseOfType(expected, IllegalArgumentException.class));
            }
        });
    }
}
