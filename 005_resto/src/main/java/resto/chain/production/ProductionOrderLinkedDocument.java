package resto.chain.production;

import org.jetbrains.annotations.NotNull;

import resto.back.documents.DocumentStatus;

/**
 * Document made to fulfil a production order: an internal transfer or an outgoing invoice.
 */
public interface ProductionOrderLinkedDocument {

    /**
     * getLinkedDocuments() reads this to leave out DELETED documents unless asked for them.
     */
    @NotNull
    DocumentStatus getStatus();
}
