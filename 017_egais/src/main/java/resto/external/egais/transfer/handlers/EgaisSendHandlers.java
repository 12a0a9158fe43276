/*
 * Records the outcome of sending an EGAIS document on the stored document. Each public handler
 * first asserts that it is not running inside the executor context, then opens one transaction.
 * Inside it, the handler maps the result status onto a status for that document type and fires the
 * matching events. It then writes the shared send fields through handleCommonFields and copies the
 * reply id only when the result carries one. A temporary error puts the document back into a
 * to-send status and fires both an error event and a to-send event, so it is queued again. A
 * permanent error sets an error status and fires only the error event.
 */
package resto.external.egais.transfer.handlers;

import org.jetbrains.annotations.NotNull;

import resto.caller.TerminalSessionImpl;
import resto.core.RestoExecutor;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Transactional;
import resto.external.egais.EgaisDocumentsEvents;
import resto.external.egais.model.EgaisAbstractDocument;
import resto.external.egais.model.EgaisAbstractInternalDocument;
import resto.external.egais.model.EgaisInternalDocumentStatus;
import resto.external.egais.model.balance.EgaisBalanceDocument;
import resto.external.egais.model.balance.EgaisBalanceDocumentStatus;
import resto.external.egais.model.incoming.EgaisIncomingInvoice;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceConfirmStatus;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceStatus;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoice;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceStatus;
import resto.external.egais.transfer.EgaisSendResult;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerResources;
import resto.utils.log4j.RestoLogger;

/**
 * Реализация колбеков на событие завершения отправки того или иного типа документов.
 */
public class EgaisSendHandlers {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Handles the result of sending an outgoing invoice itself. A success moves the invoice to
     * SENT, and the reply id goes into replyId.
     */
    public static void onSendOutgoingInvoice(final @NotNull EgaisOutgoingInvoice invoice, final @NotNull EgaisSendResult egaisSendResult) {
        // The caller must be outside the executor context, because this method opens its own
        // transaction through the entity manager.
        RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();

        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
            final String errorMessage = egaisSendResult.getErrorMessage();
            // If the status matches none of the three cases, the status and events are left alone,
            // but the common fields and reply id below are still written.
            switch (egaisSendResult.getStatus()) {
                case SENT_OK:
                    invoice.setStatus(EgaisOutgoingInvoiceStatus.SENT);
                    EgaisDocumentsEvents.fireEgaisInvoiceSentEvent(invoice);
                break;
                case ERROR_TEMPORARY:
                    // The status is reset to TO_SEND before both events fire. The second event
                    // requests another send attempt.
                    invoice.setStatus(EgaisOutgoingInvoiceStatus.TO_SEND);
                    EgaisDocumentsEvents.fireEgaisInvoiceErrorToSendEvent(invoice, errorMessage);
                    EgaisDocumentsEvents.fireEgaisInvoiceToSendEvent(invoice);
                    break;
                case ERROR_PERMANENT:
                    invoice.setStatus(EgaisOutgoingInvoiceStatus.ERROR_TO_SEND);
                    EgaisDocumentsEvents.fireEgaisInvoiceErrorToSendEvent(invoice, errorMessage);
                break;
            }

            // This runs after the switch for every outcome, so the file name and error message
            // always reflect the latest attempt. A null reply id keeps whatever an earlier attempt
            // stored.
            handleCommonFields(invoice, egaisSendResult);
            if(egaisSendResult.getReplyId() != null)
                invoice.setReplyId(egaisSendResult.getReplyId());
        });
    }

    /**
     * Follows the same pattern as onSendOutgoingInvoice, but for the confirm ticket answering the
     * invoice. It uses the ANSWER_* statuses and its own sent event.
     */
    public static void onSendConfirmTicket(final @NotNull EgaisOutgoingInvoice invoice, final @NotNull EgaisSendResult egaisSendResult) {
        RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();

        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
            final String errorMessage = egaisSendResult.getErrorMessage();
            switch (egaisSendResult.getStatus()) {
                case SENT_OK:
                    invoice.setStatus(EgaisOutgoingInvoiceStatus.ANSWER_SENT);
                    EgaisDocumentsEvents.fireEgaisInvoiceConfirmTicketSentEvent(invoice);
                break;
                case ERROR_TEMPORARY:
                    invoice.setStatus(EgaisOutgoingInvoiceStatus.ANSWER_TO_SEND);
                    EgaisDocumentsEvents.fireEgaisInvoiceErrorToSendEvent(invoice, errorMessage);
                    EgaisDocumentsEvents.fireEgaisInvoiceToSendEvent(invoice);
                    break;
                case ERROR_PERMANENT:
                    invoice.setStatus(EgaisOutgoingInvoiceStatus.ERROR_TO_SEND_ANSWER);
                    EgaisDocumentsEvents.fireEgaisInvoiceErrorToSendEvent(invoice, errorMessage);
                break;
            }

            handleCommonFields(invoice, egaisSendResult);
            // The ticket's reply id goes into replyIdAct rather than replyId, so the reply id
            // recorded for the invoice send is not overwritten.
            if(egaisSendResult.getReplyId() != null)
                invoice.setReplyIdAct(egaisSendResult.getReplyId());
        });
    }

    /**
     * Handles the act sent in answer to an incoming invoice. A success fires the answer-sent
     * event, and the ERROR_PERMANENT case also resets the confirmation state.
     */
    public static void onSendEgaisIncomingInvoiceAct(final @NotNull EgaisIncomingInvoice invoice, final @NotNull EgaisSendResult egaisSendResult) {
        RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();

        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
            final String errorMessage = egaisSendResult.getErrorMessage();
            switch (egaisSendResult.getStatus()) {
                case SENT_OK:
                    invoice.setStatus(EgaisIncomingInvoiceStatus.SENT);
                    EgaisDocumentsEvents.fireEgaisInvoiceAnswerSentEvent(invoice);
                    break;
                case ERROR_TEMPORARY:
                    invoice.setStatus(EgaisIncomingInvoiceStatus.TO_SEND);
                    EgaisDocumentsEvents.fireEgaisInvoiceErrorToSendEvent(invoice, errorMessage);
                    EgaisDocumentsEvents.fireEgaisInvoiceToSendEvent(invoice);
                    break;
                case ERROR_PERMANENT:
                    invoice.setStatus(EgaisIncomingInvoiceStatus.ERROR_TO_SEND);
                    // A permanently failed act rolls the confirm status back to RECEIVED,
                    // alongside the ERROR_TO_SEND status.
                    invoice.setConfirmStatus(EgaisIncomingInvoiceConfirmStatus.RECEIVED);
                    EgaisDocumentsEvents.fireEgaisInvoiceErrorToSendEvent(invoice, errorMessage);
                    break;
            }

            handleCommonFields(invoice, egaisSendResult);
            if(egaisSendResult.getReplyId() != null)
                invoice.setReplyId(egaisSendResult.getReplyId());
        });
    }

    /**
     * Handles a balance request. It sets the balance status through setBalanceStatus and fires the
     * generic document events instead of the invoice-specific ones.
     */
    public static void onSendBalanceRequest(final @NotNull EgaisBalanceDocument document, final @NotNull EgaisSendResult egaisSendResult) {
        RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();

        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
            final String errorMessage = egaisSendResult.getErrorMessage();
            switch (egaisSendResult.getStatus()) {
                case SENT_OK:
                    document.setBalanceStatus(EgaisBalanceDocumentStatus.SENT);
                    EgaisDocumentsEvents.fireEgaisDocumentSent(document);
                break;
                case ERROR_TEMPORARY:
                    document.setBalanceStatus(EgaisBalanceDocumentStatus.TO_SEND);
                    EgaisDocumentsEvents.fireEgaisDocumentErrorToSend(document, errorMessage);
                    // The to-send event carries the localized retry reason, so the resend is
                    // attributed to a retry after a temporary error.
                    EgaisDocumentsEvents.fireEgaisDocumentToSend(document, LocalizationUtil.getMessage(RestoServerResources.EgaisActionReason_Retry));
                    break;
                case ERROR_PERMANENT:
                    document.setBalanceStatus(EgaisBalanceDocumentStatus.ERROR_TO_SEND);
                    EgaisDocumentsEvents.fireEgaisDocumentErrorToSend(document, errorMessage);
                break;
            }

            handleCommonFields(document, egaisSendResult);
            if(egaisSendResult.getReplyId() != null)
                document.setReplyId(egaisSendResult.getReplyId());
        });
    }

    /**
     * Uses the same status mapping and generic events as onSendBalanceRequest, but for any
     * internal document, with EgaisInternalDocumentStatus values.
     */
    public static void onSendInternalDocument(final @NotNull EgaisAbstractInternalDocument document, final @NotNull EgaisSendResult egaisSendResult) {
        RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();

        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
            final String errorMessage = egaisSendResult.getErrorMessage();
            switch (egaisSendResult.getStatus()) {
                case SENT_OK:
                    document.setStatus(EgaisInternalDocumentStatus.SENT);
                    EgaisDocumentsEvents.fireEgaisDocumentSent(document);
                    break;
                case ERROR_TEMPORARY:
                    document.setStatus(EgaisInternalDocumentStatus.TO_SEND);
                    EgaisDocumentsEvents.fireEgaisDocumentErrorToSend(document, errorMessage);
                    // The localized retry reason is passed here as well, as in the balance
                    // handler.
                    EgaisDocumentsEvents.fireEgaisDocumentToSend(document, LocalizationUtil.getMessage(RestoServerResources.EgaisActionReason_Retry));
                    break;
                case ERROR_PERMANENT:
                    document.setStatus(EgaisInternalDocumentStatus.ERROR_TO_SEND);
                    EgaisDocumentsEvents.fireEgaisDocumentErrorToSend(document, errorMessage);
                    break;
            }

            handleCommonFields(document, egaisSendResult);
            if(egaisSendResult.getReplyId() != null)
                document.setReplyId(egaisSendResult.getReplyId());
        });
    }

    /**
     * Writes the fields shared by every document type and is called by each handler inside its
     * transaction after the status switch. It clears the deleted flag, so a document that gets a
     * send result is visible again. It replaces the sent file name and error message with those
     * from this result, so an earlier attempt's error does not linger. It stamps the modification
     * info from the current terminal session's operation.
     */
    @Transactional
    private static void handleCommonFields(final @NotNull EgaisAbstractDocument document, final @NotNull EgaisSendResult egaisSendResult) {
        document.setDeleted(false);
        document.setSentFileName(egaisSendResult.getFileName());
        document.setSentErrorMessage(egaisSendResult.getErrorMessage());
        document.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
    }
}
