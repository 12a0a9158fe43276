/*
 * Runs DbUpgradeRunner against a fresh database and checks how upgrade scripts are applied and
 * recorded. The constructor seeds the database as one set up before, so every test starts with one
 * row in ExecutedUpgradeScript. Tests write entity rows straight through JDBC, run upgrade with
 * chosen scripts, and read the XML back through JDBC. Each upgrade builds a new runner and calls
 * upgradeBeforeLoad, then upgradeAfterLoad, on the server.
 */
package resto.db.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import resto.TestProperties;
import resto.TestServer;
import resto.back.store.AccountingCategory;
import resto.back.store.Product;
import resto.back.store.ProductType;
import resto.db.DbShrinkInfo;
import resto.db.Guid;
import resto.db.NewDatabase;
import resto.db.PredefinedGuids;
import resto.db.hibernate.HibernateSession;
import resto.db.dbsetup.DbSetupManagerImpl;
import resto.db.upgrade.script.v1_2.AccountingCategoriesUpgrade;
import resto.db.upgrade.script.v1_2.V11UpgradeScriptsRunner;
import resto.db.upgrade.script.v1_4.ViewJournalRightUpgrade;
import resto.front.CafeSetup;
import resto.replication.ExecutedScriptDto;
import resto.replication.ServerChangeSetHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The upgrade of a database that has been set up: each script runs once, in one transaction before
 * the entities are loaded, and is remembered by its id; UOC is told the scripts run.
 */
public class DbUpgradeRunnerTest {

    /**
     * The permission entry the view-journal upgrade rewrites: a user's XML holding OLD_PERMISSION
     * is expected to hold NEW_PERMISSION afterwards.
     */
    private static final String OLD_PERMISSION = "<k>CAN_VIEW_EMPLOYEES_JOURNEY</k><v>ALLOW</v>";
    private static final String NEW_PERMISSION = "<k>CAN_VIEW_EMPLOYEES_JOURNAL</k><v>ALLOW</v>";

    /**
     * A new database for each test instance, closed in dropDatabase; the server below reaches it
     * through its URL.
     */
    private final NewDatabase database = new NewDatabase();
    private final TestServer server = new TestServer(TestProperties.of("db-user-connection-url", database.url),
            ExecutedUpgradeScript.class, DbShrinkInfo.class, CafeSetup.class, AccountingCategory.class, Product.class)
            .createSchema().loaded(0);

    /**
     * The CafeSetup row and the recorded EntityRecordXmlUpgrade make the count of executed scripts
     * 1 before any test runs, and every count asserted below starts from that 1.
     */
    public DbUpgradeRunnerTest() throws Exception {
        // a database that has been set up and upgraded before
        insertEntity(Guid.next(), "CafeSetup", "<r/>");
        server.run(() -> HibernateSession.exec(() -> {
            HibernateSession.get().save(new ExecutedUpgradeScript("EntityRecordXmlUpgrade"));
        }));
    }

    @After
    public void dropDatabase() throws Exception {
        database.close();
    }

    @Test
    public void runsAScriptOnceOverTheRowsItChanges() throws Exception {
        Guid user = Guid.next();
        insertEntity(user, "User", "<r><permissions>" + OLD_PERMISSION + "</permissions></r>");

        upgrade(new ViewJournalRightUpgrade());
        assertTrue(xmlOf(user).contains(NEW_PERMISSION));
        // Exactly one record for this script, next to the one the constructor seeded.
        assertEquals(1, database.count("SELECT COUNT(*) FROM ExecutedUpgradeScript WHERE scriptId = ?", "ViewJournalRightUpgrade"));
        List<ExecutedScriptDto> reported = server.get(ServerChangeSetHolder.class).getExecutedScripts();
        // The script is expected as the second entry that the change set holder reports.
        assertEquals("ViewJournalRightUpgrade", reported.get(1).getName());

        // a later start finds the script run: a user that has the old permission keeps it
        Guid laterUser = Guid.next();
        insertEntity(laterUser, "User", "<r><permissions>" + OLD_PERMISSION + "</permissions></r>");
        upgrade(new ViewJournalRightUpgrade());
        assertTrue(xmlOf(laterUser).contains(OLD_PERMISSION));
        // 2 is the seeded record plus ViewJournalRightUpgrade: the second run added no record and
        // changed no row.
        assertEquals(2, database.count("SELECT COUNT(*) FROM ExecutedUpgradeScript"));
    }

    @Test
    public void aFailingScriptUndoesTheUpgradeAndIsNotRemembered() throws Exception {
        Guid user = Guid.next();
        insertEntity(user, "User", "<r><permissions>" + OLD_PERMISSION + "</permissions></r>");
        try {
            // ViewJournalRightUpgrade runs first and succeeds; V11UpgradeScriptsRunner is expected
            // to fail with a message naming OldUpgradeScriptsRunner.
            upgrade(new ViewJournalRightUpgrade(), new V11UpgradeScriptsRunner());
            fail("the upgrade went on past a failed script");
        } catch (Exception expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("OldUpgradeScriptsRunner"));
        }
        // The first script's change is rolled back with the failure, and the count stays at the
        // seeded 1.
        assertTrue(xmlOf(user).contains(OLD_PERMISSION));
        assertEquals(1, database.count("SELECT COUNT(*) FROM ExecutedUpgradeScript"));
    }

    @Test
    public void aDatabaseWithoutRunScriptsIsTakenAsUpToDate() throws Exception {
        // With no executed scripts at all, the runner records the given script without running it,
        // so the user keeps the old permission.
        try (Connection connection = database.connect(); PreparedStatement statement =
                connection.prepareStatement("DELETE FROM ExecutedUpgradeScript")) {
            statement.executeUpdate();
        }
        Guid user = Guid.next();
        insertEntity(user, "User", "<r><permissions>" + OLD_PERMISSION + "</permissions></r>");

        upgrade(new ViewJournalRightUpgrade());
        assertTrue(xmlOf(user).contains(OLD_PERMISSION));
        assertEquals(1, database.count("SELECT COUNT(*) FROM ExecutedUpgradeScript WHERE scriptId = ?", "ViewJournalRightUpgrade"));
    }

    @Test
    public void aDatabaseWithoutAccountingCategoriesGetsTheGoodsCategoryForItsProducts() {
        Product tea = new Product(Guid.next(), ProductType.GOODS, "Tea", null, "301");
        // The product is saved without an accounting category.
        server.run(() -> server.entityManager.runTransacted(() -> server.entityManager.save(tea)));

        upgrade(new AccountingCategoriesUpgrade());
        server.run(() -> {
            AccountingCategory goods = server.entityManager.get(AccountingCategory.class,
                    PredefinedGuids.ACCOUNTING_CATEGORY_GOODS.getId());
            assertNotNull(goods);
            // assertSame: the product must refer to the very cached instance the entity manager
            // holds for the predefined goods category.
            assertSame(goods, server.entityManager.get(Product.class, tea.getId()).getAccountingCategory());
        });
    }

    /** The upgrade of a start: the step before the entities are loaded, then the one after. */
    private void upgrade(UpgradeScript... scripts) {
        // A new runner for each call, so nothing it holds carries over from one upgrade to the
        // next.
        DbUpgradeRunner runner = new DbUpgradeRunner(new DbSetupManagerImpl(), server.get(ServerChangeSetHolder.class),
                Arrays.asList(scripts));
        server.run(runner::upgradeBeforeLoad);
        server.run(runner::upgradeAfterLoad);
    }

    /**
     * Writes an entity row straight into the database, past the server's entity manager, with
     * revision 0 and not deleted; ?::uuid casts the text id to a uuid.
     */
    private void insertEntity(Guid id, String type, String xml) throws Exception {
        try (Connection connection = database.connect();
             PreparedStatement statement = connection.prepareStatement(
                     "INSERT INTO entity (id, type, xml, revision, deleted) VALUES (?::uuid, ?, ?, 0, false)")) {
            statement.setString(1, id.toString());
            statement.setString(2, type);
            statement.setString(3, xml);
            statement.executeUpdate();
        }
    }

    /**
     * Reads the stored XML of one entity row through a new connection; rows.next() is not checked,
     * so an absent id makes getString throw.
     */
    private String xmlOf(Guid id) throws Exception {
        try (Connection connection = database.connect();
             PreparedStatement statement = connection.prepareStatement("SELECT xml FROM entity WHERE id = ?::uuid")) {
            statement.setString(1, id.toString());
            try (ResultSet rows = statement.executeQuery()) {
                rows.next();
                return rows.getString(1);
            }
        }
    }
}
