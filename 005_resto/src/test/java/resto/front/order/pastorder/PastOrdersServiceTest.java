/*
 * Tests the search for paid orders by number through the pastOrders remote service. Each test
 * saves a closed shift and its order payment events through Hibernate inside a test server. It
 * then calls getPastOrdersByNumber through an RpcClient and reads the fields of the returned
 * orders out of the response XML with XPath. Every sale time is a minute offset from shiftStart,
 * and the search window runs from shiftStart to a chosen minute. A shift that has no close event
 * makes the call fail.
 */
package resto.front.order.pastorder;

import com.google.common.base.Throwables;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import resto.TestServer;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.OrderPaymentTransaction;
import resto.back.sales.CloseSessionEvent;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.back.store.Product;
import resto.back.store.ProductType;
import resto.back.vatinvoice.model.DetailedVatInvoice;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.event.UserActionEvent;
import resto.front.CafeSessionProperties;
import resto.front.card_processing.CardTransaction;
import resto.front.card_processing.hrs.HrsCardTransaction;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The front finds paid orders through the {@code pastOrders} service, in the sales the database
 * keeps.
 */
public class PastOrdersServiceTest {

    /**
     * Milliseconds in an hour, so shiftStart always falls on a whole hour.
     */
    private static final long HOUR = 3_600_000L;

    /**
     * The server knows only the classes listed here: the service under test and the entities the
     * tests save or need tables for. createSchema builds those tables before any test runs.
     */
    private final TestServer server = new TestServer(PastOrdersService.class, Product.class,
            OrderPaymentEvent.class, ItemSaleEvent.class, UserActionEvent.class, CloseSessionEvent.class,
            AccountingTransaction.class, OrderPaymentTransaction.class, CardTransaction.class, HrsCardTransaction.class,
            DetailedVatInvoice.class).createSchema();
    /**
     * The orders of a test are closed in an hour of their own, far in the past, so that orders
     * left in the database by other runs are not found.
     */
    private final Date shiftStart = new Date(ThreadLocalRandom.current().nextLong(200_000L) * HOUR);
    /**
     * A fresh id for each test instance keeps this product apart from products saved by other
     * runs.
     */
    private final Product tea = new Product(Guid.next(), ProductType.DISH, "Tea", null, null);

    {
        // This instance initializer runs after the field initializers above, so the server and the
        // product already exist. The product is committed in its own transaction, so item sales
        // can refer to it.
        server.run(() -> server.entityManager.runTransacted(() -> server.entityManager.save(tea)));
    }

    /** Saves the sales of a cash register shift, as the front sends them. */
    private void saveSales(Object... events) {
        // All events are saved in one Hibernate session, in the order given.
        HibernateSession.exec(() -> {
            for (Object event : events) {
                HibernateSession.get().save(event);
            }
        });
    }

    private CafeSessionProperties closedShift() {
        // The shift number 7 is what the first test expects back as cafeSessionNumber.
        CafeSessionProperties shift = new CafeSessionProperties(Guid.next(), 7);
        // The close event at minute 50 is what lets the service accept orders of this shift, as
        // the last test shows by leaving it out.
        saveSales(new CloseSessionEvent(Guid.next(), at(50), shift, shiftStart));
        return shift;
    }

    private Date at(int minute) {
        // The long literal keeps the product in long arithmetic; for example, at(10) is shiftStart
        // plus 600000 ms.
        return new Date(shiftStart.getTime() + minute * 60_000L);
    }

    private OrderPaymentEvent order(CafeSessionProperties shift, int number, int closedAtMinute, Integer... chequeNumbers) {
        OrderPaymentEvent order = new OrderPaymentEvent(Guid.next(), Guid.next(), number, at(closedAtMinute), shift);
        // Cheque numbers are added to the order's fiscal cheque list, which the search also
        // matches.
        order.getFiscalChequeNumbers().addAll(Arrays.asList(chequeNumbers));
        return order;
    }

    /** The values at the path in the response the client got, as text. */
    private static List<String> response(RpcClient rpc, String path) throws Exception {
        // Parses the response of the client's last call, so this must come after a call.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(rpc.lastResponse())));
        NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
                .evaluate("/result/returnValue/i/" + path, document, XPathConstants.NODESET);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            values.add(nodes.item(i).getTextContent());
        }
        return values;
    }

    private List<String> foundNumbers(RpcClient rpc, int searchNumber, boolean partial, int closedBeforeMinute) throws Exception {
        // The arguments follow the method's order: number, window start, window end, partial flag.
        rpc.call("pastOrders", "getPastOrdersByNumber", searchNumber, shiftStart, at(closedBeforeMinute), partial);
        List<String> numbers = response(rpc, "number");
        // Sorting makes the assertions independent of the order of the results.
        Collections.sort(numbers);
        return numbers;
    }

    @Test
    public void paidOrderIsFoundByNumber() {
        RpcClient.inside(server, rpc -> {
            OrderPaymentEvent order = order(closedShift(), 4512, 10);
            // The item sale at minute 5 is tied to the order, closed at minute 10, by its order
            // id.
            saveSales(order, new ItemSaleEvent(Guid.next(), at(5), order.getOrderId(), tea));

            assertEquals(Collections.singletonList("4512"), foundNumbers(rpc, 4512, false, 60));
            assertEquals(Collections.singletonList(order.getOrderId().toString()), response(rpc, "orderId"));
            assertEquals(Collections.singletonList("7"), response(rpc, "cafeSessionNumber"));
            assertEquals(Collections.singletonList(tea.getId().toString()), response(rpc, "items/i/product"));
        });
    }

    @Test
    public void orderIsFoundByTheEndOfItsNumberOrItsChequeNumberIfClosedBeforeTheTimeAsked() {
        RpcClient.inside(server, rpc -> {
            CafeSessionProperties shift = closedShift();
            saveSales(order(shift, 4512, 10, 77, 112), order(shift, 3312, 30), order(shift, 1200, 20));

            // In a partial search for 12, the numbers 4512 and 3312 end in 12 but 1200 does not,
            // and all three close before minute 60.
            assertEquals(Arrays.asList("3312", "4512"), foundNumbers(rpc, 12, true, 60));
            // With the window ending at minute 30, the order 3312 that closed exactly at 30 drops
            // out, so the bound is exclusive.
            assertEquals(Collections.singletonList("4512"), foundNumbers(rpc, 12, true, 30));
            // An exact search for 77 finds 4512 through its cheque number.
            assertEquals(Collections.singletonList("4512"), foundNumbers(rpc, 77, false, 60));
            // An exact search for 12 matches no order number or cheque number.
            assertEquals(Collections.emptyList(), foundNumbers(rpc, 12, false, 60));
        });
    }

    @Test
    public void orderOfAShiftWithoutCloseIsRefused() {
        RpcClient.inside(server, rpc -> {
            // Shift 8 gets no close event.
            saveSales(order(new CafeSessionProperties(Guid.next(), 8), 4512, 10));
            try {
                rpc.call("pastOrders", "getPastOrdersByNumber", 4512, shiftStart, at(60), false);
                fail("found an order of a shift that was not closed");
            } catch (Exception expected) {
                // The refusal may arrive wrapped, so the whole causal chain is searched, with the
                // stack trace as the failure message.
                assertTrue(Throwables.getStackTraceAsString(expected),
                        Throwables.getCausalChain(expected).stream().anyMatch(e -> String.valueOf(e.getMessage())
                                .contains("cafe session has no close session event")));
            }
        });
    }
}
