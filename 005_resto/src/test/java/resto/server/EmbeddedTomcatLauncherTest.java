/*
 * Starts EmbeddedTomcatLauncher in a separate JVM on a free port with a temporary home, then polls
 * its log until the start ends. It checks that the log reports a successful start and a registered
 * entities service. It then posts an RPC request and expects a 403 response with NO_LICENSE in the
 * auth-result header. The After method stops the process however the test ended.
 */
package resto.server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;

import resto.licensing.LicenseConnectionResultType;
import resto.rpc.RPCHeaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the server as the README does, in its own JVM with the main class path and the
 * PostgreSQL database "test", and calls a remote service over HTTP: the server holds no licence,
 * so a call that needs one is refused with 403 and the reason in the auth-result header.
 */
public class EmbeddedTomcatLauncherTest {

    /**
     * Two minutes: the upper bound for awaitStart.
     */
    private static final long START_TIMEOUT_MILLIS = 120_000;

    /**
     * Stays null if the test fails before the process starts.
     */
    private Process server;

    @After
    public void stopServer() throws InterruptedException {
        if (server != null) {
            server.destroy();
            // Waits for the JVM to exit before the next test runs.
            server.waitFor();
        }
    }

    @Test
    public void servesRemoteCallsAndRefusesThoseThatNeedALicence() throws Exception {
        final int port;
        // Port 0 makes the OS pick a free port; the socket is closed so the server can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        final File home = Files.createTempDirectory("resto-server").toFile();
        final File log = new File(home, "server.log");
        // The database URL comes from the test JVM's db-user-connection-url property, falling back
        // to the local database test as user postgres.
        final List<String> command = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-opens", "java.base/java.lang=ALL-UNNAMED",
                "--add-exports", "java.xml/com.sun.org.apache.xerces.internal.util=ALL-UNNAMED",
                "-Dhttp-port=" + port,
                "-Dcatalina.base=" + home,
                "-Ddb-mode=true",
                "-Dtimezone-checks-enabled=false",
                "-Ddb-user-connection-url=" + System.getProperty("db-user-connection-url", "jdbc:postgresql://127.0.0.1:5432/test?user=postgres"),
                "-cp", mainClassPath(),
                EmbeddedTomcatLauncher.class.getName()));
        // Errors are merged into the log file, which awaitStart reads.
        server = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();

        final String startLog = awaitStart(log);
        // The log is the failure message, so a failed start shows why.
        assertTrue(startLog, startLog.contains("Server state: STARTING -> STARTED_SUCCESSFULLY"));
        // (?s) lets .* cross lines, and \b makes entities match only as a whole name in the
        // bracketed list.
        assertTrue(startLog, startLog.matches("(?s).*Remote services registered: \\[[^]]*\\bentities\\b.*"));

        final HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + port + "/services/entities?methodName=getEntitiesByIds").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write("<args><client-type>BACK</client-type><ids/></args>".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(HttpURLConnection.HTTP_FORBIDDEN, connection.getResponseCode());
        assertEquals(LicenseConnectionResultType.NO_LICENSE.name(), connection.getHeaderField(RPCHeaders.AUTH_RESULT.getName()));
    }

    /**
     * The class path of the tests without the compiled tests, whose services the server would
     * otherwise register as its own.
     */
    private static String mainClassPath() {
        final String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // Drops the entries that end in test-classes.
        return Arrays.stream(classPath.split(File.pathSeparator))
                .filter(entry -> !entry.endsWith("test-classes"))
                .collect(Collectors.joining(File.pathSeparator));
    }

    /**
     * The server log once the start has ended, either way.
     */
    private String awaitStart(File log) throws IOException, InterruptedException {
        final long deadline = System.currentTimeMillis() + START_TIMEOUT_MILLIS;
        while (true) {
            // Right after launch the log may not exist yet, and it then counts as empty.
            final String text = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
            // Stops on a success or failure message, on process exit, or on timeout, and returns
            // whatever was logged.
            if (text.contains("Server started in") || text.contains("Server startup failed") || !server.isAlive()
                    || System.currentTimeMillis() > deadline) {
                return text;
            }
            // Polls every 200 ms.
            Thread.sleep(200);
        }
    }
}
