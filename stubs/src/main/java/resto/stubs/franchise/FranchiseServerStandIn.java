/*
 * Stand-in for the franchise server, which can't be had here. It is an HTTP server on loopback
 * that takes the registrations of connection groups sent by FranchiseService (018_franchise):
 *   POST /api/connection/register   keeps the group sent as JSON (by its connectionId; a later
 *                                   registration of the same id replaces it) and answers the
 *                                   Result that the service reads: {"error":false,"result":"..."}.
 * While a refusal is set (refuse), registrations are not kept and are answered
 * {"error":true,"result":<reason>}. The franchise broker is not part of it: an ActiveMQ broker
 * stands for that.
 * Run alone: java -cp ... resto.stubs.franchise.FranchiseServerStandIn [port] (0 or none: a free port).
 */
package resto.stubs.franchise;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

public class FranchiseServerStandIn {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer server;

    private final Map<String, JsonNode> groups = new LinkedHashMap<>();

    private String refusal;

    public FranchiseServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/connection/register", this::register);
    }

    public static void main(String[] args) throws IOException {
        FranchiseServerStandIn standIn = new FranchiseServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        standIn.start();
        System.out.println("Franchise server stand-in: " + standIn.getUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The URL to set as franchise-server-url. */
    public String getUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** The groups registered, by connection id. */
    public synchronized Map<String, JsonNode> getGroups() {
        return new LinkedHashMap<>(groups);
    }

    /** Refuses the registrations with the reason from now on; null accepts them again. */
    public synchronized void refuse(String reason) {
        refusal = reason;
    }

    private void register(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, null);
            return;
        }
        JsonNode group;
        try (InputStream is = exchange.getRequestBody()) {
            group = JSON.readTree(is);
        }
        ObjectNode result = JSON.createObjectNode();
        synchronized (this) {
            if (refusal != null) {
                result.put("error", true).put("result", refusal);
            } else {
                groups.put(group.path("connectionId").asText(), group);
                result.put("error", false).put("result", "Connection " + group.path("connectionId").asText() + " registered");
            }
        }
        reply(exchange, 200, JSON.writeValueAsBytes(result));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        }
        exchange.close();
    }
}
