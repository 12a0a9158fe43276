/*
 * Books an income and a sale of tea before each test. It then builds one OLAP report per test over
 * that day through RPC, as a user holding the two report permissions. Each report row becomes a
 * map entry keyed by its grouping values, with the aggregate as a plain string.
 */
package resto.back.reports.olap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;

import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.Report;
import resto.back.reports.olap.engine.impl.filter.FilterDateRangeCriteria;
import resto.back.store.SalesDocument;
import resto.back.store.SalesDocumentItem;
import resto.back.store.StoreFixture;
import resto.front.Role;
import resto.front.User;
import resto.permissions.Permission;
import resto.rpc.RpcClient;

import static org.junit.Assert.assertEquals;

/**
 * The OLAP reports over the accounting transactions of the store documents: the transactions by
 * account and the products leaving the stores, after an incoming invoice and a processed sale.
 */
public class OlapStoreReportsTest {

    private final StoreFixture data = new StoreFixture(OlapReportService.class, SalesDocument.class, SalesDocumentItem.class, Role.class);
    /**
     * A random day, so the data of one run does not fall on the date of another.
     */
    private final LocalDate day = new LocalDate(1990, 1, 1).plusDays(ThreadLocalRandom.current().nextInt(10_000));
    private User accountant;

    @Before
    public void incomeAndSale() {
        // The income of 5 units at 9:00 puts stock on the store before the noon sale of 3 takes
        // it.
        data.income(day.toDateTimeAtStartOfDay().plusHours(9).toDate(), "5", "100");
        DateTime noon = day.toDateTimeAtStartOfDay().plusHours(12);
        data.sale(noon, null, "3", "95");
        // Both permissions go on one role, and report() calls the server as this user.
        accountant = data.user(Permission.CAN_ACCESS_SALES_REPORTS, Permission.CAN_VIEW_OLAP_TRANSACTIONS_REPORT);
    }

    /** The rows of the report of the day grouped by the fields, as "field values: aggregate". */
    private Map<String, String> report(OlapReports type, String dateField, String aggregate, String... fields) {
        Map<String, FilterCriteria<?>> filters = new HashMap<>();
        // Filters the date field from the start of the day to the start of the next one.
        filters.put(dateField, new FilterDateRangeCriteria(day.toDate(), true, day.plusDays(1).toDate(), false));
        Map<String, String> rows = new HashMap<>();
        RpcClient.inside(data.server, rpc -> {
            Report report = (Report) rpc.as(accountant).call("olapReport", "buildReport", type, false, Arrays.asList(fields),
                    Collections.emptyList(), new ArrayList<>(Collections.singletonList(aggregate)), filters);
            for (Map<String, Object> row : report.getData()) {
                // The key lists the field values in the order of the fields, so its toString gives
                // "[SALES_REVENUE, Revenue]" and the like, as the tests look them up.
                List<Object> key = new ArrayList<>();
                for (String field : fields) {
                    key.add(row.get(field));
                }
                // stripTrailingZeros makes a sum of 95.00 read "95", whatever scale the report
                // returns.
                rows.put(key.toString(), ((BigDecimal) row.get(aggregate)).stripTrailingZeros().toPlainString());
            }
        });
        return rows;
    }

    @Test
    public void revenueOfTheSaleGoesToTheIncomingRevenue() {
        Map<String, String> rows = report(OlapReports.TRANSACTIONS, "DateTime.OperDayFilter", "Sum.ResignedSum",
                "TransactionType", "Account.Name");
        // The signed sum shows the revenue account at -95 and the incoming revenue account at +95
        // for the same transaction type.
        assertEquals("-95", rows.get("[SALES_REVENUE, Revenue]"));
        assertEquals("95", rows.get("[SALES_REVENUE, Revenue incoming]"));
        // Six distinct transaction type/account groups in all, across the income and the sale.
        assertEquals(6, rows.size());
    }

    @Test
    public void stockReportListsWhatLeftTheStores() {
        Map<String, String> rows = report(OlapReports.STOCK, "EventDate", "Amount", "StoreFrom", "ProductName");
        // Only the sale took stock out of a store: 3 units of Tea from Bar. The income is not
        // listed.
        assertEquals(Collections.singletonMap("[Bar, Tea]", "3"), rows);
    }
}
