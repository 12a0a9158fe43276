/*
 * Drives the UOC client against a local UOC endpoint that records the requests and uploads it
 * receives. start() builds a TestServer with the schema of the listed entity types and seeds, in
 * one transaction, a department, a node serving it, a server instance on that node, an EDI system
 * and a cashier. uploaded() then posts the entities changed after a revision to RegisterRmsChanges
 * and reads back what the endpoint kept. The tests check that an unlicensed server sends nothing,
 * both in memory and in db-mode, what the uploads hold, and what happens when the endpoint is down
 * or no url is set.
 */
package resto.evoservices.uoc;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Test;

import resto.TestProperties;
import resto.TestServer;
import resto.chain.corporation.Department;
import resto.config.Group;
import resto.config.PointOfSale;
import resto.config.RestaurantSection;
import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.XMLConverter;
import resto.delivery.terminal.DeliveryTerminal;
import resto.devices.CashRegister;
import resto.devices.Terminal;
import resto.edi.systems.EdiSystem;
import resto.edi.systems.EdiSystemType;
import resto.evoservices.uoc.dto.RmsUocDto;
import resto.event.UserActionEvent;
import resto.event.UserEvent;
import resto.front.User;
import resto.iikonet.StartedServer;
import resto.replication.ServerInstance;
import resto.replication.ServerNode;
import resto.replication.UocReplicationState;
import resto.replication.dao.ReplicationDao;
import resto.stubs.uoc.UocStandIn;
import resto.uoc.ConnectionTestResult;
import resto.uoc.UocService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The server and UOC (here the stand-in of stubs/): the server holds no licence, so it neither
 * registers nor asks UOC for its settings (in db-mode too); behind that check, the entities of the
 * restaurant server are uploaded as the registration and the update task upload them.
 */
public class UocRegistrationTest {

    private final UocStandIn uoc = new UocStandIn(0);
    private TestServer server;
    private EntityManager em;
    private User cashier;

    /**
     * JUnit makes a new instance for each test, so each test starts its own endpoint here, and
     * stop() ends it after the test.
     */
    public UocRegistrationTest() throws Exception {
        uoc.start();
    }

    @After
    public void stop() {
        uoc.stop();
    }

    private void start(String... settings) {
        server = new TestServer(TestProperties.of(settings), User.class, Department.class, ServerNode.class,
                ServerInstance.class, Group.class, PointOfSale.class, RestaurantSection.class, CashRegister.class,
                Terminal.class, DeliveryTerminal.class, UocReplicationState.class, EdiSystem.class, UserEvent.class, UserActionEvent.class)
                .createSchema().loaded(0);
        em = server.entityManager;
        server.run(() -> em.runTransacted(() -> {
            Department department = saved(Department.class, "<name>Restaurant</name>");
            // The department is saved before the node, and the node before the instance, because
            // each later record refers to the earlier one by id.
            ServerNode node = saved(ServerNode.class, "<rmsDepartment>" + department.getId() + "</rmsDepartment><installationId>"
                    + Guid.next() + "</installationId>");
            saved(ServerInstance.class, "<currentNode>" + node.getId() + "</currentNode>");
            EdiSystem noEdi = new EdiSystem(Guid.next(), "None", EdiSystemType.UNSPECIFIED_EDI_SYSTEM);
            em.save(noEdi);
            cashier = saved(User.class, "<name>Cashier</name><employee>true</employee><ediSystem>" + noEdi.getId() + "</ediSystem>");
        }));
    }

    /**
     * Parses the fields inside an <r> element with a fresh eid and saves the entity; callers must
     * already be in a transaction, as start() is.
     */
    private <T extends CachedEntity> T saved(Class<T> type, String fieldsXml) {
        T entity = XMLConverter.INSTANCE.fromXmlString(type, "<r eid=\"" + Guid.next() + "\">" + fieldsXml + "</r>");
        em.save(entity);
        return entity;
    }

    /** The entities changed after the revision, uploaded as the client uploads them; the upload kept by UOC. */
    private JsonObject uploaded(int revision) {
        return server.call(() -> {
            RmsUocDto dto = new RmsUocDto(null);
            new RmsBuilder().collectEntities(dto, revision);
            // The upload is marked as the revision after the one it starts from: root revision R
            // gives R + 1.
            dto.setRevision(revision + 1);
            assertTrue(BaseClientUoc.sendRequest(uoc.getUrl() + "RegisterRmsChanges", Guid.next().format(), 1, new Gson().toJson(dto)));
            List<JsonObject> uploads = uoc.getUploads();
            return uploads.get(uploads.size() - 1);
        });
    }

    @Test
    public void withoutLicenceNothingIsSentAndBehindItTheEntitiesAndTheirChangesAreUploaded() {
        // The url is set, but without a licence both registration and the check stop before
        // contacting UOC, so the check reports UNKNOWN_ERROR and the endpoint counts zero
        // requests.
        start("uoc-server-url", uoc.getUrl());
        server.run(() -> {
            UocService service = RestoServiceLocator.get(UocService.class);
            ((UocServiceImpl) service).initialize();
            service.registerInUoc();
            ConnectionTestResult check = service.checkRegistrationInUoc();
            assertFalse(check.isSuccess());
            assertEquals("UNKNOWN_ERROR", check.getError());
        });
        assertEquals(0, uoc.getRequests());

        JsonObject registration = uploaded(BuilderUoc.ROOT_REVISION);
        assertEquals("Restaurant", registration.getAsJsonObject("department").get("name").getAsString());
        assertEquals("Cashier", registration.getAsJsonArray("users").get(0).getAsJsonObject().get("name").getAsString());

        // Reading the cashier's revision before the rename makes the next upload hold only what
        // changed after it: one user with the new name, and no groups key.
        int revision = server.call(() -> em.getStrict(User.class, cashier.getId()).getRevision());
        server.run(() -> em.runTransacted(() -> em.getStrict(User.class, cashier.getId()).setNameLocal("Senior cashier")));
        JsonObject update = uploaded(revision);
        assertEquals(1, update.getAsJsonArray("users").size());
        assertEquals("Senior cashier", update.getAsJsonArray("users").get(0).getAsJsonObject().get("name").getAsString());
        assertNull(update.get("groups"));
    }

    /** In db-mode the start reads the server instance in a database session and is refused by the licence, as in memory. */
    @Test
    public void inDbModeTheStartIsRefusedByTheLicenceToo() throws Exception {
        try (StartedServer started = new StartedServer("db-mode=true", "uoc-server-url=" + uoc.getUrl())) {
            // The log line proves that the licence refused the start; the full log is the failure
            // message if the line never appears.
            assertTrue(started.log(), started.awaitLog("Will not register server with developer license in Uoc."));
        }
        assertEquals(0, uoc.getRequests());
    }

    @Test
    public void standInDownEndsTheAttemptsAndWithoutUrlNothingIsRegistered() {
        // Without settings, uoc-server-url is unset, which is the reason registrationEnable()
        // reports below.
        start();
        uoc.stop();
        assertFalse(BaseClientUoc.sendRequest(uoc.getUrl() + "RegisterRmsChanges", Guid.next().format(), 3, "{}"));
        server.run(() -> {
            assertEquals("Will not register server in Uoc because uoc-server-url property is not specified.",
                    UocHelper.registrationEnable().getSecond());
            // No upload succeeded, so the replication state, created on its first read, still has
            // lastRevision -1.
            assertEquals(-1, RestoServiceLocator.get(ReplicationDao.class).getUocReplicationState().getLastRevision());
        });
    }
}
