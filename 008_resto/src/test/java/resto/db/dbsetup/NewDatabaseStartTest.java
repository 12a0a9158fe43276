package resto.db.dbsetup;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;

import resto.db.NewDatabase;
import resto.server.EmbeddedTomcatLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Starts the server as the README does, in the default (in-memory) mode, on an empty database: the
 * start sets the database up (the settings of the restaurant first, then the rows of the setup of
 * the edition) and remembers the upgrade scripts as run; a second start adds no rows. The scheduled
 * jobs, which read the loaded entities, begin once the server has started.
 */
public class NewDatabaseStartTest {

    /**
     * Three minutes, used both for a start and for the rows to settle. A start that takes longer
     * returns the log written so far.
     */
    private static final long TIMEOUT_MILLIS = 180_000;

    private final List<Process> servers = new ArrayList<>();
    private NewDatabase database;
    /** The log of the last start. */
    private File lastLog;

    /**
     * This runs after each test, failed or not. The servers are stopped before the database is
     * dropped.
     */
    @After
    public void stop() throws Exception {
        for (Process server : servers) {
            server.destroy();
            server.waitFor();
        }
        if (database != null) {
            database.close();
        }
    }

    @Test
    public void setsUpANewDatabaseOnce() throws Exception {
        database = new NewDatabase();

        String firstLog = start();
        assertTrue(firstLog, firstLog.contains("Server state: STARTING -> STARTED_SUCCESSFULLY"));
        assertTrue(firstLog, firstLog.contains("Setting up the new database"));
        // The entity rows are written by the flush timer, not during the start, so the test waits
        // until they stop changing.
        Map<String, Integer> rows = awaitFlushed();
        assertEquals(Integer.valueOf(1), rows.get("CafeSetup"));
        assertEquals(Integer.valueOf(1), rows.get("ServerInstance"));
        assertEquals(Integer.valueOf(5), rows.get("PaymentMethod"));
        assertEquals(Integer.valueOf(4), rows.get("MeasureUnit"));
        // For roles only a lower bound is checked.
        assertTrue(rows.toString(), rows.get("Role") >= 9);
        assertEquals(Integer.valueOf(5), rows.get("User")); // the predefined users
        int scripts = database.count("SELECT COUNT(*) FROM ExecutedUpgradeScript");
        assertTrue(String.valueOf(scripts), scripts > 50);
        // Stopping lets the servers write what they hold before the second start reads the same
        // database.
        stopServers();

        String secondLog = start();
        assertTrue(secondLog, secondLog.contains("Server state: STARTING -> STARTED_SUCCESSFULLY"));
        // The database is no longer empty, so the set-up message must not appear again.
        assertFalse(secondLog, secondLog.contains("Setting up the new database"));
        // Equal counts per type mean the second start added no entity rows; an equal script count
        // means no script ran again.
        assertEquals(rows, awaitFlushed());
        assertEquals(scripts, database.count("SELECT COUNT(*) FROM ExecutedUpgradeScript"));
    }

    @Test
    public void scheduledJobsBeginOnceTheServerHasStarted() throws Exception {
        database = new NewDatabase();

        // the exchange job of the cloud service reads the predefined delivery user of the setup
        start("-Dreplication-with-iikobiz-enabled=true", "-Dreplication-with-iikobiz-period-in-seconds=1");
        // Three seconds at a one-second period gives the job several runs after the start.
        Thread.sleep(3_000);
        String log = new String(Files.readAllBytes(lastLog.toPath()), StandardCharsets.UTF_8);
        int started = log.indexOf("Server state: STARTING -> STARTED_SUCCESSFULLY");
        assertTrue(log, started > 0);
        // indexOf finds the first scheduler line, and it must come after the started line, so jobs
        // begin only once the server has started.
        assertTrue(log, log.indexOf("QuartzScheduler Scheduler resto-") > started);
        assertFalse(log, log.contains("IikoBizExchangeJob threw"));
    }

    /** Starts the server on the database with the given settings; the log once the start has ended. */
    private String start(String... settings) throws IOException, InterruptedException {
        final int port;
        // Port 0 makes the system pick a free port; the socket is closed so that the server can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Each start gets its own home, so the two starts of a test never share a log file.
        File home = Files.createTempDirectory("resto-server").toFile();
        File log = new File(home, "server.log");
        lastLog = log;
        List<String> command = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-opens", "java.base/java.lang=ALL-UNNAMED",
                "--add-exports", "java.xml/com.sun.org.apache.xerces.internal.util=ALL-UNNAMED",
                "-Dhttp-port=" + port,
                "-Dcatalina.base=" + home,
                "-Dtimezone-checks-enabled=false",
                "-Ddb-user-connection-url=" + database.url));
        command.addAll(Arrays.asList(settings));
        command.addAll(Arrays.asList("-cp", mainClassPath(), EmbeddedTomcatLauncher.class.getName()));
        Process server = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        servers.add(server);
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            // The log may not exist yet just after the process starts.
            String text = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
            // This returns on success, on failure, when the process has died, or on timeout. The
            // caller's asserts tell these cases apart.
            if (text.contains("Server started in") || text.contains("Server startup failed") || !server.isAlive()
                    || System.currentTimeMillis() > deadline) {
                return text;
            }
            Thread.sleep(200);
        }
    }

    /** Stops the servers; they write what they hold to the database as they stop. */
    private void stopServers() throws InterruptedException {
        for (Process server : servers) {
            server.destroy();
            server.waitFor();
        }
        servers.clear();
    }

    /**
     * The rows of the entity table by their types, once the in-memory server has written them (its
     * flush timer writes every few seconds).
     */
    private Map<String, Integer> awaitFlushed() throws Exception {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        Map<String, Integer> previous = null;
        while (System.currentTimeMillis() < deadline) {
            Map<String, Integer> rows = countEntities();
            // The wait ends once CafeSetup is present and two reads five seconds apart agree, for
            // example {CafeSetup=1, …} twice in a row.
            if (rows.containsKey("CafeSetup") && rows.equals(previous)) {
                return rows;
            }
            previous = rows;
            Thread.sleep(5_000);
        }
        // On timeout this returns the last counts, which may still be changing; the asserts then
        // fail on them.
        return previous;
    }

    private Map<String, Integer> countEntities() throws Exception {
        Map<String, Integer> result = new TreeMap<>();
        try (Connection connection = database.connect(); Statement statement = connection.createStatement();
             ResultSet rows = statement.executeQuery("SELECT type, COUNT(*) FROM entity GROUP BY type")) {
            while (rows.next()) {
                result.put(rows.getString(1), rows.getInt(2));
            }
        }
        return result;
    }

    /** The class path of the tests without the compiled tests, whose services the server would register. */
    private static String mainClassPath() {
        // Under Surefire the JVM's own class path may hold only a booter jar, so Surefire's
        // property is read first.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        return Arrays.stream(classPath.split(File.pathSeparator))
                .filter(entry -> !entry.endsWith("test-classes"))
                .collect(Collectors.joining(File.pathSeparator));
    }
}
