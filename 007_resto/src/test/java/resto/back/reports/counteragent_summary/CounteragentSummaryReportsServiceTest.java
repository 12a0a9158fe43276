package resto.back.reports.counteragent_summary;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;

import resto.back.store.StoreFixture;
import resto.rpc.RpcClient;
import resto.utils.DataSetColumn;
import resto.utils.DataSetRow;

import static org.junit.Assert.assertEquals;

/**
 * The summary of the counteragents: what each supplier is owed at a date, by account, from the
 * transactions up to the end of that day.
 */
public class CounteragentSummaryReportsServiceTest {

    private final StoreFixture data = new StoreFixture(CounteragentSummaryReportsService.class);
    /**
     * A random day within about 27 years after 1990, so that invoices from other runs most likely
     * fall on other days.
     */
    private final DateTime day = new LocalDate(1990, 1, 1).plusDays(ThreadLocalRandom.current().nextInt(10_000)).toDateTimeAtStartOfDay();

    /** The supplier's total in the report at the date; null when he is not in it. */
    private BigDecimal supplierTotal(RpcClient rpc, DateTime date) throws Exception {
        CounteragentSummaryReport report = (CounteragentSummaryReport) rpc.call("CounteragentSummaryReports",
                "selectSupplierSummaryReport", date.toDate(), null);
        List<DataSetColumn> columns = report.getColumns();
        // The code reads the counteragent id from the second column and the total from the last
        // one.
        DataSetColumn userId = columns.get(1);
        for (DataSetRow row : report.getRows()) {
            if (data.supplier.getId().equals(report.getValue(row, userId))) {
                return (BigDecimal) report.getValue(row, columns.get(columns.size() - 1));
            }
        }
        return null;
    }

    @Test
    public void supplierIsOwedTheSumOfHisInvoicesUpToTheDate() {
        // Invoices of 5 for 100 on the day and 1 for 30 on the next day.
        data.income(day.plusHours(10).toDate(), "5", "100");
        data.income(day.plusDays(1).plusHours(10).toDate(), "1", "30");
        RpcClient.inside(data.server, rpc -> {
            // Before the first invoice the supplier is absent, so the result is null. The debt
            // then shows as negative: -100 on the first day, -130 once both invoices count.
            // compareTo ignores scale.
            assertEquals(null, supplierTotal(rpc, day.minusDays(1)));
            assertEquals(0, new BigDecimal("-100").compareTo(supplierTotal(rpc, day)));
            assertEquals(0, new BigDecimal("-130").compareTo(supplierTotal(rpc, day.plusDays(1))));
        });
    }
}
