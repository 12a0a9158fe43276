/*
 * Stand-in for the UOC server (the chain's registry of servers and their entities), which can't be
 * had here. It is an HTTP server on loopback that answers the requests of BaseClientUoc (016_uoc),
 * all POSTs of JSON under the base URL that the setting uoc-server-url names (ending with '/'):
 *   {base}handshake            a server it doesn't hold yet: HTTP 500 with the header
 *                              TrnExceptionType: RmsNotFoundException; a registered one: its
 *                              settings from what it holds of it: lastRevision, the revision of its
 *                              last upload; needExecutedScripts, whether the hashes of the executed
 *                              scripts and change set that it reports differ from those it reported
 *                              before the last upload that carried them; needPasswordHashes, whether
 *                              it reports a hash of its overridden passwords other than the one it
 *                              confirmed or last sent them under; needSendEntities (it mirrors the
 *                              entities of every server it holds) and sendUpdatesPeriodInMinites,
 *                              the settings that it gives every server;
 *   {base}RegisterRmsChanges,
 *   {base}RegisterChainChanges keeps the upload, registers its server (by the installation id of its
 *                              serverFingerPrints) and remembers its revision;
 *   {base}confirmPasswords     keeps the hash of the passwords that the server confirms.
 * Run alone: java -cp ... resto.stubs.uoc.UocStandIn [port] (0 or none: a free port).
 */
package resto.stubs.uoc;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UocStandIn {

    /** Minutes between the uploads that the stand-in asks a registered server for. */
    private static final int UPDATE_PERIOD_MINUTES = 1;

    private final HttpServer server;
    private final List<JsonObject> uploads = new ArrayList<>();
    private final Map<String, Integer> revisions = new HashMap<>();
    /** The last handshake of each server. */
    private final Map<String, JsonObject> handshakes = new HashMap<>();
    /** The hashes of the executed scripts and change set of each server that it holds. */
    private final Map<String, String> scriptHashes = new HashMap<>();
    /** The hash of the overridden passwords of each server that it holds. */
    private final Map<String, String> passwordHashes = new HashMap<>();
    private int requests;

    public UocStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/uoc/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        UocStandIn uoc = new UocStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        uoc.start();
        System.out.println("UOC stand-in listening: -Duoc-server-url=" + uoc.getUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL for the setting uoc-server-url. */
    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/uoc/";
    }

    /** The uploads kept, oldest first. */
    public synchronized List<JsonObject> getUploads() {
        return new ArrayList<>(uploads);
    }

    /** How many requests the stand-in has answered. */
    public synchronized int getRequests() {
        return requests;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        requests++;
        final String operation = exchange.getRequestURI().getPath().substring("/uoc/".length());
        final JsonObject body;
        try (InputStream in = exchange.getRequestBody()) {
            body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        switch (operation) {
            case "handshake": {
                final String server = serverKey(body);
                final Integer revision = revisions.get(server);
                handshakes.put(server, body);
                if (revision == null) {
                    exchange.getResponseHeaders().add("TrnExceptionType", "RmsNotFoundException");
                    answer(exchange, 500, "{}");
                } else {
                    final JsonObject settings = new JsonObject();
                    settings.addProperty("lastRevision", revision);
                    settings.addProperty("needSendEntities", true);
                    settings.addProperty("sendUpdatesPeriodInMinites", UPDATE_PERIOD_MINUTES);
                    settings.addProperty("needExecutedScripts", !scriptHashes(body).equals(scriptHashes.get(server)));
                    final String passwords = string(body, "passwordHashesHash");
                    settings.addProperty("needPasswordHashes", passwords != null && !passwords.equals(passwordHashes.get(server)));
                    answer(exchange, 200, settings.toString());
                }
                break;
            }
            case "RegisterRmsChanges":
            case "RegisterChainChanges": {
                final String server = serverKey(body);
                uploads.add(body);
                revisions.put(server, body.get("revision").getAsInt());
                // what it carries is held under the hashes that the server reported before sending it
                final JsonObject handshake = handshakes.get(server);
                if (handshake != null && body.has("executedScripts")) {
                    scriptHashes.put(server, scriptHashes(handshake));
                }
                if (handshake != null && body.has("passwordHashes")) {
                    passwordHashes.put(server, string(handshake, "passwordHashesHash"));
                }
                answer(exchange, 200, "{}");
                break;
            }
            case "confirmPasswords":
                passwordHashes.put(serverKey(body), body.get("passwordHashesHash").getAsString());
                answer(exchange, 200, "{}");
                break;
            default:
                answer(exchange, 404, "{}");
        }
    }

    /** The installation id of the server that sent the request. */
    private static String serverKey(JsonObject body) {
        final JsonElement fingerPrints = body.get("serverFingerPrints");
        return fingerPrints == null || !fingerPrints.isJsonObject() ? "" : String.valueOf(fingerPrints.getAsJsonObject().get("installationId"));
    }

    /** The hashes of the executed scripts and the change set that a handshake reports. */
    private static String scriptHashes(JsonObject handshake) {
        return string(handshake, "executedScriptsHash") + " " + string(handshake, "serverChangeSetHash");
    }

    private static String string(JsonObject body, String name) {
        final JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        final byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
