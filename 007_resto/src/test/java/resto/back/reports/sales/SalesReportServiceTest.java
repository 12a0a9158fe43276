/*
 * Checks the sales report service through RPC on a fixture server that holds one store and a tea
 * product, with an income and sales on one random day. Sales of one product are summed into one
 * row with amount, sum and cost. The session query filters by the chosen document types whether
 * the store list is null or empty.
 */
package resto.back.reports.sales;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.joda.time.LocalDate;
import org.junit.Test;

import resto.back.documents.DocumentType;
import resto.back.store.OutgoingInvoice;
import resto.back.store.OutgoingInvoiceItem;
import resto.back.store.SalesDocument;
import resto.back.store.SalesDocumentItem;
import resto.back.store.Store;
import resto.back.store.StoreFixture;
import resto.db.Guid;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The sales report adds up the processed sales documents of the period by product: the amount
 * sold, the revenue and the cost of what was written off the store.
 */
public class SalesReportServiceTest {

    private final StoreFixture data = new StoreFixture(SalesReportService.class, SalesDocument.class, SalesDocumentItem.class,
            OutgoingInvoice.class, OutgoingInvoiceItem.class);
    /**
     * nextInt(10_000) yields 0 to 9999, so the day falls within about 27 years from 1990; the
     * tests only compare that day with itself and the next.
     */
    private final LocalDate day = new LocalDate(1990, 1, 1).plusDays(ThreadLocalRandom.current().nextInt(10_000));

    /**
     * Records a sale of tea at the given hour of the test day with no session id; amount and sum
     * are decimal strings.
     */
    private void sale(int hour, String amount, String sum) {
        data.sale(day.toDateTimeAtStartOfDay().plusHours(hour), null, amount, sum);
    }

    @SuppressWarnings("unchecked")
    private List<DishSale> report(RpcClient rpc, LocalDate from, LocalDate to) throws Exception {
        // Asks for the report of one store over from..to, limited to sales documents; the
        // unchecked cast takes the result as a list of DishSale without checking its elements.
        return (List<DishSale>) rpc.call("salesReport", "getPeriodSalesByDepartments", from.toDate(), to.toDate(), null,
                Collections.singletonList(data.store), Collections.singletonList(DocumentType.SALES_DOCUMENT), false, false);
    }

    @Test
    public void salesOfTwoDocumentsAddUpByProduct() {
        data.income(day.toDateTimeAtStartOfDay().plusHours(9).toDate(), "5", "100");
        sale(12, "2", "60");
        sale(13, "1", "35");

        RpcClient.inside(data.server, rpc -> {
            List<DishSale> sales = report(rpc, day, day);
            assertEquals(1, sales.size());
            DishSale tea = sales.get(0);
            assertEquals(data.tea, tea.getProduct());
            // The two sales add up: 2 + 1 = 3 units and 60 + 35 = 95. compareTo is used because
            // BigDecimal.equals would also compare the scale.
            assertEquals(0, new BigDecimal("3").compareTo(tea.getAmount()));
            assertEquals(0, new BigDecimal("95").compareTo(tea.getSum()));
            // at the average cost of the store's balance, 20 a unit
            assertEquals(0, new BigDecimal("60").compareTo(tea.getCost()));

            // The following day has no documents, so its report is an empty list rather than a row
            // of zeros.
            assertTrue(report(rpc, day.plusDays(1), day.plusDays(1)).isEmpty());
        });
    }

    @Test
    public void salesOfASessionKeepToTheChosenDocumentTypesWithoutStores() {
        Guid session = Guid.next();
        data.income(day.toDateTimeAtStartOfDay().plusHours(9).toDate(), "5", "100");
        data.sale(day.toDateTimeAtStartOfDay().plusHours(12), session, "2", "60");

        RpcClient.inside(data.server, rpc -> {
            // the session's sales document is not an outgoing invoice
            for (List<Store> stores : Arrays.asList(null, Collections.<Store>emptyList())) {
                // A null store list and an empty one must be taken alike; the outgoing-invoice
                // filter leaves nothing for this session.
                assertTrue(((List<?>) rpc.call("salesReport", "getSalesBySessionIdsByDepartments", Collections.singletonList(session),
                        null, stores, Collections.singletonList(DocumentType.OUTGOING_INVOICE))).isEmpty());
            }
            // With the sales document type, the same session gives exactly one row without any
            // store list.
            assertEquals(1, ((List<?>) rpc.call("salesReport", "getSalesBySessionIdsByDepartments", Collections.singletonList(session),
                    null, null, Collections.singletonList(DocumentType.SALES_DOCUMENT))).size());
        });
    }
}
