/*
 * Runs AgentServlet.process with request and response objects made by TestBeans.answering, which
 * answer named methods from maps, and records the body, content type and errors the servlet
 * produces. Each test posts agent XML from a given remote address, then reads the stored Agent
 * through the server's entity manager. The tests cover registration, replacing the reported host
 * with the one the server sees, revival of a deleted agent, the hand-off of queued tasks and their
 * results through AgentQueue, and refusal of malformed input.
 */
package resto.devices.agent;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import resto.TestBeans;
import resto.TestServer;
import resto.db.Guid;
import resto.devices.Terminal;
import resto.front.print.PortWriterDriverTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Device agents poll the server over HTTP: each request registers the agent, brings the results of
 * its tasks and takes the tasks queued for it.
 */
public class AgentServletTest {

    private final TestServer server = new TestServer(Agent.class, Terminal.class);
    private final AgentServlet servlet = new AgentServlet();
    /**
     * A new id per test instance, so no test finds an agent left by another.
     */
    private final Guid agentId = Guid.next();

    /** What the servlet answered. */
    private static class Response {
        final StringWriter body = new StringWriter();
        final List<Object> errors = new ArrayList<>();
        String contentType;
    }

    /**
     * Serves the XML from a byte array. isFinished turns true once every byte is read, and
     * setReadListener throws, so the servlet has to read the body in a blocking way.
     */
    private static ServletInputStream body(String xml) {
        ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
        return new ServletInputStream() {
            @Override
            public int read() {
                return in.read();
            }

            @Override
            public boolean isFinished() {
                return in.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                throw new UnsupportedOperationException();
            }
        };
    }

    /** Posts the body to the servlet as an agent at the address does. */
    private Response post(String remoteAddress, String xml) {
        // Keys are method names: on the request object, getRemoteAddr and getInputStream return
        // these values.
        Map<String, Object> request = new HashMap<>();
        request.put("getRemoteAddr", remoteAddress);
        request.put("getInputStream", body(xml));

        Response response = new Response();
        PrintWriter writer = new PrintWriter(response.body);
        // The response object returns the writer, records the content type it is given, and
        // records each first argument of sendError, which is the status code.
        Map<String, Object> answers = new HashMap<>();
        answers.put("getWriter", writer);
        answers.put("setContentType", (TestBeans.Answer) args -> response.contentType = (String) args[0]);
        answers.put("sendError", (TestBeans.Answer) args -> response.errors.add(args[0]));
        // process runs inside server.run to get the test server's context; a checked exception
        // becomes an AssertionError and fails the test.
        server.run(() -> {
            try {
                // behind the servlet's licence check, which refuses it: the server holds no licence
                servlet.process(TestBeans.answering(HttpServletRequest.class, request),
                        TestBeans.answering(HttpServletResponse.class, answers));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Flushes the PrintWriter so that everything the servlet printed is in the StringWriter
        // before the body is read.
        writer.flush();
        return response;
    }

    /**
     * Builds one poll: the agent id, the name, one reported address on port 8090, local time 0,
     * the given results and an empty error list.
     */
    private String request(String name, String results) {
        return "<r><agentId>" + agentId + "</agentId><name>" + name + "</name>"
                + "<addresses><i>http://127.0.0.1:8090</i></addresses><localTime>0</localTime>"
                + "<results>" + results + "</results><errors></errors></r>";
    }

    /**
     * Reads the agent in a server call of its own each time, so it shows what the last post
     * stored.
     */
    private Agent agent() {
        return server.call(() -> server.entityManager.get(Agent.class, agentId));
    }

    @Test
    public void agentIsRegisteredAtTheAddressTheServerSees() {
        Response response = post("10.0.0.5", request("Kitchen", ""));

        assertEquals(Collections.emptyList(), response.errors);
        assertEquals("text/xml", response.contentType);
        assertEquals("<r><tasks></tasks></r>", response.body.toString());
        assertEquals("Kitchen", agent().getName());
        assertEquals(Collections.singletonList("http://10.0.0.5:8090"), new ArrayList<>(agent().getAddresses()));
    }

    @Test
    public void agentAddressWithoutAPortKeepsNoPort() {
        post("10.0.0.5", "<r><agentId>" + agentId + "</agentId><name>Kitchen</name>"
                + "<addresses><i>http://127.0.0.1</i></addresses><localTime>0</localTime><results></results><errors></errors></r>");

        assertEquals(Collections.singletonList("http://10.0.0.5"), new ArrayList<>(agent().getAddresses()));
    }

    @Test
    public void returningAgentIsRenamedAndNoLongerDeleted() {
        post("10.0.0.5", request("Kitchen", ""));
        // Marks the agent deleted in a transaction of its own before the second poll.
        server.run(() -> server.entityManager.runTransacted(() -> agent().markDeleted()));

        // A poll with the same id but a new name and address updates the stored agent and clears
        // its deleted mark.
        post("10.0.0.6", request("Bar", ""));
        assertEquals("Bar", agent().getName());
        assertFalse(agent().isDeleted());
        assertEquals(Collections.singletonList("http://10.0.0.6:8090"), new ArrayList<>(agent().getAddresses()));
    }

    @Test
    public void queuedTaskIsHandedToItsAgentAndTheResultToItsSender() throws Exception {
        List<Object> results = new ArrayList<>();
        PortWriterDriverTask print = new PortWriterDriverTask("hello", true, Guid.next());
        // Queues a print task before the agent has ever polled; the callback records whatever it
        // receives, a result or an error.
        AgentQueue.getInstance().putTask(agentId, print, new Callback<AgentOkResult>() {
            @Override
            public void onResult(AgentOkResult result) {
                results.add(result);
            }

            @Override
            public void onError(Exception error) {
                results.add(error);
            }
        });

        // The first poll hands out the task and the second gets an empty list, so a task is sent
        // only once.
        String tasks = post("10.0.0.5", request("Kitchen", "")).body.toString();
        assertTrue(tasks, tasks.contains("<taskId>" + print.getTaskId() + "</taskId>"));
        assertEquals("<r><tasks></tasks></r>", post("10.0.0.5", request("Kitchen", "")).body.toString());

        // A result entry pairs the task id with an empty value. Sent twice, it reaches the
        // callback only once, as an AgentOkResult.
        String done = "<k>" + print.getTaskId() + "</k><v></v>";
        post("10.0.0.5", request("Kitchen", done));
        post("10.0.0.5", request("Kitchen", done));
        assertEquals(1, results.size());
        assertEquals(AgentOkResult.class, results.get(0).getClass());
    }

    @Test
    public void unreadableRequestIsRefused() {
        // The agent id is not a GUID and the XML is cut short: the servlet answers status 400 and
        // stores no agent.
        Response response = post("10.0.0.5", "<r><agentId>not a guid</agentId>");
        assertEquals(Arrays.asList((Object) 400), response.errors);
        assertEquals(Collections.emptyList(), server.call(() -> server.entityManager.getAll(Agent.class)));
    }
}
