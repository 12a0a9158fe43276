/*
 * Handles the repeal (annulment) of EGAIS invoices and shop documents in three entry points.
 * processInvoiceRequestRepeal and processInvoiceConfirmRepeal take received EGAIS messages, find
 * an existing EgaisRequestRepeal or create one (linked to an invoice found by sender id and WB
 * registration id, or else tied only to a department), then update its statuses and fire document
 * events. postrocessTicketForDocumentRepeal runs on a ticket for a repeal that is already
 * PROCESSED_BY_EGAIS and moves the linked document into a repealed or rejected state. Both message
 * handlers must be called outside an executor context and do all their work inside one
 * runTransacted block.
 */
package resto.external.egais.transfer.handlers;

import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoExecutor;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.external.egais.EgaisDocumentTypes;
import resto.external.egais.EgaisDocumentsEvents;
import resto.external.egais.EgaisHelper;
import resto.external.egais.dao.LoadedEgaisIncomingDocumentsDao;
import resto.external.egais.dao.LoadedEgaisInternalDocumentsDao;
import resto.external.egais.dao.LoadedEgaisOutgoingDocumentsDao;
import resto.external.egais.dto.generated.ConclusionType;
import resto.external.egais.dto.generated.ConclusionType3;
import resto.external.egais.dto.generated.ConfirmRepealWB;
import resto.external.egais.dto.generated.RequestRepealWB;
import resto.external.egais.dto.generated.TicketType;
import resto.external.egais.model.EgaisAbstractDocument;
import resto.external.egais.model.EgaisAbstractInternalDocument;
import resto.external.egais.model.EgaisInternalDocumentStatus;
import resto.external.egais.model.incoming.EgaisIncomingInvoice;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceConfirmStatus;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceStatus;
import resto.external.egais.model.numbers.EgaisDocumentNumberHelper;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoice;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceConfirmStatus;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceStatus;
import resto.external.egais.model.repeal.EgaisRequestRepeal;
import resto.external.egais.model.repeal.EgaisRequestRepealInfo;
import resto.external.egais.model.repeal.EgaisRequestRepealStatus;
import resto.external.egais.model.ticketinfo.EgaisConfirmData;
import resto.external.egais.model.ticketinfo.EgaisResultData;
import resto.external.egais.transfer.EgaisReceivedData;
import resto.utils.log4j.RestoLogger;

/**
 * Stateless holder of static handlers; the only shared piece is the logger.
 */
public class EgaisRequestRepealHandlers {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /** Постобработка ticket запроса на аннулирование документа */
    public static void postrocessTicketForDocumentRepeal(@NotNull TicketType ticket,
                                                         @NotNull EgaisRequestRepeal repeal) {
        // Only a repeal already in PROCESSED_BY_EGAIS is postprocessed; for any other status the
        // ticket is logged and nothing is changed, not even the repeal's own status.
        if (repeal.getStatus() != EgaisInternalDocumentStatus.PROCESSED_BY_EGAIS) {
            LOG.info.format("NOT postprocessing ticket for repeal document: %s", repeal);
            return;
        }
        LOG.info.format("Postprocessing ticket for repeal document: %s", repeal);

        // The repeal is marked REPEALED and its deleted flag cleared before the linked document is
        // checked, so an unlinked repeal still ends up REPEALED when the method returns early.
        repeal.setRepealStatus(EgaisRequestRepealStatus.REPEALED);
        repeal.setDeleted(false);
        Guid documentId = repeal.getRepealedDocumentId();
        if (documentId == null) {
            LOG.info.format("Repeal document is not linked to any our document: %s", repeal);
            return;
        }
        // Built once from the ticket; its comment is passed to the "unprocessed by EGAIS" event in
        // every supported branch below.
        EgaisResultData resultData = EgaisResultData.newTicketAnyData(ticket);

        final EgaisDocumentTypes documentType = repeal.getRepealedDocumentType();
        // The branch is chosen by the type recorded on the repeal, not by looking at the loaded
        // entity; getStrict is used for the load in each branch.
        switch (documentType) {
            case EGAIS_INCOMING_INVOICE:
                // Приходная накладная: возвратим в обработку полученное и разрешенное уведомление, иначе - отвергнем
                EgaisIncomingInvoice invoice = RestoServiceLocator.get(EntityManager.class)
                        .getStrict(EgaisIncomingInvoice.class, documentId);
                // Only a ticket whose nested operation result is REJECTED leads to
                // REJECTED/DISCARDED; a ticket with no operation result at all, or any other
                // conclusion, takes the else branch and yields REPEALED_LATER/REPEALED.
                if ((ticket.getOperationResult() != null &&
                     ticket.getOperationResult().getOperationResult() == ConclusionType.REJECTED)) {
                    invoice.setStatus(EgaisIncomingInvoiceStatus.REJECTED);
                    invoice.setConfirmStatus(EgaisIncomingInvoiceConfirmStatus.DISCARDED);
                    LOG.info.format("Changing status of linked invoice assuming it cannot be reconfirmed: %s",
                            invoice);
                } else {
                    invoice.setStatus(EgaisIncomingInvoiceStatus.REPEALED_LATER);
                    invoice.setConfirmStatus(EgaisIncomingInvoiceConfirmStatus.REPEALED);
                    LOG.info.format("Changing status of linked invoice assuming it can be reconfirmed: %s",
                            invoice);
                }
                // Modified info and a revision bump are applied on both outcomes, and the event is
                // fired after the status change so listeners see the new status.
                invoice.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
                invoice.bumpRevision();
                EgaisDocumentsEvents.fireEgaisDocumentUnProcessedByEgais(invoice, resultData.getComment());
                break;
            case EGAIS_OUTGOING_INVOICE:
                // Расходная накладная: возвратим в обработку отданное и разрешенное уведомление, иначе - отвергнем
                EgaisOutgoingInvoice outgoing = RestoServiceLocator.get(EntityManager.class)
                        .getStrict(EgaisOutgoingInvoice.class, documentId);
                // Same decision as for incoming invoices: only a nested REJECTED result discards
                // the outgoing invoice, anything else, including a null operation result, marks it
                // REPEALED_LATER/REPEALED.
                if ((ticket.getOperationResult() != null &&
                     ticket.getOperationResult().getOperationResult() == ConclusionType.REJECTED)) {
                    outgoing.setStatus(EgaisOutgoingInvoiceStatus.REJECTED);
                    outgoing.setConfirmStatus(EgaisOutgoingInvoiceConfirmStatus.DISCARDED);
                    LOG.info.format("Changing status of linked invoice assuming it cannot be reconfirmed: %s",
                            outgoing);
                } else {
                    outgoing.setStatus(EgaisOutgoingInvoiceStatus.REPEALED_LATER);
                    outgoing.setConfirmStatus(EgaisOutgoingInvoiceConfirmStatus.REPEALED);
                    LOG.info.format("Changing status of linked invoice assuming it can be reconfirmed: %s",
                            outgoing);
                }
                outgoing.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
                outgoing.bumpRevision();
                EgaisDocumentsEvents.fireEgaisDocumentUnProcessedByEgais(outgoing, resultData.getComment());
                break;
            // Both shop document types share one path: the document is loaded through the generic
            // internal document class and gets REPEALED_LATER with no separate confirm status.
            case EGAIS_SHOP_INCOMING:
            case EGAIS_SHOP_WRITEOFF:
                // Списание/приемка магазина: возвратим в обработку обработанное и разрешенное уведомление
                EgaisAbstractInternalDocument<?> internal = RestoServiceLocator.get(EntityManager.class)
                        .getStrict(EgaisAbstractInternalDocument.class, documentId);
                internal.setStatus(EgaisInternalDocumentStatus.REPEALED_LATER);
                LOG.info.format("Changing status of linked document: %s", internal);
                internal.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
                internal.bumpRevision();
                EgaisDocumentsEvents.fireEgaisDocumentUnProcessedByEgais(internal, resultData.getComment());
                break;
            default:
                // Any other repealed document type aborts postprocessing with an exception after
                // the repeal's status and deleted flag were already changed above.
                throw RestoException.format("Request repeal is not supported for document type: %s", documentType);
        }
    }

    /** Обработка входящего запроса на аннулирование отданной накладной */
    public static void processInvoiceRequestRepeal(EgaisReceivedData egaisReceivedData,
                                                   RequestRepealWB requestRepealWb) {
        // Must be called outside an executor context; the lookup, creation, status changes and
        // events all happen inside the single runTransacted lambda.
        RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();
        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
            final String sourceRarId = egaisReceivedData.getSourceRarId();
            final String requestNumber = requestRepealWb.getRequestNumber();
            final String wbRegId = requestRepealWb.getWBRegId();
            // The same info value drives the lookup of an already stored incoming repeal and is
            // later passed to the request-repeal-incoming event.
            final EgaisRequestRepealInfo info = EgaisRequestRepealInfo.ofIncoming(sourceRarId, requestRepealWb);

            // Пытаемся получить существующее или создать новое.
            // При создании необходимо определить подразделение или связанный уже отданный документ
            EgaisRequestRepeal repeal = RestoServiceLocator.get(LoadedEgaisInternalDocumentsDao.class)
                    .getIncomingEgaisRequestRepeal(info);
            EgaisOutgoingInvoice invoice = null;
            // A null result means this request was not seen before, so a new repeal is built;
            // otherwise the stored one is reset for reprocessing.
            if (repeal == null) {
                invoice = RestoServiceLocator.get(LoadedEgaisOutgoingDocumentsDao.class)
                        .getEgaisInvoiceByWbRegId(sourceRarId, wbRegId);
                // No outgoing invoice matches this sender and WB registration id, so the repeal is
                // created without a linked document and only a department is attached.
                if (invoice == null) {
                    // Исходный документ не найден - пробуем определить единственное подразделение по fsRarId
                    Collection<DepartmentEntity> departments = EgaisHelper.tryResolveDepartmentsByFsRarId(sourceRarId);
                    DepartmentEntity department = EgaisHelper.tryResolveSingleDepartment(sourceRarId);
                    // tryResolveSingleDepartment returns null when no single department is
                    // resolved; the repeal is then created with a null department and only a
                    // warning is logged.
                    if (department == null) {
                        LOG.warn.format("Too many departments found for fsRarId %s: %s", sourceRarId, departments);
                    }
                    // An unlinked repeal starts as RECEIVED with NO_ACK status, takes the request
                    // date as event date and carries the requested WB registration id and sender
                    // id.
                    repeal = new EgaisRequestRepeal(
                            Guid.next(), // Id
                            EgaisDocumentTypes.EGAIS_OUTGOING_INVOICE,
                            EgaisRequestRepealStatus.RECEIVED,
                            requestNumber,
                            null,
                            wbRegId,
                            EgaisInternalDocumentStatus.NO_ACK, // Статус
                            requestRepealWb.getRequestDate(), // Дата события
                            true,
                            sourceRarId,
                            department); // Подразделение
                    LOG.warn.format("Incoming repeal request for unknown invoice '%s': %s", wbRegId, repeal);
                } else {
                    // Найден исходник - под него и создадим
                    repeal = invoice.newRequestRepealIncoming();
                    repeal.setDateIncoming(requestRepealWb.getRequestDate());
                    repeal.setRepealedIncomingRequestNumber(requestNumber);
                    LOG.info.format("Incoming repeal request for existing invoice '%s': %s, %s", wbRegId, invoice, repeal);
                }
                // The repeal's own registration id is copied from the repealed document's id
                // before a number is generated and the entity saved; numbering and saving happen
                // only for new repeals.
                repeal.setDocumentRegId(repeal.getRepealedRegId());
                EgaisDocumentNumberHelper.generateAndSaveNewDocumentNumber(repeal);
                repeal.save();
            } else {
                // Если это повтор - сбросить до NoAck/Requested для повторной обработки
                LOG.warn.format("Resetting existing repeal request for '%s' to %s/%s: %s", wbRegId,
                        EgaisInternalDocumentStatus.NO_ACK, EgaisRequestRepealStatus.REQUESTED, repeal);
                // A repeated request is reset to NO_ACK/REQUESTED instead of being duplicated, so
                // it goes through processing again.
                repeal.setStatus(EgaisInternalDocumentStatus.NO_ACK);
                repeal.setRepealStatus(EgaisRequestRepealStatus.REQUESTED);
                if (repeal.getRepealedDocumentId() != null) {
                    invoice = RestoServiceLocator.get(EntityManager.class)
                            .getStrict(EgaisOutgoingInvoice.class, repeal.getRepealedDocumentId());
                    // A fresh incoming repeal is built from the current invoice only to take its
                    // items, so the stored repeal's positions match the invoice as it is now.
                    repeal.setItems(invoice.newRequestRepealIncoming().getItems()); // Пересчитаем позиции
                }
            }
            // The created event fires for both new and reset repeals.
            EgaisDocumentsEvents.fireEgaisDocumentCreatedEvent(repeal);
            // The invoice is non-null only when a matching outgoing invoice was found for a new
            // repeal or loaded by the linked id of an existing one.
            if (invoice != null) {
                EgaisDocumentsEvents.fireEgaisRequestRepealIncoming(invoice, info);
            }
        });
    }

    /** Обработка подтверждения/отклонения запроса на аннулирование накладной от поставщика */
    public static void processInvoiceConfirmRepeal(EgaisReceivedData egaisReceivedData,
                                                   ConfirmRepealWB confirmRepealWb) {
        // Must be called outside an executor context; the whole lookup, create-or-update and event
        // sequence runs inside one runTransacted lambda.
        RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();
        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
            final String sourceRarId = egaisReceivedData.getSourceRarId();
            final String wbRegId = confirmRepealWb.getHeader().getWBRegId();
            final String confirmedComment = confirmRepealWb.getHeader().getNote();

            // Пытаемся получить существующий запрос. Если его нет - ищем связанную накладную
            // или создаем новый запрос
            List<EgaisRequestRepeal> repeals = RestoServiceLocator.get(LoadedEgaisInternalDocumentsDao.class)
                    .getEgaisRequestRepealsByRegId(sourceRarId, wbRegId);
            // Исключаем входящие запросы
            repeals.removeIf(d -> d.getRepealedIncomingRequestNumber() != null);
            // Requests without an incoming date are skipped; new repeals created below get that
            // date set, so they stay findable on later confirmations.
            repeals.removeIf(d -> d.getDateIncoming() == null); // Без даты поступления пропускаем
            // Candidates are sorted in reverse PROCESSING_ORDER, so among equal choices the one
            // that order would place last comes first.
            repeals.sort(EgaisAbstractDocument.PROCESSING_ORDER.reversed());
            // Берем первый запрос в статусе REQUESTED, если его нет - первый из оставшихся
            EgaisRequestRepeal repeal = repeals.stream()
                    .filter(d -> d.getRepealStatus() == EgaisRequestRepealStatus.REQUESTED)
                    .findFirst().orElse(null);
            // With no REQUESTED candidate the first remaining one is taken; for example with
            // candidates in states RETAINED and REPEALED the first after sorting is reused, and
            // with an empty list getFirst returns null and a new repeal is built.
            if (repeal == null) {
                repeal = Iterables.getFirst(repeals, null);
            }
            EgaisIncomingInvoice invoice = null;
            // No usable repeal exists, so the incoming invoice with this sender and WB
            // registration id is looked up to link a new repeal to it.
            if (repeal == null) {
                invoice = RestoServiceLocator.get(LoadedEgaisIncomingDocumentsDao.class)
                        .getEgaisInvoiceByWbRegId(sourceRarId, wbRegId);
                if (invoice == null) {
                    // Исходный документ не найден - пробуем определить единственное подразделение по fsRarId
                    Collection<DepartmentEntity> departments = EgaisHelper.tryResolveDepartmentsByFsRarId(sourceRarId);
                    DepartmentEntity department = EgaisHelper.tryResolveSingleDepartment(sourceRarId);
                    // When no single department is resolved the repeal is still created, with a
                    // null department and a warning in the log.
                    if (department == null) {
                        LOG.warn.format("Too many departments found for fsRarId %s: %s", sourceRarId, departments);
                    }
                    // An unlinked repeal of an incoming invoice starts as REQUESTED/NO_ACK, with
                    // the current operation date as event date and no request number.
                    repeal = new EgaisRequestRepeal(
                            Guid.next(), // Id
                            EgaisDocumentTypes.EGAIS_INCOMING_INVOICE,
                            EgaisRequestRepealStatus.REQUESTED,
                            null,
                            null,
                            wbRegId,
                            EgaisInternalDocumentStatus.NO_ACK, // Начальный статус
                            TerminalSessionImpl.getOpDate(), // Дата события - текущая
                            true,
                            sourceRarId,
                            department);
                    LOG.warn.format("Incoming repeal request for unknown invoice '%s': %s", wbRegId, repeal);
                } else {
                    // Найден исходник - под него и создадим
                    repeal = invoice.newRequestRepealOutgoing();
                    // The incoming date is set to the current operation date so that the filter on
                    // missing incoming dates above does not drop this repeal on a later
                    // confirmation.
                    repeal.setDateIncoming(TerminalSessionImpl.getOpDate());
                }
                // Numbering and saving happen only for newly created repeals; an existing repeal
                // is updated in place.
                EgaisDocumentNumberHelper.generateAndSaveNewDocumentNumber(repeal);
                repeal.save();
            } else {
                // Загружаем связанную накладную, если она есть
                if (repeal.getRepealedDocumentId() != null) {
                    invoice = RestoServiceLocator.get(EntityManager.class)
                            .getStrict(EgaisIncomingInvoice.class, repeal.getRepealedDocumentId());
                }
            }
            EgaisRequestRepealInfo info = EgaisRequestRepealInfo.ofConfirm(sourceRarId, confirmRepealWb);

            EgaisConfirmData egaisConfirmData = EgaisConfirmData.of(confirmRepealWb);
            LOG.info.format("Incoming confirmation of request: %s, %s", egaisConfirmData, repeal);
            // These updates are applied whatever the outcome: the deleted flag is cleared and the
            // supplier's note and confirm data are recorded on the repeal.
            repeal.setDeleted(false);
            repeal.setConfirmedComment(confirmedComment);
            repeal.setCounteragentConfirmData(egaisConfirmData);
            // Only an explicit REJECTED conclusion counts as rejection; any other value of
            // IsConfirm is treated as a confirmation.
            final boolean rejected = confirmRepealWb.getHeader().getIsConfirm() == ConclusionType3.REJECTED;
            if (rejected) {
                repeal.setStatus(EgaisInternalDocumentStatus.REJECTED_BY_EGAIS);
                // Запрос отвергнут - значит документ не аннулирован по статусу
                repeal.setRepealStatus(EgaisRequestRepealStatus.RETAINED);
                EgaisDocumentsEvents.fireEgaisDocumentRejectedByEgais(repeal, confirmedComment);
                // On rejection the linked invoice keeps its statuses; it only gets the rejection
                // event, new modified info and a revision bump.
                if (invoice != null) {
                    EgaisDocumentsEvents.fireEgaisRequestRepealRejected(invoice, info, confirmedComment);
                    invoice.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
                    invoice.bumpRevision();
                }
            } else {
                // A confirmed repeal ends as PROCESSED_BY_EGAIS/REPEALED, the same pair that
                // postrocessTicketForDocumentRepeal requires and sets.
                repeal.setStatus(EgaisInternalDocumentStatus.PROCESSED_BY_EGAIS);
                // Запрос подтвержден - значит документ аннулирован по статусу
                repeal.setRepealStatus(EgaisRequestRepealStatus.REPEALED);
                EgaisDocumentsEvents.fireEgaisDocumentProcessedByEgais(repeal);
                // Unlike the rejected branch, no revision bump is needed here: the invoice statuses
                // change, which is a business change and gives the invoice a new revision.
                if (invoice != null) {
                    // The linked incoming invoice gets the same REPEALED_LATER/REPEALED statuses
                    // as in the non-rejected ticket path of postrocessTicketForDocumentRepeal.
                    EgaisDocumentsEvents.fireEgaisRequestRepealConfirmed(invoice, info);
                    invoice.setStatus(EgaisIncomingInvoiceStatus.REPEALED_LATER);
                    invoice.setConfirmStatus(EgaisIncomingInvoiceConfirmStatus.REPEALED);
                    invoice.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
                }
            }
        });
    }
}
