/*
 * Before entities load, fills null documentitemid values in AccountingTransaction by matching each
 * transaction to an item of its document, one pass per transaction type. For some types it does
 * the same for ProductWriteoffEvent. A last pass copies the item id from each transaction's linked
 * writeoff event.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.db.QueryBuilder;
import resto.db.upgrade.OldUpgradeScript;

public class FixAllTransactionDocumentItemIds extends OldUpgradeScript {

    /**
     * Copies documentitemid from the writeoff event linked by writeoff_id, and only into
     * transactions that still lack one.
     */
    private final String fixTransactionDocumentItemIdsFromWriteoffEvents = "update AccountingTransaction\n" +
            "set AccountingTransaction.documentitemid = pwe.documentitemid\n" +
            "from ProductWriteoffEvent pwe\n" +
            "where\n" +
            "pwe.id = AccountingTransaction.writeoff_id\n" +
            "and AccountingTransaction.documentitemid is null";

    @Override
    public void beforeLoadEntites() throws Exception {
        // The last flag also sends a type through the ProductWriteoffEvent pass. These passes must
        // run before updateTransactionsFromWriteoff, which reads the ids they write into
        // ProductWriteoffEvent.
        updateTransactions("SWROFF", "SalesDocumentItem", "invoice_id", true, true);
        updateTransactions("WROFF", "WriteoffDocumentItem", "writeoffDocument_id", true, true);
        updateTransactions("PROD", "ProductionDocumentItem", "document_id", true, true);
        updateTransactions("INVOIC", "IncomingInvoiceItem", "invoice_id", true, false);
        updateTransactions("TRNSF", "InternalTransferItem", "transfer_id", false, false);
        updateTransactions("TRANS", "TransformationDocumentItem", "document_id", false, false);
        updateTransactionsFromWriteoff();
    }

    private void updateTransactionsFromWriteoff() {
        executeUpdate(new QueryBuilder(fixTransactionDocumentItemIdsFromWriteoffEvents));
    }


    private void updateTransactions(String transactionType, String itemTable, String documentIdColumn, boolean toProduct, boolean usesAssemblyCharts) {
        // Picks the transaction column compared with item.product: to_product when true, "
        // from_product" with a leading space when false; e.g. TRNSF compares from_product.
        String productColumnName = (toProduct ? "to" : " from") + "_product";
        // Matches on document id, product and type. Only rows whose documentitemid is still null
        // change, so earlier passes and reruns are not overwritten. Table and column names are
        // concatenated in; the type is bound as a parameter.
        executeUpdate(new QueryBuilder(
                "update AccountingTransaction\n" +
                        "set AccountingTransaction.documentitemid=item.id\n" +
                        "from \n" + itemTable + " item\n" +
                        "where \n" +
                        "AccountingTransaction.documentitemid is null and\n" +
                        "AccountingTransaction.documentid=item." + documentIdColumn + " and\n" +
                        "AccountingTransaction." + productColumnName + "=item.product\n" +
                        "and AccountingTransaction.type=?", transactionType));
        if (usesAssemblyCharts) {
            executeUpdate(new QueryBuilder(
                    "update ProductWriteoffEvent\n" +
                            "set ProductWriteoffEvent.documentitemid=item.id\n" +
                            "from \n" + itemTable + " item\n" +
                            "where \n" +
                            "ProductWriteoffEvent.documentitemid is null and\n" +
                            "ProductWriteoffEvent.writeoffDocumentId=item." + documentIdColumn + " and\n" +
                            "ProductWriteoffEvent.product=item.product\n" +
                            "and\n" +
                            "ProductWriteoffEvent.type=?", transactionType));
        }
    }

    @Override
    public void afterLoadEntites() {
    }

    @Override
    @NotNull
    public String getId() {
        return "FixAllTransactionDocumentItemIds5";
    }
}
