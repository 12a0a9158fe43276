/*
 * Runs the 1C export over one day that holds an income and a write-off of tea, sums the report
 * rows by their debit/credit account pair, and checks the two sums. It also checks that the
 * default mapping the server handed out can be found by its id in the entity manager.
 */
package resto.back.reports.export1c;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ThreadLocalRandom;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;

import resto.back.store.StoreFixture;
import resto.db.ByValue;
import resto.rpc.RpcClient;
import resto.utils.DataSetRow;

import static org.junit.Assert.assertEquals;

/**
 * The export to 1C: the operations of the period by day and 1C operation, with the accounts of
 * the mapping, which the server keeps for the next export.
 */
public class Export1CServiceTest {

    private final StoreFixture data = new StoreFixture(Export1CService.class, Export1CMapping.class);
    /**
     * A random day in the 5,000 after 1970, so each run books its documents on a different date.
     */
    private final DateTime day = new LocalDate(1970, 1, 1).plusDays(ThreadLocalRandom.current().nextInt(5_000)).toDateTimeAtStartOfDay();

    @Test
    @SuppressWarnings("unchecked")
    public void incomeAndWriteoffOfTheDayGoToTheirAccounts() {
        data.income(day.plusHours(10).toDate(), "5", "100");
        data.writeoff(day.plusHours(12).toDate(), "2");
        RpcClient.inside(data.server, rpc -> {
            ByValue<Export1CMapping> mapping = (ByValue<Export1CMapping>) rpc.call("export1c", "getDefaultMapping");
            // The period runs from the start of the day to the start of the next one, so it takes
            // in both documents, at 10:00 and at 12:00.
            Export1CReport report = (Export1CReport) rpc.call("export1c", "buildExport1CReport", mapping, day.toDate(),
                    day.plusDays(1).toDate());
            // merge adds up the rows that share an account pair, because the report can split one
            // pair over several rows by day and operation.
            Map<String, BigDecimal> sums = new TreeMap<>();
            for (DataSetRow row : report.getRows()) {
                sums.merge(report.getValue(row, report.getColumnDebitAccount()) + "/" + report.getValue(row, report.getColumnCreditAccount()),
                        (BigDecimal) report.getValue(row, report.getColumnSum()), BigDecimal::add);
            }
            assertEquals(0, new BigDecimal("100").compareTo(sums.get("41.01/60.01")));
            // The 2 written-off units are costed at 100 / 5 = 20 each: 2 × 20 = 40.
            assertEquals(0, new BigDecimal("40").compareTo(sums.get("44.01/41.01")));
            // the mapping is kept
            assertEquals(mapping.value().getId(), data.em.get(Export1CMapping.class, mapping.value().getId()).getId());
        });
    }
}
