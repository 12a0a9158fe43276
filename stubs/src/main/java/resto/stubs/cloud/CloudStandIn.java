/*
 * Stand-in for the chain's cloud service, which can't be had here. It has two sides:
 *
 * HTTP on loopback, the address that the settings iikobiz-nomenclature-export-address and
 * check-exchange-export-address name (001_resto's clients post JSON, gzipped or not, with the
 * client id in the query). It keeps what it is sent, by path, and answers as the clients read it:
 *   checkExchange/checkExchange       {serverId, isError:false, allowed:true, ...}: the exchange is allowed;
 *   rmsExchange/authorize             {serverId, isError:false}: the upload may go on;
 *   rmsExchange/uploadNomenclature,
 *   rmsExchange/uploadCities,
 *   images/internalUploadImage,
 *   rmsExchange/registerOrganization  {serverId, isError:false}: taken;
 *   rmsExchange/exchangeCustomers     {serverId, isError:false, revision}: taken, nothing sent back;
 *   rmsExchange/syncSettings          {responseBody:"{}", isError:false}: no settings to change.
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
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class CloudStandIn {

    private final HttpServer server;
    private final String serverId = UUID.randomUUID().toString();
    private final Map<String, List<JsonElement>> received = new HashMap<>();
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
        synchronized (this) {
            switch (path) {
                case "checkExchange/checkExchange":
                    result.addProperty("allowed", true);
                    result.addProperty("isOrganizationCreated", false);
                    break;
                case "rmsExchange/exchangeCustomers":
                    result.addProperty("revision", ++customersRevision);
                    break;
                case "rmsExchange/syncSettings":
                    answer(exchange, 200, "{\"responseBody\":\"{}\",\"isError\":false}");
                    return;
                case "rmsExchange/authorize":
                case "rmsExchange/uploadNomenclature":
                case "rmsExchange/uploadCities":
                case "rmsExchange/registerOrganization":
                case "images/internalUploadImage":
                    break;
                default:
                    answer(exchange, 404, "{\"error\":\"unknown path\"}");
                    return;
            }
            received.computeIfAbsent(path, key -> new ArrayList<>()).add(body);
        }
        result.addProperty("serverId", serverId);
        result.addProperty("isError", false);
        result.addProperty("errorType", 0);
        answer(exchange, 200, result.toString());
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
