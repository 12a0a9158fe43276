package resto.chain.corporation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Test;

import resto.RestoException;
import resto.TestProperties;
import resto.TestServer;
import resto.back.accounting.Account;
import resto.back.accounting.AccountType;
import resto.back.accounting.ChartOfAccounts;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.NewDatabase;
import resto.front.CafeSetup;
import resto.front.delivery.DeliverySettings;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The {@code corporationSettings} service: the parts of a request that are given are saved and
 * written to the database at once, the others stay as they are; a request that can't be saved
 * changes nothing.
 */
public class CorporationSettingsServiceTest {

    private final NewDatabase database = new NewDatabase();
    private final TestServer server = new TestServer(TestProperties.of("db-user-connection-url", database.url,
            "load-unsaved-data", "false", "dump-unsaved-data", "false"),
            CorporationSettingsService.class, CafeSetup.class, DeliverySettings.class, Account.class).createSchema().loaded(100);
    private final Guid cafeId = Guid.next();
    private final Guid accountToId = Guid.next();
    private final Guid revenueAccountId = Guid.next();

    public CorporationSettingsServiceTest() throws Exception {
        server.run(() -> server.get(EntityManager.class).runTransacted(() -> {
            new CafeSetup(cafeId, new ChartOfAccounts(), new DeliverySettings(Guid.next()));
            new Account(accountToId, AccountType.INVENTORY_ASSETS, "1.30", "Goods", "").save();
            new Account(revenueAccountId, AccountType.INCOME, "4.10", "Revenue", "").save();
        }));
    }

    @After
    public void dropDatabase() throws Exception {
        database.close();
    }

    @Test
    public void savesTheGivenSettingsAndLeavesTheOthers() throws Exception {
        RpcClient.inside(server, rpc -> rpc.call("corporationSettings", "saveCorporationSettings", RpcClient.xml(
                "<incomingInvoiceIsInvoiceRequired>true</incomingInvoiceIsInvoiceRequired>"
                        + "<defaultInvoiceAccountTo>" + accountToId + "</defaultInvoiceAccountTo>")));
        String saved = cafeXml();
        assertTrue(saved, saved.contains("<incomingInvoiceIsInvoiceRequired>true</incomingInvoiceIsInvoiceRequired>"));
        assertTrue(saved, saved.contains(accountToId.toString()));
        assertFalse(saved, saved.contains(revenueAccountId.toString()));

        RpcClient.inside(server, rpc -> rpc.call("corporationSettings", "saveCorporationSettings", RpcClient.xml(
                "<defaultInvoiceRevenueAccount>" + revenueAccountId + "</defaultInvoiceRevenueAccount>")));
        saved = cafeXml();
        assertTrue(saved, saved.contains("<incomingInvoiceIsInvoiceRequired>true</incomingInvoiceIsInvoiceRequired>"));
        assertTrue(saved, saved.contains(accountToId.toString()));
        assertTrue(saved, saved.contains(revenueAccountId.toString()));
    }

    @Test
    public void aSignatureOfAnUnknownOfficialChangesNothing() throws Exception {
        Guid unknownEmployee = Guid.next();
        RpcClient.inside(server, rpc -> {
            try {
                rpc.call("corporationSettings", "saveCorporationSettings", RpcClient.xml(
                        "<incomingInvoiceIsInvoiceRequired>true</incomingInvoiceIsInvoiceRequired>"
                                + "<officialEmployeesSignatures><k>" + unknownEmployee + "</k><v><imageId>" + Guid.next()
                                + "</imageId><encodedImage>AQID</encodedImage></v></officialEmployeesSignatures>"));
                fail("a signature of an unknown official was saved");
            } catch (Exception expected) {
                assertNotNull(RestoException.getCauseOfType(expected, RestoException.class));
            }
            assertFalse(CafeSetup.getCafe().isIncomingInvoiceIsInvoiceRequired());
        });
    }

    /** The XML of the settings of the restaurant as the database holds them. */
    private String cafeXml() throws Exception {
        try (Connection connection = database.connect();
             PreparedStatement statement = connection.prepareStatement("SELECT xml FROM entity WHERE id = ?::uuid")) {
            statement.setString(1, cafeId.toString());
            try (ResultSet rows = statement.executeQuery()) {
                assertTrue("the settings were not written", rows.next());
                return rows.getString(1);
            }
        }
    }
}
