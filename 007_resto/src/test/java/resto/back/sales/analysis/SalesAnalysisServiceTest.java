package resto.back.sales.analysis;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ThreadLocalRandom;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;

import resto.DisplayableException;
import resto.RestoException;
import resto.back.accounting.Account;
import resto.back.accounting.AccountType;
import resto.back.store.SalesDocument;
import resto.back.store.SalesDocumentItem;
import resto.back.store.StoreFixture;
import resto.db.Guid;
import resto.front.processing.SalesDocumentHeader;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The food-cost analysis of the sales: for each product written off by the sales, how much of it
 * went and at what cost, in how many dishes sold it is, and their revenue and profit.
 */
public class SalesAnalysisServiceTest {

    private final StoreFixture data = new StoreFixture(SalesAnalysisService.class, SalesDocument.class, SalesDocumentItem.class);
    private final LocalDate day = new LocalDate(1990, 1, 1).plusDays(ThreadLocalRandom.current().nextInt(10_000));

    private SalesAnalysisReport analysis(RpcClient rpc, LocalDate from, LocalDate to, XyzAnalysisInterval interval) throws Exception {
        return (SalesAnalysisReport) rpc.call("salesAnalysis", "build", from.toDate(), to.toDate(), interval,
                Collections.singleton(data.store.getId()), null, null, true);
    }

    private static BigDecimal value(SalesAnalysisDto record, AnalysisFactorType factor) {
        Collection<BigDecimal> values = record.getValues().get(factor).values();
        return values.iterator().next();
    }

    @Test
    public void foodcostOfTheSalesOfAProduct() {
        Account revenue = new Account(Guid.next(), AccountType.INCOME, "4", "Revenue", "");
        data.server.run(() -> data.em.runTransacted(() -> data.em.save(revenue)));
        data.income(day.toDateTimeAtStartOfDay().plusHours(9).toDate(), "5", "100");
        DateTime date = day.toDateTimeAtStartOfDay().plusHours(12);
        data.server.run(() -> data.em.runTransacted(() -> {
            SalesDocument document = new SalesDocument("1", new SalesDocumentHeader(date, data.store, revenue, data.expenses, null, null, false));
            document.addItem(new SalesDocumentItem(document, 1, data.tea, data.store, new BigDecimal("3"), new BigDecimal("95")));
            document.saveAndProcess(null, date.toDate());
        }));
        data.flush();

        RpcClient.inside(data.server, rpc -> {
            SalesAnalysisReport report = analysis(rpc, day, day, null);
            assertEquals(1, report.getRecords().size());
            SalesAnalysisDto tea = report.getRecords().iterator().next();
            assertEquals(data.tea.getId(), tea.getProductId());
            assertEquals(0, new BigDecimal("3").compareTo(value(tea, AnalysisFactorType.AMOUNT)));
            assertEquals(0, new BigDecimal("60").compareTo(value(tea, AnalysisFactorType.SALES_COST)));
            assertEquals(0, new BigDecimal("95").compareTo(value(tea, AnalysisFactorType.SUM)));
            assertEquals(0, new BigDecimal("35").compareTo(value(tea, AnalysisFactorType.MAIN_DISHES_PROFIT)));
            assertEquals(0, BigDecimal.ONE.compareTo(value(tea, AnalysisFactorType.REENTRANCE)));

            try {
                analysis(rpc, day, day.minusDays(1), null);
                fail("a period that ends before it starts was analysed");
            } catch (RestoException expected) {
                // the end before the start
            }
            try {
                analysis(rpc, day, day.plusDays(3), XyzAnalysisInterval.MONTH);
                fail("a period shorter than two intervals was analysed by intervals");
            } catch (DisplayableException expected) {
                // the interval too large for the period
            }
        });
    }
}
