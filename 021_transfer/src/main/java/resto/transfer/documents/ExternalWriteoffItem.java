package resto.transfer.documents;

import org.jetbrains.annotations.NotNull;

import resto.back.store.WriteoffDocument;
import resto.back.store.WriteoffDocumentItem;
import resto.db.DataClass;
import resto.transfer.MappingConst;

/**
 * A line of an exported write-off document: a product written off from the store of the document,
 * or an ingredient written off for it.
 */
@DataClass
public class ExternalWriteoffItem extends ExternalSaleBaseItem {

    public ExternalWriteoffItem() {
    }

    /** The line of the item: the product written off itself from the store of the document. */
    @NotNull
    public static ExternalWriteoffItem toExternal(@NotNull WriteoffDocument document, @NotNull WriteoffDocumentItem item) {
        ExternalWriteoffItem externalItem = new ExternalWriteoffItem();
        // The write-off type marks this line as the product itself. Ingredient lines carry a
        // different write-off type.
        externalItem.setOperationType(MappingConst.WRITEOFF_DOCUMENT_WRITEOFF.getId());
        externalItem.setWriteoffType(MappingConst.WRITEOFF_DOCUMENT_WRITEOFF_SELF.getId());
        externalItem.setProduct(item.getProduct(), item.getAmount(), item.getContainerId());
        // The store is always the document's source store.
        externalItem.setStore(document.getStoreFrom());
        return externalItem;
    }
}
