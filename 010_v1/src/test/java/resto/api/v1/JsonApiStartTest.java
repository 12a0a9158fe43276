package resto.api.v1;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

import resto.iikonet.StartedServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The JSON API of the started server over HTTP (turned on by its setting): an answer, the errors of
 * the services and of the request as the mappers write them, and the refusal of what the licence
 * guards; in db-mode, an answer read from the database.
 */
public class JsonApiStartTest {

    @Test
    public void answersAndRefusesAsTheServicesDo() throws Exception {
        // Try-with-resources stops the server even when an assertion fails.
        try (StartedServer server = new StartedServer("delivery-local-api-enabled=true")) {
            String log = server.log();
            // The whole log is the assertion message, so a failed start shows its cause.
            assertTrue(log, log.contains(StartedServer.PREPARED));

            JsonObject orderTypes = get(server, "rmsSettings/getOrderTypes", HttpURLConnection.HTTP_OK);
            assertTrue(orderTypes.toString(), orderTypes.has("items"));

            // A well-formed id of no existing order. Every error case here answers 500 with a JSON
            // body, not a 4xx status.
            JsonObject missingOrder = get(server, "orders/info?order=" + UUID.randomUUID(), HttpURLConnection.HTTP_INTERNAL_ERROR);
            assertEquals("110", missingOrder.get("code").getAsString());
            // Refused by RequiredParametersFilter before the resource method runs.
            JsonObject noOrder = get(server, "orders/info", HttpURLConnection.HTTP_INTERNAL_ERROR);
            assertEquals("Required parameter 'order' is not specified.", noOrder.get("message").getAsString());
            // "1" is not a valid order id; the body names the exception type.
            JsonObject badOrder = get(server, "orders/info?order=1", HttpURLConnection.HTTP_INTERNAL_ERROR);
            assertEquals("IllegalArgumentException", badOrder.get("name").getAsString());
            JsonObject unlicensed = get(server, "orders/deliveryHistoryByPhone?phone=9990000000", HttpURLConnection.HTTP_INTERNAL_ERROR);
            assertEquals("IikoCallCenter module is not present.", unlicensed.get("message").getAsString());
        }
    }

    /** In db-mode a call reads the entities in a database session: the roles that the setup of the database wrote. */
    @Test
    public void inDbModeAnswersFromTheDatabase() throws Exception {
        try (StartedServer server = new StartedServer("db-mode=true", "delivery-local-api-enabled=true")) {
            String log = server.log();
            assertTrue(log, log.contains(StartedServer.PREPARED));

            JsonObject roles = get(server, "rmsSettings/getRoles", HttpURLConnection.HTTP_OK);
            assertTrue(roles.toString(), roles.toString().contains("\"code\":\"ADM\""));
        }
    }

    private static JsonObject get(StartedServer server, String path, int status) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port + "/api/v1/" + path).openConnection();
        // The path is the message, so a failure shows which call it was.
        assertEquals(path, status, connection.getResponseCode());
        // An error status has its body on the error stream; getInputStream throws for such
        // statuses.
        try (InputStream body = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream()) {
            return JsonParser.parseString(IOUtils.toString(body, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
