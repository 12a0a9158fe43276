package resto.back.store;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.joda.time.LocalDate;
import org.junit.Test;

import resto.back.documents.DocumentType;
import resto.back.reports.store_operations.StoreOperationsReport;
import resto.back.reports.store_operations.StoreOperationsReportItem;
import resto.rpc.RpcClient;

public class StoreReportsServiceTest {

    private final StoreFixture data = new StoreFixture(StoreReportsService.class);
    private final LocalDate day = new LocalDate(2021, 3, 10);

    @Test
    public void explore() {
        data.income(day.toDateTimeAtStartOfDay().plusHours(10).toDate(), "5", "100");
        data.writeoff(day.toDateTimeAtStartOfDay().plusHours(12).toDate(), "2");
        RpcClient.inside(data.server, rpc -> {
            for (boolean detalization : new boolean[]{true, false}) {
                StoreOperationsReport report = (StoreOperationsReport) rpc.call("storeReports", "getStoreOperationsReport",
                        day.toDate(), day.toDate(), Collections.singleton(data.store),
                        Arrays.asList(DocumentType.INCOMING_INVOICE, DocumentType.WRITEOFF_DOCUMENT), detalization, false);
                System.out.println("REPORT start " + report.getStartSum() + " end " + report.getEndSum() + " in " + report.getSumIncome() + " out " + report.getSumOutcome());
                for (StoreOperationsReportItem item : report.getItems()) {
                    System.out.println("ITEM " + item.getType() + " " + item.getDocumentType() + " " + item.isIncoming() + " " + item.getProduct() + " " + item.getAmount() + " " + item.getSum() + " " + item.getDocumentSum() + " " + item.getExpenseAccount());
                }
            }
        });
    }
}
