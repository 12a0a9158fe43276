package resto.back.reports.goodmove;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;

import resto.back.store.StoreFixture;
import resto.back.store.recompute.AccountingMethod;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The movement of a product on a store: its operations with the running balance and, for a store
 * that costs write-offs first in first out, the incomes that each write-off used up.
 */
public class GoodMoveReportServiceTest {

    private final StoreFixture data = new StoreFixture(GoodMoveReportService.class);
    private final DateTime day = new LocalDate(1990, 1, 1).plusDays(ThreadLocalRandom.current().nextInt(10_000)).toDateTimeAtStartOfDay();

    private static String amountAndSum(ProductMoveItem item) {
        return item.getAmount().stripTrailingZeros().toPlainString() + " " + item.getSum().stripTrailingZeros().toPlainString();
    }

    @Test
    public void writeoffFromAFifoStoreIsDetailedByTheEarliestIncomes() {
        // The store's accounting method is set directly on its field, making write-offs cost first
        // in first out.
        StoreFixture.set(data.store, "accountingMethod", AccountingMethod.FIFO);
        // The incomes cost 5 a unit (4 for 20) and 8 a unit (6 for 48). Taking 5 at 8 would cost
        // 28 at the same FIFO split.
        data.income(day.plusHours(10).toDate(), "4", "20");
        data.income(day.plusHours(11).toDate(), "6", "48");
        data.writeoff(day.plusHours(12).toDate(), "5");

        RpcClient.inside(data.server, rpc -> {
            GoodMoveReportData report = (GoodMoveReportData) rpc.call("goodMove", "getProductMoveReport", data.tea,
                    Collections.singleton(data.store), day.toDate(), day.toDate(), true);
            assertEquals(0, report.getInitialAmount().signum());
            List<ProductMoveItem> items = report.getReportItems();
            assertEquals(3, items.size());
            // The balance after the write-off is 4 + 6 − 5 = 5.
            assertEquals(0, items.get(2).getBalance().compareTo(new BigDecimal("5")));
            // the write-off booked its cost by FIFO: 4 for 20 and 1 of 6 for 48, not 5 at the average 6.8
            assertEquals("-5 -28", amountAndSum(items.get(2)));
            // An income uses up nothing, so it has no cost detail.
            assertTrue(items.get(0).getCostDetalization().isEmpty());

            // The detail follows the incomes in date order: all 4 of the first at 5 each come to
            // 20, then 1 of the second at 8 comes to 8.
            List<ProductMoveItem> writeoffCost = items.get(2).getCostDetalization();
            assertEquals(2, writeoffCost.size());
            assertEquals("4 20", amountAndSum(writeoffCost.get(0)));
            assertEquals("1 8", amountAndSum(writeoffCost.get(1)));
        });
    }
}
