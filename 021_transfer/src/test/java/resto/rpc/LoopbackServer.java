package resto.rpc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.stream.XMLStreamReader;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;

import resto.ClientTypes;
import resto.TestServer;
import resto.caller.TerminalSessionImpl;
import resto.xml.XmlInputStreamFactory;

/**
 * The remote services of a test server on a loopback port (a free one), behind their licence check:
 * POST /services/&lt;name&gt;?methodName=&lt;method&gt; with the arguments as the RPC servlet gets them
 * is read by the service's parameter reader and the method is called inside the server, in a
 * session of a server client; the answer is the result as the servlet writes it. This is what
 * another server reaches when its export settings name this one (RemoteServiceCaller).
 */
public final class LoopbackServer implements AutoCloseable {

    private final HttpServer http;
    private final TestServer target;
    private final ServicesRegistry registry = new ServicesRegistry();
    /** The last failure of a call, to show it in the tests. */
    public final AtomicReference<Throwable> failure = new AtomicReference<>();

    public LoopbackServer(TestServer target) throws IOException {
        this.target = target;
        target.run(registry::registerAllServices);
        // Port 0 lets the system pick a free port. A backlog of 0 takes the system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/services/", this::handle);
        http.start();
    }

    /** The address of the server, as the export settings name it. */
    public String url() {
        // The port is read back after binding because it was chosen at start.
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Whatever follows the context prefix is the service name.
        String service = exchange.getRequestURI().getPath().substring("/services/".length());
        // The query must start with "methodName=". The rest is URL-decoded as the method name.
        String method = URLDecoder.decode(exchange.getRequestURI().getQuery().replaceFirst("^methodName=", ""), "UTF-8");
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = IOUtils.toByteArray(in);
        }
        byte[] answer;
        int status = 200;
        // Calls that wait for their changes to be written would block without the flusher, because
        // a test server runs no flush timer.
        try (Flusher ignored = new Flusher(target)) {
            answer = target.call(() -> respond(service, method, body)).getBytes(StandardCharsets.UTF_8);
        } catch (Throwable e) {
            failure.set(e);
            e.printStackTrace();
            status = 500;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        // Headers must go out before the body. The length is fixed by the bytes already built.
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private String respond(String service, String method, byte[] body) {
        try {
            XMLStreamReader xml = XmlInputStreamFactory.createReader(new ByteArrayInputStream(body));
            TerminalSessionImpl session = new TerminalSessionImpl();
            session.setClientType(ClientTypes.SERVER);
            // The call runs as a server client, the client type RemoteServiceCaller signs in as.
            TerminalSessionImpl.setSession(session);
            try {
                return RpcClient.answer(registry, service, method, xml, ClientTypes.SERVER).getSecond();
            } finally {
                // The session is dropped so that the next request on this handler thread does not
                // inherit it.
                TerminalSessionImpl.forgetLocally();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        // Stops at once, without waiting for exchanges in progress.
        http.stop(0);
    }

    /**
     * Writes the changes of the server's entity manager to the database every tenth of a second
     * while open, as the flush timer of a started server does (a test server starts none): the
     * methods that wait for their changes to be written (waitFlush) then return.
     */
    public static final class Flusher implements AutoCloseable {
        private final java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
        private final Thread thread;

        public Flusher(TestServer server) {
            thread = new Thread(() -> {
                while (!done.get()) {
                    try {
                        // Each pass writes whatever changes the entity manager holds at that
                        // moment.
                        server.run(() -> server.get(resto.db.EntitiesFlushTimer.class).flushOnStartup());
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop as well as done does.
                        return;
                    }
                }
            }, "test-flusher");
            // A daemon thread, so a flusher left open cannot keep the JVM alive.
            thread.setDaemon(true);
            thread.start();
        }

        @Override
        public void close() throws InterruptedException {
            // After join returns, no flush pass is still running. Close waits for at most one pass
            // plus one 100 ms sleep.
            done.set(true);
            thread.join();
        }
    }
}
