package resto.external.egais.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.RestoException;
import resto.back.documents.DocumentValidationResult;
import resto.caller.Arg;
import resto.caller.Op;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.Transactional;
import resto.external.AbstractExternalDocument;
import resto.external.egais.EgaisDocumentTypes;
import resto.external.egais.EgaisDocumentsEvents;
import resto.external.egais.EgaisHelper;
import resto.external.egais.dao.EgaisDocumentsCriteria;
import resto.external.egais.dao.EgaisInvoicesCriteria;
import resto.external.egais.dao.LoadedEgaisIncomingDocumentsDao;
import resto.external.egais.dao.LoadedEgaisInternalDocumentsDao;
import resto.external.egais.dao.LoadedEgaisOrganizationEntitiesDao;
import resto.external.egais.dao.LoadedEgaisProductEntitiesDao;
import resto.external.egais.dao.LoadedEgaisReplyFormsDao;
import resto.external.egais.marktable.EgaisMarkTableItemKey;
import resto.external.egais.marktable.LoadedEgaisMarkTableItemsDao;
import resto.external.egais.model.EgaisAbstractDocument;
import resto.external.egais.model.EgaisAbstractInternalDocument;
import resto.external.egais.model.EgaisAbstractInvoice;
import resto.external.egais.model.EgaisAbstractInvoiceItem;
import resto.external.egais.model.EgaisApiVersion;
import resto.external.egais.model.EgaisInternalDocumentStatus;
import resto.external.egais.model.balance.EgaisBalanceDocument;
import resto.external.egais.model.balance.EgaisBalanceDocumentItem;
import resto.external.egais.model.entities.EgaisAbstractQuery;
import resto.external.egais.model.entities.EgaisOrganizationEntity;
import resto.external.egais.model.entities.EgaisProductEntity;
import resto.external.egais.model.entities.EgaisQueryFormA;
import resto.external.egais.model.entities.EgaisQueryNotAnsweredInvoices;
import resto.external.egais.model.entities.EgaisQueryNotAnsweredInvoicesItem;
import resto.external.egais.model.entities.EgaisQueryOrganization;
import resto.external.egais.model.entities.EgaisQueryOrganizationType;
import resto.external.egais.model.entities.EgaisQueryParameter;
import resto.external.egais.model.entities.EgaisQueryProduct;
import resto.external.egais.model.entities.EgaisQueryResendInvoice;
import resto.external.egais.model.entities.EgaisReplyFormA;
import resto.external.egais.model.incoming.EgaisIncomingInvoice;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoice;
import resto.external.egais.model.markinfo.EgaisMarkBalanceQuery;
import resto.external.egais.model.markinfo.EgaisMarkConfirm;
import resto.external.egais.model.markinfo.EgaisMarkConfirmStatus;
import resto.external.egais.model.numbers.EgaisDocumentNumberHelper;
import resto.external.egais.transfer.EgaisConnectionSettings;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.permissions.Permission;
import resto.permissions.PermissionHelper;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;
import resto.utils.log4j.RestoLogger;

/**
 * Сервис, поставляющий списки документов ЕГАИС
 * (товарно-транспортные накладные и сопроводительные документы), формы 1 и 2 с
 * различными функциями их обработки.
 */
@RemoteService(name = "egaisDocuments")
public class EgaisDocumentsService
{
    /**
     * Shared by every method here for info and debug output; the debug messages are built only
     * when debug logging is enabled.
     */
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Возвращает список документов ЕГАИС.
     * 
     * @param dateFrom Начальная дата диапазона
     * @param dateTo Конечная дата диапазона
     * @param includeDeleted Включать удаленные документы (документы, для которых [deleted] == true)
     * @param departmentIds Список подразделений для фильтрации
     * @param egaisConnections Список подключений ЕГАИС для фильтрации
     * @return Список документов ЕГАИС
     */
    @Op
    @UsesDB(requiresSync = true)
    public static @NotNull List<EgaisAbstractDocument<?>> getEgaisDocuments(
        @Arg("dateFrom") @NotNull Date dateFrom,
        @Arg("dateTo") @NotNull Date dateTo,
        @Arg("includeDeleted") boolean includeDeleted,
        @Arg("departmentIds") @Nullable Collection<Guid> departmentIds,
        @Arg("connections") @Nullable Collection<EgaisConnectionSettings> egaisConnections)
    {
        // The permission check is on this remote entry point only, so server code that calls
        // getEgaisDocumentsImpl directly skips it.
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);
        return getEgaisDocumentsImpl(dateFrom, dateTo, includeDeleted, departmentIds, egaisConnections);
    }

    /**
     * Gathers four document families into one list: incoming and outgoing invoices, mark
     * confirmations, balance documents and internal documents, all limited to the period, the
     * permitted departments and the optional FSRAR ids. Deleted documents are kept only when
     * includeDeleted is true. The list is grouped by family in that order and is not sorted.
     */
    @UsesDB
    public static @NotNull List<EgaisAbstractDocument<?>> getEgaisDocumentsImpl(
        @NotNull Date dateFrom,
        @NotNull Date dateTo,
        boolean includeDeleted,
        @Nullable Collection<Guid> departmentIds,
        @Nullable Collection<EgaisConnectionSettings> egaisConnections)
    {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);

        // A null departmentIds means all departments. Otherwise each id is loaded by getStrict,
        // and a set collapses repeated ids, so ids {A, A, B} yield two departments.
        Collection<DepartmentEntity> departments =
            departmentIds == null
                ? em.getAll(DepartmentEntity.class)
                : departmentIds.stream()
                    .map(departmentId -> em.getStrict(DepartmentEntity.class, departmentId))
                    .collect(Collectors.toSet());
        // Only departments the current user may see survive this filter; every criteria call below
        // receives this set, never the unfiltered one.
        Collection<DepartmentEntity> permittedDepartments = PermissionHelper.filterDepartmentEntities(departments);

        // A null connection list stays null and is passed through as null; otherwise only the
        // FSRAR id of each connection is kept, and duplicate ids collapse.
        Collection<String> fsRarIds =
            egaisConnections == null
                ? null
                : egaisConnections.stream()
                    .map(EgaisConnectionSettings::getFsRarId)
                    .collect(Collectors.toSet());

        List<EgaisAbstractDocument> result = new ArrayList<>();

        // Получим список счетов-фактур ЕГАИС за период: входящие по источнику, исходящие по
        // отправителю, поэтому каждый класс отдельно.
        for (Class<? extends EgaisAbstractInvoice> invoiceClass : Arrays.asList(EgaisIncomingInvoice.class, EgaisOutgoingInvoice.class)) {
            // The generic cast is needed because the loop variable is typed as a subclass of the
            // raw invoice class. The explicit department list is null, so only the
            // permitted-department set limits which invoices are loaded.
            Collection<EgaisAbstractInvoice> invoices =
                EgaisInvoicesCriteria.buildCriteria(
                        (Class<EgaisAbstractInvoice>) invoiceClass,
                        dateFrom,
                        dateTo,
                        includeDeleted,
                        null, // + departments
                        permittedDepartments, // + permitted departments
                        fsRarIds)
                    .loadDocuments();
            result.addAll(invoices);
        }

        // Получим список подтверждений ЕГАИС за период.
        Collection<EgaisMarkConfirm> confirms =
            EgaisDocumentsCriteria.buildCriteria(
                    EgaisMarkConfirm.class,
                    dateFrom,
                    dateTo,
                    false,
                    includeDeleted,
                    permittedDepartments, // + permitted departments
                    fsRarIds)
                .loadDocuments();
        // The fourth criteria argument is false for confirmations and internal documents and true
        // for balance documents.
        result.addAll(confirms);

        // получим список документов об остатках алкогольной продукции в ЕГАИС
        Collection<EgaisBalanceDocument> balances =
            EgaisDocumentsCriteria.buildCriteria(
                    EgaisBalanceDocument.class,
                    dateFrom,
                    dateTo,
                    true,
                    includeDeleted,
                    permittedDepartments, // + permitted departments
                    fsRarIds)
                .loadDocuments();
        result.addAll(balances);

        // Получим список сопроводительных документов ЕГАИС за период.
        Collection<EgaisAbstractInternalDocument> transfers =
            EgaisDocumentsCriteria.buildCriteria(
                    EgaisAbstractInternalDocument.class,
                    dateFrom,
                    dateTo,
                    false,
                    includeDeleted,
                    permittedDepartments, // + permitted departments
                    fsRarIds)
                .loadDocuments();
        result.addAll(transfers);

        // Casts through a raw List to present the same list object under the wildcard element type
        // the callers expect; nothing is copied.
        return (List<EgaisAbstractDocument<?>>) (List) result;
    }

    /**
     * Возвращает список актов и товарных накладных для алкогольного журнала.
     */
    @Op
    @UsesDB
    public static @NotNull List<EgaisAbstractInternalDocument> getEgaisDocumentsForAlcoholJournal(
        @Arg("dateFrom") @NotNull Date dateFrom,
        @Arg("dateTo") @NotNull Date dateTo,
        @Arg("fsRarIds") @Nullable Collection<String> fsRarIds)
    {
        // Unlike getEgaisDocuments this entry point has no permission check, but the result still
        // covers only departments the user may see.
        EntityManager em = RestoServiceLocator.get(EntityManager.class);

        Collection<DepartmentEntity> departments = em.getAll(DepartmentEntity.class);
        Collection<DepartmentEntity> permittedDepartments = PermissionHelper.filterDepartmentEntities(departments);

        List<EgaisDocumentTypes> writeoffDocumentTypes =
            Lists.newArrayList(
                EgaisDocumentTypes.EGAIS_SHOP_WRITEOFF,
                EgaisDocumentTypes.EGAIS_SALES_DOCUMENT);
        // Deleted documents are always excluded here, since includeDeleted is passed as false.
        Collection<EgaisAbstractInternalDocument> internalDocuments =
            EgaisDocumentsCriteria.buildCriteria(
                    EgaisAbstractInternalDocument.class,
                    dateFrom,
                    dateTo,
                    false,
                    false,
                    permittedDepartments, // + permitted departments
                    fsRarIds)
                .loadDocuments();

        // Keeps write-offs and sales documents that EGAIS has processed, then orders them by
        // EgaisAbstractDocument.PROCESSING_ORDER so the journal lists them in processing order and
        // not load order.
        return internalDocuments.stream()
            .filter(d -> writeoffDocumentTypes.contains(d.getType()))
            .filter(d -> d.getStatus() == EgaisInternalDocumentStatus.PROCESSED_BY_EGAIS)
            .sorted(EgaisAbstractDocument.PROCESSING_ORDER::compare)
            .collect(Collectors.toList());
    }

    /**
     * Возвращает документ ЕГАИС.
     * 
     * @param documentType Тип документа
     * @param id Идентификатор документа в системе resto
     * @return Документ ЕГАИС
     */
    @Op
    public static @NotNull EgaisAbstractDocument<?> getEgaisDocument(@Arg("documentType") @NotNull EgaisDocumentTypes documentType,
                                                                     @Arg("id") @NotNull Guid id)
    {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);
        return getEgaisDocumentImpl(documentType, id);
    }

    /**
     * Resolves the entity class from the document type and loads the document by id. It performs
     * no permission check, unlike getEgaisDocument.
     */
    @NotNull
    public static EgaisAbstractDocument<?> getEgaisDocumentImpl(
        @NotNull EgaisDocumentTypes documentType,
        @NotNull Guid id)
    {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        return em.getStrict(documentType.getDocumentClass(), id);
    }

    /**
     * Возвращает документ ЕГАИС.
     * 
     * @param documentType Тип документа
     * @param documentRegId регистрационый номер документа в ЕГАИС
     * @return Документ ЕГАИС
     */
    @Op
    public static @Nullable EgaisAbstractDocument getEgaisDocumentByRegId(@Arg("documentType") @NotNull EgaisDocumentTypes documentType,
                                                                     @Arg("id") @NotNull String documentRegId)
    {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);

        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // Loads every document of the type and scans them one by one, so the cost grows with the
        // number of stored documents. If several share a reg id, the first one in the order
        // returned by getAll wins; with no match the result is null.
        return em.getAll(documentType.getDocumentClass()).stream()
            .filter(doc -> Objects.equals(doc.getDocumentRegId(), documentRegId))
            .findFirst()
            .orElse(null);
    }

    @Op
    public static @NotNull Collection<EgaisMarkConfirm> getEgaisMarkConfirmByInvoiceId(@Arg("id") @NotNull Guid id) {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);

        // A fresh list is filled from the DAO result so the caller gets an independent collection.
        Collection<EgaisMarkConfirm> result = new ArrayList<>();

        LoadedEgaisIncomingDocumentsDao dao = RestoServiceLocator.get(LoadedEgaisIncomingDocumentsDao.class);
        result.addAll(dao.getEgaisMarkConfirmsByInvoiceId(id));

        return result;
    }

    /**
     * Сохраняет или обновляет внутренний документ ЕГАИС.
     * 
     * @param newDocument Обновленный документ
     * @return Результат проверки, содержит статус сохранения и ошибку, если она есть
     * @throws DisplayableException if original document is not editable.
     */
    @Op(waitFlush = true)
    public static DocumentValidationResult saveOrUpdateDocument(@Arg("newDocument") @NotNull EgaisAbstractInternalDocument newDocument)
    {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);

        EntityManager em = RestoServiceLocator.get(EntityManager.class);

        // Считываем оригинальный документ.
        EgaisAbstractInternalDocument oldDocument = em.get(EgaisAbstractInternalDocument.class, newDocument.getId());

        //Обработаем номера документов (входящий, исходящий, накладной) проверим валидность присланных номеров. При необходимости генерим новые
        DocumentValidationResult result = EgaisDocumentNumberHelper.saveDocumentNumberWithValidation(newDocument, oldDocument);
        // Number validation runs before the editability check, so an invalid number is returned to
        // the caller as a result and not raised as an exception, and no event is fired and nothing
        // is saved.
        if (!result.isValid()){
            LOG.info( String.format("Document not valid: %s, returning %s", newDocument, result));
            return result;
        }

        // For an existing document, only a status whose isEditable is true allows saving;
        // otherwise a localized DisplayableException naming the status is thrown before any
        // change.
        if (oldDocument != null){
            if (!oldDocument.getStatus().isEditable()) {
                throw DisplayableException
                    .message(RestoServerErrors.EgaisDocumentIsNotEditable, LocalizationUtil.getEnumName(oldDocument.getStatus()))
                    .format("Document is not editable: %s", oldDocument);
            }
            // The modified info goes on the loaded copy, while the event and the save below use
            // the document the client sent.
            oldDocument.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
            EgaisDocumentsEvents.fireEgaisDocumentUpdatedEvent(newDocument);
        } else {
            // A creator already set by the client is kept; otherwise the current operation info is
            // recorded.
            if (newDocument.getCreatedInfo() == null) {
                newDocument.setCreatedInfo(TerminalSessionImpl.getOperationInfo());
            }
            EgaisDocumentsEvents.fireEgaisDocumentCreatedEvent(newDocument);
        }

        // Cоздаем копию входящего документа ЕГАИС или заменяем имеющуюся.
        newDocument.setStatus(EgaisInternalDocumentStatus.NO_ACK);
        newDocument.mergeSaveOrUpdate();

        // Returns the result of the number validation, which is valid when execution reaches this
        // point.
        return result;
    }

    /**
     * Начинает процесс обновления документов перемещения.
     *
     * @param documentId              идентификатор документа
     * @param breakLock               true для принудительного разлока документа
     * @return supports update
     * @throws RestoException in case of unsupported update status
     * @throws DisplayableException if original document is not editable.
     */
    @Op(waitFlush = true)
    public static boolean startDocumentUpdates(@Arg("documentId") @NotNull Guid documentId,
                                               @Arg("breakLock") boolean breakLock)
    {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);

        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        EgaisAbstractDocument oldDocument = em.get(EgaisAbstractDocument.class, documentId);

        // case: EgaisInternalDocument
        if (oldDocument instanceof EgaisAbstractInternalDocument) {
            EgaisAbstractInternalDocument internalDocument = (EgaisAbstractInternalDocument) oldDocument;
            // UPDATING and NO_ACK switch to or stay in UPDATING and return true, so calling this
            // twice is harmless. Statuses already in the sending pipeline return false and leave
            // the document unchanged. Any other status, such as PENDING_TO_SEND, reaches default
            // and throws.
            switch (internalDocument.getStatus()) {
                case UPDATING:
                case NO_ACK:
                    internalDocument.setStatus(EgaisInternalDocumentStatus.UPDATING);
                    internalDocument.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
                    return true;

                case TO_SEND:
                case SENT:
                case ERROR_TO_SEND:
                case REJECTED_BY_EGAIS:
                case RECEIVED_BY_EGAIS:
                case PROCESSED_BY_EGAIS:
                case REPEALED_LATER:
                    return false;

                default:
                    throw RestoException.format("Not implemented: %s", internalDocument.getStatus());
            }
        }

        // case: EgaisMarkConfirm
        if (oldDocument instanceof EgaisMarkConfirm) {
            // For a mark confirmation, editability is decided by its incoming invoice, not by the
            // confirmation itself.
            EgaisMarkConfirm egaisMarkConfirm = (EgaisMarkConfirm) oldDocument;

            EgaisIncomingInvoice invoice =
                em.getStrict(EgaisIncomingInvoice.class, egaisMarkConfirm.getEgaisInvoiceId());
            if (!invoice.getStatus().isEditable()) {
                throw DisplayableException
                    .message(RestoServerErrors.EgaisDocumentIsNotEditable, LocalizationUtil.getEnumName(invoice.getStatus()))
                    .format("Document is not editable: %s", oldDocument);
            }

            // PENDING, UPDATING and COMPLETED all reset to PENDING, so a completed confirmation
            // reopens. breakLock clears the terminal lock to take the document over from another
            // terminal. Other mark statuses throw.
            switch (egaisMarkConfirm.getMarkStatus()) {
                case PENDING:
                case UPDATING:
                case COMPLETED:
                    egaisMarkConfirm.setMarkStatus(EgaisMarkConfirmStatus.PENDING);
                    if (breakLock) egaisMarkConfirm.setLockedByTerminal(null);
                    return true;

                default:
                    throw RestoException.format("Not implemented: %s", egaisMarkConfirm.getMarkStatus());
            }
        }

        // Reached for an unsupported document type and also when no document exists for the id, in
        // which case the message shows null.
        throw RestoException.format("Not implemented: %s", oldDocument);
    }

    /**
     * Заканчивает процесс обновления документов перемещения.
     *
     * @param documentId идентификатор документа
     * @return true if update was stopped
     * @throws RestoException in case of unsupported update status
     */
    @Op(waitFlush = true)
    public static boolean stopDocumentUpdates(@Arg("documentId") @NotNull Guid documentId) {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);

        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        EgaisAbstractDocument oldDocument = em.get(EgaisAbstractDocument.class, documentId);

        // case: EgaisInternalDocument
        if (oldDocument != null && oldDocument instanceof EgaisAbstractInternalDocument) {
            EgaisAbstractInternalDocument internalDocument = (EgaisAbstractInternalDocument) oldDocument;
            // Only UPDATING returns to NO_ACK, records who changed it and fires the stop-updating
            // event, returning true. NO_ACK and the sending statuses return false with no change.
            // PENDING_TO_SEND or any other status reaches default and throws.
            switch (internalDocument.getStatus()) {
                case UPDATING:
                    internalDocument.setStatus(EgaisInternalDocumentStatus.NO_ACK);
                    internalDocument.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
                    EgaisDocumentsEvents.fireEgaisDocumentStopUpdating(internalDocument, /*document=*/ null);
                    return true;

                case NO_ACK:
                    return false;

                case TO_SEND:
                case SENT:
                case ERROR_TO_SEND:
                case REJECTED_BY_EGAIS:
                case RECEIVED_BY_EGAIS:
                case PROCESSED_BY_EGAIS:
                case REPEALED_LATER:
                    return false;

                default:
                    throw RestoException.format("Not implemented: %s", internalDocument.getStatus());
            }
        }

        return false;
    }

    /**
     * Отправляет внутренний документ ЕГАИС в систему ЕГАИС.
     * 
     * @param documentId Идентификатор документа
     * @throws DisplayableException if sending is not permitted
     */
    @Op(waitFlush = true)
    public static void sendDocument(@Arg("documentId") @NotNull Guid documentId) {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);

        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // get returns null for an unknown id, and the check below turns that into a
        // NullPointerException carrying the id.
        EgaisAbstractInternalDocument oldDocument = em.get(EgaisAbstractInternalDocument.class, documentId);

        Objects.requireNonNull(oldDocument, "Document not found: " + documentId);

        // Если текущий статус допускает обновление, устанавливаем запрос статуса.
        EgaisInternalDocumentStatus oldStatus = oldDocument.getStatus();
        // UPDATING, NO_ACK, ERROR_TO_SEND, REJECTED_BY_EGAIS and PENDING_TO_SEND may be resent, so
        // a rejected or failed document can be submitted again. Statuses already sent or handled
        // by EGAIS raise a localized error, and any other status raises a RestoException.
        switch (oldStatus) {
            case UPDATING:
            case NO_ACK:
            case ERROR_TO_SEND:
            case REJECTED_BY_EGAIS:
            case PENDING_TO_SEND:
                // ok, send is allowed
                break;

            case TO_SEND:
            case SENT:
            case RECEIVED_BY_EGAIS:
            case PROCESSED_BY_EGAIS:
            case REPEALED_LATER:
                throw DisplayableException
                    .message(RestoServerErrors.EgaisCannotSendAlreadySentDocument, LocalizationUtil.getEnumName(oldStatus))
                    .format("Sending request is not allowed from status '%s': %s", oldStatus, oldDocument);

            default:
                throw RestoException.format("Sending request is not implemented for status '%s': %s", oldStatus, oldDocument);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Setting request status to '%s' for %s", EgaisInternalDocumentStatus.TO_SEND, oldDocument));
        }

        // Сохраняем нового пользователя и дату обновления.
        oldDocument.setStatus(EgaisInternalDocumentStatus.TO_SEND);
        oldDocument.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
        // The event is fired after status and modified info are set, so listeners see the document
        // as TO_SEND.
        EgaisDocumentsEvents.fireEgaisDocumentToSend(oldDocument, /*document=*/ null);
    }

    /**
     * Удаляет (помечает как удаленный) документ ЕГАИС.
     * 
     * @param documentId Идентификатор документа
     * @return True, если документ был удален, false в любом другом случае
     */
    @Op(waitFlush = true)
    public static boolean deleteDocument(@Arg("documentId") @NotNull Guid documentId)
    {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);

        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // Works on any EGAIS document type. Deletion only sets a flag; the entity stays stored and
        // unDeleteDocument can restore it.
        EgaisAbstractDocument oldDocument = em.get(EgaisAbstractDocument.class, documentId);

        // A missing or already deleted document returns false and fires no event, so deleting
        // twice reports false on the second call.
        if (oldDocument != null && !oldDocument.isDeleted())
        {
            oldDocument.setDeleted(true); // Ставим пометку об удалении документа и сохраняем пользователя, 
            // удалившего документ, и дату удаления
            oldDocument.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
            EgaisDocumentsEvents.fireEgaisDocumentDeletedEvent(oldDocument);
            // Runs after the flag and event, so local reprocessing sees the document as deleted.
            oldDocument.reprocessLocal();
            return true;
        }

        return false;
    }

    /**
     * Восстанавливает удаленный документ ЕГАИС.
     * 
     * @param documentId Идентификатор документа
     * @return True, если документ был восстановлен, false в любом другом случае
     */
    @Op(waitFlush = true)
    public static boolean unDeleteDocument(@Arg("documentId") @NotNull Guid documentId) {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);

        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        EgaisAbstractDocument oldDocument = em.get(EgaisAbstractDocument.class, documentId);

        // The reverse of deleteDocument: only a document that exists and is flagged deleted is
        // restored and reprocessed; otherwise false.
        if (oldDocument != null && oldDocument.isDeleted()) {
            oldDocument.setDeleted(false); // Снимаем пометку об удалении документа и сохраняем пользователя, 
            // восстановившего документ, и дату восстановления
            oldDocument.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
            EgaisDocumentsEvents.fireEgaisDocumentUndeletedEvent(oldDocument);
            oldDocument.reprocessLocal();
            return true;
        }

        return false;
    }

    /**
     * Отправляет существующий запрос повторной отправки счета-фактуры из системы ЕГАИС.
     * 
     * @param documentId идентификатор документа
     * @param skipValidation false - enable validation before resend
     * @return результат отправки запросов на повторную отправку счета-фактуры
     */
    @Op(waitFlush = true)
    public static @Nullable EgaisResendInvoiceSendResult sendQueryResendInvoiceDocument(@Arg("documentId") @NotNull Guid documentId,
                                                                                        @Arg("skipValidation") boolean skipValidation)
    {
        // No permission check here, but every path that sends goes through sendDocument, which
        // performs it.
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        EgaisQueryResendInvoice document = em.get(EgaisQueryResendInvoice.class, documentId);
        // An unknown id returns null instead of a result object.
        if (document == null) {
            return null;
        }

        int requestsCount = 0;
        List<EgaisIncomingInvoice> invoicesToConfirm = new ArrayList<>();

        // With skipValidation the invoice lookup is skipped, and the result is an empty
        // confirmation list with a count of one.
        if (skipValidation) {
            sendDocument(documentId);
            return new EgaisResendInvoiceSendResult(invoicesToConfirm, 1);
        }

        // If EGAIS already holds a non-editable incoming invoice for this source and WbRegId, the
        // query is not sent; the invoice is returned so the user can confirm first. Example: a
        // processed invoice found gives list [invoice], count 0, and nothing is sent; no invoice
        // or an editable one gives an empty list, count 1.
        EgaisIncomingInvoice invoiceToConfirm = getInvoiceToConfirmBeforeResend(document.getSourceRarId(), document.getWbRegId());
        if (invoiceToConfirm == null) {
            sendDocument(documentId);
            requestsCount++;
        } else {
            invoicesToConfirm.add(invoiceToConfirm);
        }

        return new EgaisResendInvoiceSendResult(invoicesToConfirm, requestsCount);
    }

    /**
     * Создает запросы повторной отправки счетов-фактур из системы ЕГАИС.
     * 
     * @param sourceRarId Регистрационный номер источника документов ЕГАИС.
     * @param wbRegIds список <WbRegId> счетов-фактур, согласно которым нужно создать запросы повторной отправки
     * @return результат отправки запросов на повторную отправку счета-фактуры
     */
    @Op(waitFlush = true)
    public static EgaisResendInvoiceSendResult createAndSendQueryResendInvoices(@Arg("sourceRarId") @NotNull String sourceRarId,
                                                                                @Arg("wbRegIds") @NotNull Set<String> wbRegIds,
                                                                                @Arg("skipValidation") boolean skipValidation)
    {
        // Builds a new query for each WbRegId except ones held back for confirmation; the count
        // reports how many were sent or reused. Example: ids {a, b} where only b has a
        // non-editable invoice gives count 1 and [invoice of b].
        List<EgaisIncomingInvoice> invoicesToConfirm = new ArrayList<>();
        int requestsCount = 0;

        for (String wbRegId : wbRegIds) {
            if (skipValidation) {
                // sendNewQueryResendInvoiceRequest returns an already pending query when one
                // exists, and the counter is still incremented in that case.
                sendNewQueryResendInvoiceRequest(sourceRarId, wbRegId);
                requestsCount++;
            } else {
                EgaisIncomingInvoice invoiceToConfirm = getInvoiceToConfirmBeforeResend(sourceRarId, wbRegId);
                if (invoiceToConfirm == null) {
                    sendNewQueryResendInvoiceRequest(sourceRarId, wbRegId);
                    requestsCount++;
                } else {
                    invoicesToConfirm.add(invoiceToConfirm);
                }
            }
        }

        return new EgaisResendInvoiceSendResult(invoicesToConfirm, requestsCount);
    }

    /**
     * Ищет счет-фактуру ЕГАИС, повторная отправка которой требует подтверждения.
     * 
     * @param sourceRarId Регистрационный номер источника документов ЕГАИС.
     * @param wbRegId <WbRegId> счета-фактуры, согласно которым нужно создать запросы повторной отправки
     * @return счет-фактура, если она найдена и уже не редактируема, иначе null
     */
    @Nullable
    private static EgaisIncomingInvoice getInvoiceToConfirmBeforeResend(@Arg("sourceRarId") @NotNull String sourceRarId,
                                                                        @Arg("wbRegIds") @NotNull String wbRegId)
    {
        // Returns an invoice only when one exists for the pair and its status is not editable; a
        // missing or still editable invoice yields null, which lets the resend go ahead.
        LoadedEgaisIncomingDocumentsDao invoiceDao = RestoServiceLocator.get(LoadedEgaisIncomingDocumentsDao.class);
        EgaisIncomingInvoice invoice = invoiceDao.getEgaisInvoiceByWbRegId(sourceRarId, wbRegId);

        if (invoice != null && !invoice.getStatus().isEditable()) {
            return invoice;
        } else {
            return null;
        }
    }

    /**
     * Создает новый запрос повторной отправки документа из системы ЕГАИС.
     * 
     * @param sourceRarId Регистрационный номер источника документов ЕГАИС.
     * @param wbRegId <WbRegId> счета-фактуры, согласно которым нужно создать запросы повторной отправки.
     * @return Вновь созданный или уже ожидающий отправки документ запроса.
     */
    private static EgaisQueryResendInvoice sendNewQueryResendInvoiceRequest(@NotNull String sourceRarId,
                                                                            @NotNull String wbRegId)
    {
        LoadedEgaisInternalDocumentsDao dao = RestoServiceLocator.get(LoadedEgaisInternalDocumentsDao.class);
        // An existing query for the same source and WbRegId that is still waiting to be sent is
        // reused, so repeated requests do not create duplicates.
        EgaisQueryResendInvoice existingDocument = dao.getEgaisQueryResendInvoiceToSendFirst(sourceRarId, wbRegId);
        if (existingDocument == null) {
            // The department is resolved here for the constructor and again inside
            // prepareAndSaveDocument, which sets the department id from the same lookup.
            DepartmentEntity department = EgaisHelper.tryResolveSingleDepartment(sourceRarId);
            EgaisQueryResendInvoice document = new EgaisQueryResendInvoice(
                Guid.next(),
                false,
                department,
                EgaisInternalDocumentStatus.TO_SEND,
                sourceRarId,
                wbRegId);

            // Saving assigns the number and dates and reprocesses the query locally; the TO_SEND
            // status set in the constructor leaves it waiting to be sent.
            prepareAndSaveDocument(sourceRarId, document);
            return document;
        }
        return existingDocument;
    }

    /**
     * Создает запросы, необходимые для входящей счета-фактуры:
     * - QueryClients.
     * - QueryProduct.
     * - QueryFormA.
     *
     * @param invoice счет-фактура для которой нужно создать запросы дополнительной информации в рамках версии формата 2.0
     * @return List<EgaisAbstractQuery<?>> the list of new queries.
     */
    @Transactional
    public static @NotNull List<EgaisAbstractQuery<?>> sendNewQueriesV2(@NotNull EgaisAbstractInvoice<?> invoice) {
        // Creates queries only for data not yet held in version 2 form: a missing organization, or
        // one without V2 info, for shipper and recipient; a missing product or one without V2
        // info; and a missing form A reply. Each builder may return an already pending query, and
        // that query is also added to the result.
        LoadedEgaisOrganizationEntitiesDao organizationDao =
            RestoServiceLocator.get(LoadedEgaisOrganizationEntitiesDao.class);
        LoadedEgaisProductEntitiesDao productDao = RestoServiceLocator.get(LoadedEgaisProductEntitiesDao.class);
        LoadedEgaisReplyFormsDao formsDao = RestoServiceLocator.get(LoadedEgaisReplyFormsDao.class);

        List<EgaisAbstractQuery<?>> queries = new ArrayList<>();

        // 1. QueryClients.
        String sourceRarId = invoice.getSourceRarId();
        // Both shipper and recipient queries are sent under the invoice source id, with the
        // organization FSRAR id as the only parameter.
        String shipperRarId = invoice.getShipperInfo().getClientRegId();
        EgaisOrganizationEntity shipperEntity = organizationDao.getByClientRegId(shipperRarId);
        if (shipperEntity == null || shipperEntity.getOrgInfoV2() == null) {
            queries.add(
                sendNewQueryOrganizationRequestImpl(
                    true,
                    sourceRarId,
                    EgaisApiVersion.V2,
                    Collections.singletonMap(EgaisQueryParameter.BY_FSRAR_ID.getCode(), shipperRarId)));
        }

        String recipientRarId = invoice.getRecipientInfo().getClientRegId();
        EgaisOrganizationEntity recipientEntity = organizationDao.getByClientRegId(recipientRarId);
        if (recipientEntity == null || recipientEntity.getOrgInfoV2() == null) {
            queries.add(
                sendNewQueryOrganizationRequestImpl(
                    true,
                    sourceRarId,
                    EgaisApiVersion.V2,
                    Collections.singletonMap(EgaisQueryParameter.BY_FSRAR_ID.getCode(), recipientRarId)));
        }

        // 2. QueryProduct.
        // 3. QueryFormA.
        for (EgaisAbstractInvoiceItem item : invoice.getItems()) {
            // An item without an alcohol code stops the whole method with an exception naming the
            // item, so queries already created for earlier items are not returned.
            String alcCode =
                Objects.requireNonNull(item.getProductInfo().getAlcCode(), () -> "alcCode must not be null: " + item);

            EgaisProductEntity egaisProductEntity = productDao.getByAlcCode(alcCode);
            if (egaisProductEntity == null || egaisProductEntity.getProductInfoV2() == null) {
                queries.add(
                    sendNewQueryProductRequestAutomatic(
                        sourceRarId,
                        EgaisApiVersion.V2,
                        Collections.singletonMap(EgaisQueryParameter.BY_CODE.getCode(), alcCode)));
            }

            // Form A is looked up by the item ARegId; when no reply exists, a query for it is
            // created.
            EgaisReplyFormA replyFormA = formsDao.getByARegId(item.getARegId());
            if (replyFormA == null) {
                queries.add(sendNewQueryFormARequestAutomatic(sourceRarId, item.getARegId()));
            }
        }

        return queries;
    }

    /**
     * Создает запросы, необходимые для входящего уведомления об отсутствии накладных:
     * - QueryClients.
     *
     * @param queryNotAnsweredInvoices входящее уведомление об отсутствии накладных
     * @return List<EgaisQueryOrganization> the list of new queries.
     */
    @Transactional
    public static @NotNull List<EgaisQueryOrganization> sendNewOrganizationQueriesV2(
        @NotNull EgaisQueryNotAnsweredInvoices queryNotAnsweredInvoices)
    {
        // Same shipper check as sendNewQueriesV2, applied to the sender of every item of the
        // notice; all queries go under the notice source id.
        LoadedEgaisOrganizationEntitiesDao organizationDao =
            RestoServiceLocator.get(LoadedEgaisOrganizationEntitiesDao.class);

        List<EgaisQueryOrganization> queries = new ArrayList<>();

        // 1. QueryClients.
        String sourceRarId = queryNotAnsweredInvoices.getSourceRarId();
        for (EgaisQueryNotAnsweredInvoicesItem item : queryNotAnsweredInvoices.getItems()) {
            String shipperRarId = item.getSenderRarId();
            EgaisOrganizationEntity shipperEntity = organizationDao.getByClientRegId(shipperRarId);
            if (shipperEntity == null || shipperEntity.getOrgInfoV2() == null) {
                queries.add(
                    sendNewQueryOrganizationRequestImpl(
                        /*automatic=*/ true,
                        sourceRarId,
                        EgaisApiVersion.V2,
                        Collections.singletonMap(EgaisQueryParameter.BY_FSRAR_ID.getCode(), shipperRarId)));
            }
        }
        return queries;
    }

    /**
     * Создает новый автоматический запрос информации о продукции  из системы ЕГАИС.
     * 
     * @param sourceRarId Регистрационный номер источника документов ЕГАИС.
     * @param apiVersion Версия ЕГАИС.
     * @param parameters Параметры запроса о продукции ЕГАИС.
     * @return Вновь созданный документ запроса.
     */
    public static EgaisQueryProduct sendNewQueryProductRequestAutomatic(@NotNull String sourceRarId,
                                                                        @NotNull EgaisApiVersion apiVersion,
                                                                        @NotNull Map<String, String> parameters)
    {
        LoadedEgaisInternalDocumentsDao dao = RestoServiceLocator.get(LoadedEgaisInternalDocumentsDao.class);
        // Copied into a TreeMap so that the lookup and the stored query use sorted key order,
        // whatever map type the caller passed.
        SortedMap<String, String> parametersMap = new TreeMap<>(parameters);
        // A query already waiting to be sent for the same source, version and parameters is
        // returned instead of a new one.
        EgaisQueryProduct existingDocument = dao.getEgaisQueryProductToSendFirst(sourceRarId, apiVersion, parametersMap);
        if (existingDocument == null) {
            // Automatic product queries are built without a department; prepareAndSaveDocument
            // sets the department id from the source id.
            EgaisQueryProduct document = new EgaisQueryProduct(
                Guid.next(),
                EgaisInternalDocumentStatus.TO_SEND,
                /*automatic=*/ true,
                sourceRarId,
                /*department=*/ null,
                apiVersion,
                parametersMap);
            prepareAndSaveDocument(sourceRarId, document);

            return document;
        } else {
            return existingDocument;
        }
    }

    /**
     * Создает новый автоматический запрос информации о форме  из системы ЕГАИС.
     *
     * @param sourceRarId Регистрационный номер источника документов ЕГАИС.
     * @param aRegId Регистрационный номер формы А.
     * @return Вновь созданный документ запроса.
     */
    public static EgaisQueryFormA sendNewQueryFormARequestAutomatic(@NotNull String sourceRarId,
                                                                    @NotNull String aRegId)
    {
        LoadedEgaisInternalDocumentsDao dao = RestoServiceLocator.get(LoadedEgaisInternalDocumentsDao.class);
        // The lookup is fixed to API version V2, matching the version the new query is built with.
        EgaisQueryFormA existingDocument =
            dao.getEgaisQueryFormAToSendFirst(sourceRarId, EgaisApiVersion.V2, aRegId);
        if (existingDocument == null) {
            EgaisQueryFormA document = new EgaisQueryFormA(
                Guid.next(),
                EgaisInternalDocumentStatus.TO_SEND,
                /*automatic=*/ true,
                sourceRarId,
                /*department=*/ null,
                EgaisApiVersion.V2,
                aRegId);
            prepareAndSaveDocument(sourceRarId, document);

            return document;
        } else {
            return existingDocument;
        }
    }

    /**
     * Создает новый запрос информации об организации из системы ЕГАИС.
     * 
     * @param sourceRarId Регистрационный номер источника документов ЕГАИС.
     * @param apiVersion Версия ЕГАИС.
     * @param parameters Параметры запроса об организации ЕГАИС.
     * @return Вновь созданный документ запроса.
     */
    @Op(waitFlush = true)
    public static @NotNull EgaisQueryOrganization sendNewQueryOrganizationRequest(@Arg("sourceRarId") @NotNull String sourceRarId,
                                                                                  @Arg("apiVersion") @NotNull EgaisApiVersion apiVersion,
                                                                                  @Arg("parameters") @NotNull Map<String, String> parameters)
    {
        // Same creation path as the automatic organization queries, but flagged as not automatic,
        // and an existing pending query is also reused here.
        EgaisQueryOrganization organization = sendNewQueryOrganizationRequestImpl(
                /*automatic=*/ false,
                sourceRarId,
                apiVersion,
                parameters);
        return organization;
    }

    /**
     * Shared by the manual operation and by the V2 helpers; the automatic flag is the only
     * difference between the two kinds of caller. Only QUERY_CLIENT queries are built here.
     */
    private static EgaisQueryOrganization sendNewQueryOrganizationRequestImpl(boolean automatic,
                                                                              @NotNull String sourceRarId,
                                                                              @NotNull EgaisApiVersion apiVersion,
                                                                              @NotNull Map<String, String> parameters)
    {
        LoadedEgaisInternalDocumentsDao dao = RestoServiceLocator.get(LoadedEgaisInternalDocumentsDao.class);
        // Sorting the parameters gives one stored form for equal parameter sets, which the
        // pending-query lookup below is given.
        SortedMap<String, String> parametersMap = new TreeMap<>(parameters);
        EgaisQueryOrganization existingDocument = dao.getEgaisQueryOrganizationToSendFirst(sourceRarId, apiVersion, parametersMap);
        if (existingDocument == null) {
            EgaisQueryOrganization document = new EgaisQueryOrganization(
                Guid.next(),
                EgaisQueryOrganizationType.QUERY_CLIENT,
                EgaisInternalDocumentStatus.TO_SEND,
                automatic,
                sourceRarId,
                /*department=*/ null,
                apiVersion,
                parametersMap);
            prepareAndSaveDocument(sourceRarId, document);

            return document;
        } else {
            return existingDocument;
        }
    }

    /**
     * Создает новый запрос на уставновку версии ТТН.
     * 
     * @param sourceRarId Регистрационный номер источника документов ЕГАИС.
     * @param newWayBillVersion Новая версия ТТН
     * @return Вновь созданный документ запроса.
     */
    @Op(waitFlush = true)
    public static EgaisQueryOrganization sendNewSetTtnVersionRequest(@Arg("sourceRarId") @NotNull String sourceRarId,
                                                                     @Arg("newWayBillVersion") @NotNull EgaisApiVersion newWayBillVersion)
    {
        // Unlike the query builders above, this one never looks for a pending duplicate, so each
        // call creates and stores a new SET_TTN_VERSION document. It carries the new TTN version
        // as its API version and an empty parameter map.
        EgaisQueryOrganization document = new EgaisQueryOrganization(
            Guid.next(),
            EgaisQueryOrganizationType.SET_TTN_VERSION,
            EgaisInternalDocumentStatus.TO_SEND,
            false,
            sourceRarId,
            /*department=*/ null,
            newWayBillVersion,
            Collections.emptySortedMap());

        prepareAndSaveDocument(sourceRarId, document);
        return document;
    }

    /**
     * Common save path for the new query documents. The department id stays null when the source
     * cannot be resolved to a single department. The order is fixed: save first, then number
     * generation, then local reprocessing, so the numbering and reprocessing work on a stored
     * document.
     */
    private static void prepareAndSaveDocument(@NotNull String sourceRarId,
                                               @NotNull EgaisAbstractDocument<?> document) {
        DepartmentEntity department = EgaisHelper.tryResolveSingleDepartment(sourceRarId);
        document.setDepartmentId(department == null ? null : department.getId());
        // The incoming date is the operation date of the current terminal session and not the wall
        // clock time.
        document.setDateIncoming(TerminalSessionImpl.getOpDate());
        document.setCreatedInfo(TerminalSessionImpl.getOperationInfo());
        document.save();
        EgaisDocumentNumberHelper.generateAndSaveNewDocumentNumber(document);
        document.reprocessLocal();

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("New document will be sent later: %s", document));
        }
    }

    /**
     * Возвращает для каждого <BRegId> из указанной балансовой накладной количество марок в таблице марок.
     *
     * @param balanceDocument балансная накладная
     * @return Map<String, Integer> - Map<bRegId, markCount>
     */
    @Op
    public static Map<String, Integer> getMarkCountByBRegId(@Arg("balanceDocument") @NotNull EgaisBalanceDocument balanceDocument)
    {
        // Counts marks per BRegId from the mark table at the current operation date, excluding
        // deleted marks.
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);

        Map<String, Integer> result = new HashMap<>();

        String sourceRarId = balanceDocument.getSourceRarId();
        Date date = TerminalSessionImpl.getOpDate();

        for (EgaisBalanceDocumentItem item : balanceDocument.getItems()) {
            String bRegId = item.getBRegId();
            // Items without a BRegId are skipped and get no entry in the map.
            if (bRegId == null) {
                continue;
            }

            // The key is built with no F column and then turned into a partial search key, so all
            // marks under the source and BRegId match, whatever their column.
            EgaisMarkTableItemKey searchKey = new EgaisMarkTableItemKey(sourceRarId, bRegId, /*fColumn=*/ null)
                .getPartialBRRegSearchKey();

            // Only the size of the list is kept. An item repeating an earlier BRegId runs the same
            // query and overwrites the same entry.
            int markCount = RestoServiceLocator.get(LoadedEgaisMarkTableItemsDao.class)
                .getAllBySearchKey(
                    date,
                    searchKey,
                    /*byWbRegId=*/ null,
                    /*includeDeleted=*/ false)
                .size();

            result.put(bRegId, markCount);
        }

        return result;
    }

    /**
     * Создает запросы запроса по <Form2> для всех <BRegIds> из рег.номеров текущей балансной накладной
     * (которые если еще не были запрошены).
     * Все запросы будут созданы с catering=true.
     *
     * @param sourceRarId       рег.номер источника документа
     * @param department        подразделение, для которого создаются документы
     * @param bRegIds           <BRegId>'s текущей балансной накладной
     * @return количество созданны запросов
     */
    @Op
    public static int createMarkBalanceRequestsForBRegIds(@Arg("sourceRarId") @NotNull String sourceRarId,
                                                          @Arg("department") @NotNull DepartmentEntity department,
                                                          @Arg("bRegIds") @NotNull Set<String> bRegIds)
    {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);

        // Gives the set of Form2 parameters of the queries still pending for this source, used to
        // skip BRegIds already requested.
        List<EgaisMarkBalanceQuery> existingPendingDocuments = RestoServiceLocator
            .get(LoadedEgaisInternalDocumentsDao.class).getEgaisMarkBalanceQueriesPending(sourceRarId);
        Set<String> existingDocumentsBRegIds = existingPendingDocuments.stream()
            .map(d -> d.getParameters().get(EgaisQueryParameter.BY_FORM2.getCode()))
            .collect(Collectors.toSet());

        // New queries get the latest incoming date among the pending ones, or the operation date
        // when none has a date. Example: pending dates of 10:00 and 11:00 give 11:00 to every new
        // query.
        Date dateToSend = existingPendingDocuments.stream()
            .map(AbstractExternalDocument::getDateIncoming)
            .filter(Objects::nonNull)
            .max(Date::compareTo)
            .orElseGet(TerminalSessionImpl::getOpDate);

        int docCounter = 0;
        for (String bRegId : bRegIds) {
            // BRegIds already requested are skipped and not counted; since bRegIds is a Set, the
            // same id cannot be created twice within one call.
            if (existingDocumentsBRegIds.contains(bRegId)) {
                continue;
            }

            TreeMap<String, String> parameters = new TreeMap<>();
            parameters.put(EgaisQueryParameter.BY_FORM2.getCode(), bRegId);
            // Every query is flagged for catering, stored as the text "true".
            parameters.put(EgaisQueryParameter.BY_CATERING.getCode(), "true");

            // Created with PENDING_TO_SEND; sendDocument accepts that status, so these queries can
            // be sent later through it.
            EgaisMarkBalanceQuery document = new EgaisMarkBalanceQuery(Guid.next(),
                EgaisInternalDocumentStatus.PENDING_TO_SEND,
                /*automatic=*/ true,
                sourceRarId,
                department,
                parameters);
            document.setCreatedInfo(TerminalSessionImpl.getOperationInfo());
            document.setDateIncoming(dateToSend);
            // Here the number is generated before the save, the reverse of the order used in
            // prepareAndSaveDocument, and no local reprocessing follows.
            EgaisDocumentNumberHelper.generateAndSaveNewDocumentNumber(document);
            document.save();

            ++docCounter;
        }

        // Counts only the queries created in this call; skipped BRegIds are not included, so a
        // call whose ids are all pending returns zero.
        return docCounter;
    }
}
