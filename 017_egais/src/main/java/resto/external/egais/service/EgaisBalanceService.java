package resto.external.egais.service;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import resto.DisplayableException;
import resto.RestoException;
import resto.back.documents.DocumentValidationResult;
import resto.caller.Arg;
import resto.caller.Op;
import resto.caller.TerminalSessionImpl;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.external.egais.EgaisDocumentsEvents;
import resto.external.egais.model.balance.EgaisBalanceDocument;
import resto.external.egais.model.balance.EgaisBalanceDocumentStatus;
import resto.external.egais.model.numbers.EgaisDocumentNumberHelper;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.permissions.Permission;
import resto.permissions.PermissionHelper;
import resto.rpc.RemoteService;
import resto.utils.log4j.RestoLogger;

/**
 * Сервис для работы с запросами остатков.
 *
 * @see EgaisBalanceDocument
 */
@RemoteService(name = "egaisBalances")
public class EgaisBalanceService {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Сохранение нового документа на получение остатков.
     *
     * <p>Сохраняет или обновляет новую версию документа.
     * Если в <code>newDocument</code> был задан <code>id</code>, будет сохранена его новая версия.
     * Контролирует возможность сохранения для текущего статуса прошлой версии документа
     * и наличие у пользователя этого права.
     *
     * @param newDocument новая версия документа для сохранения. Если у документа задан <code>id</code>,
     *                    в базе ожидается его предыдущая версия.
     * @return результат попытки сохранения
     */
    @Op(waitFlush = true)
    public static DocumentValidationResult saveNewBalanceRequest(@Arg("newDocument")
                                                                 @NotNull EgaisBalanceDocument newDocument) {
        // The permission check runs before any read, so a user without the right gets nothing
        // back, not even a validation result.
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);

        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        // When the id is new, the lookup returns null and the document is treated as a creation.
        EgaisBalanceDocument oldDocument = entityManager.get(EgaisBalanceDocument.class, newDocument.getId());

        // проверяем то, что номер новый.
        DocumentValidationResult result = EgaisDocumentNumberHelper.saveDocumentNumberWithValidation(newDocument,
                oldDocument);
        if (!result.isValid()) {
            LOG.info(String.format("Document not valid: %s, returning %s", newDocument, result));
            return result;
        }

        // сохраняем версию и отправляем событие об изменении или о создании
        if (oldDocument != null) {
            // Only the stored version's status decides whether editing is allowed; the status sent
            // in newDocument is ignored and overwritten below.
            if (!oldDocument.getBalanceStatus().isEditable()) {
                throw DisplayableException.message(RestoServerErrors.EgaisDocumentIsNotEditable,
                        LocalizationUtil.getEnumName(oldDocument.getBalanceStatus()))
                        .format("Document is not editable: %s", oldDocument);
            }
            newDocument.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
            // The event fires before the save, so listeners see the document before it reaches the
            // database.
            EgaisDocumentsEvents.fireEgaisDocumentUpdatedEvent(newDocument);
        } else {
            // A creation time that the caller already supplied is kept.
            if (newDocument.getCreatedInfo() == null) {
                newDocument.setCreatedInfo(TerminalSessionImpl.getOperationInfo());
            }
            EgaisDocumentsEvents.fireEgaisDocumentCreatedEvent(newDocument);
        }

        // выставляем статус и сохраняем документ
        newDocument.setBalanceStatus(EgaisBalanceDocumentStatus.NO_ACK);
        newDocument.mergeSaveOrUpdate();

        return result;
    }

    /**
     * Отправка документа на получение остатков.
     *
     * <p>Инициирует обмен с ЕГАИС и поставит документ в очередь на отправку.
     *
     * @param documentId идентификатор документа
     */
    @Op(waitFlush = true)
    public static void sendBalanceRequest(@Arg("documentId")
                                          @NotNull Guid documentId) {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);

        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        EgaisBalanceDocument oldDocument = entityManager.get(EgaisBalanceDocument.class, documentId);
        // An unknown id fails with a NullPointerException rather than a displayable error.
        Objects.requireNonNull(oldDocument, "Document not found: " + documentId);

        // переводим документ в статус отправки, если это допустимо для текущего статуса
        EgaisBalanceDocumentStatus oldStatus = oldDocument.getBalanceStatus();
        // Only NO_ACK and ERROR_TO_SEND may move to TO_SEND, so a failed send can be retried.
        // Already queued, sent or answered documents give a user-facing error, and any new status
        // fails until it is handled here.
        switch (oldStatus) {
            case NO_ACK:
            case ERROR_TO_SEND:
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("Setting balance request status to '%s' for %s",
                            EgaisBalanceDocumentStatus.TO_SEND, oldDocument));
                }
                oldDocument.setBalanceStatus(EgaisBalanceDocumentStatus.TO_SEND);
                oldDocument.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
                // Here nothing is saved explicitly; the status change is expected to be flushed by
                // the operation (waitFlush).
                EgaisDocumentsEvents.fireEgaisDocumentToSend(oldDocument, null);
                break;
            case TO_SEND:
            case SENT:
            case REPLY_RECEIVED:
                throw DisplayableException.message(RestoServerErrors.EgaisCannotSendAlreadySentDocument,
                        LocalizationUtil.getEnumName(oldStatus))
                        .format("Sending request is not allowed from status '%s': %s", oldStatus, oldDocument);
            default:
                throw RestoException.format("Sending request is not implemented for status '%s': %s",
                        oldStatus, oldDocument);
        }

    }

}
