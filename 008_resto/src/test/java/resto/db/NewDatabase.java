/*
 * Creates a fresh PostgreSQL database beside the one the db-user-connection-url property points
 * at, hands out its URL and connections, and drops it on close. The constructor and close both
 * work through a connection to the original database, because PostgreSQL cannot create or drop the
 * database a session is connected to. Use it in try-with-resources so the drop always follows the
 * create.
 */
package resto.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

/**
 * An empty PostgreSQL database of its own, made next to the test database (the one that the
 * setting db-user-connection-url names) and dropped when closed.
 */
public final class NewDatabase implements AutoCloseable {

    /**
     * Read once when the class loads, so a property set later has no effect on the URL used.
     */
    private static final String TEST_URL = System.getProperty("db-user-connection-url",
            "jdbc:postgresql://127.0.0.1:5432/test?user=postgres");

    /**
     * 32 lowercase hex digits after the prefix give a 38-character name that PostgreSQL accepts
     * unquoted.
     */
    private final String name = "resto_" + UUID.randomUUID().toString().replace("-", "");
    public final String url = TEST_URL.replaceFirst("/[^/?]+(\\?|$)", "/" + name + "$1");

    public NewDatabase() throws SQLException {
        try (Connection admin = DriverManager.getConnection(TEST_URL); Statement statement = admin.createStatement()) {
            statement.execute("CREATE DATABASE " + name);
        }
    }

    public Connection connect() throws SQLException {
        return DriverManager.getConnection(url);
    }

    /** The number of the rows that the query (SELECT COUNT...) counts. */
    public int count(String query, Object... args) throws SQLException {
        try (Connection connection = connect()) {
            PreparedStatement statement = connection.prepareStatement(query);
            for (int i = 0; i < args.length; i++) {
                statement.setObject(i + 1, args[i]);
            }
            try (ResultSet rows = statement.executeQuery()) {
                // With no row, getInt throws SQLException.
                rows.next();
                return rows.getInt(1);
            }
        }
    }

    @Override
    public void close() throws SQLException {
        try (Connection admin = DriverManager.getConnection(TEST_URL); Statement statement = admin.createStatement()) {
            // FORCE ends sessions still open on the database, so the drop succeeds even if a test
            // left connections behind.
            statement.execute("DROP DATABASE IF EXISTS " + name + " WITH (FORCE)");
        }
    }
}
