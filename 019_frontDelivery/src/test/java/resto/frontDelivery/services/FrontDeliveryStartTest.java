/*
 * Starts the real server as a child JVM, on a free port and with a temporary home, waits in its
 * log for the start to end, then sends two raw XML POSTs to the frontDeliveryOrders service. The
 * process field is shared with the @After method, which stops the server whether the test passed
 * or not.
 */
package resto.frontDelivery.services;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;

import resto.licensing.LicenseConnectionResultType;
import resto.rpc.RPCHeaders;
import resto.server.EmbeddedTomcatLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the server as the README does (in its own JVM, db-mode) and asks {@code frontDeliveryOrders}
 * over HTTP: whether the call-centre module is licensed is answered without a licence (it is not),
 * the exchange of orders needs one and is refused.
 */
public class FrontDeliveryStartTest {

    private Process server;

    @After
    public void stopServer() throws InterruptedException {
        if (server != null) {
            // Waiting after destroy keeps the process from outliving the test and holding the
            // port.
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    public void moduleQuestionIsAnsweredWithoutLicenceAndTheExchangeIsRefused() throws Exception {
        int port;
        // Port 0 makes the system pick a free port, and the socket is closed at once so the server
        // can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File home = Files.createTempDirectory("resto-server").toFile();
        File log = new File(home, "server.log");
        // Surefire's test class path when it is set, otherwise the JVM's own, minus the
        // test-classes directories, so the server runs with main code and libraries only.
        String classPath = Arrays.stream(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"))
                .split(File.pathSeparator)).filter(entry -> !entry.endsWith("test-classes")).collect(Collectors.joining(File.pathSeparator));
        // Output and errors go to one log file, which is the only way the test sees how the start
        // went.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "--add-opens", "java.base/java.lang=ALL-UNNAMED",
                "--add-exports", "java.xml/com.sun.org.apache.xerces.internal.util=ALL-UNNAMED",
                "-Dhttp-port=" + port, "-Dcatalina.base=" + home, "-Ddb-mode=true", "-Dtimezone-checks-enabled=false",
                "-Ddb-user-connection-url=" + System.getProperty("db-user-connection-url", "jdbc:postgresql://127.0.0.1:5432/test?user=postgres"),
                "-cp", classPath, EmbeddedTomcatLauncher.class.getName())
                .redirectErrorStream(true).redirectOutput(log).start();
        String startLog = awaitStart(log);
        // Each assertion prints the whole start log when it fails.
        assertTrue(startLog, startLog.contains("Server state: STARTING -> STARTED_SUCCESSFULLY"));
        // (?s) lets .* span lines, and the service name must appear as a whole word inside the
        // bracketed list of registered services.
        assertTrue(startLog, startLog.matches("(?s).*Remote services registered: \\[[^]]*\\bfrontDeliveryOrders\\b.*"));

        HttpURLConnection licensed = post(port, "isCallCenterModuleLicensed", "");
        assertEquals(HttpURLConnection.HTTP_OK, licensed.getResponseCode());
        try (InputStream body = licensed.getInputStream()) {
            String response = IOUtils.toString(body, StandardCharsets.UTF_8);
            // The XML answer holds false as the text of an element.
            assertTrue(response, response.matches("(?s).*>false<.*"));
        }

        HttpURLConnection exchange = post(port, "loadDeliveryOrders", "<knownRevision>0</knownRevision>");
        // Refused with HTTP 403 and a header that gives NO_LICENSE as the reason.
        assertEquals(HttpURLConnection.HTTP_FORBIDDEN, exchange.getResponseCode());
        assertEquals(LicenseConnectionResultType.NO_LICENSE.name(), exchange.getHeaderField(RPCHeaders.AUTH_RESULT.getName()));
    }

    private static HttpURLConnection post(int port, String method, String args) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + port + "/services/frontDeliveryOrders?methodName=" + method).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            // Every call presents itself as a BACK client, and the method's own arguments follow
            // inside the args element.
            out.write(("<args><client-type>BACK</client-type>" + args + "</args>").getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    /** The server log once the start has ended, either way. */
    private String awaitStart(File log) throws IOException, InterruptedException {
        // The wait lasts up to two minutes with a poll every 200 ms, and at first the log may not
        // exist yet.
        long deadline = System.currentTimeMillis() + 120_000;
        while (true) {
            String text = log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
            // Returns on success, on failure, when the process has died, or at the deadline, so a
            // broken start ends the wait and the caller's assertions show the log.
            if (text.contains("Server started in") || text.contains("Server startup failed") || !server.isAlive()
                    || System.currentTimeMillis() > deadline) {
                return text;
            }
            Thread.sleep(200);
        }
    }
}
