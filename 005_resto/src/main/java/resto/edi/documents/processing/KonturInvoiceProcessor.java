/*
 * Declares one hook that runs when an incoming EDI invoice is saved with a new document status.
 */
package resto.edi.documents.processing;

import org.jetbrains.annotations.NotNull;

import resto.back.documents.DocumentStatus;
import resto.edi.documents.EdiIncomingInvoice;

/**
 * Обработка приходных ЭДО-накладных при их сохранении.
 */
public interface KonturInvoiceProcessor {

    void processDocumentSaving(@NotNull EdiIncomingInvoice invoice, @NotNull DocumentStatus newStatus);
}
