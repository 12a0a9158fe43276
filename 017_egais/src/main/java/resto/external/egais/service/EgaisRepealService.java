/*
 * Remote operations for ЕГАИС repeal requests. One sends a repeal for an outgoing document; the
 * others confirm or reject an incoming repeal. Confirm and reject both call sendConfirmRepeal,
 * which checks the permission and that the repeal is still editable and answerable. It then sets
 * the chosen repeal status and TO_SEND, stamps the operation info, and fires the to-send event.
 * Afterwards the public method fires a report event for the repealed document, but only when its
 * id is set.
 */
package resto.external.egais.service;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.caller.Arg;
import resto.caller.Op;
import resto.caller.TerminalSessionImpl;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.Transactional;
import resto.external.egais.EgaisDocumentsEvents;
import resto.external.egais.model.EgaisAbstractDocument;
import resto.external.egais.model.EgaisInternalDocumentStatus;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceConfirmStatus;
import resto.external.egais.model.numbers.EgaisDocumentNumberHelper;
import resto.external.egais.model.repeal.EgaisRequestRepeal;
import resto.external.egais.model.repeal.EgaisRequestRepealInfo;
import resto.external.egais.model.repeal.EgaisRequestRepealStatus;
import resto.external.egais.model.repeal.WithRequestRepealOutgoing;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.permissions.Permission;
import resto.permissions.PermissionHelper;
import resto.rpc.RemoteService;
import resto.utils.log4j.RestoLogger;

/**
 * Сервис обработки запросов на отмену документов
 */
@RemoteService(name = "egaisRepeals")
public class EgaisRepealService {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Создать и отправить отзыв на исходящий документ
     * В случае ошибки - бросаем исключение
     */
    @Op(waitFlush = true)
    public static @Nullable EgaisRequestRepeal sendRequestRepeal(@Arg("documentId") @NotNull Guid documentId) {
        // The permission is checked before the document is loaded.
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);

        final EntityManager em = RestoServiceLocator.get(EntityManager.class);
        final EgaisAbstractDocument document = em.getStrict(EgaisAbstractDocument.class, documentId);
        // Only documents implementing WithRequestRepealOutgoing can build their own repeal
        // request. Any other type falls through to the error below.
        if (document instanceof WithRequestRepealOutgoing) {
            final EgaisRequestRepeal request = ((WithRequestRepealOutgoing) document).newRequestRepealOutgoing();
            // The steps run in order: set the status, save the request, then save its number with
            // null as the second argument. If the number step throws, no event fires and nothing
            // is returned.
            request.setStatus(EgaisInternalDocumentStatus.TO_SEND);
            request.save();
            EgaisDocumentNumberHelper.saveDocumentNumberWithValidationThrowing(request, null);
            //@report documents event
            EgaisDocumentsEvents.fireEgaisRequestRepealCreated(document, EgaisRequestRepealInfo.ofOutgoing(request));
            // The to-send event is fired for the original document, not for the new request.
            EgaisDocumentsEvents.fireEgaisDocumentToSend(document, null);
            LOG.info.format("New repeal created and saved: %s", request);
            return request;
        }

        throw DisplayableException.message(RestoServerErrors.EgaisDocumentRepealNotSupported)
                                  .format("Request repeal is not implemented for: %s", document);
    }

    /**
     * Подтвердить входящий отзыв (ответить ЕГАИС, что отозвали документ)
     */
    @Op(waitFlush = true)
    public @NotNull EgaisRequestRepeal confirmRequestRepeal(@Arg("repealId") @NotNull Guid repealId) {
        final EntityManager em = RestoServiceLocator.get(EntityManager.class);
        final EgaisRequestRepeal repeal = em.getStrict(EgaisRequestRepeal.class, repealId);
        // The answer is sent first, so a repeal in the wrong state throws before any event or
        // lookup.
        sendConfirmRepeal(repeal, EgaisRequestRepealStatus.REPEALED);

        //@report documents event
        if (repeal.getRepealedDocumentId() != null) {
            final EgaisAbstractDocument document =
                    em.getStrict(EgaisAbstractDocument.class, repeal.getRepealedDocumentId());
            EgaisDocumentsEvents.fireEgaisRequestRepealConfirmed(document, EgaisRequestRepealInfo.ofIncomingStrict(repeal));
        }
        return repeal;
    }

    /**
     * Отклонить входящий отзыв (ответить ЕГАИС, что не собираемся отзывать документ)
     */
    @Op(waitFlush = true)
    public @NotNull EgaisRequestRepeal rejectRequestRepeal(@Arg("repealId") @NotNull Guid repealId) {
        final EntityManager em = RestoServiceLocator.get(EntityManager.class);
        final EgaisRequestRepeal repeal = em.getStrict(EgaisRequestRepeal.class, repealId);
        // Same flow as confirmRequestRepeal, but with RETAINED instead of REPEALED. The rejection
        // event gets null as its third argument.
        sendConfirmRepeal(repeal, EgaisRequestRepealStatus.RETAINED);

        //@report documents event
        if (repeal.getRepealedDocumentId() != null) {
            final EgaisAbstractDocument document =
                    em.getStrict(EgaisAbstractDocument.class, repeal.getRepealedDocumentId());
            EgaisDocumentsEvents.fireEgaisRequestRepealRejected(document,
                    EgaisRequestRepealInfo.ofIncomingStrict(repeal), null);
        }
        return repeal;
    }

    /**
     * Отправить ответ на входящий отзыв
     * В случае ошибки - бросаем исключение
     */
    @Transactional
    private static void sendConfirmRepeal(@NotNull EgaisRequestRepeal repeal,
                                              @NotNull EgaisRequestRepealStatus newStatus) {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);
        // Both conditions must hold: the internal status must be editable and the repeal status
        // must accept an answer. Otherwise nothing is changed and the method throws.
        if (repeal.getStatus().isEditable() && repeal.getRepealStatus().isAnswerable()) {
            repeal.setRepealStatus(newStatus);
            repeal.setStatus(EgaisInternalDocumentStatus.TO_SEND);
            repeal.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
            EgaisDocumentsEvents.fireEgaisDocumentToSend(repeal, null);
            return;
        }

        // The user-facing message shows only the localized internal status. The formatted text
        // holds both current statuses, the expected values and the repeal itself.
        throw DisplayableException
                .message(RestoServerErrors.EgaisCannotSendAlreadySentDocument, LocalizationUtil.getEnumName(repeal.getStatus()))
                .format("Cannot send confirmation for request in status %s/%s: must be %s/(%s): %s",
                        repeal.getStatus(),
                        repeal.getRepealStatus(),
                        EgaisIncomingInvoiceConfirmStatus.RECEIVED,
                        EgaisInternalDocumentStatus.getEditableStatuses(),
                        repeal);
    }
}
