package resto.iikonet;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

import org.junit.Test;

import resto.TestProperties;
import resto.TestServer;
import resto.stubs.cloud.CloudStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The exchange with the cloud service (here the stand-in of stubs/ and the RabbitMQ of this machine)
 * from the started server, behind the licence checks (the server holds no licence, so the start
 * neither listens to the queue nor schedules the exchange job): the nomenclature export of the job
 * asks for the upload and uploads; the test of the exchange tells whether the organization is
 * registered with the service, which refuses its name to another client; the listener of the queue (without a CRM id the service can't be
 * asked whether the exchange is allowed, so that check is off) answers the commands of the cloud
 * service, the refusals and errors included.
 */
public class ExchangeStartTest {

    private static final String RABBIT_MQ = "amqp://guest:guest@127.0.0.1:5672";

    /** The queue of the server; without a licence it has no CRM id. */
    private static final String QUEUE = "iikonet.null.universal";

    @Test
    public void behindTheLicenceTheNomenclatureIsUploadedAndTheCommandsAreAnswered() throws Exception {
        CloudStandIn cloud = new CloudStandIn(0);
        cloud.start();
        try (StartedServer server = new StartedServer("rabbit-mq-uri=" + RABBIT_MQ, StartedServer.CRM_ID + "=crm-1",
                "iikobiz-nomenclature-export-address=" + cloud.getUrl(), "iikonet-enable-exchange-possibility-check=false",
                "check-exchange-export-address=" + cloud.getUrl(), StartedServer.ORGANIZATION + "=Corner cafe")) {
            String log = server.log();
            assertTrue(log, log.contains(StartedServer.PREPARED));
            assertTrue(log, log.contains("Job IikoBizExchangeJob is not scheduled"));

            JsonObject authorization = cloud.getReceived("rmsExchange/authorize").get(0).getAsJsonObject();
            assertEquals("crm-1", authorization.get("clientId").getAsString());
            assertEquals(1, cloud.getReceived("rmsExchange/uploadNomenclature").size());

            // the service answers the test of the exchange from the organization registered with it, and keeps its name
            for (String line : new String[]{"Exchange test: true ORGANIZATION_IS_NOT_REGISTERED null", "Registration: REGISTRATION_SUCCESS",
                    "Exchange test: true null Corner cafe", "Registration: DUPLICATE_ORGANIZATION_NAME"}) {
                assertTrue(line + "\n" + log, log.contains(line));
            }
            JsonObject registration = cloud.getReceived("rmsExchange/registerOrganization").get(0).getAsJsonObject();
            assertEquals("secret", registration.get("password").getAsString());

            JsonObject orderTypes = answer("rmsSettings", "orderTypes", "");
            assertFalse(orderTypes.toString(), orderTypes.get("hasError").getAsBoolean());
            assertTrue(orderTypes.toString(), JsonParser.parseString(orderTypes.get("body").getAsString()).getAsJsonObject().has("items"));

            JsonObject missingOrder = error(answer("orders", "info", UUID.randomUUID().toString()));
            assertEquals("110", missingOrder.get("code").getAsString());
            JsonObject unlicensed = error(answer("orders", "historyByPhone", "+79990000000"));
            assertEquals("IikoCallCenter module is not present.", unlicensed.get("message").getAsString());
            JsonObject unknown = error(answer("nothing", "info", ""));
            assertTrue(unknown.toString(), unknown.get("description").getAsString().contains("Unknown command type nothing"));
        } finally {
            cloud.stop();
        }
    }

    /** In db-mode a command and the runs of the exchange job read the entities in a database session. */
    @Test
    public void inDbModeTheCommandsAreAnsweredFromTheDatabase() throws Exception {
        try (StartedServer server = new StartedServer("db-mode=true", "rabbit-mq-uri=" + RABBIT_MQ, "iikonet-enable-exchange-possibility-check=false",
                "replication-with-iikobiz-enabled=true", "replication-with-iikobiz-period-in-seconds=1")) {
            assertTrue(server.log(), server.log().contains(StartedServer.PREPARED));

            JsonObject roles = answer("rmsSettings", "roles", "");
            assertFalse(roles.toString(), roles.get("hasError").getAsBoolean());
            assertTrue(roles.toString(), roles.get("body").getAsString().contains("\"code\":\"ADM\""));
            // a run or two of the job (the licence gives no CRM id: it ends at that check)
            Thread.sleep(2_000);
            String started = server.log().substring(server.log().indexOf("Server started in"));
            assertFalse(started, started.contains("IikoBizExchangeJob threw"));
        }
    }

    /** The connection that the worker closed (as the stop of the listener does) is made anew when asked for again. */
    @Test
    public void aClosedConnectionIsMadeAnew() {
        TestServer server = new TestServer(TestProperties.of("rabbit-mq-uri", RABBIT_MQ));
        IikoBizConnectionWorker worker = new IikoBizConnectionWorker(server.properties);
        server.run(() -> {
            try {
                worker.getConnection();
                worker.closeConnection();
                assertTrue(worker.getConnection().isOpen());
            } catch (Exception e) {
                throw new AssertionError(e);
            } finally {
                worker.closeConnection();
            }
        });
    }

    private static JsonObject answer(String commandType, String command, String body) throws Exception {
        String answer = CloudStandIn.sendCommand(RABBIT_MQ, QUEUE, commandType, command, body, 30_000);
        assertNotNull(commandType + "/" + command, answer);
        return JsonParser.parseString(answer).getAsJsonObject();
    }

    private static JsonObject error(JsonObject answer) {
        assertTrue(answer.toString(), answer.get("hasError").getAsBoolean());
        return JsonParser.parseString(answer.get("body").getAsString()).getAsJsonObject();
    }
}
