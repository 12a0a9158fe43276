/*
 * Integration test of AddPermissionPrintBillUpgrade against a real PostgreSQL database. Each test
 * gets a fresh schema containing only the entity table. It seeds, at revision 1, a role that
 * already has one permission and a user with none. It runs the upgrade in one transaction with a
 * dao at revision 2, then reads both entities back. It checks that both are at revision 2, that
 * both allow CAN_PRINT_BILL, and that the role keeps its old permission.
 */
package resto.db.upgrade.script.v9_0;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import resto.db.Guid;
import resto.db.upgrade.XMLEntity;
import resto.db.upgrade.XMLEntityDao;
import resto.db.upgrade.XMLValue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs the script the way the upgrade does, over the entity table of a schema of its own in the
 * PostgreSQL test database.
 */
public class AddPermissionPrintBillUpgradeTest {
    /**
     * Dropped with CASCADE both before and after each test, so leftovers of a failed run cannot
     * break the next one.
     */
    private static final String SCHEMA = "upgrade_script_test";
    /**
     * The URL must already carry a query string, because setUp appends the schema with "&".
     */
    private static final String URL = System.getProperty("db-user-connection-url", "jdbc:postgresql://127.0.0.1:5432/test?user=postgres");

    private Connection connection;

    @Before
    public void setUp() throws Exception {
        // A separate connection for dropping and creating the schema, closed by
        // try-with-resources.
        try (Connection admin = DriverManager.getConnection(URL); Statement statement = admin.createStatement()) {
            statement.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
            statement.execute("CREATE SCHEMA " + SCHEMA);
        }
        // currentSchema makes the unqualified table name resolve inside the test schema.
        connection = DriverManager.getConnection(URL + "&currentSchema=" + SCHEMA);
        try (Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE entity (id uuid PRIMARY KEY, type varchar(255) NOT NULL, xml text NOT NULL, "
                    + "revision int NOT NULL, deleted boolean NOT NULL, lastModifyNode uuid)");
        }
    }

    @After
    public void tearDown() throws Exception {
        connection.close();
        try (Connection admin = DriverManager.getConnection(URL); Statement statement = admin.createStatement()) {
            statement.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
        }
    }

    @Test
    public void grantsPrintBillToRolesAndUsers() throws Exception {
        // Setup entities are saved at revision 1; the upgrade dao below uses 2, which is the
        // revision asserted afterwards.
        XMLEntityDao setupDao = new XMLEntityDao(connection, 1);
        Guid roleId = Guid.next();
        XMLEntity role = XMLEntity.newEntity("Role", roleId);
        Map<XMLValue, XMLValue> permissions = new LinkedHashMap<>();
        // An existing permission, so the test can check that the upgrade keeps it next to the new
        // one.
        permissions.put(XMLValue.newStringValue("k", "CAN_AUTH_PAYMENT"), XMLValue.newStringValue("v", "ALLOW"));
        role.createProperty("permissions").setMapValue(permissions);
        setupDao.save(role);
        Guid userId = Guid.next();
        // A user with no permissions property at all; the upgrade must still grant it
        // CAN_PRINT_BILL.
        setupDao.save(XMLEntity.newEntity("User", userId));

        // Autocommit is off so that the whole upgrade runs in one transaction, committed
        // explicitly afterwards.
        connection.setAutoCommit(false);
        new AddPermissionPrintBillUpgrade().execute(connection, new XMLEntityDao(connection, 2));
        connection.commit();

        XMLEntityDao readDao = new XMLEntityDao(connection);
        for (Guid id : new Guid[]{roleId, userId}) {
            XMLEntity owner = readDao.load(id);
            assertEquals(2, owner.getRevision());
            Map<String, String> states = new LinkedHashMap<>();
            // Keys and values are XMLValue objects; they are turned into strings so the permission
            // can be looked up by name.
            owner.getProperty("permissions").getMapValue()
                    .forEach((k, v) -> states.put(k.getStringValue(), v.getStringValue()));
            assertEquals("ALLOW", states.get("CAN_PRINT_BILL"));
        }
        XMLEntity upgradedRole = readDao.load(roleId);
        // Checks the raw XML, so the earlier entry must survive in exactly this key and value
        // form.
        assertTrue(upgradedRole.getXml().contains("<k>CAN_AUTH_PAYMENT</k><v>ALLOW</v>"));
    }
}
