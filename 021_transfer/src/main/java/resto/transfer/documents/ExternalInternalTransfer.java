package resto.transfer.documents;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.AbstractDocument;
import resto.back.store.InternalTransfer;
import resto.back.store.InternalTransferItem;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;

/**
 * Export form of an internal transfer: a row for each item, on the receiving store, with the store,
 * department and legal person it comes from, at the cost the transfer moved (none for a transfer
 * not processed).
 */
@DataClass
public class ExternalInternalTransfer extends ExternalDocument {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ExternalInternalTransfer() {
    }

    public ExternalInternalTransfer(@NotNull Header header) {
        super(ExternalDocumentType.INTERNAL_TRANSFER, header);
    }

    private void initializeBy(@NotNull InternalTransfer document) {
        // Transactions keyed by item id; the null key holds those made without one.
        Map<Guid, List<TransactionInfo>> transactions = TransactionInfo.getDocumentTransactionsGrouped(document.getId());
        List<TransactionInfo> all = transactions.get(null);
        for (InternalTransferItem item : document.getItems()) {
            ExternalInternalTransferItem externalItem = ExternalInternalTransferItem.toExternal(item);
            List<TransactionInfo> itemTransactions = transactions.get(item.getId());
            // Transactions of the item itself give its cost.
            if (itemTransactions != null) {
                externalItem.setFullCostPrices(getDocumentItemCost(itemTransactions, item.getId()));
            } else if (all != null) {
                // Transfers made without item ids: the cost of the product taken from the store.
                BigDecimal cost = getCostFromTransactions(all).get(item.getProduct().getId());
                // With no transactions at all, or no cost for the product, the row has no cost.
                // Two items of one product both get that product's whole cost.
                if (cost != null) {
                    externalItem.setFullCostPrices(cost);
                }
            }
            items.add(externalItem);
        }
    }

    /** Null for any document that is not an internal transfer. */
    @Nullable
    public static ExternalInternalTransfer tryCreateDocument(@NotNull Header header, AbstractDocument<?> doc) {
        // instanceof is false for null, so a null document gives null.
        if (doc instanceof InternalTransfer) {
            ExternalInternalTransfer result = new ExternalInternalTransfer(header);
            result.initializeBy((InternalTransfer) doc);
            return result;
        }
        return null;
    }
}
