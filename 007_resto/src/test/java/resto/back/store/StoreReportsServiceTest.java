/*
 * Checks the store operations report end to end. Each test writes documents through a shared
 * fixture on a day picked at random, then asks the server for the report over RPC and checks its
 * totals and rows. Quantities and sums go in as strings and come back as BigDecimal values. They
 * are compared by compareTo, or as plain strings built from stripped values, so that differences
 * in scale never fail a check.
 */
package resto.back.store;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;

import resto.back.documents.DocumentType;
import resto.back.reports.store_operations.StoreOperationsReport;
import resto.back.reports.store_operations.StoreOperationsReportItem;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The store operations report shows what came to the store and what left it in the period, at
 * cost, between the store's balances at its start and its end.
 */
public class StoreReportsServiceTest {

    /**
     * JUnit 4 makes a new test instance for each test method, so each test gets its own fixture.
     * Its store, server, expense account, supplier and entity manager are used below.
     */
    private final StoreFixture data = new StoreFixture(StoreReportsService.class, StoreReportManagerSetupList.class,
            SalesDocument.class, SalesDocumentItem.class);
    /** A day of its own, so that the documents of other runs do not count. */
    private final LocalDate day = new LocalDate(1990, 1, 1).plusDays(ThreadLocalRandom.current().nextInt(10_000));

    /**
     * Both bounds are whole days, converted to java.util.Date at their start. The report is asked
     * for one store and for the income, write-off and sales types, with the two flags passed as
     * they stand. A result of any other type fails the cast.
     */
    private StoreOperationsReport report(RpcClient rpc, LocalDate from, LocalDate to) throws Exception {
        return (StoreOperationsReport) rpc.call("storeReports", "getStoreOperationsReport", from.toDate(), to.toDate(),
                Collections.singleton(data.store), Arrays.asList(DocumentType.INCOMING_INVOICE, DocumentType.WRITEOFF_DOCUMENT, DocumentType.SALES_DOCUMENT),
                true, false);
    }

    /**
     * Stripping trailing zeros makes 5.000 and 5 print alike, and toPlainString keeps the result
     * out of exponent form: 100 strips to 1E+2 but prints as 100.
     */
    private static String amountAndSum(StoreOperationsReportItem item) {
        return item.getAmount().stripTrailingZeros().toPlainString() + " " + item.getSum().stripTrailingZeros().toPlainString();
    }

    @Test
    public void balancesAfterAnIncomingInvoiceAndAWriteoff() {
        data.income(day.toDateTimeAtStartOfDay().plusHours(10).toDate(), "5", "100");
        // Two hours after the income, so the write-off meets a balance of 5 units worth 100.
        data.writeoff(day.toDateTimeAtStartOfDay().plusHours(12).toDate(), "2");
        RpcClient.inside(data.server, rpc -> {
            StoreOperationsReport report = report(rpc, day, day);
            // A zero start balance needs the store to hold nothing before this day.
            assertEquals(0, report.getStartSum().signum());
            // compareTo is used because BigDecimal.equals also compares scale, so 100 and 100.00
            // would differ under it.
            assertEquals(0, new BigDecimal("100").compareTo(report.getSumIncome()));
            // the write-off at the average cost of the store's balance: 2 of 5 that cost 100
            assertEquals(0, new BigDecimal("40").compareTo(report.getSumOutcome()));
            assertEquals(0, new BigDecimal("60").compareTo(report.getEndSum()));
            List<StoreOperationsReportItem> items = report.getItems();
            // The row order of the report is not relied on. Boolean.compare with b first puts
            // incoming rows (true) before outgoing ones.
            items.sort((a, b) -> Boolean.compare(b.isIncoming(), a.isIncoming()));
            assertEquals("5 100", amountAndSum(items.get(0)));
            assertEquals(DocumentType.INCOMING_INVOICE, items.get(0).getDocumentType());
            // Outgoing rows carry a negative amount and sum: 2 units at 100 / 5 = 20 each give -2
            // -40.
            assertEquals("-2 -40", amountAndSum(items.get(1)));
            assertEquals(data.expenses, items.get(1).getExpenseAccount());

            // the next day: no operations, the balance carried over
            StoreOperationsReport next = report(rpc, day.plusDays(1), day.plusDays(1));
            assertTrue(next.getItems().isEmpty());
            // The end balance of the day before becomes the start balance, and with no rows the
            // end balance stays equal to it.
            assertEquals(0, new BigDecimal("60").compareTo(next.getStartSum()));
            assertEquals(0, new BigDecimal("60").compareTo(next.getEndSum()));
        });
    }

    @Test
    public void saleIsAnOperationOfItsDocumentType() {
        data.income(day.toDateTimeAtStartOfDay().plusHours(10).toDate(), "5", "100");
        DateTime noon = day.toDateTimeAtStartOfDay().plusHours(12);
        // The sale is given 95, but the report shows it at cost, 3 × 20 = 60, not at that figure.
        data.sale(noon, null, "3", "95");
        data.writeoff(noon.plusHours(1).toDate(), "1");
        RpcClient.inside(data.server, rpc -> {
            StoreOperationsReport report = report(rpc, day, day);
            // the sale of 3 and the write-off of 1 at 20 a unit: 100 - 80 is the end balance
            assertEquals(0, new BigDecimal("80").compareTo(report.getSumOutcome()));
            assertEquals(0, new BigDecimal("20").compareTo(report.getEndSum()));
            // anyMatch is used because the rows of the sale and of the write-off come in no fixed
            // order.
            assertTrue(report.getItems().stream().anyMatch(item -> item.getDocumentType() == DocumentType.SALES_DOCUMENT
                    && "-3 -60".equals(amountAndSum(item))));
        });
    }

    @Test
    public void reportLayoutIsSavedUnderItsNameAndRemoved() {
        RpcClient.inside(data.server, rpc -> {
            // Saves a layout named Mine, of the store operations type, with the fixture's supplier
            // and a true flag.
            rpc.call("storeReports", "addStoreReportManagerSetup", "Mine", "<layout/>", data.supplier, true,
                    StoreReportManagerSetupType.STORE_OPERATIONS);
            StoreReportManagerSetupList list = data.em.getSingleton(StoreReportManagerSetupList.class);
            // Layouts are kept by setup type first, then by name.
            assertEquals("<layout/>", list.getList().get(StoreReportManagerSetupType.STORE_OPERATIONS).get("Mine").getLayout());
            rpc.call("storeReports", "removeStoreReportManagerSetup", "Mine", StoreReportManagerSetupType.STORE_OPERATIONS);
            // The singleton read before the removal is checked again, so the test expects the
            // removal to change that same object in place.
            assertTrue(list.getList().get(StoreReportManagerSetupType.STORE_OPERATIONS).isEmpty());
        });
    }
}
