package resto.edi.transfer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXB;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import resto.DisplayableException;
import resto.RestoException;
import resto.TestProperties;
import resto.TestServer;
import resto.back.store.IncomingInvoice;
import resto.back.store.IncomingInvoiceItem;
import resto.back.store.Store;
import resto.chain.corporation.Corporation;
import resto.chain.corporation.Department;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.CachedEntity;
import resto.db.PredefinedGuids;
import resto.db.XMLConverter;
import resto.edi.documents.EdiIncomingInvoice;
import resto.edi.documents.EdiOrderDocument;
import resto.edi.documents.EdiOrderItem;
import resto.edi.documents.EdiOrderStatus;
import resto.edi.service.EdiService;
import resto.edi.systems.EdiSystem;
import resto.edi.systems.EdiSystemType;
import resto.edi.transfer.parser.KonturMessageAssembler;
import resto.edi.transfer.parser.dto.DespatchAdviceDTO;
import resto.edi.transfer.parser.dto.EDIMessage;
import resto.event.UserActionEvent;
import resto.event.UserEvent;
import resto.front.User;
import resto.iikonet.StartedServer;
import resto.replication.ServerInstance;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The exchange with the EDI provider's FTP server (here Apache FtpServer on a free loopback port,
 * named by the settings {@code kontur-ftp-*}), through the scheduled jobs of the server: an order
 * sent through the {@code edi} service goes to the Outbox; the supplier's despatch advice put in
 * the Inbox is fetched and despatches the order; a malformed file is moved aside; a refused login
 * is reported and the files to send wait while the server is down; in db-mode too, as the started
 * server schedules them.
 */
public class KonturFtpTransportJobTest {

    /**
     * The store carries the buyer GLN and the supplier the seller GLN. Outgoing orders must name
     * the buyer, and the despatch advice goes from seller to buyer.
     */
    private static final String BUYER_GLN = "4600000000001";
    private static final String SELLER_GLN = "4600000000002";

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private KonturFtpHost ftp;
    private File exchange;
    private TestServer server;
    private EntityManager em;
    private EdiOrderDocument order;

    @Before
    public void start() throws Exception {
        ftp = new KonturFtpHost(folder.newFolder("ftp"), 0);
        exchange = folder.newFolder("kontur");
        List<String> settings = new ArrayList<>(Arrays.asList("kontur-exchange-enabled", "true",
                "kontur-exchange-load-documents-from-filesystem", "true", "kontur-exchange-path", exchange.getPath()));
        // The FTP settings are appended as key and value pairs, the form TestProperties.of takes.
        settings.addAll(Arrays.asList(ftp.settings()));
        server = new TestServer(TestProperties.of(settings.toArray(new String[0])), EdiService.class, EdiSystem.class,
                EdiOrderDocument.class, EdiOrderItem.class, EdiIncomingInvoice.class, IncomingInvoice.class,
                IncomingInvoiceItem.class, User.class, Store.class, Department.class, Corporation.class,
                ServerInstance.class, UserEvent.class, UserActionEvent.class)
                .createSchema().loaded(0);
        em = server.entityManager;
        server.run(() -> em.runTransacted(() -> {
            EdiSystem kontur = new EdiSystem(PredefinedGuids.EDI_SYSTEM_KONTUR_GUID.getId(), "Kontur", EdiSystemType.KONTUR_EDI_SYSTEM);
            em.save(kontur);
            saved(ServerInstance.class, "");
            saved(Corporation.class, "<name>Corporation</name><currency><isoName>RUB</isoName></currency>");
            Department department = saved(Department.class, "<name>Restaurant</name>");
            Store store = saved(Store.class, "<name>Main store</name><department>" + department.getId() + "</department><gln>" + BUYER_GLN + "</gln>");
            User seller = saved(User.class, "<name>Supplier</name><supplier>true</supplier><gln>" + SELLER_GLN
                    + "</gln><ediSystem>" + kontur.getId() + "</ediSystem>");
            // The order already has a seller on the Kontur system and a store with a GLN, which is
            // what the assertions on the sent message read back.
            order = saved(EdiOrderDocument.class, "<documentNumber>ORD-1</documentNumber><dateIncoming>2026-03-02T10:00:00.000+00:00</dateIncoming>"
                    + "<status>PROCESSED</status><ediSystem>" + kontur.getId() + "</ediSystem><ediStatus>PROCESSED</ediStatus>"
                    + "<seller>" + seller.getId() + "</seller><store>" + store.getId() + "</store>");
        }));
    }

    @After
    public void stop() {
        ftp.close();
    }

    /** An entity as the back office writes it (the XML of its fields), saved. */
    private <T extends CachedEntity> T saved(Class<T> type, String fieldsXml) {
        // Wraps the fields in a root element whose eid attribute is a fresh id.
        T entity = XMLConverter.INSTANCE.fromXmlString(type, "<r eid=\"" + Guid.next() + "\">" + fieldsXml + "</r>");
        em.save(entity);
        return entity;
    }

    /** Runs a scheduled job of the server, as its scheduler does. */
    private void run(Class<? extends resto.util.schedule.TrackedScheduledJob> job) {
        server.run(() -> server.get(job).executeWithTracking());
    }

    private EdiOrderDocument order() {
        // Reads the order again, because the jobs change the stored copy and not the instance held
        // in the field.
        return server.call(() -> em.getStrict(EdiOrderDocument.class, order.getId()));
    }

    private static String[] names(File dir) {
        // File.list gives no order, so it is sorted before comparing. It returns null if dir is no
        // directory.
        String[] names = dir.list();
        Arrays.sort(names);
        return names;
    }

    /**
     * The order goes out and is marked sent; the supplier's despatch advice despatches it and makes
     * its invoice; a received file that is no message is moved to error/ with the reason.
     */
    @Test
    public void orderGoesToOutboxAndDespatchAdviceFromInboxDespatchesIt() throws Exception {
        RpcClient.inside(server, rpc -> rpc.call("edi", "sendOrders", Collections.singletonList(order)));
        // sendOrders only marks the order; the file leaves only when the transport job runs.
        assertEquals(EdiOrderStatus.TO_SEND, order().getEdiStatus());

        run(KonturFtpTransportJob.class);

        File[] sent = ftp.outbox.listFiles();
        assertEquals(1, sent.length);
        assertTrue(sent[0].getName(), sent[0].getName().startsWith("ORDERS_"));
        // A copy of every sent file stays in sent/ of the exchange folder.
        assertTrue(new File(exchange, "sent/" + sent[0].getName()).isFile());
        assertEquals(EdiOrderStatus.SENT, order().getEdiStatus());
        EDIMessage orders = JAXB.unmarshal(sent[0], EDIMessage.class);
        assertEquals("ORD-1", orders.getOrder().getNumber());
        assertEquals(BUYER_GLN, orders.getOrder().getBuyer().getGln());

        // the supplier answers with a despatch advice of the order, from where to where
        DespatchAdviceDTO advice = KonturMessageAssembler.assembleDespatchAdvice(orders.getOrder());
        advice.getDeliveryInfo().setShipFrom(orders.getOrder().getDeliveryInfo().getShipFrom());
        advice.getDeliveryInfo().setShipTo(orders.getOrder().getDeliveryInfo().getShipTo());
        EDIMessage despatch = KonturMessageAssembler.assembleEDIMessage(advice, SELLER_GLN, BUYER_GLN, false);
        // Named after the "TYPE_id.xml" pattern of the exchange folder.
        String despatchFile = "DESADV_" + despatch.getId() + ".xml";
        JAXB.marshal(despatch, new File(ftp.inbox, despatchFile));
        // and with a file that is no message
        Files.write(new File(ftp.inbox, "DESADV_broken.xml").toPath(), "<EDIMessage>".getBytes(StandardCharsets.UTF_8));

        run(KonturFtpTransportJob.class);
        // The transport job empties the Inbox, the broken file included, and only copies into the
        // exchange folder. Parsing happens in the processor job.
        assertArrayEquals(new String[0], ftp.inbox.list());
        assertTrue(new File(exchange, despatchFile).isFile());

        run(KonturFilesProcessorJob.class);
        assertTrue(new File(exchange, AbstractFileMessageService.PROCESSED_DIRECTORY + "/" + despatchFile).isFile());
        assertArrayEquals(new String[]{"DESADV_broken.xml", "DESADV_broken.xml.error.txt"},
                names(new File(exchange, AbstractFileMessageService.ERROR_DIRECTORY)));
        assertEquals(EdiOrderStatus.DESPATCHED, order().getEdiStatus());
        // Exactly one invoice is expected; next() throws if the despatch advice made none.
        EdiIncomingInvoice invoice = server.call(() -> em.getAll(EdiIncomingInvoice.class).iterator().next());
        assertEquals(order.getId(), invoice.getEdiOrder().getId());
        assertEquals(despatch.getDespatchAdvice().getNumber(), invoice.getEdiId().getNumber());
    }

    /** An outgoing file that is no message is moved to error/; the order is still sent and the Inbox still fetched. */
    @Test
    public void brokenOutgoingFileDoesNotStopTheExchange() throws Exception {
        RpcClient.inside(server, rpc -> rpc.call("edi", "sendOrders", Collections.singletonList(order)));
        // Named ORDERS_ so that it is taken as a file to send.
        Files.write(new File(exchange, "ORDERS_broken.xml").toPath(), "<EDIMessage>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(ftp.inbox, "DESADV_broken.xml").toPath(), "<EDIMessage>".getBytes(StandardCharsets.UTF_8));

        run(KonturFtpTransportJob.class);

        // Only the valid order reaches the Outbox.
        assertEquals(1, ftp.outbox.list().length);
        assertEquals(EdiOrderStatus.SENT, order().getEdiStatus());
        assertArrayEquals(new String[]{"ORDERS_broken.xml", "ORDERS_broken.xml.error.txt"},
                names(new File(exchange, AbstractFileMessageService.ERROR_DIRECTORY)));
        assertArrayEquals(new String[0], ftp.inbox.list());
        // Fetched but still unread, since only the transport job ran.
        assertTrue(new File(exchange, "DESADV_broken.xml").isFile());
    }

    /**
     * In db-mode the scheduler runs the jobs in a database session: the file put in the Inbox is
     * fetched and, being no message, moved to error/.
     */
    @Test
    public void inDbModeTheScheduledJobsFetchAndSortOutTheFiles() throws Exception {
        File dbExchange = folder.newFolder("kontur-db");
        Files.write(new File(ftp.inbox, "DESADV_broken.xml").toPath(), "<EDIMessage>".getBytes(StandardCharsets.UTF_8));
        // StartedServer takes "key=value" strings, unlike the pairs of TestProperties. Intervals
        // of 1 second let the scheduler run both jobs quickly.
        List<String> settings = new ArrayList<>(Arrays.asList("db-mode=true", "kontur-exchange-enabled=true",
                "kontur-exchange-load-documents-from-filesystem=true", "kontur-exchange-path=" + dbExchange.getPath(),
                "kontur-ftp-transport-interval-sec=1", "kontur-files-processor-interval-sec=1"));
        for (int i = 0; i < ftp.settings().length; i += 2) {
            settings.add(ftp.settings()[i] + "=" + ftp.settings()[i + 1]);
        }
        File error = new File(dbExchange, AbstractFileMessageService.ERROR_DIRECTORY + "/DESADV_broken.xml.error.txt");
        try (StartedServer started = new StartedServer(settings.toArray(new String[0]))) {
            // Polls every 200 ms for up to 60 seconds; the error text appears once the processor
            // job has moved the file aside.
            for (long deadline = System.currentTimeMillis() + 60_000; !error.isFile() && System.currentTimeMillis() < deadline; ) {
                Thread.sleep(200);
            }
            // The server log becomes the failure message.
            assertTrue(started.log(), error.isFile());
        }
        assertArrayEquals(new String[0], ftp.inbox.list());
    }

    /** The connection test tells a refused login; while the server is down the job keeps the files to send. */
    @Test
    public void refusedLoginIsReportedAndFilesWaitWhileServerIsDown() throws Exception {
        RpcClient.inside(server, rpc -> {
            // The right password must pass; the wrong one must fail with a DisplayableException
            // somewhere in its causes.
            rpc.call("edi", "testKonturFtpConnection", "127.0.0.1", ftp.port, KonturFtpHost.USER, KonturFtpHost.PASSWORD);
            refused(() -> rpc.call("edi", "testKonturFtpConnection", "127.0.0.1", ftp.port, KonturFtpHost.USER, "wrong"));
        });
        RpcClient.inside(server, rpc -> rpc.call("edi", "sendOrders", Collections.singletonList(order)));
        // Stopped before the job runs, so the upload cannot connect.
        ftp.close();

        run(KonturFtpTransportJob.class);

        // The file to send stays in the exchange folder, and the order stays TO_SEND.
        assertEquals(1, exchange.list((dir, name) -> name.startsWith("ORDERS_")).length);
        assertEquals(EdiOrderStatus.TO_SEND, order().getEdiStatus());
    }

    /**
     * Unlike Runnable, this may throw checked exceptions.
     */
    private interface Call {
        void run() throws Exception;
    }

    private static void refused(Call call) throws Exception {
        try {
            call.run();
            // fail throws an AssertionError, which is no Exception, so the catch below cannot
            // swallow it.
            fail("not refused");
        } catch (Exception expected) {
            assertNotNull(expected.toString(), RestoException.getCauseOfType(expected, DisplayableException.class));
        }
    }
}
