package resto.edi.documents;

import org.jetbrains.annotations.Nullable;

import resto.back.documents.AbstractDocumentListRecord;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;

/**
 * Строка списка документов для приходной ЭДО-накладной.
 */
@DataClass
public class EdiIncomingInvoiceListRecord extends AbstractDocumentListRecord {

    /** ЭДО-заказ, по которому пришла накладная. */
    @DefaultNull
    @Nullable
    private Guid ediOrderId;

    /** Накладная создана вручную, а не пришла из ЭДО (нет номера ЭДО). */
    @DefaultBool(false)
    private boolean manual;

    /**
     * No-argument constructor. ediOrderId stays null and manual stays false.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected EdiIncomingInvoiceListRecord() {
    }

    /**
     * ediOrderId may be null when no EDI order stands behind the invoice.
     */
    public EdiIncomingInvoiceListRecord(@Nullable Guid ediOrderId, boolean manual) {
        this.ediOrderId = ediOrderId;
        this.manual = manual;
    }
}
