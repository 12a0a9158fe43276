/*
 * Serves the front end's EGAIS screens: a list of incoming invoices and mark confirmations still
 * awaiting work, a single document loaded with its linked counterpart, and the saving of a mark
 * confirmation. Every operation checks the CAN_EDIT_EGAIS_DOCUMENTS permission first. A mark
 * confirmation is tied to an invoice through its invoice id. The list hides an invoice once a
 * confirmation for it is completed, and the lookup returns the pair together. The save accepts a
 * confirmation only when its number equals the invoice's waybill number and the invoice is still
 * editable.
 */
package resto.external.egais.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.RestoException;
import resto.back.documents.DocumentValidationResult;
import resto.caller.Arg;
import resto.caller.Op;
import resto.caller.TerminalSession;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.CorporatedHierarchy;
import resto.chain.corporation.CorporationService;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.Entity;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.devices.Terminal;
import resto.external.egais.EgaisConstants;
import resto.external.egais.EgaisDocumentTypes;
import resto.external.egais.EgaisDocumentsEvents;
import resto.external.egais.dao.EgaisDocumentsCriteria;
import resto.external.egais.dao.EgaisInvoicesCriteria;
import resto.external.egais.dao.LoadedEgaisIncomingDocumentsDao;
import resto.external.egais.model.EgaisAbstractDocument;
import resto.external.egais.model.incoming.EgaisIncomingInvoice;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceStatus;
import resto.external.egais.model.markinfo.EgaisMarkConfirm;
import resto.external.egais.model.markinfo.EgaisMarkConfirmStatus;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.permissions.Permission;
import resto.permissions.PermissionHelper;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;
import resto.rpc.VisibleForFront;
import resto.utils.DateUtils;
import resto.utils.log4j.RestoLogger;

/**
 * Сервис egaisDocumentsFront предоставляет доступ к fron'у к документам, связанным с интеграцией с ЕГАИС.
  */
@RemoteService(name = "egaisDocumentsFront")
public class EgaisDocumentsFrontService {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Загружает документы EGAIS для отображения на UI
     * @param fsRarIds подключения, по которым надо получить документы. Если null или пустой список, то все доступные текущему
     *                 пользователю
     */
    @Op
    @VisibleForFront(impersonationMode = VisibleForFront.ImpersonationMode.REQUIRED)
    @UsesDB(requiresSync = true)    // завершаем все UOW инициированные во фронте
    @NotNull
    public static List<EgaisAbstractDocument<?>> getEgaisDocumentsForFront(@Arg("connections") @Nullable Collection<String> fsRarIds) {
        // The list is built from one department, so the chain edition is rejected before any
        // permission check.
        if (EditionManager.INSTANCE.current().isChain()) {
            throw RestoException.format("Cannot get document list for current department in iikoChain");
        }

        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);

        //считаем, что у нас только один бизнес на сервере.
        Date dateFrom = DateUtils.toDate(DateUtils.toLocalDate(TerminalSessionImpl.getOpDate()).plusDays(-EgaisConstants.MAX_UNCONFIRMED_INVOICE_LIFETIME));
        //у нас только одна иерархия подразделений
        CorporatedHierarchy hierarchy = CorporationService.getRMSCorporatedHierarchy();
        // The hierarchy's own department is the only candidate. The permission filter may leave
        // the collection empty, and both queries below use the filtered collection.
        Collection<DepartmentEntity> departments = Collections.singleton(hierarchy.getDepartment());
        //бизнес правило: выбираем только документы, доступные пользователю. никакой возни с hierarchy.excludeContained
        Collection<DepartmentEntity> permittedDepartments = PermissionHelper.filterDepartmentEntities(departments);

        // Loads editable invoices from MAX_UNCONFIRMED_INVOICE_LIFETIME days before the operation
        // date up to DateUtils.MAX_DATE, limited to the given connections. It keeps those whose
        // B-registration data has arrived and keys them by id so that confirmations can remove
        // them.
        Map<Guid, EgaisIncomingInvoice> invoices = EgaisInvoicesCriteria.buildCriteria(EgaisIncomingInvoice.class,
                dateFrom, DateUtils.MAX_DATE, false, EgaisIncomingInvoiceStatus.Editable.EDITABLE, permittedDepartments, fsRarIds)
                .loadDocuments()
                .stream()
                .filter(d -> d.isBRegReceived()) //бизнес-правило: показываем только те информ.B, которые уже появились от ЕГАИС'а
                .collect(Collectors.toMap(Entity::getId, i -> i));

        // Mark confirmations are loaded over the same date window, departments and connections.
        Collection<EgaisMarkConfirm> confirms = EgaisDocumentsCriteria.buildCriteria(EgaisMarkConfirm.class, dateFrom,
                        DateUtils.MAX_DATE, false, false, permittedDepartments, fsRarIds)
                .loadDocuments();

        List<EgaisAbstractDocument<?>> result = new ArrayList<>();
        // A completed confirmation hides both itself and its invoice. Any other confirmation is
        // listed, and its invoice, if loaded, stays listed as well. Example: invoice A with a
        // completed confirmation and invoice B with a pending one yield the pending confirmation
        // and B.
        for (EgaisMarkConfirm confirm : confirms) {
            if (confirm.getMarkStatus() == EgaisMarkConfirmStatus.COMPLETED) {
                invoices.remove(confirm.getEgaisInvoiceId());
            } else {
                result.add(confirm);
            }
        }

        // Invoices go after the confirmations, so the list holds non-completed confirmations first
        // and then the remaining invoices in map order.
        result.addAll(invoices.values());

        return result;
    }

    /**
     * Получает все документы в зависимости от типа документа. Для EgaisMarkConfirm выберет EgaisMarkConfirm+EgaisInvoice,
     * для EgaisIncomingInvoice выберет EgaisIncomingInvoice+EgaisMarkConfirm.
     * @param documentType тип документа
     * @param id ИД документа
     */
    @Op
    @VisibleForFront(impersonationMode = VisibleForFront.ImpersonationMode.REQUIRED)
    @NotNull
    public static Collection<EgaisAbstractDocument> getEgaisDocumentForFront(@NotNull @Arg("documentType") EgaisDocumentTypes documentType,
                                                                                       @NotNull @Arg("id") Guid id) {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);

        Collection<EgaisAbstractDocument> result = new ArrayList<>();
        // The requested document is always added first and its linked documents after it. Types
        // other than these two throw a RestoException.
        switch (documentType) {
            case EGAIS_INCOMING_INVOICE:
                result.add(RestoServiceLocator.get(EntityManager.class).getStrict(EgaisIncomingInvoice.class, id));
                result.addAll(RestoServiceLocator.get(LoadedEgaisIncomingDocumentsDao.class).getEgaisMarkConfirmsByInvoiceId(id));
                break;
            case EGAIS_MARK_CONFIRM:
                EgaisMarkConfirm doc = RestoServiceLocator.get(EntityManager.class).getStrict(EgaisMarkConfirm.class, id);
                result.add(doc);
                result.add(RestoServiceLocator.get(EntityManager.class).getStrict(EgaisIncomingInvoice.class, doc.getEgaisInvoiceId()));
                break;
            default:
                throw RestoException.format("Not allowed: %s", documentType);
        }
        return result;
    }

    /**
     * Сохраняет (добавляет/обновляет) документ "Подтверждение квитанции".
     */
    @Op(waitFlush = true)
    @VisibleForFront(impersonationMode = VisibleForFront.ImpersonationMode.REQUIRED)
    public static DocumentValidationResult saveOrUpdateEgaisMarkConfirmFromFront(@NotNull @Arg("newDocument") EgaisMarkConfirm newDocument) {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);

        // если номер документа не совпадает с номером ТТН (wbNumber) инвойса, validation result будет failed
        final EgaisMarkConfirm oldDocument = RestoServiceLocator.get(EntityManager.class).get(EgaisMarkConfirm.class, newDocument.getId());
        //подтверждение квитанции можно отредактировать, только пока инвойс находится в редактируемом статусе
        EgaisIncomingInvoice invoice = RestoServiceLocator.get(EntityManager.class).getStrict(EgaisIncomingInvoice.class, newDocument.getEgaisInvoiceId());

        // A mismatched number is returned as a failed validation result with the invoice's waybill
        // number as the suggested number. Nothing is saved and no event fires, and this check runs
        // before the editability checks.
        if (!Objects.equals(newDocument.getDocumentNumber(), invoice.getWbNumber())) {
            DocumentValidationResult
                    validationResult = new DocumentValidationResult(newDocument.getDocumentNumber(), LocalizationUtil.getMessage(RestoServerErrors.Document_number_specific_information_changed));
            validationResult.setOtherSuggestedNumber(invoice.getWbNumber());
            return validationResult;
        }

        // The invoice's status is checked only after the numbers match; a non-editable invoice
        // raises a displayable error naming that status.
        if (!invoice.getStatus().isEditable()) {
            throw DisplayableException.message(RestoServerErrors.EgaisDocumentIsNotEditable, LocalizationUtil.getEnumName(invoice.getStatus()))
                    .format("Document is not editable: %s", oldDocument);
        }

        // Reaching this point means validation succeeded, and this same success result is returned
        // after the save.
        DocumentValidationResult result = new DocumentValidationResult(newDocument.getDocumentNumber(), true);
        // oldDocument is null when no confirmation with this id is stored, which makes this call a
        // creation rather than an update.
        if (oldDocument != null) {
            if (oldDocument.getMarkStatus() != EgaisMarkConfirmStatus.PENDING
                    && oldDocument.getMarkStatus() != EgaisMarkConfirmStatus.UPDATING)
                throw DisplayableException.message(RestoServerErrors.EgaisDocumentIsNotEditable, LocalizationUtil.getEnumName(oldDocument.getMarkStatus()))
                        .format("Document is not editable: %s", oldDocument);
            //бизнес-правило: мы можем редактировать документ, если он не заблокирован или заблокирован текущим терминалом
            Terminal lockedByTerminal = oldDocument.getLockedByTerminal();
            TerminalSession terminalSession = TerminalSessionImpl.tryGet();
            // An existing confirmation may change only while its mark status is PENDING or
            // UPDATING. The lock blocks the save only when a terminal session exists and its
            // terminal differs from the locking one; with no session or no lock, the update
            // proceeds.
            if (lockedByTerminal != null && (terminalSession != null && !lockedByTerminal.equals(terminalSession.getTerminal()))) {
                throw DisplayableException.message(RestoServerErrors.EgaisDocumentIsLocked, lockedByTerminal.getName())
                        .format("Document is locked by %s: %s", lockedByTerminal, oldDocument);
            }
            oldDocument.setModifiedInfo(TerminalSessionImpl.getOperationInfo());

            // Both the update and the create events are fired before mergeSaveOrUpdate is called.
            EgaisDocumentsEvents.fireEgaisDocumentUpdatedEvent(newDocument);
        } else {
            //в стандартном варианте документ приходит с создавшим его пользователем
            if (newDocument.getCreatedInfo() == null) {
                // Created info is filled from the current operation only when the incoming
                // document lacks it.
                newDocument.setCreatedInfo(TerminalSessionImpl.getOperationInfo());
            }
            EgaisDocumentsEvents.fireEgaisDocumentCreatedEvent(newDocument);
        }

        // The same merge call serves both the creation and the update of newDocument.
        newDocument.mergeSaveOrUpdate();

        return result;
    }
}
