/*
 * Writes user events for state changes of EDI documents and for EDI processing errors. Each event
 * is built and saved at once. Most public methods only pick an event type name and pass it to
 * fire(), which attaches the document's id, type and number. The two error methods build their
 * events themselves so they can add a comment. The processing error describes an EDI message
 * instead of a document.
 */
package resto.edi.documents;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.AbstractDocument;
import resto.event.UserEventBuilder;

/**
 * Записывает в журнал событий изменения ЭДО-документов.
 */
public class EdiDocumentEventsHelper {

    /**
     * The class has only static methods, so it has no instances.
     */
    private EdiDocumentEventsHelper() {
    }

    /**
     * Differs from fireEdiOrderInvoiceCreated only in the event type name. Both take an order and
     * record it the same way as any other document.
     */
    public static void fireEdiOrderManualInvoiceCreated(@NotNull EdiOrderDocument order) {
        fire("ediOrderManualInvoiceCreated", order);
    }

    public static void fireEdiOrderInvoiceCreated(@NotNull EdiOrderDocument order) {
        fire("ediOrderInvoiceCreated", order);
    }

    /** Ошибка обработки ЭДО-документа: записывается вместе с документом и текстом ошибки. */
    public static void fireEdiDocumentError(@NotNull AbstractDocument<?> document, @Nullable String message) {
        // Carries the same three document attributes as fire(), plus the error text under
        // "comment". A null message is passed on to setAttribute unchanged.
        new UserEventBuilder("ediDocumentError")
                .setAttribute("documentId", document.getId())
                .setAttribute("entityType", document.getType())
                .setAttribute("entityName", document.getDocumentNumber())
                .setAttribute("comment", message)
                .getEvent()
                .save();
    }

    /** Ошибка обработки ЭДО-сообщения, документ которого не найден. */
    public static void fireEdiProcessingError(@Nullable String message, @NotNull String ediMessageDescription) {
        // No document attributes are attached. The event holds only the error text and the
        // description of the EDI message whose document was not found.
        new UserEventBuilder("ediProcessingError")
                .setAttribute("comment", message)
                .setAttribute("ediMessage", ediMessageDescription)
                .getEvent()
                .save();
    }

    public static void fireEdiDocumentToSend(@NotNull AbstractDocument<?> document) {
        fire("ediDocumentToSend", document);
    }

    public static void fireEdiDocumentSent(@NotNull AbstractDocument<?> document) {
        fire("ediDocumentSent", document);
    }

    public static void fireEdiDocumentPaid(@NotNull AbstractDocument<?> document) {
        fire("ediDocumentPaid", document);
    }

    public static void fireEdiDocumentConfirmed(@NotNull AbstractDocument<?> document) {
        fire("ediDocumentConfirmed", document);
    }

    public static void fireEdiDocumentConfirmedWithChanges(@NotNull AbstractDocument<?> document) {
        fire("ediDocumentConfirmedWithChanges", document);
    }

    public static void fireEdiDocumentDespatched(@NotNull AbstractDocument<?> document) {
        fire("ediDocumentDespatched", document);
    }

    public static void fireEdiDocumentExecuted(@NotNull AbstractDocument<?> document) {
        fire("ediDocumentExecuted", document);
    }

    public static void fireEdiDocumentDiscarded(@NotNull AbstractDocument<?> document) {
        fire("ediDocumentDiscarded", document);
    }

    public static void fireEdiDocumentCanceled(@NotNull AbstractDocument<?> document) {
        fire("ediDocumentCanceled", document);
    }

    /**
     * Uses the same attribute names as fireEdiDocumentError. Document events and document errors
     * therefore identify the document in the same way, and renaming an attribute here would split
     * them.
     */
    private static void fire(@NotNull String type, @NotNull AbstractDocument<?> document) {
        new UserEventBuilder(type)
                .setAttribute("documentId", document.getId())
                .setAttribute("entityType", document.getType())
                .setAttribute("entityName", document.getDocumentNumber())
                .getEvent()
                .save();
    }
}
