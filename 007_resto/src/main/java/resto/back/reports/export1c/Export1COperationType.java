/*
 * Lists the operations that can be mapped to 1C accounts and ties each one to the DocumentType it
 * is exported as. Several operations share one type: grouping by getDocumentType puts all six
 * SALES_ operations under DocumentType.SALES, and two operations each under INCOMING_INVOICE and
 * INVENTORY.
 */
package resto.back.reports.export1c;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClass;

/**
 * Business operations exported to 1C, each with the kind of document it is exported as.
 */
@DataClass
public enum Export1COperationType {
    /**
     * The declaration order sets the ordinals, and these fix the order in which the EnumMap in
     * Export1CMapping iterates.
     */
    INCOMING_INVOICE_PRODUCTS(DocumentType.INCOMING_INVOICE),
    INCOMING_INVOICE_NDS(DocumentType.INCOMING_INVOICE),
    PRODUCTS_WRITEOFF(DocumentType.WRITEOFF),
    INVENTORY_SURPLUS(DocumentType.INVENTORY),
    INVENTORY_SHORTAGE(DocumentType.INVENTORY),
    SALES_PRODUCTS(DocumentType.SALES),
    SALES_REVENUE_CASH(DocumentType.SALES),
    SALES_REVENUE_CARD(DocumentType.SALES),
    SALES_REVENUE_CREDIT(DocumentType.SALES),
    SALES_REVENUE_PREPAY(DocumentType.SALES),
    SALES_NDS(DocumentType.SALES),
    INTERNAL_TRANSFER(DocumentType.INTERNAL_TRANSFER),
    PRODUCTION_DOCUMENT(DocumentType.PRODUCTION);

    /** Kind of 1C document an operation is exported as. */
    @DataClass
    public enum DocumentType {
        INCOMING_INVOICE,
        WRITEOFF,
        INVENTORY,
        SALES,
        INTERNAL_TRANSFER,
        PRODUCTION
    }

    @NotNull
    private final DocumentType documentType;

    Export1COperationType(@NotNull DocumentType documentType) {
        this.documentType = documentType;
    }

    @NotNull
    public DocumentType getDocumentType() {
        return documentType;
    }
}
