/*
 * Stand-in for the chain's cloud service, which can't be had here. It has two sides:
 *
 * HTTP on loopback, the address that the settings iikobiz-nomenclature-export-address and
 * check-exchange-export-address name (001_resto's clients post JSON, gzipped or not, with the
 * client id in the query and the body). It keeps what it is sent, by path, and answers as the
 * clients read it, from what it holds for the client id of the body:
 *   rmsExchange/registerOrganization  keeps the organization of the client: {serverId, isError:false};
 *                                     a name that another client's organization has is refused
 *                                     (isError, registrationFailReason DUPLICATE_ORGANIZATION_NAME);
 *   checkExchange/checkExchange       {serverId, isError:false, allowed:true, isOrganizationCreated}:
 *                                     every client may exchange; with the name, address, currency,
 *                                     administrator and e-mail of the organization it holds for it;
 *   rmsExchange/authorize             {serverId, isError:false}: the upload may go on;
 *   rmsExchange/uploadNomenclature,
 *   rmsExchange/uploadCities,
 *   images/internalUploadImage        {serverId, isError:false}: taken;
 *   rmsExchange/exchangeCustomers     keeps the customers sent under ids of its own (a customer sent
 *                                     with no id of it gets one: the binding to the id of the server
 *                                     is answered) and answers {serverId, isError:false, revision,
 *                                     customerBindings, customers}: those of the client changed after
 *                                     the revision sent, but for those of the request;
 *   rmsExchange/syncSettings          keeps the settings the server sends in the settings of the
 *                                     organization and answers them {responseBody, isError:false},
 *                                     whenSettingsUpdated the time (ms) they last changed.
 * Every answer carries the same server id, that of this stand-in.
 *
 * RabbitMQ: it puts a command on the queue that the server reads (as the cloud does: JSON with the
 * command type, command, body and the queue to answer to, the correlation id in the properties)
 * and waits for the answer on a queue of its own.
 *
 * Run alone:
 *   java -cp ... resto.stubs.cloud.CloudStandIn [port]      (0 or none: a free port)
 *   java -cp ... resto.stubs.cloud.CloudStandIn command <amqp uri> <queue> <command type> <command> [body]
 */
package resto.stubs.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class CloudStandIn {

    private final HttpServer server;
    private final String serverId = UUID.randomUUID().toString();
    private final Map<String, List<JsonElement>> received = new HashMap<>();
    /** The registrations of the organizations, by client id. */
    private final Map<String, JsonObject> organizations = new HashMap<>();
    /** The settings of the organizations, by client id. */
    private final Map<String, JsonObject> organizationSettings = new HashMap<>();
    /** The customers of each client by the ids the stand-in gave them, the last changed last. */
    private final Map<String, Map<String, JsonObject>> customers = new HashMap<>();
    /** The revision of the last change of each customer, by its id. */
    private final Map<String, Long> customerRevisions = new HashMap<>();
    private long customersRevision;

    public CloudStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        if (args.length >= 5 && args[0].equals("command")) {
            System.out.println(sendCommand(args[1], args[2], args[3], args[4], args.length > 5 ? args[5] : null, 60_000));
            return;
        }
        CloudStandIn cloud = new CloudStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        cloud.start();
        System.out.println("Cloud stand-in listening: -Diikobiz-nomenclature-export-address=" + cloud.getUrl()
                + " -Dcheck-exchange-export-address=" + cloud.getUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base address for the settings. */
    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public String getServerId() {
        return serverId;
    }

    /** What was posted to the path (such as "rmsExchange/uploadNomenclature"), oldest first. */
    public synchronized List<JsonElement> getReceived(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath().substring(1);
        final JsonElement body;
        try (InputStream in = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))
                ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody()) {
            body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            answer(exchange, 400, "{\"error\":\"not JSON\"}");
            return;
        }
        final JsonObject result = new JsonObject();
        result.addProperty("serverId", serverId);
        result.addProperty("isError", false);
        result.addProperty("errorType", 0);
        synchronized (this) {
            final String clientId = body.isJsonObject() && body.getAsJsonObject().has("clientId")
                    ? body.getAsJsonObject().get("clientId").getAsString() : "";
            switch (path) {
                case "checkExchange/checkExchange":
                    checkExchange(clientId, result);
                    break;
                case "rmsExchange/registerOrganization":
                    registerOrganization(clientId, body.getAsJsonObject(), result);
                    break;
                case "rmsExchange/exchangeCustomers":
                    exchangeCustomers(clientId, body.getAsJsonObject(), result);
                    break;
                case "rmsExchange/syncSettings":
                    syncSettings(clientId, body.getAsJsonObject(), result);
                    break;
                case "rmsExchange/authorize":
                case "rmsExchange/uploadNomenclature":
                case "rmsExchange/uploadCities":
                case "images/internalUploadImage":
                    break;
                default:
                    answer(exchange, 404, "{\"error\":\"unknown path\"}");
                    return;
            }
            received.computeIfAbsent(path, key -> new ArrayList<>()).add(body);
        }
        answer(exchange, 200, result.toString());
    }

    private void checkExchange(String clientId, JsonObject result) {
        final JsonObject organization = organizations.get(clientId);
        result.addProperty("allowed", true);
        result.addProperty("isOrganizationCreated", organization != null);
        if (organization != null) {
            result.add("organizationName", organization.get("organizationName"));
            result.add("address", organization.get("address"));
            result.add("currencyIsoName", organization.get("currency"));
            result.add("administratorName", organization.get("adminName"));
            result.add("email", organization.get("email"));
        }
    }

    private void registerOrganization(String clientId, JsonObject registration, JsonObject result) {
        for (Map.Entry<String, JsonObject> organization : organizations.entrySet()) {
            if (!organization.getKey().equals(clientId)
                    && organization.getValue().get("organizationName").equals(registration.get("organizationName"))) {
                result.addProperty("isError", true);
                result.addProperty("errorText", "The name belongs to the organization of client " + organization.getKey());
                result.addProperty("registrationFailReason", "DUPLICATE_ORGANIZATION_NAME");
                return;
            }
        }
        organizations.put(clientId, registration);
    }

    private void exchangeCustomers(String clientId, JsonObject request, JsonObject result) {
        final Map<String, JsonObject> held = customers.computeIfAbsent(clientId, key -> new LinkedHashMap<>());
        final List<String> sent = new ArrayList<>();
        final JsonArray bindings = new JsonArray();
        for (JsonElement element : request.getAsJsonArray("customers")) {
            // the server sends its own id as the id and the one of the stand-in, once it has it, as the external id
            final JsonObject customer = element.getAsJsonObject().deepCopy();
            final JsonElement externalId = customer.get("externalId");
            String id = externalId == null || externalId.isJsonNull() ? null : externalId.getAsString();
            if (id == null || !held.containsKey(id)) {
                id = UUID.randomUUID().toString();
                final JsonObject binding = new JsonObject();
                binding.add("rmsId", customer.get("id"));
                binding.addProperty("iikoNetId", id);
                bindings.add(binding);
            }
            customer.add("externalId", customer.get("id"));
            customer.addProperty("id", id);
            held.remove(id);
            held.put(id, customer);
            customerRevisions.put(id, ++customersRevision);
            sent.add(id);
        }
        final JsonArray changed = new JsonArray();
        for (Map.Entry<String, JsonObject> customer : held.entrySet()) {
            if (customerRevisions.get(customer.getKey()) > request.get("revision").getAsLong() && !sent.contains(customer.getKey())) {
                changed.add(customer.getValue());
            }
        }
        result.addProperty("revision", customersRevision);
        result.add("customerBindings", bindings);
        result.add("customers", changed);
    }

    private void syncSettings(String clientId, JsonObject request, JsonObject result) {
        final JsonObject settings = organizationSettings.computeIfAbsent(clientId, key -> new JsonObject());
        boolean changed = false;
        for (Map.Entry<String, JsonElement> sent : JsonParser.parseString(request.get("requestBody").getAsString()).getAsJsonObject().entrySet()) {
            if (!sent.getValue().equals(settings.get(sent.getKey()))) {
                settings.add(sent.getKey(), sent.getValue());
                changed = true;
            }
        }
        if (changed) {
            settings.addProperty("whenSettingsUpdated", System.currentTimeMillis());
        }
        result.addProperty("responseBody", settings.toString());
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        final byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Puts a command on the queue as the cloud does and returns the answer (JSON: responseTo,
     * hasError, body) that comes back on a queue of its own within the time (ms); null if none.
     */
    public static String sendCommand(String amqpUri, String queue, String commandType, String command, String body,
                                     long timeoutMs) throws Exception {
        final ConnectionFactory factory = new ConnectionFactory();
        factory.setUri(amqpUri);
        try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
            final String responseQueue = channel.queueDeclare().getQueue();
            final String id = UUID.randomUUID().toString();
            final JsonObject message = new JsonObject();
            message.addProperty("id", id);
            message.addProperty("commandType", commandType);
            message.addProperty("command", command);
            message.addProperty("body", body);
            message.addProperty("responseQueue", responseQueue);
            message.addProperty("sourceKey", "cloud");
            channel.basicPublish("", queue, new AMQP.BasicProperties.Builder().correlationId(id).build(),
                    message.toString().getBytes(StandardCharsets.UTF_8));
            final long deadline = System.currentTimeMillis() + timeoutMs;
            while (System.currentTimeMillis() < deadline) {
                final GetResponse response = channel.basicGet(responseQueue, true);
                if (response != null) {
                    return new String(response.getBody(), StandardCharsets.UTF_8);
                }
                Thread.sleep(50);
            }
            return null;
        }
    }
}
