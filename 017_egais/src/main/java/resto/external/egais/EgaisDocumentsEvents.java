/*
 * Records user events in the event log for EGAIS documents, invoices and repeal requests, and
 * keeps no state of its own. Each public method picks a fixed event type string and gets a builder
 * from one of three private helpers. It may add one extra attribute, then takes the event from the
 * builder and saves it in the same call. documentEvent gives the base attributes, invoiceEvent
 * adds the waybill attributes on top of them, and repealEvent takes its number, date and waybill
 * registration id from the repeal info rather than from the document.
 */
package resto.external.egais;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;
import resto.event.UserEventBuilder;
import resto.external.egais.model.EgaisAbstractDocument;
import resto.external.egais.model.EgaisAbstractInvoice;
import resto.external.egais.model.incoming.EgaisIncomingInvoice;
import resto.external.egais.model.repeal.EgaisRequestRepealInfo;

/**
 * Записывает в журнал событий (группа egaisDocuments) изменения документов ЕГАИС. Тип события -
 * ключ EventType_ без префикса.
 */
public class EgaisDocumentsEvents {

    /**
     * No instances are needed, since every member is static.
     */
    private EgaisDocumentsEvents() {
    }

    // Documents of any kind

    public static void fireEgaisDocumentCreatedEvent(@NotNull EgaisAbstractDocument<?> document) {
        // Save is called inside the fire method, so each call logs one more event; calling the
        // same method twice for one change records it twice.
        documentEvent("egaisDocumentCreated", document).getEvent().save();
    }

    public static void fireEgaisDocumentUpdatedEvent(@NotNull EgaisAbstractDocument<?> document) {
        documentEvent("egaisDocumentUpdated", document).getEvent().save();
    }

    public static void fireEgaisDocumentDeletedEvent(@NotNull EgaisAbstractDocument<?> document) {
        documentEvent("egaisDocumentDeleted", document).getEvent().save();
    }

    public static void fireEgaisDocumentUndeletedEvent(@NotNull EgaisAbstractDocument<?> document) {
        documentEvent("egaisDocumentUndeleted", document).getEvent().save();
    }

    /** The reason, when given, is written as the event comment. */
    public static void fireEgaisDocumentStopUpdating(@NotNull EgaisAbstractDocument<?> document, @Nullable String reason) {
        // The reason goes under the generic comment key. Error texts use egaisErrorDescription and
        // rejection texts use egaisRejectComment, so a reader of the log must look under the key
        // that fits the event type.
        documentEvent("egaisDocumentStopUpdating", document).setAttribute("comment", reason).getEvent().save();
    }

    /** The reason, when given, is written as the event comment. */
    public static void fireEgaisDocumentToSend(@NotNull EgaisAbstractDocument<?> document, @Nullable String reason) {
        documentEvent("egaisDocumentToSend", document).setAttribute("comment", reason).getEvent().save();
    }

    public static void fireEgaisDocumentSent(@NotNull EgaisAbstractDocument<?> document) {
        documentEvent("egaisDocumentSent", document).getEvent().save();
    }

    public static void fireEgaisDocumentErrorToSend(@NotNull EgaisAbstractDocument<?> document, @Nullable String errorMessage) {
        // The error message is passed to setAttribute as it is, null included, under
        // egaisErrorDescription.
        documentEvent("egaisDocumentErrorToSend", document).setAttribute("egaisErrorDescription", errorMessage).getEvent().save();
    }

    public static void fireEgaisDocumentRejectedByEgais(@NotNull EgaisAbstractDocument<?> document, @Nullable String comment) {
        // Rejections, unprocessed results and rejected repeal requests all share the
        // egaisRejectComment key.
        documentEvent("egaisDocumentRejectedByEgais", document).setAttribute("egaisRejectComment", comment).getEvent().save();
    }

    public static void fireEgaisDocumentReceivedByEgais(@NotNull EgaisAbstractDocument<?> document) {
        documentEvent("egaisDocumentReceivedByEgais", document).getEvent().save();
    }

    public static void fireEgaisDocumentProcessedByEgais(@NotNull EgaisAbstractDocument<?> document) {
        documentEvent("egaisDocumentProcessedByEgais", document).getEvent().save();
    }

    public static void fireEgaisDocumentUnProcessedByEgais(@NotNull EgaisAbstractDocument<?> document, @Nullable String comment) {
        // Uses the same key as a rejection, so the two events differ only by their type string.
        documentEvent("egaisDocumentUnProcessedByEgais", document).setAttribute("egaisRejectComment", comment).getEvent().save();
    }

    // Requests to repeal a document: the document is the repealed one or the request itself

    public static void fireEgaisRequestRepealIncoming(@NotNull EgaisAbstractDocument<?> document, @NotNull EgaisRequestRepealInfo info) {
        // Through repealEvent, egaisNumber and egaisDate hold the request's number and date, not
        // the document's own.
        repealEvent("egaisRequestRepealIncoming", document, info).getEvent().save();
    }

    public static void fireEgaisRequestRepealCreated(@NotNull EgaisAbstractDocument<?> document, @NotNull EgaisRequestRepealInfo info) {
        repealEvent("egaisRequestRepealCreated", document, info).getEvent().save();
    }

    public static void fireEgaisRequestRepealConfirmed(@NotNull EgaisAbstractDocument<?> document, @NotNull EgaisRequestRepealInfo info) {
        repealEvent("egaisRequestRepealConfirmed", document, info).getEvent().save();
    }

    public static void fireEgaisRequestRepealRejected(@NotNull EgaisAbstractDocument<?> document, @NotNull EgaisRequestRepealInfo info,
                                                      @Nullable String comment) {
        // The rejection text goes on top of the repeal attributes under the same key that document
        // rejections use.
        repealEvent("egaisRequestRepealRejected", document, info).setAttribute("egaisRejectComment", comment).getEvent().save();
    }

    // Invoices

    public static void fireEgaisInvoiceCreatedEvent(@NotNull EgaisAbstractInvoice<?> invoice) {
        // Invoice events carry the four document attributes plus the waybill number, date and
        // registration id.
        invoiceEvent("egaisInvoiceCreated", invoice).getEvent().save();
    }

    public static void fireEgaisInvoiceBTicketLinkedEvent(@NotNull EgaisAbstractInvoice<?> invoice) {
        invoiceEvent("egaisInvoiceBTicketLinked", invoice).getEvent().save();
    }

    public static void fireEgaisInvoiceBTicketUnlinkedEvent(@NotNull EgaisAbstractInvoice<?> invoice) {
        invoiceEvent("egaisInvoiceBTicketUnlinked", invoice).getEvent().save();
    }

    public static void fireEgaisInvoiceSavedEvent(@NotNull EgaisAbstractInvoice<?> invoice) {
        invoiceEvent("egaisInvoiceSaved", invoice).getEvent().save();
    }

    public static void fireEgaisInvoiceEditedAgainEvent(@NotNull EgaisAbstractInvoice<?> invoice) {
        invoiceEvent("egaisInvoiceEditedAgain", invoice).getEvent().save();
    }

    public static void fireEgaisInvoiceUpdatedBySupplierEvent(@NotNull EgaisAbstractInvoice<?> invoice) {
        invoiceEvent("egaisInvoiceUpdatedBySupplier", invoice).getEvent().save();
    }

    public static void fireEgaisInvoiceConfirmedEvent(@NotNull EgaisAbstractInvoice<?> invoice) {
        invoiceEvent("egaisInvoiceConfirmed", invoice).getEvent().save();
    }

    public static void fireEgaisInvoiceRejectedEvent(@NotNull EgaisAbstractInvoice<?> invoice) {
        invoiceEvent("egaisInvoiceRejected", invoice).getEvent().save();
    }

    public static void fireEgaisInvoiceConfirmedWithChangesEvent(@NotNull EgaisAbstractInvoice<?> invoice) {
        invoiceEvent("egaisInvoiceConfirmedWithChanges", invoice).getEvent().save();
    }

    public static void fireEgaisInvoiceSentEvent(@NotNull EgaisAbstractInvoice<?> invoice) {
        invoiceEvent("egaisInvoiceSent", invoice).getEvent().save();
    }

    public static void fireEgaisInvoiceToSendEvent(@NotNull EgaisAbstractInvoice<?> invoice) {
        invoiceEvent("egaisInvoiceToSend", invoice).getEvent().save();
    }

    public static void fireEgaisInvoiceChangesToSendEvent(@NotNull EgaisAbstractInvoice<?> invoice) {
        invoiceEvent("egaisInvoiceChangesToSend", invoice).getEvent().save();
    }

    public static void fireEgaisInvoiceConfirmTicketSentEvent(@NotNull EgaisAbstractInvoice<?> invoice) {
        invoiceEvent("egaisInvoiceConfirmTicketSent", invoice).getEvent().save();
    }

    public static void fireEgaisInvoiceAnswerSentEvent(@NotNull EgaisAbstractInvoice<?> invoice) {
        invoiceEvent("egaisInvoiceAnswerSent", invoice).getEvent().save();
    }

    public static void fireEgaisInvoiceErrorToSendEvent(@NotNull EgaisAbstractInvoice<?> invoice, @Nullable String errorMessage) {
        // Same key as the document-level send error, here with the waybill attributes added.
        invoiceEvent("egaisInvoiceErrorToSend", invoice).setAttribute("egaisErrorDescription", errorMessage).getEvent().save();
    }

    public static void fireEgaisInvoiceChangedAnswerConfirmedByEgaisEvent(@NotNull EgaisAbstractInvoice<?> invoice) {
        invoiceEvent("egaisInvoiceChangedAnswerConfirmedByEgais", invoice).getEvent().save();
    }

    public static void fireEgaisInvoiceChangedAnswerRejectedByEgaisEvent(@NotNull EgaisAbstractInvoice<?> invoice, @Nullable String comment) {
        // An answer whose changes EGAIS rejected; the reason goes under egaisRejectComment.
        invoiceEvent("egaisInvoiceChangedAnswerRejectedByEgais", invoice).setAttribute("egaisRejectComment", comment).getEvent().save();
    }

    public static void fireEgaisInvoiceConfirmedByEgaisEvent(@NotNull EgaisAbstractInvoice<?> invoice) {
        invoiceEvent("egaisInvoiceConfirmedByEgais", invoice).getEvent().save();
    }

    public static void fireEgaisInvoiceRejectedByEgaisEvent(@NotNull EgaisAbstractInvoice<?> invoice, @Nullable String comment) {
        invoiceEvent("egaisInvoiceRejectedByEgais", invoice).setAttribute("egaisRejectComment", comment).getEvent().save();
    }

    public static void fireEgaisInvoiceAnswerConfirmedByEgaisEvent(@NotNull EgaisAbstractInvoice<?> invoice) {
        invoiceEvent("egaisInvoiceAnswerConfirmedByEgais", invoice).getEvent().save();
    }

    public static void fireEgaisInvoiceAnswerRejectedByEgaisEvent(@NotNull EgaisAbstractInvoice<?> invoice, @Nullable String comment) {
        invoiceEvent("egaisInvoiceAnswerRejectedByEgais", invoice).setAttribute("egaisRejectComment", comment).getEvent().save();
    }

    public static void fireEgaisInvoiceAnswerConfirmedBySupplierEvent(@NotNull EgaisAbstractInvoice<?> invoice) {
        invoiceEvent("egaisInvoiceAnswerConfirmedBySupplier", invoice).getEvent().save();
    }

    public static void fireEgaisInvoiceAnswerRejectedBySupplierEvent(@NotNull EgaisAbstractInvoice<?> invoice, @Nullable String comment) {
        invoiceEvent("egaisInvoiceAnswerRejectedBySupplier", invoice).setAttribute("egaisRejectComment", comment).getEvent().save();
    }

    /** A store invoice was made from the EGAIS invoice: the event names both. */
    public static void fireIncomingInvoiceCreatedEvent(@NotNull EgaisIncomingInvoice egaisInvoice, @NotNull Guid createdInvoiceId) {
        // The incoming EGAIS invoice is passed as an invoice, so the event holds its waybill
        // attributes and also the id of the invoice created from it under
        // createdIncomingInvoiceId.
        invoiceEvent("egaisInvoiceIncomingInvoiceCreated", egaisInvoice).setAttribute("createdIncomingInvoiceId", createdInvoiceId).getEvent().save();
    }

    @NotNull
    private static UserEventBuilder documentEvent(@NotNull String type, @NotNull EgaisAbstractDocument<?> document) {
        // Starts a new builder on every call, so attributes never carry over from one event to the
        // next. It sets the document id, its entity type, its number and its incoming date.
        return new UserEventBuilder(type)
                .setAttribute("egaisDocumentId", document.getId())
                .setAttribute("entityType", document.getType())
                .setAttribute("egaisNumber", document.getDocumentNumber())
                .setAttribute("egaisDate", document.getDateIncoming());
    }

    @NotNull
    private static UserEventBuilder invoiceEvent(@NotNull String type, @NotNull EgaisAbstractInvoice<?> invoice) {
        // Builds on documentEvent, so all base keys are set first; the waybill number, date and
        // registration id are added after them.
        return documentEvent(type, invoice)
                .setAttribute("egaisWbNumber", invoice.getWbNumber())
                .setAttribute("egaisWbDate", invoice.getWbDate())
                .setAttribute("egaisWbRegId", invoice.getWbRegId());
    }

    @NotNull
    private static UserEventBuilder repealEvent(@NotNull String type, @NotNull EgaisAbstractDocument<?> document,
                                                @NotNull EgaisRequestRepealInfo info) {
        // This does not reuse documentEvent, because here number and date come from the request.
        // For example, a repeal event about a waybill shows the request number under egaisNumber,
        // and the waybill registration id taken from info.
        return new UserEventBuilder(type)
                .setAttribute("egaisDocumentId", document.getId())
                .setAttribute("entityType", document.getType())
                .setAttribute("egaisNumber", info.getRequestNumber())
                .setAttribute("egaisDate", info.getRequestDate())
                .setAttribute("egaisWbRegId", info.getWbRegId());
    }
}
