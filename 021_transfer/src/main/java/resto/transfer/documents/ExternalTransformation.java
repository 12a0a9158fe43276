package resto.transfer.documents;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.AbstractDocument;
import resto.back.store.TransformationDocument;
import resto.back.store.TransformationDocumentItem;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;

/**
 * Export form of a transformation document: for each item, an outcome row of the product that
 * leaves the store and an income row of the product it becomes, both at the cost the document's
 * transactions moved (none for a document not processed).
 */
@DataClass
public class ExternalTransformation extends ExternalDocument {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ExternalTransformation() {
    }

    public ExternalTransformation(@NotNull Header header) {
        super(ExternalDocumentType.TRANSFORMATION_DOCUMENT, header);
    }

    /**
     * Adds two rows per item, the outcome row first and then the income row. A document with no
     * items gives an export with no rows.
     */
    private void initializeBy(@NotNull TransformationDocument document) {
        // Transactions are grouped by item id. An item with no group gets no cost, which is the
        // case for a document not processed.
        Map<Guid, List<TransactionInfo>> transactions = TransactionInfo.getDocumentTransactionsGrouped(document.getId());
        for (TransformationDocumentItem item : document.getItems()) {
            List<TransactionInfo> itemTransactions = transactions.get(item.getId());
            BigDecimal cost = itemTransactions == null ? null : getDocumentItemCost(itemTransactions, item.getId());

            ExternalTransformationItem outcome = ExternalTransformationItem.toExternal(item);
            ExternalTransformationItem income = new ExternalTransformationItem();
            // The income row takes the target product, its amount and its container, and the
            // document's target store.
            income.initIncome(item.getProductTo(), item.getAmountTo(), document.getStoreTo(), item.getContainerToId());
            // The same cost goes to both rows. Without a cost, the cost prices of both rows are
            // left unset.
            if (cost != null) {
                outcome.setFullCostPrices(cost);
                income.setFullCostPrices(cost);
            }
            items.add(outcome);
            items.add(income);
        }
    }

    /** Null for any document that is not a transformation document. */
    @Nullable
    public static ExternalTransformation tryCreateDocument(@NotNull Header header, AbstractDocument<?> doc) {
        if (doc instanceof TransformationDocument) {
            ExternalTransformation result = new ExternalTransformation(header);
            result.initializeBy((TransformationDocument) doc);
            return result;
        }
        return null;
    }
}
