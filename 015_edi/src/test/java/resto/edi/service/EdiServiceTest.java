/*
 * Exercises the EDI service over RPC, and ManualInvoiceProcessing directly, on a server loaded
 * with the EDI, store and corporation entities. saved builds entities from XML field snippets, and
 * confirmedOrder uses it to assemble the predefined EDI system, a supplier, a store and a
 * confirmed order. refused passes only when a call fails with a displayable error. The tests cover
 * the life of an external system, the protection of the predefined system, an unreachable FTP
 * server, despatch in a closed period, and invoice sums from a changed line.
 */
package resto.edi.service;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import resto.DisplayableException;
import resto.RestoException;
import resto.TestServer;
import resto.back.store.IncomingInvoice;
import resto.back.store.IncomingInvoiceItem;
import resto.back.store.MeasureUnit;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.chain.corporation.Corporation;
import resto.chain.corporation.Department;
import resto.db.CachedEntity;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.db.XMLConverter;
import resto.edi.documents.EdiIncomingInvoice;
import resto.edi.documents.EdiOrderDocument;
import resto.edi.documents.EdiOrderItem;
import resto.edi.documents.EdiOrderStatus;
import resto.edi.systems.EdiSystem;
import resto.edi.systems.EdiSystemType;
import resto.event.UserActionEvent;
import resto.event.UserEvent;
import resto.front.User;
import resto.replication.ServerInstance;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The EDI systems as the back office keeps them through the {@code edi} service: an external
 * system is created, renamed, deleted and restored; the Kontur system cannot be deleted; a Kontur
 * FTP server that cannot be reached is reported to the user; an order of a closed period is
 * despatched by hand with its invoice.
 */
public class EdiServiceTest {

    private final TestServer server = new TestServer(EdiService.class, EdiSystem.class, EdiOrderDocument.class,
            EdiOrderItem.class, EdiIncomingInvoice.class, IncomingInvoice.class, IncomingInvoiceItem.class, User.class,
            Product.class, MeasureUnit.class, Store.class, Department.class, Corporation.class, ServerInstance.class, UserEvent.class, UserActionEvent.class).loaded(0);
    private final EntityManager em = server.entityManager;

    /**
     * Like Runnable but allowed to throw checked exceptions, so an rpc.call can be handed to
     * refused.
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only if the call throws with a DisplayableException in its cause chain. fail throws
     * an AssertionError, which is not an Exception, so a call that succeeds escapes the catch and
     * fails the test.
     */
    private static void refused(Call call) throws Exception {
        try {
            call.run();
            fail("not refused");
        } catch (Exception expected) {
            assertNotNull(expected.toString(), RestoException.getCauseOfType(expected, DisplayableException.class));
        }
    }

    @Test
    public void externalSystemIsCreatedRenamedDeletedAndRestored() {
        RpcClient.inside(server, rpc -> {
            Guid id = Guid.next();
            rpc.call("edi", "createExternalEdiSystem", id, "Supplier API");
            EdiSystem system = em.getStrict(EdiSystem.class, id);
            assertEquals("Supplier API", system.getName());
            assertEquals(EdiSystemType.EXTERNAL_EDI_SYSTEM, system.getSystemType());

            // The third argument true marks the system deleted in the same call that renames it.
            rpc.call("edi", "updateExternalEdiSystem", id, "Supplier API 2", true);
            assertEquals("Supplier API 2", em.getStrict(EdiSystem.class, id).getName());
            assertTrue(em.getStrict(EdiSystem.class, id).isDeleted());

            // false restores the listed systems.
            rpc.call("edi", "deleteOrRestoreEdiSystems", Collections.singletonList(id), false);
            assertFalse(em.getStrict(EdiSystem.class, id).isDeleted());
        });
    }

    @Test
    public void konturSystemIsNotDeletedAndUnreachableFtpServerIsReported() {
        RpcClient.inside(server, rpc -> {
            Guid kontur = PredefinedGuids.EDI_SYSTEM_KONTUR_GUID.getId();
            // The predefined EDI system must exist for the delete request to be refused, and it
            // stays undeleted afterwards.
            em.runTransacted(() -> em.save(new EdiSystem(kontur, "Kontur", EdiSystemType.KONTUR_EDI_SYSTEM)));
            refused(() -> rpc.call("edi", "deleteOrRestoreEdiSystems", Collections.singletonList(kontur), true));
            assertFalse(em.getStrict(EdiSystem.class, kontur).isDeleted());

            int closedPort;
            // Port 0 binds a free ephemeral port; closing the socket at once leaves that port with
            // no listener, so the connection test cannot reach it.
            try (ServerSocket socket = new ServerSocket(0)) {
                closedPort = socket.getLocalPort();
            }
            refused(() -> rpc.call("edi", "testKonturFtpConnection", "127.0.0.1", closedPort, "user", "secret"));
        });
    }

    /**
     * The order and the invoice made of it may not be written in a closed period: the order sent
     * by the client is checked against its cached version, which must differ in system fields only.
     */
    @Test
    public void orderOfClosedPeriodIsDespatchedWithItsInvoice() {
        // The order is saved in its own transaction while its date still lies in an open period.
        EdiOrderDocument order = server.call(() -> em.callTransacted(this::confirmedOrder));
        // Moving the period start to now closes the period that holds the order's earlier incoming
        // date.
        server.run(() -> server.entityManager.setPeriodStartDate(new Date()));

        RpcClient.inside(server, rpc -> {
            // The order sent is the copy read back before the period was closed, as a client would
            // hold it.
            rpc.call("edi", "despatchOrdersManually", Collections.singletonList(order), true);
            assertEquals(order.getId(), em.getAll(EdiIncomingInvoice.class).iterator().next().getEdiOrder().getId());
            // Despatch creates an invoice linked to the order and sets the order's EDI status to
            // DESPATCHED.
            assertEquals(EdiOrderStatus.DESPATCHED, em.getStrict(EdiOrderDocument.class, order.getId()).getEdiStatus());
        });
    }

    /** A line that the supplier changed goes into the invoice with the sums that the supplier confirmed. */
    @Test
    public void invoiceOfAConfirmedOrderTakesTheConfirmedSumsOfAChangedLine() {
        RpcClient.inside(server, rpc -> {
            // Order, unit, product and line are built in one transaction, and the invoice is made
            // from the order within it.
            IncomingInvoiceItem item = em.callTransacted(() -> {
                EdiOrderDocument order = confirmedOrder();
                MeasureUnit kg = saved(MeasureUnit.class, "<name>kg</name><code>166</code>");
                Product tea = saved(Product.class, "<name>Tea</name><type>GOODS</type><mainUnit>" + kg.getId() + "</mainUnit>");
                // The line was ordered as 10 kg at 10 (100, or 120 with VAT) and confirmed by the
                // supplier as 8 kg at 10 (80, or 96 with VAT), with status CHANGED.
                order.addItem(XMLConverter.INSTANCE.fromXmlString(EdiOrderItem.class, "<r eid=\"" + Guid.next() + "\"><num>1</num>"
                        + "<ediOrder>" + order.getId() + "</ediOrder><status>CHANGED</status><product>" + tea.getId() + "</product>"
                        + "<ediAmountUnit>" + kg.getId() + "</ediAmountUnit><amount>10</amount><price>10</price><sum>100</sum>"
                        + "<sumWithVAT>120</sumWithVAT><confirmedEdiAmountUnit>" + kg.getId() + "</confirmedEdiAmountUnit>"
                        + "<confirmedAmount>8</confirmedAmount><confirmedOnePlaceAmount>1</confirmedOnePlaceAmount>"
                        + "<confirmedPrice>10</confirmedPrice><confirmedSum>80</confirmedSum><confirmedSumVAT>96</confirmedSumVAT></r>"));
                return ManualInvoiceProcessing.createInvoice(order, "INV-1", new Date()).getItems().get(0);
            });
            // The invoice line takes the confirmed 8, not the ordered 10; its sum is the confirmed
            // 96 with VAT and 80 without.
            assertEquals(0, new BigDecimal("8").compareTo(item.getAmount()));
            assertEquals(0, new BigDecimal("96").compareTo(item.getSum()));
            assertEquals(0, new BigDecimal("80").compareTo(item.getSumWithoutNds()));
        });
    }

    /** A Kontur order of a supplier, confirmed by the supplier, saved. */
    private EdiOrderDocument confirmedOrder() {
        // Uses the predefined EDI system id, which the supplier and the order both point to; both
        // callers run this inside a transaction.
        EdiSystem kontur = new EdiSystem(PredefinedGuids.EDI_SYSTEM_KONTUR_GUID.getId(), "Kontur", EdiSystemType.KONTUR_EDI_SYSTEM);
        em.save(kontur);
        // An empty server instance record and a corporation with its currency's ISO name are saved
        // before the department and store that the order references.
        saved(ServerInstance.class, "");
        saved(Corporation.class, "<name>Corporation</name><currency><isoName>RUB</isoName></currency>");
        Department department = saved(Department.class, "<name>Restaurant</name>");
        Store store = saved(Store.class, "<name>Main store</name><department>" + department.getId() + "</department>");
        // The seller is a supplier user bound to the EDI system, and the order names it as seller.
        User seller = saved(User.class, "<name>Supplier</name><supplier>true</supplier><ediSystem>" + kontur.getId() + "</ediSystem>");
        return saved(EdiOrderDocument.class, "<documentNumber>ORD-1</documentNumber><dateIncoming>2020-03-02T10:00:00.000+00:00</dateIncoming>"
                + "<status>PROCESSED</status><ediSystem>" + kontur.getId() + "</ediSystem><ediStatus>CONFIRMED</ediStatus>"
                + "<seller>" + seller.getId() + "</seller><store>" + store.getId() + "</store>");
    }

    /** An entity as the back office writes it (the XML of its fields), saved. */
    private <T extends CachedEntity> T saved(Class<T> type, String fieldsXml) {
        // Wraps the field XML in an r element with a new eid, converts it to the given type
        // through XMLConverter and saves it with the entity manager.
        T entity = XMLConverter.INSTANCE.fromXmlString(type, "<r eid=\"" + Guid.next() + "\">" + fieldsXml + "</r>");
        em.save(entity);
        return entity;
    }
}
