/*
 * Runs the exchange between a department and a UtmStandIn by executing EgaisUtmProcessor on the
 * server. Each test checks both sides: what the UTM received or still holds, and the entities
 * reloaded from the database. start() runs the UTM, gives the server an exchange folder under a
 * temporary directory, and creates a department whose connection URL points at the UTM. It also
 * stores a ServerNode and a ServerInstance that name that department. Incoming documents are built
 * with the generated JAXB classes, wrapped in a Documents envelope and queued on the UTM before
 * exchange(); outgoing ones are saved to the database first. The last tests run the scheduled job
 * or a started server instead, and the licence refuses the exchange.
 */
package resto.external.egais.transfer;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXB;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import resto.DisplayableException;
import resto.TestServer;
import resto.chain.corporation.Department;
import resto.db.CachedEntity;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.XMLConverter;
import resto.external.egais.EgaisServer;
import resto.external.egais.dto.generated.ConclusionType;
import resto.external.egais.dto.generated.ConclusionType3;
import resto.external.egais.dto.generated.ConfirmRepealWB;
import resto.external.egais.dto.generated.DocBody;
import resto.external.egais.dto.generated.Documents;
import resto.external.egais.dto.generated.OrgInfoReplyV2;
import resto.external.egais.dto.generated.ProductInfoReplyV2;
import resto.external.egais.dto.generated.ReplyRestsV2;
import resto.external.egais.dto.generated.StockPositionTypeV2;
import resto.external.egais.dto.generated.TicketType;
import resto.external.egais.dto.generated.ULReplyType;
import resto.external.egais.dto.generated.WayBillTypeV4;
import resto.external.egais.dto.generated.WbUnitTypeProductV2;
import resto.external.egais.model.EgaisApiVersion;
import resto.external.egais.model.balance.EgaisBalanceDocument;
import resto.external.egais.model.balance.EgaisBalanceDocumentStatus;
import resto.external.egais.model.balance.EgaisBalanceDocumentType;
import resto.external.egais.model.incoming.EgaisIncomingInvoice;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoice;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceItem;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceStatus;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceType;
import resto.external.egais.model.repeal.EgaisRequestRepeal;
import resto.external.egais.model.repeal.EgaisRequestRepealStatus;
import resto.external.egais.transfer.handlers.EgaisInvoicesV4AssemblerHandlers;
import resto.iikonet.StartedServer;
import resto.replication.ServerInstance;
import resto.replication.ServerNode;
import resto.rpc.RpcClient;
import resto.stubs.utm.UtmStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static resto.external.egais.EgaisServer.FSRAR_ID;
import static resto.external.egais.EgaisServer.SUPPLIER_RAR_ID;
import static resto.external.egais.EgaisServer.organization;
import static resto.external.egais.EgaisServer.product;

/**
 * The exchange with the transport module (here the UTM stand-in on a free loopback port, named by
 * the department's connection settings), through the processor that the scheduled job runs once
 * the licence check lets it: documents to send are posted and their tickets taken back, documents
 * that the state system sends are loaded; without the UTM module licence nothing is exchanged, in
 * db-mode too, as the started server schedules the job.
 */
public class EgaisUtmExchangeTest {


    /**
     * JUnit creates this folder before each test and deletes it afterwards, so the exchange
     * folders of different tests never mix.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private UtmStandIn utm;
    private File exchange;
    private EgaisServer egais;
    private TestServer server;
    private EntityManager em;
    private Department department;

    @Before
    public void start() throws Exception {
        // The UTM is started before the department is created, so its URL exists when the
        // connection settings are made.
        utm = new UtmStandIn(0);
        utm.start();
        // The exchange folder; the tests later list its sent and error subfolders.
        exchange = folder.newFolder("egais");
        // The server is configured with this folder as its exchange path.
        egais = new EgaisServer("egais-exchange-path", exchange.getPath());
        server = egais.server;
        em = egais.em;
        // The department's connection settings carry the UTM URL; connection() hands the first of
        // them to the processor.
        department = egais.department(utm.getUrl());
        // the department that this restaurant server serves, as its setup leaves it
        server.run(() -> em.runTransacted(() -> {
            // The node is made from XML so that its rmsDepartment field holds the department's id,
            // and the instance's currentNode points at that node.
            ServerNode node = saved(ServerNode.class, "<rmsDepartment>" + department.getId() + "</rmsDepartment>");
            saved(ServerInstance.class, "<currentNode>" + node.getId() + "</currentNode>");
        }));
    }

    @After
    public void stop() throws Exception {
        // The server is closed before the UTM is stopped.
        egais.close();
        utm.stop();
    }

    private EgaisConnectionSettings connection() {
        return department.getEgaisConnectionsSettings().getConnections().get(0);
    }

    private <T extends CachedEntity> T saved(Class<T> type, String fieldsXml) {
        // Builds the entity from an XML fragment under a fresh eid, then saves it in the caller's
        // transaction. For example, saved(ServerInstance.class, "<currentNode>n</currentNode>")
        // parses <r eid="..."><currentNode>n</currentNode></r>.
        T entity = XMLConverter.INSTANCE.fromXmlString(type, "<r eid=\"" + Guid.next() + "\">" + fieldsXml + "</r>");
        em.save(entity);
        return entity;
    }

    /** One exchange with the department's UTM, as the job runs it once the licence check passes. */
    private void exchange() {
        // The processor is built for the department's first connection and runs directly on the
        // server. The utm-down test expects a DisplayableException to come out of this call.
        server.run(() -> new EgaisUtmProcessor(department, connection()).execute());
    }

    private <T extends CachedEntity> T reloaded(T entity) {
        // Reads the entity again by id, so the assertions see what the exchange stored rather than
        // the test's own object.
        return server.call(() -> em.getStrict((Class<T>) entity.getClass(), entity.getId()));
    }

    /** Our invoice of two bottles of two products to the supplier, waiting to be sent. */
    private EgaisOutgoingInvoice outgoingInvoiceToSend() {
        return server.call(() -> em.callTransacted(() -> {
            // A return from the restaurant (FSRAR_ID) to the supplier, numbered R-1, in API
            // version 4.
            EgaisOutgoingInvoice invoice = new EgaisOutgoingInvoice(EgaisOutgoingInvoiceType.WB_RETURN_FROM_ME, EgaisApiVersion.V4,
                    false, department, "return-1", FSRAR_ID, SUPPLIER_RAR_ID, "R-1", new Date(),
                    organization(FSRAR_ID, "Restaurant"), organization(SUPPLIER_RAR_ID, "Supplier"));
            // Position 1 has code ending 01, forms FA-1 and FB-1 and 1 unit; position 2 has code
            // ending 02, forms FA-2 and FB-2 and 2 units. Both are priced at 300.
            for (int num = 1; num <= 2; num++) {
                EgaisOutgoingInvoiceItem item = new EgaisOutgoingInvoiceItem(num, String.valueOf(num), product("000000000000000000" + num),
                        "FA-" + num, "FB-" + num, null);
                item.setAmount(new BigDecimal(num));
                item.setPrice(new BigDecimal("300"));
                invoice.getItems().add(item);
            }
            invoice.setShippingDate(new Date());
            // TO_SEND is the status the exchange picks up and posts.
            invoice.setStatus(EgaisOutgoingInvoiceStatus.TO_SEND);
            invoice.save();
            return invoice;
        }, false));
    }

    private static String documents(String senderRarId, DocBody body) {
        Documents documents = new Documents();
        // The owner of the envelope is the sender's RAR id, which the tests check on what is
        // posted.
        documents.setOwner(EgaisInvoicesV4AssemblerHandlers.createSenderInfo(senderRarId));
        documents.setDocument(body);
        StringWriter xml = new StringWriter();
        // JAXB turns the envelope into the XML text that the UTM holds as a document.
        JAXB.marshal(documents, xml);
        return xml.toString();
    }

    /**
     * Builds the state system's ticket for a document of docType, carrying its registration id and
     * conclusion, dated now and owned by FSRAR_ID.
     */
    private static String ticket(String docType, String regId, ConclusionType conclusion) {
        TicketType ticket = new TicketType();
        ticket.setDocType(docType);
        ticket.setRegID(regId);
        TicketType.OperationResult result = new TicketType.OperationResult();
        result.setOperationName("Confirm");
        result.setOperationResult(conclusion);
        result.setOperationComment("");
        result.setOperationDate(new Date());
        ticket.setOperationResult(result);
        DocBody body = new DocBody();
        body.setTicket(ticket);
        return documents(FSRAR_ID, body);
    }

    /** The invoice goes to the UTM as a version 4 waybill; the ticket of the state system confirms it. */
    @Test
    public void outgoingInvoiceIsSentAndItsTicketConfirmsIt() {
        EgaisOutgoingInvoice invoice = outgoingInvoiceToSend();

        exchange();

        // Exactly one document is posted, the waybill of the only invoice waiting.
        assertEquals(1, utm.getSent().size());
        UtmStandIn.UtmDocument sent = utm.getSent().get(0);
        assertEquals("WayBill_v4", sent.getType());
        // The posted XML is parsed back to check the waybill's number and its two positions.
        WayBillTypeV4 wayBill = JAXB.unmarshal(new StringReader(sent.getContent()), Documents.class).getDocument().getWayBillV4();
        assertEquals("R-1", wayBill.getHeader().getNUMBER());
        assertEquals(2, wayBill.getContent().getPosition().size());
        assertEquals(FSRAR_ID, JAXB.unmarshal(new StringReader(sent.getContent()), Documents.class).getOwner().getFSRARID());
        invoice = reloaded(invoice);
        assertEquals(EgaisOutgoingInvoiceStatus.SENT, invoice.getStatus());
        // The invoice keeps the reply id the UTM gave the post; tickets are queued under that id.
        assertEquals(sent.getReplyId(), invoice.getReplyId());
        // The test expects two files in the sent folder after this one post.
        assertTrue(new File(exchange, "sent").list().length == 2);

        // The ticket is queued under the reply id of the post, so the second exchange can match it
        // to the invoice.
        utm.addIncoming("Ticket", sent.getReplyId(), ticket("WayBill_v4", "TTN-0000000001", ConclusionType.ACCEPTED));
        exchange();

        invoice = reloaded(invoice);
        assertEquals(EgaisOutgoingInvoiceStatus.CONFIRMED_BY_EGAIS, invoice.getStatus());
        // The registration id from the ticket becomes the invoice's waybill registration id.
        assertEquals("TTN-0000000001", invoice.getWbRegId());
        assertTrue("the handled ticket is deleted on the UTM", utm.getIncoming().isEmpty());
    }

    /** Deleting a handled ticket also deletes our sent document of the same replyId on the UTM. */
    @Test
    public void sentDocumentIsDeletedWithItsTicket() {
        outgoingInvoiceToSend();
        exchange();
        // The reply id links the posted waybill with the ticket queued below.
        String replyId = utm.getSent().get(0).getReplyId();

        utm.addIncoming("Ticket", replyId, ticket("WayBill_v4", "TTN-0000000001", ConclusionType.ACCEPTED));
        exchange();

        assertTrue(utm.getIncoming().isEmpty());
        // Both the ticket and the posted waybill under the same reply id must be gone.
        assertTrue("the sent waybill is deleted with its ticket", utm.getSent().isEmpty());
    }

    /** A supplier's confirmation of a repeal that we have no request for is kept as a new request. */
    @Test
    public void repealConfirmationWithoutOurRequestIsKept() {
        ConfirmRepealWB confirm = new ConfirmRepealWB();
        confirm.setHeader(new ConfirmRepealWB.Header());
        confirm.getHeader().setIsConfirm(ConclusionType3.ACCEPTED);
        confirm.getHeader().setConfirmNumber("C-1");
        confirm.getHeader().setConfirmDate(new Date());
        // A waybill registration id that no repeal request in the database refers to.
        confirm.getHeader().setWBRegId("TTN-0000000009");
        DocBody body = new DocBody();
        body.setConfirmRepealWB(confirm);
        // A null reply id, because this document answers nothing the restaurant posted; the
        // supplier is its sender.
        utm.addIncoming("ConfirmRepealWB", null, documents(SUPPLIER_RAR_ID, body));

        exchange();

        // The list is copied inside server.call, so the entities are read on the server.
        List<EgaisRequestRepeal> repeals = server.call(() -> new ArrayList<>(em.getAll(EgaisRequestRepeal.class)));
        assertEquals(1, repeals.size());
        assertEquals("TTN-0000000009", repeals.get(0).getRepealedRegId());
        // The repeal is stored as already REPEALED, since the supplier confirmed it.
        assertEquals(EgaisRequestRepealStatus.REPEALED, repeals.get(0).getRepealStatus());
    }

    /** A waybill of the supplier that the UTM lists is loaded as an incoming invoice with its positions. */
    @Test
    public void incomingInvoiceListedByUtmIsLoaded() {
        // This invoice only serves to produce the supplier's XML: it goes from the supplier to the
        // restaurant, has no department and is never saved.
        EgaisOutgoingInvoice supplierInvoice = new EgaisOutgoingInvoice(EgaisOutgoingInvoiceType.WB_INVOICE_FROM_ME, EgaisApiVersion.V4,
                false, null, "supply-7", SUPPLIER_RAR_ID, FSRAR_ID, "S-7", new Date(),
                organization(SUPPLIER_RAR_ID, "Supplier"), organization(FSRAR_ID, "Restaurant"));
        supplierInvoice.setShippingDate(new Date());
        String xml = server.call(() -> {
            // Two positions with codes ending 11 and 12, forms FA-1/FB-1 and FA-2/FB-2, each 6
            // units at 250.
            for (int num = 1; num <= 2; num++) {
                EgaisOutgoingInvoiceItem item = new EgaisOutgoingInvoiceItem(num, String.valueOf(num), product("000000000000000001" + num),
                        "FA-" + num, "FB-" + num, null);
                item.setAmount(new BigDecimal("6"));
                item.setPrice(new BigDecimal("250"));
                supplierInvoice.getItems().add(item);
            }
            DocBody body = new DocBody();
            body.setWayBillV4(EgaisInvoicesV4AssemblerHandlers.assembleEgaisOutgoingInvoiceV4(supplierInvoice));
            return documents(SUPPLIER_RAR_ID, body);
        });
        // Queued without a reply id, as a document the UTM lists on its own.
        utm.addIncoming("WayBill_v4", null, xml);

        exchange();

        List<EgaisIncomingInvoice> invoices = server.call(() -> new ArrayList<>(em.getAll(EgaisIncomingInvoice.class)));
        assertEquals(1, invoices.size());
        EgaisIncomingInvoice invoice = invoices.get(0);
        assertEquals("S-7", invoice.getWbNumber());
        // The loaded invoice is expected to carry FSRAR_ID as its source RAR id.
        assertEquals(FSRAR_ID, invoice.getSourceRarId());
        // The invoice is tied to the department whose connection the exchange used.
        assertEquals(department.getId(), invoice.getDepartmentId());
        assertEquals(2, invoice.getItems().size());
        assertEquals(0, new BigDecimal("6").compareTo(invoice.getItems().get(1).getAmount()));
        assertTrue(utm.getIncoming().isEmpty());
    }

    /** A balance request goes out; the answer of the state system replaces its positions. */
    @Test
    public void balancesAreRefreshedFromTheAnswerToTheirRequest() {
        EgaisBalanceDocument request = server.call(() -> em.callTransacted(() -> {
            // A STORE balance request for the restaurant with no positions yet, saved so the
            // exchange posts it.
            EgaisBalanceDocument document = new EgaisBalanceDocument(Guid.next(), EgaisBalanceDocumentType.STORE, false, FSRAR_ID, department);
            document.setDateIncoming(new Date());
            document.save();
            return document;
        }, false));

        exchange();

        UtmStandIn.UtmDocument sent = utm.getSent().get(0);
        // The request is posted as a QueryRests_v2 query and marked SENT.
        assertEquals("QueryRests_v2", sent.getType());
        assertEquals(EgaisBalanceDocumentStatus.SENT, reloaded(request).getBalanceStatus());

        // The answer holds one packed position: 4 units of a 0.5 product made by the supplier,
        // with forms FA-99 and FB-99.
        ReplyRestsV2 rests = new ReplyRestsV2();
        rests.setRestsDate(new Date());
        rests.setProducts(new ReplyRestsV2.Products());
        StockPositionTypeV2 position = new StockPositionTypeV2();
        ProductInfoReplyV2 product = new ProductInfoReplyV2();
        product.setUnitType(WbUnitTypeProductV2.PACKED);
        product.setFullName("Vodka");
        product.setAlcCode("0000000000000000099");
        product.setCapacity(new BigDecimal("0.5"));
        ULReplyType distillery = new ULReplyType();
        distillery.setClientRegId(SUPPLIER_RAR_ID);
        distillery.setFullName("Distillery");
        product.setProducer(new OrgInfoReplyV2());
        product.getProducer().setUL(distillery);
        position.setProduct(product);
        position.setQuantity(new BigDecimal("4"));
        position.setInformF1RegId("FA-99");
        position.setInformF2RegId("FB-99");
        rests.getProducts().getStockPosition().add(position);
        DocBody body = new DocBody();
        body.setReplyRestsV2(rests);
        // Queued under the query's reply id, so the answer is matched to the balance request.
        utm.addIncoming("ReplyRests_v2", sent.getReplyId(), documents(FSRAR_ID, body));
        exchange();

        request = reloaded(request);
        assertEquals(EgaisBalanceDocumentStatus.REPLY_RECEIVED, request.getBalanceStatus());
        // The request now holds exactly the single position of the answer.
        assertEquals(1, request.getItems().size());
        assertEquals("FB-99", request.getItems().get(0).getBRegId());
        assertEquals(0, new BigDecimal("4").compareTo(request.getItems().get(0).getAmount()));
    }

    /** Without the UTM module licence the job exchanges nothing and a forced refresh is refused. */
    @Test
    public void exchangeWithoutUtmModuleLicenceIsRefused() {
        EgaisOutgoingInvoice invoice = outgoingInvoiceToSend();

        // The job is run instead of exchange(), so the licence check applies before any exchange.
        server.run(() -> server.get(EgaisUtmProcessorJob.class).executeWithTracking());
        // A forced refresh for the department is passed to refused, just like the job run.
        RpcClient.inside(server, rpc -> EgaisServer.refused(() -> rpc.call("egais", "forceRefreshUtmData", department.getId(), FSRAR_ID)));

        assertTrue(utm.getSent().isEmpty());
        // Nothing was posted, so the invoice still waits as TO_SEND.
        assertEquals(EgaisOutgoingInvoiceStatus.TO_SEND, reloaded(invoice).getStatus());
    }

    /** In db-mode the scheduler runs the job in a database session: it reads the department's connection and the licence refuses. */
    @Test
    public void inDbModeTheScheduledJobIsRefusedByTheLicence() throws Exception {
        // A separate server in db-mode that runs the UTM job every second, with the UTM URL passed
        // in its settings; try-with-resources stops it at the end.
        try (StartedServer started = new StartedServer("db-mode=true", "egais-utm-processor-interval-sec=1",
                StartedServer.EGAIS_UTM + "=" + utm.getUrl())) {
            // The whole log is the failure message, so a missing line shows what the server did
            // instead.
            assertTrue(started.log(), started.awaitLog("Failed to exchange with utm"));
            assertTrue(started.log(), started.log().contains("EgaisUtmExchangeNotLicensed"));
        }
        assertTrue(utm.getSent().isEmpty());
    }

    /** A UTM that does not answer fails the exchange; the invoice waits for the next one. */
    @Test
    public void utmDownFailsTheExchangeAndTheInvoiceWaits() {
        EgaisOutgoingInvoice invoice = outgoingInvoiceToSend();
        // The UTM is stopped before the exchange, so the connection fails.
        utm.stop();

        try {
            exchange();
            // Reached only if the exchange returns normally despite the stopped UTM.
            fail("exchanged with a UTM that is down");
        } catch (DisplayableException expected) {
            // the connection error, shown to the user
        }
        // The failed exchange leaves the invoice TO_SEND for the next run.
        assertEquals(EgaisOutgoingInvoiceStatus.TO_SEND, reloaded(invoice).getStatus());
    }

    /** A ticket that is no document is set aside with the reason and deleted on the UTM; the invoice keeps its status. */
    @Test
    public void malformedTicketIsSetAside() {
        EgaisOutgoingInvoice invoice = outgoingInvoiceToSend();
        exchange();
        // The first exchange posts the invoice and sets it SENT; the broken ticket is then queued
        // under that post's reply id.
        String replyId = utm.getSent().get(0).getReplyId();

        // Elements that never close, so the ticket cannot be parsed.
        utm.addIncoming("Ticket", replyId, "<ns:Documents xmlns:ns=\"http://fsrar.ru/WEGAIS/WB_DOC_SINGLE_01\"><ns:Document>");
        exchange();

        // The unreadable ticket does not change the invoice, which stays SENT.
        assertEquals(EgaisOutgoingInvoiceStatus.SENT, reloaded(invoice).getStatus());
        String[] errors = new File(exchange, "error").list();
        // Two files are expected in the error folder; on failure, their names are shown.
        assertEquals(Arrays.toString(errors), 2, errors.length);
        List<UtmDocumentStatus> statuses = server.call(() -> new ArrayList<>(em.getAll(UtmDocumentStatus.class)));
        assertEquals(1, statuses.size());
        // One document status is stored for the ticket, in the ERROR state.
        assertEquals(UtmDocumentStatus.UtmDocumentState.ERROR, statuses.get(0).getStatus());
    }
}
