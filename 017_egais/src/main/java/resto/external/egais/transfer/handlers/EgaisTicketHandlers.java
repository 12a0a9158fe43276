/*
 * Turns an EGAIS Ticket reply into status changes, stored reply data and fired events on a local
 * document, with one static handler per kind of document: balance documents, internal documents
 * (and organization queries built on them), incoming invoices, and outgoing invoices before and
 * after the recipient's answer. Most handlers first derive a target status from the ticket's
 * result part, then let its operationResult part override it when present; a ticket with neither
 * part fails at requireNonNull. The document's current status then decides whether the ticket is
 * refused with RestoException, applied, or recorded without changing the status. Receive and
 * process data taken from the ticket are stored on the document and drive the EgaisDocumentsEvents
 * notifications, and both outgoing-invoice handlers share fillEgaisInvoiceWbRegId to capture the
 * registration id.
 */
package resto.external.egais.transfer.handlers;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.caller.TerminalSessionImpl;
import resto.core.RestoServiceLocator;
import resto.external.egais.EgaisDocumentsEvents;
import resto.external.egais.dao.LoadedEgaisOrganizationEntitiesDao;
import resto.external.egais.dto.generated.ConclusionType;
import resto.external.egais.dto.generated.TicketType;
import resto.external.egais.model.EgaisAbstractInternalDocument;
import resto.external.egais.model.EgaisAbstractInvoice;
import resto.external.egais.model.EgaisAbstractInvoiceItem;
import resto.external.egais.model.EgaisInternalDocumentStatus;
import resto.external.egais.model.balance.EgaisBalanceDocument;
import resto.external.egais.model.balance.EgaisBalanceDocumentStatus;
import resto.external.egais.model.entities.EgaisOrganizationEntity;
import resto.external.egais.model.entities.EgaisQueryOrganization;
import resto.external.egais.model.incoming.EgaisIncomingInvoice;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceConfirmStatus;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceStatus;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoice;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceStatus;
import resto.external.egais.model.ticketinfo.EgaisDocType;
import resto.external.egais.model.ticketinfo.EgaisOperationName;
import resto.external.egais.model.ticketinfo.EgaisResultData;
import resto.utils.log4j.RestoLogger;

public class EgaisTicketHandlers {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Moves a sent balance document to ERROR_TO_SEND for any ticket, whatever its conclusion,
     * keeps the ticket data as the reject data and fires a rejection event with its comment.
     * Documents not yet sent are refused, as is every status not listed in the switch.
     */
    public static void processTicketForBalanceInternal(@NotNull TicketType ticket, @NotNull EgaisBalanceDocument document) {
        final EgaisBalanceDocumentStatus oldStatus = document.getBalanceStatus();
        final EgaisBalanceDocumentStatus newStatus = EgaisBalanceDocumentStatus.ERROR_TO_SEND;
        // Built before the switch so the log line and the stored reject data use the same object.
        final EgaisResultData errorData = EgaisResultData.newTicketAnyData(ticket);

        switch (oldStatus) {
            case NO_ACK:
            case TO_SEND:
            case ERROR_TO_SEND:
                // Throwing here leaves the document's status and data as they were.
                throw RestoException.format("Ticket received for non-sent document in status '%s'. Skipping processing this Ticket for document: %s",
                        oldStatus, document
                );
            case SENT:
                LOG.info(String.format("Ticket received for document in status '%s'. Setting new status '%s' and message: %s, %s", oldStatus, newStatus, errorData, document));
                document.setBalanceStatus(newStatus);
                // Each handler in this class clears the deleted flag on a document that a ticket
                // is applied to.
                document.setDeleted(false);
                document.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
                document.setTicketRejectData(errorData);
                EgaisDocumentsEvents.fireEgaisDocumentRejectedByEgais(document, errorData.getComment());
                break;
            default:
                throw RestoException.format("Processing Tickets for document in status '%s' is not implemented: %s",
                        oldStatus, document
                );
        }
    }

    /**
     * Delegates with canHaveSecondTicket set, so an accepted result part only reaches
     * RECEIVED_BY_EGAIS. Then, on the first move into RECEIVED_BY_EGAIS or PROCESSED_BY_EGAIS, it
     * raises the status straight to PROCESSED_BY_EGAIS and copies the queried version code onto
     * the organization whose client reg id equals the document's source RAR id.
     */
    public static void processTicketForSetTtnVersion(@NotNull TicketType ticket, @NotNull EgaisQueryOrganization document) {
        // Must be read before delegating, because the delegate overwrites the status; comparing
        // old and new is what tells the first accepted ticket apart from a repeat.
        final EgaisInternalDocumentStatus oldStatus = document.getStatus();
        processTicketForInternalDocument(true, false, ticket, document);
        final EgaisInternalDocumentStatus newStatus = document.getStatus();

        // Example: SENT plus an accepted result part gives RECEIVED_BY_EGAIS, the condition holds
        // and the status becomes PROCESSED_BY_EGAIS without waiting for a second ticket. A later
        // ticket for a document already in PROCESSED_BY_EGAIS fails the first checks (or is
        // refused by the delegate), so the organization is not updated again.
        if (oldStatus != EgaisInternalDocumentStatus.RECEIVED_BY_EGAIS
                && oldStatus != EgaisInternalDocumentStatus.PROCESSED_BY_EGAIS
                && (newStatus == EgaisInternalDocumentStatus.RECEIVED_BY_EGAIS || newStatus == EgaisInternalDocumentStatus.PROCESSED_BY_EGAIS)) {
            // статус успешно обработан
            document.setStatus(EgaisInternalDocumentStatus.PROCESSED_BY_EGAIS);
            String sourceRarId = document.getSourceRarId();
            // When no organization matches, only a debug line is written; the status change above
            // still stands.
            final EgaisOrganizationEntity organizationEntity = RestoServiceLocator.get(LoadedEgaisOrganizationEntitiesDao.class).getByClientRegId(sourceRarId);
            if (organizationEntity == null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("Not updating versionWb to '%s': organization id not found: %s",
                            document.getVersionQuery().getEgaisCode(), sourceRarId
                    ));
                }
            } else {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("Updating versionWb of organization to '%s': %s", document.getVersionQuery().getEgaisCode(), organizationEntity));
                }
                // The update date is stamped together with the version, using the session's
                // operation date.
                organizationEntity.setDateUpdatedVersionWb(TerminalSessionImpl.getOpDate());
                organizationEntity.setVersionWb(document.getVersionQuery().getEgaisCode());
            }
        }
    }

    /**
     * canHaveSecondTicket makes an accepted result part mean RECEIVED_BY_EGAIS, awaiting a later
     * ticket, instead of PROCESSED_BY_EGAIS; ignoreOperationResult makes any operationResult part
     * count as PROCESSED_BY_EGAIS, even a rejected one.
     */
    public static void processTicketForInternalDocument(
            boolean canHaveSecondTicket, boolean ignoreOperationResult,
            @NotNull TicketType ticket, @NotNull EgaisAbstractInternalDocument document
    ) {
        final EgaisInternalDocumentStatus oldStatus = document.getStatus();
        EgaisInternalDocumentStatus newStatus = null;

        // The result part is checked first and the operationResult part second, so when both are
        // present the operation result decides. Example: canHaveSecondTicket true, result ACCEPTED
        // and operation REJECTED gives REJECTED_BY_EGAIS; with only the result part it gives
        // RECEIVED_BY_EGAIS.
        if (ticket.getResult() != null) {
            EgaisInternalDocumentStatus acceptedStatus = canHaveSecondTicket ? EgaisInternalDocumentStatus.RECEIVED_BY_EGAIS : EgaisInternalDocumentStatus.PROCESSED_BY_EGAIS;
            newStatus = ticket.getResult().getConclusion() == ConclusionType.ACCEPTED ? acceptedStatus : EgaisInternalDocumentStatus.REJECTED_BY_EGAIS;
        }
        if (ticket.getOperationResult() != null) {
            newStatus = (ignoreOperationResult || ticket.getOperationResult().getOperationResult() == ConclusionType.ACCEPTED) ? EgaisInternalDocumentStatus.PROCESSED_BY_EGAIS : EgaisInternalDocumentStatus.REJECTED_BY_EGAIS;
        }
        // Throws NullPointerException with this message when the ticket carries neither part.
        newStatus = Objects.requireNonNull(newStatus, "Cannot parse Ticket: both result and operationResult are null");

        // Either value may be null; each is stored and announced only when present, which is why
        // the branches below test them separately.
        final EgaisResultData receiveData = EgaisResultData.newTicketReceiveDataNullable(ticket);
        final EgaisResultData processData = EgaisResultData.newTicketProcessDataNullable(ticket);

        switch (oldStatus) {
            case UPDATING:
            case NO_ACK:
            case TO_SEND:
            case ERROR_TO_SEND:
                throw RestoException.format("Ticket received for non-sent document in status '%s'. Skipping processing this Ticket for document: %s",
                        oldStatus, document
                );
            case SENT:
            case RECEIVED_BY_EGAIS:
            case REJECTED_BY_EGAIS:
                // A RECEIVED_BY_EGAIS outcome never downgrades a rejected document. The reg id,
                // deleted flag and receive data below are still applied, and because the outcome
                // is not REJECTED_BY_EGAIS the received event still fires.
                if (newStatus == EgaisInternalDocumentStatus.RECEIVED_BY_EGAIS && oldStatus == EgaisInternalDocumentStatus.REJECTED_BY_EGAIS) {
                    LOG.info(String.format("Ticket received for document in status '%s'. Not setting new status '%s': %s", EgaisInternalDocumentStatus.REJECTED_BY_EGAIS, EgaisInternalDocumentStatus.RECEIVED_BY_EGAIS, document));
                } else {
                    LOG.info(String.format("Ticket received for document in status '%s'. Setting new status '%s' and message: %s, %s, %s", oldStatus, newStatus, receiveData, processData, document));
                    document.setStatus(newStatus);
                }
                if (ticket.getRegID() != null) {
                    document.setDocumentRegId(ticket.getRegID());
                }
                document.setDeleted(false);
                document.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
                // Branches on the outcome of this ticket rather than on the stored status, which
                // can differ in the rejected-then-received case above.
                if (newStatus == EgaisInternalDocumentStatus.REJECTED_BY_EGAIS) {
                    // rejected
                    if (receiveData != null) {
                        document.setTicketReceiveData(receiveData);
                        EgaisDocumentsEvents.fireEgaisDocumentRejectedByEgais(document, receiveData.getComment());
                    }
                    if (processData != null) {
                        document.setTicketProcessData(processData);
                        EgaisDocumentsEvents.fireEgaisDocumentRejectedByEgais(document, processData.getComment());
                    }
                } else {
                    // accepted
                    if (receiveData != null) {
                        document.setTicketReceiveData(receiveData);
                        EgaisDocumentsEvents.fireEgaisDocumentReceivedByEgais(document);
                    }
                    if (processData != null) {
                        // The processing date is taken from the process data and is set only on
                        // acceptance.
                        document.setDateProcessedByEgais(processData.getDate());
                        document.setTicketProcessData(processData);
                        EgaisDocumentsEvents.fireEgaisDocumentProcessedByEgais(document);
                    }
                }
                break;
            // Final statuses accept only a RECEIVED_BY_EGAIS outcome, which refreshes the reg id
            // and receive data without touching the status; any other outcome throws, so a
            // processed or repealed document is not reopened or rejected.
            case PROCESSED_BY_EGAIS:
            case REPEALED_LATER:
                if (newStatus == EgaisInternalDocumentStatus.RECEIVED_BY_EGAIS) {
                    LOG.info(String.format("Ticket received for document in terminal status '%s'. Not setting new status '%s': %s", oldStatus, EgaisInternalDocumentStatus.RECEIVED_BY_EGAIS, document));
                    // updating ticketReceiveData
                    document.setDeleted(false);
                    document.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
                    if (ticket.getRegID() != null) {
                        document.setDocumentRegId(ticket.getRegID());
                    }
                    if (receiveData != null) {
                        document.setTicketReceiveData(receiveData);
                        EgaisDocumentsEvents.fireEgaisDocumentReceivedByEgais(document);
                    }
                } else {
                    throw RestoException.format("Processing Tickets for document in terminal status '%s' is not allowed: %s",
                            oldStatus, document
                    );
                }
                break;
            default:
                throw RestoException.format("Processing Tickets for document in status '%s' is not implemented: %s",
                        oldStatus, document
                );
        }
    }

    /**
     * Applies a ticket to an incoming invoice and stores the reply data in its act fields. The
     * switch decides whether the status changes at once, but process data later sets the new
     * status for every status that did not throw.
     */
    protected static void processTicketForIncomingInvoiceInternal(@NotNull TicketType ticket, @NotNull EgaisIncomingInvoice document) {
        final EgaisIncomingInvoiceStatus oldStatus = document.getStatus();
        EgaisIncomingInvoiceStatus newStatus = null;
        // Tracks only the ticket's conclusion, apart from newStatus, because an accepted ticket
        // can still end in REJECTED; the event branches below follow this flag.
        Boolean rejected = null;

        // Example: result ACCEPTED with confirm status DISCARDED gives REJECTED with rejected
        // false, while result REJECTED always gives CHANGED_ACT_REJECTED_BY_EGAIS.
        if (ticket.getResult() != null) {
            rejected = ticket.getResult().getConclusion() == ConclusionType.REJECTED;
            if (rejected) {
                newStatus = EgaisIncomingInvoiceStatus.CHANGED_ACT_REJECTED_BY_EGAIS;
            }
            else if (document.getConfirmStatus() == EgaisIncomingInvoiceConfirmStatus.DISCARDED) {
                newStatus = EgaisIncomingInvoiceStatus.REJECTED;
            }
            else {
                newStatus = EgaisIncomingInvoiceStatus.CHANGED_ACT_CONFIRMED_BY_EGAIS;
            }
        }
        // An UNCONFIRM operation name maps an accepted operation to REJECTED, and any other
        // accepted operation to CONFIRMED.
        if (ticket.getOperationResult() != null) {
            rejected = ticket.getOperationResult().getOperationResult() == ConclusionType.REJECTED;
            if (rejected) {
                newStatus = EgaisIncomingInvoiceStatus.CHANGED_ACT_REJECTED_BY_EGAIS;
            }
            else if (EgaisOperationName.UNCONFIRM.matches(ticket.getOperationResult().getOperationName())) {
                newStatus = EgaisIncomingInvoiceStatus.REJECTED;
            }
            else {
                newStatus = EgaisIncomingInvoiceStatus.CONFIRMED;
            }
        }
        newStatus = Objects.requireNonNull(newStatus, "Cannot parse Ticket: both result and operationResult are null");
        // Both values are set in the same blocks, so this cannot fail once the line above passes;
        // it yields the non-null value unboxed by the if below.
        rejected = Objects.requireNonNull(rejected);

        final EgaisResultData receiveData = EgaisResultData.newTicketReceiveDataNullable(ticket);
        final EgaisResultData processData = EgaisResultData.newTicketProcessDataNullable(ticket);

        switch (oldStatus) {
            // Non-sent statuses only log a warning and, having no break, fall through into the
            // SENT branch, so the status is applied rather than refused.
            case NO_ACK:
            case TO_SEND:
            case ERROR_TO_SEND:
                LOG.warn.format("Ticket received for non-sent document in status '%s': %s", oldStatus, document);
            case SENT:
            case CHANGED_ACT_CONFIRMED_BY_EGAIS:
            case CHANGED_ACT_REJECTED_BY_EGAIS:
                LOG.info(String.format("Ticket received for document in status '%s'. Setting new status '%s' and message: %s, %s, %s", oldStatus, newStatus, receiveData, processData, document));
                document.setStatus(newStatus);
                break;
            // Supplier-answer and final statuses keep their status here, but the flags, data and
            // events below still apply.
            case CHANGED_ACT_CONFIRMED_BY_SUPPLIER:
            case CHANGED_ACT_REJECTED_BY_SUPPLIER:
            case CONFIRMED:
            case REJECTED:
                break;
            default:
                throw RestoException.format("Processing Tickets for document in status '%s' is not implemented: %s",
                        oldStatus, document
                );
        }
        // Runs for every status that did not throw, final ones included.
        document.setDeleted(false);
        document.setModifiedInfo(TerminalSessionImpl.getOperationInfo());

        if (rejected) {
            if (receiveData != null) {
                document.setTicketActReceiveData(receiveData);
                // isActualAmountsChanged picks between the changed-answer and the plain-answer
                // event.
                if (document.isActualAmountsChanged()) {
                    EgaisDocumentsEvents.fireEgaisInvoiceChangedAnswerRejectedByEgaisEvent(document, receiveData.getComment());
                }
                else {
                    EgaisDocumentsEvents.fireEgaisInvoiceAnswerRejectedByEgaisEvent(document, receiveData.getComment());
                }
            }
            if (processData != null) {
                // Sets the status again so that a document left unchanged by the switch still
                // takes the new status. Example: a CONFIRMED invoice with a rejected operation
                // part ends in CHANGED_ACT_REJECTED_BY_EGAIS.
                document.setStatus(newStatus);
                document.setTicketActProcessData(processData);
                // The changed-answer rejection event fires here whatever isActualAmountsChanged
                // returns.
                EgaisDocumentsEvents.fireEgaisInvoiceChangedAnswerRejectedByEgaisEvent(document, processData.getComment());
            }
        } else {
            if (receiveData != null) {
                document.setTicketActReceiveData(receiveData);
                if (document.isActualAmountsChanged()) {
                    EgaisDocumentsEvents.fireEgaisInvoiceChangedAnswerConfirmedByEgaisEvent(document);
                }
                else {
                    EgaisDocumentsEvents.fireEgaisInvoiceAnswerConfirmedByEgaisEvent(document);
                }
            }
            if (processData != null) {
                document.setStatus(newStatus);
                document.setTicketActProcessData(processData);
                // Only CONFIRMED counts as processed and records the processing date; any other
                // accepted outcome with process data fires the unprocessed event with the comment.
                if (newStatus == EgaisIncomingInvoiceStatus.CONFIRMED) {
                    document.setDateProcessedByEgais(processData.getDate());
                    EgaisDocumentsEvents.fireEgaisDocumentProcessedByEgais(document);
                }
                else {
                    EgaisDocumentsEvents.fireEgaisDocumentUnProcessedByEgais(document, processData.getComment());
                }
            }
        }
    }

    /**
     * Applies a ticket for the outgoing invoice itself, before the recipient answers, mapping it
     * to REJECTED_BY_EGAIS or CONFIRMED_BY_EGAIS and storing the data in the sent-ticket fields.
     */
    protected static void processTicketForOutgoingInvoiceNotConfirmedInternal(@NotNull TicketType ticket, @NotNull EgaisOutgoingInvoice document) {
        final EgaisOutgoingInvoiceStatus oldStatus = document.getStatus();
        EgaisOutgoingInvoiceStatus newStatus = null;
        Boolean rejected = null;

        if (ticket.getResult() != null) {
            rejected = ticket.getResult().getConclusion() == ConclusionType.REJECTED;
            newStatus = rejected ? EgaisOutgoingInvoiceStatus.REJECTED_BY_EGAIS : EgaisOutgoingInvoiceStatus.CONFIRMED_BY_EGAIS;
        }
        if (ticket.getOperationResult() != null) {
            rejected = ticket.getOperationResult().getOperationResult() == ConclusionType.REJECTED;
            // An UNCONFIRM operation name gives REJECTED_BY_EGAIS even with an ACCEPTED
            // conclusion; rejected then stays false, so the confirmed events below fire.
            newStatus = (rejected || EgaisOperationName.UNCONFIRM.matches(ticket.getOperationResult().getOperationName())) ? EgaisOutgoingInvoiceStatus.REJECTED_BY_EGAIS : EgaisOutgoingInvoiceStatus.CONFIRMED_BY_EGAIS;
        }
        newStatus = Objects.requireNonNull(newStatus, "Cannot parse Ticket: both result and operationResult are null");
        rejected = Objects.requireNonNull(rejected);

        final EgaisResultData receiveData = EgaisResultData.newTicketReceiveDataNullable(ticket);
        final EgaisResultData processData = EgaisResultData.newTicketProcessDataNullable(ticket);

        switch (oldStatus) {
            case NO_ACK:
            case TO_SEND:
            case ERROR_TO_SEND:
                throw RestoException.format("Ticket received for non-sent document in status '%s'. Skipping processing this Ticket for document: %s",
                        oldStatus, document
                );
            // Only these two statuses take the new status; later statuses keep theirs, while the
            // data and events below are still recorded.
            case SENT:
            case CONFIRMED_BY_EGAIS:
                document.setStatus(newStatus);
                break;
            case REJECTED_BY_EGAIS:
            case CONFIRMED_BY_RECIPIENT:
            case REJECTED_BY_RECIPIENT:
            case CONFIRMED_WITH_CHANGES_BY_RECIPIENT:
            case ANSWER_TO_SEND:
            case ANSWER_SENT:
            case ERROR_TO_SEND_ANSWER:
            case ANSWER_CONFIRMED_BY_EGAIS:
            case ANSWER_REJECTED_BY_EGAIS:
            case CONFIRMED:
            case REJECTED:
                break;
            default:
                throw RestoException.format("Processing Tickets for document in status '%s' is not implemented: %s",
                        oldStatus, document
                );
        }

        // The message reads "Setting new status" even when the switch kept the old one.
        LOG.info(String.format("Ticket received for document in status '%s'. Setting new status '%s' and message: %s, %s for %s",
                oldStatus, newStatus, receiveData, processData, document
        ));
        document.setDeleted(false);
        document.setModifiedInfo(TerminalSessionImpl.getOperationInfo());

        // Called before the events so that listeners see the reg id taken from this ticket.
        fillEgaisInvoiceWbRegId(document, ticket);

        if (rejected) {
            if (receiveData != null) {
                document.setTicketSentReceiveData(receiveData);
                EgaisDocumentsEvents.fireEgaisInvoiceRejectedByEgaisEvent(document, receiveData.getComment());
            }
            if (processData != null) {
                document.setTicketSentProcessData(processData);
                EgaisDocumentsEvents.fireEgaisInvoiceRejectedByEgaisEvent(document, processData.getComment());
            }
        } else {
            if (receiveData != null) {
                document.setTicketSentReceiveData(receiveData);
                EgaisDocumentsEvents.fireEgaisInvoiceConfirmedByEgaisEvent(document);
            }
            // Each present part fires the confirmed event, so a ticket carrying both fires it
            // twice.
            if (processData != null) {
                document.setDateProcessedByEgais(processData.getDate());
                document.setTicketSentProcessData(processData);
                EgaisDocumentsEvents.fireEgaisInvoiceConfirmedByEgaisEvent(document);
            }
        }
    }

    /**
     * Applies a ticket for an outgoing invoice in its answer stage, storing data in the
     * changed-ticket fields. Here the switch only refuses non-sent or unlisted statuses, and the
     * new status is then set whatever the current one.
     */
    protected static void processTicketForOutgoingInvoiceConfirmedInternal(@NotNull TicketType ticket, @NotNull EgaisOutgoingInvoice document) {
        final EgaisOutgoingInvoiceStatus oldStatus = document.getStatus();
        EgaisOutgoingInvoiceStatus newStatus = null;
        Boolean rejected = null;

        if (ticket.getResult() != null) {
            rejected = ticket.getResult().getConclusion() == ConclusionType.REJECTED;
            // Example: an accepted result part whose doc type matches WAYBILLTICKET gives
            // CONFIRMED at once; any other doc type gives ANSWER_CONFIRMED_BY_EGAIS.
            newStatus = rejected ? EgaisOutgoingInvoiceStatus.ANSWER_REJECTED_BY_EGAIS
                    : (EgaisDocType.WAYBILLTICKET.matches(ticket.getDocType()) ? EgaisOutgoingInvoiceStatus.CONFIRMED : EgaisOutgoingInvoiceStatus.ANSWER_CONFIRMED_BY_EGAIS);
        }
        if (ticket.getOperationResult() != null) {
            rejected = ticket.getOperationResult().getOperationResult() == ConclusionType.REJECTED;
            // A rejected operation, or an UNCONFIRM operation name, gives REJECTED; any other
            // operation gives CONFIRMED.
            newStatus = (rejected || EgaisOperationName.UNCONFIRM.matches(ticket.getOperationResult().getOperationName())) ? EgaisOutgoingInvoiceStatus.REJECTED : EgaisOutgoingInvoiceStatus.CONFIRMED;
        }
        newStatus = Objects.requireNonNull(newStatus, "Cannot parse Ticket: both result and operationResult are null");
        rejected = Objects.requireNonNull(rejected);

        final EgaisResultData receiveData = EgaisResultData.newTicketReceiveDataNullable(ticket);
        final EgaisResultData processData = EgaisResultData.newTicketProcessDataNullable(ticket);

        // Every sent status, REPEALED_LATER included, passes through unchanged here; the status is
        // overwritten after the switch.
        switch (oldStatus) {
            case NO_ACK:
            case TO_SEND:
            case ERROR_TO_SEND:
                throw RestoException.format("Ticket received for non-sent document in status '%s'. Skipping processing this Ticket for document: %s",
                        oldStatus, document
                );
            case SENT:
            case CONFIRMED_BY_EGAIS:
            case REJECTED_BY_EGAIS:
            case CONFIRMED_BY_RECIPIENT:
            case REJECTED_BY_RECIPIENT:
            case CONFIRMED_WITH_CHANGES_BY_RECIPIENT:
            case ANSWER_TO_SEND:
            case ANSWER_SENT:
            case ERROR_TO_SEND_ANSWER:
            case ANSWER_CONFIRMED_BY_EGAIS:
            case ANSWER_REJECTED_BY_EGAIS:
            case CONFIRMED:
            case REJECTED:
            case REPEALED_LATER:
                break;
            default:
                throw RestoException.format("Processing Tickets for document in status '%s' is not implemented: %s",
                        oldStatus, document
                );
        }

        LOG.info(String.format("Ticket received for document in status '%s'. Setting new status '%s' and message: %s, %s, %s",
                oldStatus, newStatus, receiveData, processData, document
        ));
        document.setStatus(newStatus);
        document.setDeleted(false);
        document.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
        fillEgaisInvoiceWbRegId(document, ticket);

        if (rejected) {
            if (receiveData != null) {
                document.setTicketChangedReceiveData(receiveData);
                EgaisDocumentsEvents.fireEgaisInvoiceAnswerRejectedByEgaisEvent(document, receiveData.getComment());
            }
            if (processData != null) {
                document.setStatus(newStatus);
                document.setTicketChangedProcessData(processData);
                // Rejected process data fires the unprocessed event rather than a rejection event.
                EgaisDocumentsEvents.fireEgaisDocumentUnProcessedByEgais(document, processData.getComment());
            }
        } else {
            if (receiveData != null) {
                document.setTicketChangedReceiveData(receiveData);
                EgaisDocumentsEvents.fireEgaisInvoiceAnswerConfirmedByEgaisEvent(document);
            }
            if (processData != null) {
                document.setStatus(newStatus);
                document.setTicketChangedProcessData(processData);
                if (newStatus == EgaisOutgoingInvoiceStatus.CONFIRMED) {
                    document.setDateProcessedByEgais(processData.getDate());
                    EgaisDocumentsEvents.fireEgaisDocumentProcessedByEgais(document);
                }
                else {
                    EgaisDocumentsEvents.fireEgaisDocumentUnProcessedByEgais(document, processData.getComment());
                }

            }
        }
    }

    /**
     * Stores the ticket's reg id only when the invoice has none and the ticket carries a non-empty
     * one, so the first usable id is kept and later tickets don't replace it. trimToNull turns "
     * ABC " into "ABC", and a whitespace-only id passes isNotEmpty but is stored as null, leaving
     * the field open for a later ticket.
     */
    protected static <TInvoiceItem extends EgaisAbstractInvoiceItem, TInvoice extends EgaisAbstractInvoice<TInvoiceItem>>
    void fillEgaisInvoiceWbRegId(@NotNull TInvoice invoice, @NotNull TicketType ticket) {
        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Set wbRegId=%s to %s", ticket.getRegID(), invoice));
        }
        String newWbRegId = ticket.getRegID();
        if (StringUtils.isEmpty(invoice.getWbRegId()) && StringUtils.isNotEmpty(newWbRegId)) {
            invoice.setWbRegId(StringUtils.trimToNull(newWbRegId));
        }
    }
}
