/*
 * Saves a price list and incoming invoices with explicit prices, some processed and some only
 * saved as new. It then builds the purchasing report over a period for the store through RPC, and
 * checks the price list's price against each invoice's price.
 */
package resto.back.reports.purchasing;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;

import resto.back.documents.DocumentStatus;
import resto.back.store.IncomingInvoice;
import resto.back.store.IncomingInvoiceItem;
import resto.back.store.StoreFixture;
import resto.back.store.pricelist.IndependentPriceList;
import resto.back.store.pricelist.IndependentPriceListItem;
import resto.db.Guid;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The purchasing report compares the prices of the processed incoming invoices of the period with
 * the price list in force at the invoice date.
 */
public class PurchasingReportServiceTest {

    private final StoreFixture data = new StoreFixture(PurchasingReportService.class, IndependentPriceList.class);
    /**
     * A fixed date, so the price list's window of ten days either side of it is known.
     */
    private final DateTime day = new DateTime(2022, 5, 10, 0, 0);

    /**
     * An incoming invoice of one tea line with its price, amount and sum all given; it is
     * processed at its date when process is set, and otherwise only saved as NEW.
     */
    private void invoice(Date date, String price, String amount, String sum, boolean process) {
        data.server.run(() -> {
            // The invoice number is the first 8 characters of a new Guid.
            IncomingInvoice invoice = new IncomingInvoice(date, data.supplier, Guid.next().toString().substring(0, 8));
            invoice.addItem(new IncomingInvoiceItem(invoice, 1, data.tea, data.store, new BigDecimal(price), new BigDecimal(amount),
                    new BigDecimal(sum), null, null));
            data.em.runTransacted(() -> {
                if (process) {
                    invoice.saveAndProcess(null, date);
                } else {
                    invoice.saveWithStatus(DocumentStatus.NEW);
                }
            });
        });
    }

    @SuppressWarnings("unchecked")
    private List<PurchasingReportRecord> report(Date from, Date to) {
        List<PurchasingReportRecord> result = new ArrayList<>();
        // The lambda cannot assign a local, so it fills the list created outside it.
        RpcClient.inside(data.server, rpc -> result.addAll((java.util.Collection<PurchasingReportRecord>)
                rpc.call("purchasingReport", "buildReport", from, to, null, Collections.singleton(data.store))));
        return result;
    }

    @Test
    public void invoicePriceIsComparedWithThePriceListOfItsDate() {
        data.server.run(() -> data.em.runTransacted(() -> {
            // The price list is in force from ten days before the day to ten days after it.
            IndependentPriceList priceList = new IndependentPriceList(day.minusDays(10).toDate(), day.plusDays(10).toDate());
            priceList.setItems(Collections.singletonList(new IndependentPriceListItem(data.tea, Guid.EMPTY, new BigDecimal("16"), null)));
            data.em.save(priceList);
        }));
        // 5 units at 20 for 100, at 10:00 within the price list.
        invoice(day.plusHours(10).toDate(), "20", "5", "100", true);
        // not processed: not in the report
        invoice(day.plusHours(11).toDate(), "25", "1", "25", false);
        // after the price list: no price to compare with
        invoice(day.plusDays(11).toDate(), "30", "1", "30", true);

        // The one-day period holds the processed invoice and the NEW one, and only the processed
        // one is reported.
        List<PurchasingReportRecord> records = report(day.toDate(), day.plusDays(1).toDate());
        assertEquals(1, records.size());
        PurchasingReportRecord record = records.get(0);
        assertEquals(0, new BigDecimal("16").compareTo(record.getSupplierPrice()));
        // Deviation 20 - 16 = 4, which is 4 / 16 = 25% of the list price.
        assertEquals(0, new BigDecimal("4").compareTo(record.getDeviation()));
        assertEquals(0, new BigDecimal("25").compareTo(record.getDeviationPercent()));

        // The invoice of day + 11 is after the price list ends on day + 10, so there is no list
        // price.
        records = report(day.plusDays(11).toDate(), day.plusDays(12).toDate());
        assertEquals(1, records.size());
        assertNull(records.get(0).getSupplierPrice());
    }

    @Test
    public void itemOfAnAmountAndASumIsPricedByThem() {
        // as the database shrink makes the items of its invoices
        data.income(day.plusHours(10).toDate(), "4", "90");
        List<PurchasingReportRecord> records = report(day.toDate(), day.plusDays(1).toDate());
        assertEquals(1, records.size());
        // Given only the amount and the sum, the price is the sum over the amount: 90 / 4 = 22.5.
        assertEquals(0, new BigDecimal("22.5").compareTo(records.get(0).getPrice()));
    }
}
