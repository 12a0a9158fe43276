package resto.franchise;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.broker.BrokerService;
import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import resto.DisplayableException;
import resto.RestoException;
import resto.TestProperties;
import resto.TestServer;
import resto.back.pricing.ClientPriceCategory;
import resto.back.store.AccountingCategory;
import resto.back.store.AllergenGroup;
import resto.back.store.MeasureUnit;
import resto.back.store.OutgoingInvoice;
import resto.back.store.OutgoingInvoiceItem;
import resto.back.store.Product;
import resto.back.store.ProductCategory;
import resto.back.store.ProductGroup;
import resto.back.store.ProductItemCategory;
import resto.back.store.ProductType;
import resto.back.store.Store;
import resto.back.store.TaxCategory;
import resto.chain.corporation.CentralOffice;
import resto.chain.corporation.CentralStore;
import resto.chain.corporation.Corporation;
import resto.chain.corporation.Department;
import resto.chain.corporation.JurPerson;
import resto.chain.corporation.Manufacture;
import resto.chain.corporation.OrgDevelopment;
import resto.chain.menu.MenuTemplate;
import resto.chain.production.ProductionOrderBlank;
import resto.config.CookingPlaceType;
import resto.core.RestoServiceLocator;
import resto.core.ServiceLocator;
import resto.db.ByValue;
import resto.db.CachedEntity;
import resto.db.EntitiesFlushTask;
import resto.db.EntitiesFlushTimer;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.db.XMLConverter;
import resto.db.hibernate.HibernateConfiguration;
import resto.devices.CashRegister;
import resto.edi.systems.EdiSystem;
import resto.edi.systems.EdiSystemType;
import resto.franchise.dto.MeasureUnitDto;
import resto.franchise.dto.PingMessageDto;
import resto.franchise.dto.PingMessageType;
import resto.franchise.dto.ProductDto;
import resto.franchise.dto.ReplicationWrapperDto;
import resto.front.User;
import resto.front.business.OuterEconomicActivityNomenclatureCode;
import resto.replication.ServerInstance;
import resto.replication.ServerNode;
import resto.replication.dao.ReplicationDao;
import resto.rpc.RpcClient;
import resto.stubs.franchise.FranchiseServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The exchange of a server with the franchise: a connection group is registered with the franchise
 * server (its stand-in) and the server's broker is bridged to the franchise broker (an embedded
 * broker in a JVM of its own, on a free loopback port), through which pings, replicated entities
 * and documents go both ways.
 * The test server's beans are seen by the test's thread only, so the test takes the messages that
 * reach the server's queue itself (as the one exclusive consumer) and hands them to the server's
 * listener there.
 */
public class FranchiseReplicationTest {

    /**
     * Data of the server's local broker. Created once per test instance, since JUnit makes one
     * instance per test, and deleted in stop.
     */
    private final File data = newDir();
    private FranchiseServerStandIn franchiseServer;
    private Process franchiseBroker;
    private URI franchiseBrokerUri;
    private TestServer server;
    private EntityManager em;
    private Department department;
    /**
     * Ids of the rows the test leaves in the database. Stop deletes them with plain SQL.
     */
    private final List<Guid> written = new ArrayList<>();

    @Before
    public void start() throws Exception {
        // Started before the test server, whose properties take its URL.
        franchiseServer = new FranchiseServerStandIn(0);
        franchiseServer.start();
        // Must come before the server is built: it sets franchiseBrokerUri, which the server's
        // broker URL is made of.
        franchiseBroker = franchiseBroker(0);
        // static:(...) points the server's broker at that one franchise broker URI. The local
        // broker's data go under the temp dir.
        server = new TestServer(TestProperties.of("franchise-replication-enabled", "true",
                "franchise-server-url", franchiseServer.getUrl(),
                "franchise-broker-mq-url", "static:(" + franchiseBrokerUri + ")",
                "franchise-local-mq-data-path", new File(data, "mq").getPath()),
                FranchiseService.class, ConnectionGroup.class, ServerInstance.class, ServerNode.class, User.class, EdiSystem.class,
                Corporation.class, OrgDevelopment.class, JurPerson.class, Department.class, Manufacture.class, CentralOffice.class,
                CentralStore.class, Product.class, ProductGroup.class, CashRegister.class, TaxCategory.class, AccountingCategory.class,
                MeasureUnit.class, OuterEconomicActivityNomenclatureCode.class, AllergenGroup.class, CookingPlaceType.class,
                ProductCategory.class, ProductItemCategory.class, ProductionOrderBlank.class, MenuTemplate.class,
                ClientPriceCategory.class, Store.class, OutgoingInvoice.class, OutgoingInvoiceItem.class).createSchema().loaded(0);
        em = server.entityManager;
        server.run(() -> em.runTransacted(() -> {
            // the server instance as the setup of a new database makes it, with the installation of its node
            ServerInstance instance = RestoServiceLocator.get(ReplicationDao.class).getServerInstance();
            // The department that every registered group carries.
            department = saved(Department.class, "<name>Restaurant</name>");
            // Node, instance and department are recorded so that stop deletes them.
            written.addAll(Arrays.asList(instance.getCurrentNode().getId(), instance.getId(), department.getId()));
        }));
        server.run(() -> server.get(FranchiseSerializer.class).initialize());
        // Runs after setup, before any test flushes, so the flush thread already sees the server's
        // beans.
        seenByFlushThread();
    }

    @After
    public void stop() throws Exception {
        try {
            // Replication shuts down first; the brokers and the franchise server stop only in
            // finally.
            server.run(() -> ((FranchiseReplicationComponent) server.get(FranchiseReplicationManager.class)).onShutdown());
            // the service has flushed the entities of the test to the database; they are removed from it
            server.run(() -> written.addAll(em.getAll(ConnectionGroup.class).stream().map(ConnectionGroup::getId).collect(Collectors.toList())));
            // Plain JDBC on the entity table by id, including the groups the service made.
            try (java.sql.Connection db = server.get(HibernateConfiguration.class).getConnectionProperties().createUserConnection();
                 PreparedStatement delete = db.prepareStatement("DELETE FROM entity WHERE id = ?")) {
                for (Guid id : written) {
                    delete.setObject(1, id.toUUID());
                    delete.executeUpdate();
                }
                // Commit only without auto-commit: commit on an auto-commit connection throws
                // SQLException.
                if (!db.getAutoCommit()) {
                    db.commit();
                }
            }
        } finally {
            // Runs even when the cleanup fails. waitFor makes sure the process has ended before
            // the next test starts its own.
            franchiseBroker.destroy();
            franchiseBroker.waitFor();
            franchiseServer.stop();
            FileUtils.deleteQuietly(data);
        }
    }

    /** The group is registered with the franchise server, and the dictionaries go to its broker. */
    @Test
    public void groupIsRegisteredAndItsDictionariesGoToFranchiseBroker() throws Exception {
        ConnectionGroup group = register();

        assertTrue(group.isRegistered());
        // The franchise server holds the group as JSON under its connection id, with the
        // department's name.
        assertEquals("Restaurant", franchiseServer.getGroups().get(group.getConnectionId().toString())
                .path("departments").get(0).path("name").asText());
        // Registration sends the dictionaries on the franchise queue named after the connection
        // id.
        assertTrue(receive("replication.franchise." + group.getConnectionId()).contains("<wrapperDto>"));
    }

    /** A ping goes to the franchise broker, its response comes back and both are listed. */
    @Test
    public void pingGoesThroughBridgeAndResponseIsListed() throws Exception {
        ConnectionGroup group = register();
        // Takes the dictionaries message off the queue, so the next receive gets the ping.
        receive("replication.franchise." + group.getConnectionId());

        RpcClient.inside(server, rpc -> rpc.call("franchise", "ping", group.getId()));
        PingMessageDto request = deserialize(receive("replication.franchise." + group.getConnectionId()));
        assertEquals(PingMessageType.REQUEST, request.getMessageType());

        PingMessageDto response = new PingMessageDto();
        response.setMessageType(PingMessageType.RESPONSE);
        response.setParentId(request.getId());
        // A random source, since the counterpart is not a group of this server.
        response.setSourceConnectionId(UUID.randomUUID());
        // Addressed to this group by its connection id, not its entity id.
        response.setTargetConnectionId(group.getConnectionId().toUUID());
        deliver(group, serialize(response));

        RpcClient.inside(server, rpc -> {
            @SuppressWarnings("unchecked")
            List<PingMessageRecord> pings = (List<PingMessageRecord>) rpc.call("franchise", "getPingMessages", null, null);
            // The response is found by its own id, made when it was built.
            PingMessageRecord answer = pings.stream().filter(ping -> ping.getId().toUUID().equals(response.getId())).findFirst().get();
            assertEquals(Guid.fromUUID(request.getId()), answer.getParentId());
            // The record's target resolves to the group itself.
            assertEquals(group, answer.getTargetConnectionGroup());
            assertTrue(pings.stream().anyMatch(ping -> ping.getId().toUUID().equals(request.getId())));
        });
    }

    /**
     * A replicated product is refused without a licence (the franchise gets the task back as an
     * error); behind the licence check the processor imports it and reports the task finished.
     */
    @Test
    public void replicatedProductIsRefusedWithoutLicenceAndImportedBehindIt() throws Exception {
        ConnectionGroup group = register();
        String franchiseQueue = "replication.franchise." + group.getConnectionId();
        // Takes the dictionaries message off the queue first.
        receive(franchiseQueue);
        String replication = replicationOfProduct(group);

        // Through the listener, the product is refused without a licence and an ERROR task comes
        // back.
        deliver(group, replication);
        assertTrue(receive(franchiseQueue).contains("<status>ERROR</status>"));

        // the users that the import makes go through no EDI system, as the setup of a database gives
        server.run(() -> em.runTransacted(() -> em.save(new EdiSystem(PredefinedGuids.EDI_SYSTEM_UNSPECIFIED_API_GUID.getId(),
                "Unspecified", EdiSystemType.UNSPECIFIED_EDI_SYSTEM))));
        // The same text goes straight to the processor, past the licence check.
        server.run(() -> new FranchiseReplicationIncomingMessageProcessor(group).processMessageInternal(deserialize(replication)));
        assertTrue(receive(franchiseQueue).contains("<status>FINISHED</status>"));
        // The imported product is the only one in the database.
        Product product = server.call(() -> em.getAllNotDeletedCopy(Product.class).get(0));
        assertEquals("Borscht", product.getName());
        assertEquals("kg", product.getMainUnit().getName());
        // The author of the imported product is a user that represents the connection group.
        assertTrue(product.getUserCreated().isRepresentsFranchiseConnectionGroup());
    }

    /**
     * A processed outgoing invoice to a supplier that stands for a store of another franchise
     * server goes, once flushed, to the franchise as document flow addressed to that server, with
     * the task that asks for the containers of its products.
     */
    @Test
    public void outgoingInvoiceToFranchiseeGoesAsDocumentFlow() throws Exception {
        ConnectionGroup group = register();
        String franchiseQueue = "replication.franchise." + group.getConnectionId();
        receive(franchiseQueue);
        // Connection id of the counterpart server that the invoice must be addressed to.
        Guid franchiseeConnectionId = Guid.next();
        OutgoingInvoice invoice = server.call(() -> em.callTransacted(() -> {
            EdiSystem noEdi = new EdiSystem(PredefinedGuids.EDI_SYSTEM_UNSPECIFIED_API_GUID.getId(), "Unspecified", EdiSystemType.UNSPECIFIED_EDI_SYSTEM);
            em.save(noEdi);
            // The supplier represents an outer entity, and the outer group below lists it as its
            // representative.
            User supplier = saved(User.class, "<name>Franchisee</name><supplier>true</supplier><ediSystem>" + noEdi.getId() + "</ediSystem>"
                    + "<representsFranchiseConnectionGroup>true</representsFranchiseConnectionGroup>"
                    + "<representedFranchiseOuterEntityId>" + Guid.next() + "</representedFranchiseOuterEntityId>");
            ConnectionGroup franchisee = new ConnectionGroup(Guid.next(), "Franchisee");
            franchisee.setConnectionId(franchiseeConnectionId);
            franchisee.setOuter(true);
            franchisee.addRepresentativeSupplier(supplier);
            em.save(franchisee);
            Store store = saved(Store.class, "<name>Main store</name><department>" + department.getId() + "</department>");
            // The invoice is only built, not saved. It reaches the listener only through the flush
            // task below.
            return XMLConverter.INSTANCE.fromXmlString(OutgoingInvoice.class, "<r eid=\"" + Guid.next() + "\"><documentNumber>7</documentNumber>"
                    + "<dateIncoming>2026-03-02T10:00:00.000+00:00</dateIncoming><status>PROCESSED</status>"
                    + "<supplier>" + supplier.getId() + "</supplier><defaultStore>" + store.getId() + "</defaultStore></r>");
        }));

        server.run(() -> em.runTransacted(() -> {
            // A flush task made by hand and holding only the invoice, handed straight to the
            // on-flush listener instead of waiting for the flush timer.
            EntitiesFlushTask flushed = new EntitiesFlushTask(1);
            flushed.addCachedEntities(Collections.singletonList(invoice), Collections.emptyMap(), Collections.emptyList(), Collections.emptyList());
            server.get(FranchiseReplicationManager.class).createOnFlushListener().entityFlushTaskDone(flushed);
        }));

        String docFlow = receive(franchiseQueue);
        // The message text is the assertion message, so a failure shows what was sent.
        assertTrue(docFlow, docFlow.contains("<connectionIdTo>" + franchiseeConnectionId + "</connectionIdTo>"));
        assertTrue(docFlow, docFlow.contains("<documentNumber>7</documentNumber>"));
        // The task asks for the CONTAINERS block of the invoice's products.
        assertTrue(docFlow, docFlow.contains("<productField>CONTAINERS</productField>"));
    }

    /** A registration that the franchise server refuses leaves the group unregistered. */
    @Test
    public void refusedRegistrationLeavesGroupUnregistered() {
        // The franchise server answers the next registration with this error.
        franchiseServer.refuse("No licence for the connection");
        ConnectionGroup group = new ConnectionGroup(Guid.next(), "Franchise");
        group.getDepartments().add(department);
        try {
            RpcClient.inside(server, rpc -> rpc.call("franchise", "createOrUpdateConnectionGroup", new ByValue<>(group)));
            fail("not refused");
        } catch (AssertionError e) {
            assertNotNull(RestoException.getCauseOfType(e, DisplayableException.class));
        }
        // The group is saved all the same: it has a connection id but is not registered, and the
        // franchise server holds no group.
        ConnectionGroup saved = server.call(() -> em.getStrict(ConnectionGroup.class, group.getId()));
        assertFalse(saved.isRegistered());
        assertNotNull(saved.getConnectionId());
        assertTrue(franchiseServer.getGroups().isEmpty());
    }

    /** What the server sends while the franchise broker is down reaches it once it is back. */
    @Test
    public void messagesWaitForFranchiseBrokerThatIsDown() throws Exception {
        ConnectionGroup group = register();
        receive("replication.franchise." + group.getConnectionId());
        // The broker goes down after registration, and the ping is sent while it is down.
        franchiseBroker.destroy();
        franchiseBroker.waitFor();

        RpcClient.inside(server, rpc -> rpc.call("franchise", "ping", group.getId()));

        // Restarted on the same port, so the bridge's static URI reaches it again.
        franchiseBroker = franchiseBroker(franchiseBrokerUri.getPort());
        PingMessageDto request = deserialize(receive("replication.franchise." + group.getConnectionId()));
        assertEquals(PingMessageType.REQUEST, request.getMessageType());
    }

    private ConnectionGroup register() {
        ConnectionGroup group = new ConnectionGroup(Guid.next(), "Franchise");
        group.getDepartments().add(department);
        // Returns the group as the service saved it, with its connection id and registered flag,
        // not the local instance passed by value.
        return server.call(() -> {
            RpcClient.inside(server, rpc -> rpc.call("franchise", "createOrUpdateConnectionGroup", new ByValue<>(group)));
            return em.getStrict(ConnectionGroup.class, group.getId());
        });
    }

    /** The replication message of a new product, as the franchise sends it to the target server. */
    private String replicationOfProduct(ConnectionGroup group) {
        // Built in memory and only serialized. Nothing is saved here.
        return server.call(() -> {
            MeasureUnit kg = new MeasureUnit(Guid.next(), "kg");
            Product product = new Product(Guid.next(), ProductType.DISH, "Borscht", kg, "42");
            product.setDefaultSalePrice(new BigDecimal("250"));
            ReplicationWrapperDto wrapper = new ReplicationWrapperDto(Arrays.asList(
                    new ProductDto(product, Collections.singleton(ProductReplicatableField.CONTAINERS)), new MeasureUnitDto(kg)));
            // The master group is named in the wrapper as the counterpart and gets a fresh
            // connection id.
            ConnectionGroup master = new ConnectionGroup(Guid.next(), "Master");
            master.setConnectionId(Guid.next());
            wrapper.getCounteragentConnectionGroups().add(new resto.franchise.dto.CounteragentConnectionGroupDto(master));
            FranchiseReplicationTaskObject task = new FranchiseReplicationTaskObject();
            // The status the franchise sets when it sends to the target. The processor answers
            // with FINISHED, or with ERROR when refused.
            task.setStatus(FranchiseReplicationStatus.SENDING_TO_TARGET);
            task.setProductFields(Collections.singleton(ProductReplicatableField.CONTAINERS));
            wrapper.setTaskObject(task);
            return server.get(FranchiseSerializer.class).serialize(wrapper);
        });
    }

    /**
     * Sends the message to the group's incoming queue on the franchise broker, takes it from the
     * server's queue where the bridge brings it, and has the server's listener process it.
     */
    private void deliver(ConnectionGroup group, String text) throws Exception {
        // With consumer.exclusive=true the broker hands every message of the queue to one consumer
        // only, so the server's own listener does not take it.
        String queue = "replication.rms." + group.getConnectionId() + "?consumer.exclusive=true";
        // The server's listener for the group, called by hand below.
        MessageListener listener = server.call(() -> server.get(FranchiseReplicationManager.class).createListener(group));
        // create=false connects to the server's broker in this JVM and fails rather than creating
        // a new broker.
        Connection local = new ActiveMQConnectionFactory("vm://localhost?create=false").createConnection();
        try {
            local.start();
            Session session = local.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // The consumer exists before the bridge wait and the send, since a network bridge
            // forwards a queue's messages toward a broker that has consumers for it.
            MessageConsumer consumer = session.createConsumer(session.createQueue(queue));
            awaitBridge();
            send("replication.rms." + group.getConnectionId(), text);
            // Waits up to 30 seconds.
            TextMessage message = (TextMessage) consumer.receive(30000);
            assertNotNull("nothing came through the bridge", message);
            // onMessage runs on the test server's thread, where its beans are seen.
            server.run(() -> listener.onMessage(message));
        } finally {
            local.close();
        }
    }

    /** Waits until the server's broker has bridged to the franchise broker. */
    private static void awaitBridge() throws Exception {
        // The server's broker is registered as localhost, and its first network connector is the
        // bridge.
        BrokerService local = BrokerRegistry.getInstance().lookup("localhost");
        // Polls every 100 ms, at most 300 times (30 s). It returns quietly on timeout, so a bridge
        // that never comes shows up as "nothing came through the bridge".
        for (int i = 0; i < 300 && local.getNetworkConnectors().get(0).activeBridges().isEmpty(); i++) {
            Thread.sleep(100);
        }
    }

    private void send(String queue, String text) throws Exception {
        // A new connection per message. Closing it also closes its session and producer.
        Connection connection = new ActiveMQConnectionFactory(franchiseBrokerUri).createConnection();
        try {
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            session.createProducer(session.createQueue(queue)).send(session.createTextMessage(text));
        } finally {
            connection.close();
        }
    }

    private String receive(String queue) throws Exception {
        Connection connection = new ActiveMQConnectionFactory(franchiseBrokerUri).createConnection();
        try {
            // start() is needed for receive to get messages. Sending needs no start.
            connection.start();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // Takes one message within 30 s. With AUTO_ACKNOWLEDGE it is then gone from the queue.
            TextMessage message = (TextMessage) session.createConsumer(session.createQueue(queue)).receive(30000);
            assertNotNull("nothing came from the server on " + queue, message);
            return message.getText();
        } finally {
            connection.close();
        }
    }

    private String serialize(PingMessageDto ping) {
        return server.call(() -> server.get(FranchiseSerializer.class).serialize(ping));
    }

    /**
     * Unchecked: T comes from the caller's assignment, and a wrong type fails with
     * ClassCastException there.
     */
    private <T> T deserialize(String xml) {
        return server.call(() -> server.get(FranchiseSerializer.class).deserialize(new StringReader(xml)));
    }

    /** An entity as the back office writes it (the XML of its fields), saved. */
    private <T extends CachedEntity> T saved(Class<T> type, String fieldsXml) {
        // eid is the new entity's id, fresh for every call.
        T entity = XMLConverter.INSTANCE.fromXmlString(type, "<r eid=\"" + Guid.next() + "\">" + fieldsXml + "</r>");
        em.save(entity);
        return entity;
    }

    /**
     * The flush timer writes the entities on a thread of its own (the service flushes before it
     * calls the franchise server); the test server's beans are seen by the test's thread only, so
     * that thread is given them, as the threads of the started server see its beans.
     */
    @SuppressWarnings("unchecked")
    private void seenByFlushThread() throws Exception {
        // The locator is taken on the test server's thread.
        ServiceLocator locator = server.call(RestoServiceLocator::getInstance);
        // Private fields are read by reflection, so renaming them breaks the setup.
        Field overridden = RestoServiceLocator.class.getDeclaredField("OVERRIDEN_LOCATOR");
        overridden.setAccessible(true);
        Field scheduler = EntitiesFlushTimer.class.getDeclaredField("scheduler");
        scheduler.setAccessible(true);
        // Sets the locator in RestoServiceLocator's thread-local override, on the flush timer's
        // executor thread. get() waits until this has run.
        ThreadLocal<ServiceLocator> threadLocator = (ThreadLocal<ServiceLocator>) overridden.get(null);
        ((ExecutorService) scheduler.get(server.get(EntitiesFlushTimer.class))).submit(() -> threadLocator.set(locator)).get();
    }

    /**
     * The franchise broker: an embedded broker in a JVM of its own, as on its own host, on the
     * given loopback port (0: a free one); its URI is the line it prints once it has started.
     */
    private Process franchiseBroker(int port) throws Exception {
        // Same java and class path as the test: surefire's class path when run by it, else
        // java.class.path. It runs this class's main with the port, stderr merged into the output
        // read below.
        Process broker = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), FranchiseReplicationTest.class.getName(), String.valueOf(port))
                .redirectErrorStream(true).start();
        BufferedReader output = new BufferedReader(new InputStreamReader(broker.getInputStream(), StandardCharsets.UTF_8));
        for (String line = output.readLine(); line != null; line = output.readLine()) {
            if (line.startsWith("tcp://")) {
                // The rest of the output is drained on a daemon thread, so the broker never blocks
                // on a full pipe and the thread does not keep the JVM alive.
                Thread drain = new Thread(() -> {
                    try {
                        while (output.readLine() != null) {
                            // the broker's log
                        }
                    } catch (IOException e) {
                        // the broker has stopped
                    }
                });
                drain.setDaemon(true);
                drain.start();
                franchiseBrokerUri = URI.create(line);
                return broker;
            }
        }
        throw new AssertionError("the franchise broker did not start");
    }

    /** Runs the franchise broker (see {@link #franchiseBroker}). */
    public static void main(String[] args) throws Exception {
        // Named apart from the server's localhost broker, as brokers in one network need distinct
        // names. It is not persistent and has no JMX, so nothing is left on disk.
        BrokerService broker = new BrokerService();
        broker.setBrokerName("franchise");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        // Port 0 lets the system choose. The URI printed below carries the bound port.
        broker.addConnector("tcp://127.0.0.1:" + args[0]);
        broker.start();
        broker.waitUntilStarted();
        System.out.println(broker.getTransportConnectors().get(0).getConnectUri());
        // Blocks until the process is destroyed.
        broker.waitUntilStopped();
    }

    private static File newDir() {
        try {
            return Files.createTempDirectory("franchise-test").toFile();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
