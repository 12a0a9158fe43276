/*
 * Starts two TransferServer instances, exposes the second on loopback and points the first's
 * export settings at it. It then exports reference data and the sales of one closed session, and
 * inspects the second server's entities. Order matters: departments and the cash payment type must
 * exist on both servers before sales arrive, the sales are imported and flushed on the first
 * before export, and the second is flushed before its documents are read. Two smaller tests check
 * that an empty sales import is refused and that reading invoice headers from the database gives
 * an empty list on a fresh server.
 */
package resto.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;

import resto.DisplayableException;
import resto.back.accounting.CashOrderTransaction;
import resto.back.sales.CloseSessionEvent;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.back.store.AssemblyChart;
import resto.back.store.AssemblyChartTable;
import resto.back.store.Product;
import resto.back.store.recompute.ProductSizeAssemblyStrategy;
import resto.back.store.SalesDocument;
import resto.back.store.SalesDocumentItem;
import resto.chain.corporation.Department;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.front.CafeSessionProperties;
import resto.front.CafeSetup;
import resto.front.order.OrderItem;
import resto.front.payment.CashPaymentType;
import resto.localization.generated.RestoServerErrors;
import resto.rpc.LoopbackServer;
import resto.rpc.RpcClient;
import resto.salesdata.CafeSessionSalesData;
import resto.salesdata.OrderSalesData;
import resto.transfer.dao.DbTransferDao;
import resto.transfer.documents.ExternalDocumentType;
import resto.utils.DateUtils;

/**
 * A server exports its reference data and the sales of its closed cash sessions to the server its
 * export settings name (a second server on loopback, reached through its remote services): the
 * other server holds the same products and charts, and the same sessions with their orders, sales
 * and payments, processed into a sales document.
 */
public class SalesExportTest {

    /**
     * One id shared by both servers, so a cash payment made on the first is found on the second.
     */
    private static final Guid CASH = Guid.next();

    @Test
    public void referenceDataAndSalesOfAClosedSessionGoToTheExportServer() throws Exception {
        // Resources close in reverse order, so the loopback endpoint goes before b, and b before
        // a.
        try (TransferServer a = new TransferServer(); TransferServer b = new TransferServer();
             LoopbackServer bOnLoopback = new LoopbackServer(b.server)) {
            pointExportAt(a, bOnLoopback);
            // Sales refer to departments, which the second server must know under the same ids.
            shareDepartments(a, b);
            // the cash payment type both servers know (as servers of one chain do)
            for (TransferServer server : new TransferServer[]{a, b}) {
                server.transacted(() -> {
                    // Created inside the transaction only through its constructor, with the same
                    // CASH id on each server.
                    new CashPaymentType(CASH, "Cash", null);
                    return null;
                });
            }

            Product borscht = a.transacted(() -> {
                // A dish at 250 whose chart, valid from today, takes 0.3 of beet per portion.
                Product dish = Product.createDish("Borscht", null, "101", new BigDecimal("250"), null);
                Product beet = Product.createAccountable("Beet", null, "201");
                AssemblyChart chart = new AssemblyChart(Guid.next(), DateUtils.truncateToDay(new Date()), dish, ProductSizeAssemblyStrategy.COMMON);
                chart.addItem(Guid.next(), beet, null, new BigDecimal("0.3"));
                AssemblyChartTable.getInstance().insertItem(chart, true);
                return dish;
            });

            a.rpc(rpc -> rpc.call("export", "exportReferenceData", new Date()));
            b.run(() -> {
                Product copy = RestoServiceLocator.get(EntityManager.class).get(Product.class, borscht.getId());
                assertNotNull("the product was not imported", copy);
                assertEquals("Borscht", copy.getName());
                // stripTrailingZeros then setScale(0) normalise the price for equals: a stored
                // 250.00 becomes 2.5E+2 and then 250.
                assertEquals(new BigDecimal("250"), copy.getDefaultSalePrice().stripTrailingZeros().setScale(0));
                AssemblyChart chart = AssemblyChartTable.getInstance().getByDate(copy, new Date());
                assertNotNull("the chart was not imported", chart);
                assertEquals("Beet", chart.getItems().get(0).getProduct().getName());
            });

            // a closed session of the export server, with an order of two portions paid by cash
            Guid sessionId = Guid.next();
            Date closed = new Date();
            CafeSessionSalesData sales = a.call(() -> closedSession(sessionId, closed, borscht));
            // The session is first imported into the exporting server and flushed, so that the
            // export finds it.
            a.rpc(rpc -> rpc.call("import", "importSalesData", Collections.singletonList(sales)));
            a.flush();

            a.rpc(rpc -> rpc.call("export", "exportSalesBySessions", Collections.singleton(sessionId), false));
            // An error raised while the loopback server handled a request is recorded there, and
            // it is rethrown here so the test fails with it.
            if (bOnLoopback.failure.get() != null) {
                throw new AssertionError(bOnLoopback.failure.get());
            }
            b.flush();
            b.run(() -> {
                EntityManager em = RestoServiceLocator.get(EntityManager.class);
                java.util.Collection<SalesDocument> documents = em.getAll(SalesDocument.class);
                SalesDocument document = null;
                // Keeps the last document whose session id matches, since other sales documents
                // may be present.
                for (SalesDocument candidate : em.getAll(SalesDocument.class)) {
                    if (sessionId.equals(candidate.getSessionId())) {
                        document = candidate;
                    }
                }
                assertNotNull("no sales document of the session: " + documents, document);
                SalesDocumentItem item = document.getItems().get(0);
                assertEquals(borscht.getId(), item.getProduct().getId());
                assertEquals(0, new BigDecimal("2").compareTo(item.getAmount()));
                // 2 portions at 250 give 500, equal to the cash paid.
                assertEquals(0, new BigDecimal("500").compareTo(item.getSumAfterDiscount()));
            });
        }
    }

    @Test
    public void importingNoSalesIsRefused() throws Exception {
        try (TransferServer a = new TransferServer()) {
            try {
                // An empty list of sessions must be refused.
                a.rpc(rpc -> rpc.call("import", "importSalesData", Collections.emptyList()));
                fail("an empty import of sales was taken");
            } catch (AssertionError e) {
                Throwable cause = e.getCause();
                while (cause != null && !(cause instanceof DisplayableException)) {
                    cause = cause.getCause();
                }
                assertNotNull(String.valueOf(e.getCause()), cause);
                // The message must contain the localized NoSalesData text.
                assertTrue(cause.getMessage(), cause.getMessage().contains(
                        resto.localization.LocalizationUtil.getMessage(RestoServerErrors.NoSalesData)));
            }
        }
    }

    @Test
    public void headersOfIncomingAndOutgoingInvoicesAreReadTogether() throws Exception {
        try (TransferServer a = new TransferServer()) {
            // outside the AEM context the headers are read by queries to the database
            a.run(() -> assertEquals(Collections.emptyList(), HibernateSession.execReadonly(() -> new DbTransferDao().getDocumentHeaders(
                    EnumSet.of(ExternalDocumentType.INCOMING_INVOICE, ExternalDocumentType.OUTGOING_INVOICE), false))));
        }
    }

    /** The export settings of the server name the other one, with the user the export signs in as. */
    static void pointExportAt(TransferServer server, LoopbackServer other) {
        // The address is the loopback URL of the other server; the user name and password are
        // those the export signs in with.
        server.transacted(() -> {
            CafeSetup cafe = CafeSetup.getCafe();
            cafe.setSetting("exportServerAddress", other.url());
            cafe.setSetting("exportServerUsername", "admin");
            cafe.setSetting("exportServerPassword", "secret");
            return null;
        });
    }

    /**
     * The other server knows the departments of the server (as the servers of a chain do), under
     * its own legal person.
     */
    static void shareDepartments(TransferServer server, TransferServer other) {
        // Non-deleted copies of the first server's departments, read in that server's own context.
        List<Department> departments = server.call(() -> RestoServiceLocator.get(EntityManager.class).getAllNotDeletedCopy(Department.class));
        other.transacted(() -> {
            EntityManager em = RestoServiceLocator.get(EntityManager.class);
            // The first non-deleted department of the other server supplies the parent under which
            // the copies are made, and each copy keeps its id and name.
            Department own = em.getAllNotDeletedCopy(Department.class).get(0);
            for (Department department : departments) {
                new Department(department.getId(), department.getName(), own.getParent(), true);
            }
            return null;
        });
    }

    private static CafeSessionSalesData closedSession(Guid sessionId, Date closed, Product dish) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        CafeSessionProperties session = new CafeSessionProperties(sessionId, 7);
        CloseSessionEvent close = new CloseSessionEvent(closed, null, null, session);
        // The close event carries the session, and the cash register number is set on it; the
        // order below holds one item of the dish in amount 2.
        close.setCashRegNumber(3);
        OrderPaymentEvent order = new OrderPaymentEvent(Guid.next(), Guid.next(), 1, closed, session);
        OrderItem orderItem = new OrderItem(Guid.next(), dish, null);
        orderItem.setAmount(new BigDecimal("2"));
        ItemSaleEvent sale = new ItemSaleEvent(order, orderItem, false, false);
        // Paid in full in cash, 500, to the cafe's cash assets account with the shared payment
        // type.
        CashOrderTransaction cash = new CashOrderTransaction(em.get(CashPaymentType.class, CASH), new BigDecimal("500"), order,
                CafeSetup.getCafe().getAccounts().getCashAssets());
        OrderSalesData orderData = new OrderSalesData(order, Collections.singletonList(sale), Collections.emptyList(),
                Collections.singletonList(cash), Collections.emptyList());
        // The order's aggregated sums are recomputed from the sale and the payment before the data
        // is packed into the session.
        orderData.recomputeAggregatedSums();
        return new CafeSessionSalesData(close, Collections.singletonList(orderData));
    }
}
