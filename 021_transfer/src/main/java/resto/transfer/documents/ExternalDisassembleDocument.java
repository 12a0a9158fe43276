package resto.transfer.documents;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.AbstractDocument;
import resto.back.documents.DocumentType;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * Export form of a disassemble act (products taken apart into their ingredients), made from the
 * store transactions of the act: an outcome row for each product taken from a store and an income
 * row for each ingredient put on one, at the cost moved.
 */
@DataClass
public class ExternalDisassembleDocument extends ExternalDocument {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ExternalDisassembleDocument() {
    }

    public ExternalDisassembleDocument(@NotNull Header header) {
        super(ExternalDocumentType.DISASSEMBLE_DOCUMENT, header);
    }

    private void initializeBy(@NotNull AbstractDocument<?> document) {
        // One transaction can be both from and to a store; it then yields an outcome and an income
        // row, each carrying its full sum.
        for (TransactionInfo info : TransactionInfo.getDocumentTransactions(document.getId())) {
            if (isStoreTransactionFrom(info)) {
                ExternalTransformationItem outcome = new ExternalTransformationItem();
                outcome.setOperationType(resto.transfer.MappingConst.TRANSFORMATION_DOCUMENT_OUTCOME.getId());
                outcome.setProduct(info.getProductFrom(), info.getAmountFrom(), null);
                // Relies on a store transaction having a Store as its source account; any other
                // account fails the cast.
                outcome.setStore((resto.back.store.Store) info.getAccountFrom());
                outcome.setFullCostPrices(info.getSum());
                items.add(outcome);
            }
            if (isStoreTransactionTo(info)) {
                ExternalTransformationItem income = new ExternalTransformationItem();
                income.initIncome(info.getProductTo(), info.getAmountTo(), (resto.back.store.Store) info.getAccountTo(), null);
                income.setFullCostPrices(info.getSum());
                items.add(income);
            }
        }
    }

    /** Null for any document that is not a disassemble act. */
    @Nullable
    public static ExternalDisassembleDocument tryCreateDocument(@NotNull Header header, AbstractDocument<?> doc) {
        // A null document gives null too.
        if (doc != null && doc.getType() == DocumentType.DISASSEMBLE_DOCUMENT) {
            ExternalDisassembleDocument result = new ExternalDisassembleDocument(header);
            result.initializeBy(doc);
            return result;
        }
        return null;
    }
}
