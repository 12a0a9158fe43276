/*
 * Exercises the corporationSettings RPC service against a test server seeded with a cafe and two
 * accounts. One test shows that two successive partial requests accumulate: each saves only its
 * own fields. The other shows that a request containing one invalid part is rejected as a whole,
 * and its valid fields are not saved either.
 */
package resto.chain.corporation;

import org.junit.Test;

import resto.RestoException;
import resto.TestProperties;
import resto.TestServer;
import resto.back.accounting.Account;
import resto.back.accounting.AccountType;
import resto.back.accounting.ChartOfAccounts;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.front.CafeSetup;
import resto.front.delivery.DeliverySettings;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The {@code corporationSettings} service: the parts of a request that are given are saved, the
 * others stay as they are; a request that can't be saved changes nothing.
 */
public class CorporationSettingsServiceTest {

    /**
     * Loading and dumping unsaved data are turned off, so the server starts only from the schema
     * created here and the entities the constructor adds.
     */
    private final TestServer server = new TestServer(TestProperties.of("load-unsaved-data", "false", "dump-unsaved-data", "false"),
            CorporationSettingsService.class, CafeSetup.class, DeliverySettings.class, Account.class).createSchema().loaded(100);
    private final Guid cafeId = Guid.next();
    private final Guid accountToId = Guid.next();
    private final Guid revenueAccountId = Guid.next();

    /**
     * JUnit builds a new instance for each test method, so each test gets its own server, cafe and
     * accounts within one transaction.
     */
    public CorporationSettingsServiceTest() {
        server.run(() -> server.get(EntityManager.class).runTransacted(() -> {
            new CafeSetup(cafeId, new ChartOfAccounts(), new DeliverySettings(Guid.next()));
            new Account(accountToId, AccountType.INVENTORY_ASSETS, "1.30", "Goods", "").save();
            new Account(revenueAccountId, AccountType.INCOME, "4.10", "Revenue", "").save();
        }));
    }

    @Test
    public void savesTheGivenSettingsAndLeavesTheOthers() {
        RpcClient.inside(server, rpc -> {
            rpc.call("corporationSettings", "saveCorporationSettings", RpcClient.xml(
                    "<incomingInvoiceIsInvoiceRequired>true</incomingInvoiceIsInvoiceRequired>"
                            + "<defaultInvoiceAccountTo>" + accountToId + "</defaultInvoiceAccountTo>"));
            CafeSetup cafe = CafeSetup.getCafe();
            assertTrue(cafe.isIncomingInvoiceIsInvoiceRequired());
            assertEquals(accountToId, cafe.getDefaultInvoiceAccountTo().getId());
            // The revenue account was not part of this request, so it stays unset.
            assertNull(cafe.getDefaultInvoiceRevenueAccount());

            // This request names only the revenue account. The two asserts that follow show the
            // earlier flag and account are still kept.
            rpc.call("corporationSettings", "saveCorporationSettings", RpcClient.xml(
                    "<defaultInvoiceRevenueAccount>" + revenueAccountId + "</defaultInvoiceRevenueAccount>"));
            assertTrue(cafe.isIncomingInvoiceIsInvoiceRequired());
            assertEquals(accountToId, cafe.getDefaultInvoiceAccountTo().getId());
            assertEquals(revenueAccountId, cafe.getDefaultInvoiceRevenueAccount().getId());
        });
    }

    @Test
    public void aSignatureOfAnUnknownOfficialChangesNothing() throws Exception {
        Guid unknownEmployee = Guid.next();
        RpcClient.inside(server, rpc -> {
            try {
                // This request pairs a valid flag with a signature keyed by an employee id that
                // was never created.
                rpc.call("corporationSettings", "saveCorporationSettings", RpcClient.xml(
                        "<incomingInvoiceIsInvoiceRequired>true</incomingInvoiceIsInvoiceRequired>"
                                + "<officialEmployeesSignatures><k>" + unknownEmployee + "</k><v><imageId>" + Guid.next()
                                + "</imageId><encodedImage>AQID</encodedImage></v></officialEmployeesSignatures>"));
                fail("a signature of an unknown official was saved");
            } catch (Exception expected) {
                // The failure must carry a RestoException somewhere in its cause chain, not just
                // any error.
                assertNotNull(RestoException.getCauseOfType(expected, RestoException.class));
            }
            // The flag is still false, so the valid part of the rejected request was not saved.
            assertFalse(CafeSetup.getCafe().isIncomingInvoiceIsInvoiceRequired());
        });
    }
}
