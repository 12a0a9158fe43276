package resto.edi.documents.processing;

import org.jetbrains.annotations.NotNull;

import resto.back.documents.DocumentStatus;
import resto.edi.documents.EdiOrderDocument;

/**
 * Обработка ЭДО-заказов при их сохранении и запросов на их отправку и отмену.
 */
public interface KonturOrderProcessor {

    /**
     * Called with the status the order is being saved with.
     */
    void processDocumentSaving(@NotNull EdiOrderDocument order, @NotNull DocumentStatus newStatus);

    /** Обрабатывает запросы отправки и отмены заказа (на сетевом сервере). */
    void processRequestStatuses(EdiOrderDocument order);
}
