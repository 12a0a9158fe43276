/*
 * Builds two alcohol reports over data put on a per-test EgaisServer. The inventory report is
 * built after a confirmed incoming invoice, and the sales journal covers a processed shop
 * writeoff. Each report is requested by service and method name inside RpcClient.inside. The day
 * bounds come from DateUtils, so documents dated now fall inside them.
 */
package resto.external.egais.service;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import resto.db.Guid;
import resto.external.egais.EgaisServer;
import resto.external.egais.model.EgaisInternalDocumentStatus;
import resto.external.egais.model.EgaisRegister;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceStatus;
import resto.external.egais.model.journal.AlcoholJournal;
import resto.external.egais.model.shop.EgaisShopWriteoff;
import resto.external.egais.model.shop.EgaisShopWriteoffItem;
import resto.external.egais.model.shop.EgaisShopWriteoffType;
import resto.external.egais.model.transaction.EgaisTransactionPart;
import resto.rpc.RpcClient;
import resto.utils.DateUtils;

import static org.junit.Assert.assertEquals;

/**
 * The reports on alcohol: the EGAIS balances of the store by form B through {@code egaisInventory},
 * the journal of the bottles written off through {@code egaisDeclaration}.
 */
public class EgaisReportsServicesTest {

    /**
     * A new server for each test method, closed in stop().
     */
    private final EgaisServer egais = new EgaisServer();

    @After
    public void stop() throws InterruptedException {
        egais.close();
    }

    @Test
    public void confirmedIncomingInvoiceMakesTheStoreBalanceOfItsFormsB() {
        // The invoice object is not kept; what matters is that it is confirmed, so its forms B
        // should appear as store remains.
        egais.incomingInvoice(EgaisIncomingInvoiceStatus.CONFIRMED);
        // The start of today is passed as both date arguments of the report.
        Date today = DateUtils.toStartOfTheDay(new Date());
        RpcClient.inside(egais.server, rpc -> {
            EgaisInventoryReport report = (EgaisInventoryReport) rpc.call("egaisInventory", "buildInventoryReport",
                    false, false, true, EgaisServer.FSRAR_ID, null, today, today, null);
            // Remains are grouped by RAR id, so they are read under the restaurant's FSRAR_ID.
            List<EgaisTransactionPart> remains = report.getEgaisIncomesStoreRemain().get(EgaisServer.FSRAR_ID);
            assertEquals(2, remains.size());
            // The part is found by its form B id rather than its position, since the order of the
            // remains is not asserted.
            EgaisTransactionPart second = remains.stream().filter(p -> "FB-2".equals(p.getKey().getBRegId())).findFirst().get();
            // The whole 3 units of form B FB-2 are expected to remain.
            assertEquals(0, new BigDecimal("3").compareTo(second.getQuantityRemain()));
        });
    }

    @Test
    public void processedWriteoffIsInTheJournalOfTheDay() {
        // The writeoff is stored already PROCESSED_BY_EGAIS in the SHOP register, as a SALES
        // writeoff dated now, so it belongs in today's journal.
        EgaisShopWriteoff writeoff = egais.server.call(() -> egais.em.callTransacted(() -> {
            EgaisShopWriteoff document = new EgaisShopWriteoff(Guid.next(), EgaisInternalDocumentStatus.PROCESSED_BY_EGAIS, EgaisRegister.SHOP,
                    EgaisShopWriteoffType.SALES, false, EgaisServer.FSRAR_ID, null);
            document.setDocumentNumber("1");
            document.setDateIncoming(new Date());
            // One position with form B FB-1; its amount of 2 is set separately and is what the
            // journal must show.
            EgaisShopWriteoffItem item = new EgaisShopWriteoffItem(Guid.next(), 1, EgaisServer.product("0000000000000000001"),
                    new BigDecimal("600"), "FB-1", Collections.emptyList(), null, null);
            item.setAmount(new BigDecimal("2"));
            document.getItems().add(item);
            document.save();
            return document;
        }));
        egais.flush();
        RpcClient.inside(egais.server, rpc -> {
            Date today = DateUtils.toStartOfTheDay(new Date());
            // The journal spans the whole of today and is limited to this writeoff's id.
            AlcoholJournal journal = (AlcoholJournal) rpc.call("egaisDeclaration", "buildAlcoholSalesReport",
                    today, DateUtils.toEndOfTheDay(today), Collections.singleton(writeoff.getId()));
            assertEquals(1, journal.getItems().size());
            // The single journal item carries the 2 units written off.
            assertEquals(0, new BigDecimal("2").compareTo(journal.getItems().get(0).getAmount()));
        });
    }
}
