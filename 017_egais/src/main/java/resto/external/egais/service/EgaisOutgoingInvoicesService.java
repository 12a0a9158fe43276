/*
 * Handles outgoing EGAIS return waybills for remote clients: building an unsaved return draft from
 * an incoming waybill, saving it with duplicate-number and status checks, marking it for sending,
 * and answering a recipient's act with changes. Each public operation checks the edit permission,
 * loads the document through the EntityManager and hands it to a private helper. Saving runs in a
 * transaction that is rolled back when number validation fails, yet the validation result still
 * reaches the caller. Sending and answering only fire a document event and move the status to
 * TO_SEND or ANSWER_TO_SEND. Creation can instead return pending queries when V2 reference data is
 * missing.
 */
package resto.external.egais.service;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import resto.DisplayableException;
import resto.RestoException;
import resto.RestoProperties;
import resto.back.documents.DocumentValidationResult;
import resto.caller.Arg;
import resto.caller.Op;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.XMLConverter;
import resto.external.egais.EgaisDocumentsEvents;
import resto.external.egais.dao.LoadedEgaisOrganizationEntitiesDao;
import resto.external.egais.dao.LoadedEgaisOutgoingDocumentsDao;
import resto.external.egais.dao.LoadedEgaisProductEntitiesDao;
import resto.external.egais.dto.generated.WbChangeOwnershipType;
import resto.external.egais.model.EgaisApiVersion;
import resto.external.egais.model.EgaisOrganizationInfo;
import resto.external.egais.model.EgaisProductInfo;
import resto.external.egais.model.EgaisTransportInfo;
import resto.external.egais.model.entities.EgaisAbstractQuery;
import resto.external.egais.model.entities.EgaisOrganizationEntity;
import resto.external.egais.model.entities.EgaisProductEntity;
import resto.external.egais.model.incoming.EgaisIncomingInvoice;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceItem;
import resto.external.egais.model.markinfo.EgaisMark;
import resto.external.egais.model.markinfo.EgaisMarkBox;
import resto.external.egais.model.numbers.EgaisDocumentNumberHelper;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoice;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceConfirmStatus;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceItem;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceStatus;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoiceType;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.permissions.Permission;
import resto.permissions.PermissionHelper;
import resto.rpc.RemoteService;
import resto.utils.DateUtils;
import resto.utils.Pair;
import resto.utils.log4j.RestoLogger;

/**
 * Holds no instance state besides the static logger; every operation fetches its collaborators
 * from the service locator, so calls share nothing through this object.
 */
@RemoteService(name = "egaisOutgoingInvoices")
public class EgaisOutgoingInvoicesService {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Создание исходящего возвратного документа ВЗ из документа ЕГАИС ТН.
     * Документ при этом не сохраняется.
     */
    @Op
    public @NotNull EgaisInvoiceCreateResult createReturnedOutgoingInvoice(
            @Arg(value = "egaisInvoiceId") @NotNull Guid egaisIncomingInvoiceId) {
        // The permission check comes before any lookup, so a caller without the right fails before
        // the incoming waybill is read.
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);

        EgaisIncomingInvoice egaisIncomingInvoice =
                RestoServiceLocator.get(EntityManager.class).getStrict(EgaisIncomingInvoice.class, egaisIncomingInvoiceId);
        // The first element is null exactly when V2 reference queries had to be sent; otherwise it
        // is a fully built, unsaved draft.
        Pair<EgaisOutgoingInvoice, List<EgaisAbstractQuery<?>>> pair = createReturnedOutgoingInvoiceInternal(egaisIncomingInvoice);

        // The client gets either a draft with an empty query list or no draft plus the queries
        // that were issued.
        return new EgaisInvoiceCreateResult(pair.getFirst(), pair.getSecondStrict());
    }

    /**
     * Сохранение исходящего возвратного документа ВЗ.
     *
     * Приходит бэкофис-ерор, если:
     * - уже существует другой документ с таким номером и датой
     * - изменен статус документа
     * - документ в статусе, не допускающем редактирование
     */
    @Op(waitFlush = true)
    public EgaisInvoiceSaveResult saveEgaisOutgoingInvoice(@Arg(value = "egaisInvoice") @NotNull EgaisOutgoingInvoice invoice) {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);

        // The holder lets the lambda hand its result out, and the value stays readable after the
        // transaction has been rolled back.
        AtomicReference<EgaisInvoiceSaveResult> resultRef = new AtomicReference<>();
        try {
            // Duplicate-number and status-change errors thrown inside the implementation are not
            // caught here, so they roll back the transaction and reach the caller as errors rather
            // than as a result.
            RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {resultRef.set(saveEgaisOutgoingInvoiceImpl(invoice));
                // ошибка валидации - транзакция откатывается, результат остается в resultRef
                if (!resultRef.get().isInvoiceSaved()) {
                    // Throwing is what makes runTransacted roll back the already merged invoice;
                    // the exception is swallowed right after, so the caller receives the unsaved
                    // result instead of an error.
                    throw new EgaisRollbackException();
                }
            });
        } catch (EgaisRollbackException ignored) {}

        // After a rollback this result reports isInvoiceSaved as false and carries the validation
        // messages.
        return resultRef.get();
    }

    /**
     * Decides between insert and update by whether an invoice with the same id is already stored,
     * and returns the document-number validation result that decides commit or rollback.
     */
    private EgaisInvoiceSaveResult saveEgaisOutgoingInvoiceImpl(@NotNull EgaisOutgoingInvoice invoice) {
        // Дополнительная проверка на сохранение документа ВЗ с тем же номером
        EgaisOutgoingInvoice invoiceWithSuchNumber = RestoServiceLocator.get(LoadedEgaisOutgoingDocumentsDao.class)
                .getEgaisInvoiceBySenderRarIdWbNumberWbDate(invoice.getSenderRarId(), invoice.getWbNumber(), invoice.getWbDate());
        // An invoice found with the same sender, number and date blocks the save only if it is a
        // different document; re-saving a stored invoice with its own number finds itself and
        // passes.
        if (invoiceWithSuchNumber != null && !Objects.equals(invoiceWithSuchNumber.getId(), invoice.getId())) {
            throw DisplayableException.error(RestoServerErrors.EgaisReturnedInvoiceAlreadyExists,
                    invoice.getWbNumber(), DateUtils.DATE_FORMAT.format(invoice.getWbDate()));
        }

        // Обновление существующего
        EgaisOutgoingInvoice oldInvoice = RestoServiceLocator.get(EntityManager.class).get(EgaisOutgoingInvoice.class, invoice.getId());
        // No stored copy means the document is new, for example a draft just built by
        // createReturnedOutgoingInvoice.
        if (oldInvoice == null) {
            // Сохранение нового возвратного документа
            invoice.setIdentityId(EgaisOutgoingInvoice.newIdentityId(invoice));
            LOG.info(String.format("Invoice created: %s, new identityId: %s", invoice, invoice.getIdentityId()));
            EgaisDocumentsEvents.fireEgaisInvoiceCreatedEvent(invoice);

            invoice.setCreatedInfo(TerminalSessionImpl.getOperationInfo());
            invoice.mergeSaveOrUpdate();
            invoice.reprocessLocal();

            // Null as the previous version marks a first-time number registration; a failing
            // result here makes the caller roll back the merge above.
            DocumentValidationResult validationResult = EgaisDocumentNumberHelper.saveDocumentNumberWithValidation(invoice, null);
            return new EgaisInvoiceSaveResult(validationResult);
        } else {
            // При едитинге проверяем, что статусы для старого и нового совпадают
            if (!Objects.equals(oldInvoice.getStatus(), invoice.getStatus())
                    || !Objects.equals(oldInvoice.getConfirmStatus(), invoice.getConfirmStatus())) {
                throw RestoException.format("Changing invoice status from BackOffice is not allowed: %s -> %s, %s -> %s",
                        oldInvoice.getStatus(), invoice.getStatus(),
                        oldInvoice.getConfirmStatus(), invoice.getConfirmStatus()
                );
            }

            // Throws when the stored status is not editable, which stops the number validation
            // below from running.
            updateEgaisOutgoingInvoiceInternal(oldInvoice, invoice);
            // The stored version is passed as the previous one, unlike the new-document path which
            // passes null.
            DocumentValidationResult validationResult = EgaisDocumentNumberHelper.saveDocumentNumberWithValidation(invoice, oldInvoice);
            return new EgaisInvoiceSaveResult(validationResult);
        }
    }

    /**
     * Отправка уже сохраненного ранее возвратного исходящего документа.
     *
     * Приходит бэкофис-ерор, если:
     * - не валидный статус документа для отправки
     * - все позиции неположительные
     */
    @Op(waitFlush = true)
    public void sendEgaisOutgoingInvoice(@Arg(value = "egaisInvoiceId") @NotNull Guid egaisOutgoingInvoiceId) {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);

        EgaisOutgoingInvoice invoice = RestoServiceLocator.get(EntityManager.class).getStrict(EgaisOutgoingInvoice.class, egaisOutgoingInvoiceId);

        // The positive-items check runs before the status check, so a document with no positive
        // amounts reports that error even when it was already sent.
        validateOutgoingInvoiceToSend(invoice);
        sendEgaisOutgoingInvoiceInternal(invoice);
    }

    /**
     * Подтверждение акта согласования с изменениями.
     *
     * Приходит ошибка, если:
     * - документ имеет confirmStatus != CHANGED_BY_RECIPIENT
     * - не валидный статус документа для ответа на акт согласования с изменениями
     */
    @Op(waitFlush = true)
    public void confirmRecipientActWithChanges(@Arg(value = "egaisInvoiceId") @NotNull Guid egaisOutgoingInvoiceId) {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);

        EgaisOutgoingInvoice invoice = RestoServiceLocator.get(EntityManager.class).getStrict(EgaisOutgoingInvoice.class, egaisOutgoingInvoiceId);

        // False selects confirmation; the reject operation below passes true.
        answerRecipientActWithChangesInternal(invoice, false);
    }

    /**
     * Отклонение акта согласования с изменениями.
     *
     * Приходит ошибка, если:
     * - документ имеет confirmStatus != CHANGED_BY_RECIPIENT
     * - не валидный статус документа (не CONFIRMED_WITH_CHANGES_BY_RECIPIENT, ERROR_TO_SEND_ANSWER) для ответа на акт согласования с изменениями
     */
    @Op(waitFlush = true)
    public void rejectRecipientActWithChanges(@Arg(value = "egaisInvoiceId") @NotNull Guid egaisOutgoingInvoiceId) {
        PermissionHelper.checkPermission(Permission.CAN_EDIT_EGAIS_DOCUMENTS);

        EgaisOutgoingInvoice invoice = RestoServiceLocator.get(EntityManager.class).getStrict(EgaisOutgoingInvoice.class, egaisOutgoingInvoiceId);

        answerRecipientActWithChangesInternal(invoice, true);
    }

    @NotNull
    private Pair<EgaisOutgoingInvoice, List<EgaisAbstractQuery<?>>> createReturnedOutgoingInvoiceInternal(@NotNull EgaisIncomingInvoice egaisIncomingInvoice) {
        LoadedEgaisOrganizationEntitiesDao organizationDao = RestoServiceLocator.get(LoadedEgaisOrganizationEntitiesDao.class);
        LoadedEgaisProductEntitiesDao productDao = RestoServiceLocator.get(LoadedEgaisProductEntitiesDao.class);

        // The operation date truncated to midnight serves as both waybill date and shipping date
        // of the draft.
        Date today = DateUtils.truncateToDay(TerminalSessionImpl.getOpDate());

        // Для входящего документа V1 при включенной настройке исходящий создается в версии V2
        boolean shouldUpgradeToV2 = RestoServiceLocator.get(RestoProperties.class).isEgaisExchangeUpgradeInvoices() && egaisIncomingInvoice.getVersionInvoice() == EgaisApiVersion.V1;
        String sourceRarId = egaisIncomingInvoice.getSourceRarId();

        EgaisApiVersion versionInvoice;
        EgaisOrganizationInfo incomingShipperInfo;
        EgaisOrganizationInfo incomingRecipientInfo;
        if (shouldUpgradeToV2) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Creating outgoing invoice V2 for incoming V1: %s", egaisIncomingInvoice));
            }

            // A non-empty list means reference data had to be requested, so no draft is built and
            // the caller gets only these queries.
            List<EgaisAbstractQuery<?>> queries = EgaisDocumentsService.sendNewQueriesV2(egaisIncomingInvoice);
            if (!queries.isEmpty()) {
                return Pair.create(null, queries);
            }

            versionInvoice = EgaisApiVersion.V2;

            String shipperRarId = egaisIncomingInvoice.getShipperInfo().getClientRegId();
            EgaisOrganizationEntity shipperEntity = organizationDao.getByClientRegId(shipperRarId);
            // A missing organization and one without V2 data are both fatal here, since the V2
            // draft cannot be filled otherwise.
            if (shipperEntity == null || shipperEntity.getOrgInfoV2() == null) {
                throw RestoException.format("Missing organization info: %s", egaisIncomingInvoice);
            }
            incomingShipperInfo = shipperEntity.getOrgInfoV2();

            String recipientRarId = egaisIncomingInvoice.getRecipientInfo().getClientRegId();
            EgaisOrganizationEntity recipientEntity = organizationDao.getByClientRegId(recipientRarId);
            if (recipientEntity == null || recipientEntity.getOrgInfoV2() == null) {
                throw RestoException.format("Missing organization info: %s", egaisIncomingInvoice);
            }
            incomingRecipientInfo = recipientEntity.getOrgInfoV2();
        } else {
            versionInvoice = egaisIncomingInvoice.getVersionInvoice();
            incomingShipperInfo = egaisIncomingInvoice.getShipperInfo();
            incomingRecipientInfo = egaisIncomingInvoice.getRecipientInfo();
        }
        // The department is optional; an incoming waybill without one yields a draft with a null
        // department.
        DepartmentEntity department = egaisIncomingInvoice.getDepartmentId() == null ? null :
                RestoServiceLocator.get(EntityManager.class).getStrict(DepartmentEntity.class, egaisIncomingInvoice.getDepartmentId());

        // Получатель и отправитель меняются местами относительно входящего документа
        EgaisOutgoingInvoice egaisOutgoingInvoice = new EgaisOutgoingInvoice(
                EgaisOutgoingInvoiceType.WB_RETURN_FROM_ME,
                versionInvoice,
                false,
                department,
                null,
                sourceRarId,
                egaisIncomingInvoice.getSenderRarId(),
                "",
                today,
                incomingRecipientInfo,
                incomingShipperInfo
        );
        // Supplier info is the incoming recipient, the side that now ships the goods back.
        egaisOutgoingInvoice.setSupplier(egaisIncomingInvoice.getSupplier());
        egaisOutgoingInvoice.setSupplierInfo(incomingRecipientInfo);
        egaisOutgoingInvoice.setPacked(egaisIncomingInvoice.isPacked());
        egaisOutgoingInvoice.setShippingDate(today);

        EgaisTransportInfo transportInfo = new EgaisTransportInfo();
        // The transport block carries only the ownership-change flag set to IS_CHANGE.
        transportInfo.setChangeOwnership(WbChangeOwnershipType.IS_CHANGE.value());
        egaisOutgoingInvoice.setTransportInfo(transportInfo);

        // The number is generated after every other header field is set, and the identity below is
        // computed only after the number is in place, so it sees the final number.
        String documentNumber = EgaisDocumentNumberHelper.generateNewDocumentNumber(egaisOutgoingInvoice);
        egaisOutgoingInvoice.setWbNumber(documentNumber);
        egaisOutgoingInvoice.setIdentityId(EgaisOutgoingInvoice.newIdentityId(egaisOutgoingInvoice));

        for (EgaisIncomingInvoiceItem ii : egaisIncomingInvoice.getItems()) {
            final EgaisProductInfo egaisProductInfo;
            if (shouldUpgradeToV2) {
                // The V2 path looks products up by alcohol code, so an item without one fails with
                // a message naming that item.
                String alcCode = Objects.requireNonNull(ii.getProductInfo().getAlcCode(),
                        () -> "alcCode must not be null: " + ii);

                EgaisProductEntity egaisProductEntity = productDao.getByAlcCode(alcCode);
                if (egaisProductEntity == null || egaisProductEntity.getProductInfoV2() == null) {
                    throw RestoException.format("Missing product info for item: %s", ii);
                }

                egaisProductInfo = egaisProductEntity.getProductInfoV2();
            } else {
                egaisProductInfo = ii.getProductInfo();
            }
            // Each outgoing item gets a fresh random identity string; a missing bRegId stops the
            // whole draft with a message naming the item and the invoice.
            EgaisOutgoingInvoiceItem outgoingInvoiceItem = new EgaisOutgoingInvoiceItem(
                    ii.getNum(),
                    Guid.next().toString(),
                    egaisProductInfo,
                    ii.getARegId(),
                    Objects.requireNonNull(ii.getBRegId(), String.format("bRegId must be specified for %s, invoice %s", ii, egaisIncomingInvoice)),
                    ii.getProduct()
            );
            // The product is passed to the constructor and set again here.
            outgoingInvoiceItem.setProduct(ii.getProduct());
            outgoingInvoiceItem.setSupplierProduct(ii.getSupplierProduct());
            outgoingInvoiceItem.setAmountUnit(ii.getAmountUnit());
            outgoingInvoiceItem.setContainerId(ii.getContainerId());
            // Возвращается фактически принятое количество
            outgoingInvoiceItem.setAmount(ii.getActualAmount());
            outgoingInvoiceItem.setPrice(ii.getPrice());

            // Марки по коробкам копируются из входящей позиции
            List<EgaisMarkBox> marks = ii.getMarksByBox();
            // Null marks leave the outgoing item with no marks set at all, whereas an empty list
            // passes through as an empty list.
            if (marks != null) {
                final List<EgaisMark> marksNotConfirmed = ii.getMarksNotConfirmed();

                // неподтвержденные марки не возвращаются, опустевшие коробки отбрасываются
                List<EgaisMarkBox> marksClones = XMLConverter.INSTANCE.deepClone(marks, false);
                if (marksNotConfirmed != null && !marksNotConfirmed.isEmpty()) {
                    marksClones.forEach(mb -> mb.getMarks().removeAll(marksNotConfirmed));
                }

                marksClones = marksClones.stream().filter(egaisMarkBox -> !egaisMarkBox.getMarks().isEmpty()).collect(Collectors.toList());
                outgoingInvoiceItem.setMarksByBox(marksClones);
            }

            egaisOutgoingInvoice.getItems().add(outgoingInvoiceItem);
        }

        // Modified info starts equal to created info, since the draft has not been edited yet.
        egaisOutgoingInvoice.setCreatedInfo(TerminalSessionImpl.getOperationInfo());
        egaisOutgoingInvoice.setModifiedInfo(egaisOutgoingInvoice.getCreatedInfo());

        // An empty list tells the caller that no queries were needed.
        return Pair.create(egaisOutgoingInvoice, new ArrayList<>());
    }

    /**
     * Editability is judged on the stored status, which the caller has already required to equal
     * the incoming one.
     */
    private void updateEgaisOutgoingInvoiceInternal(@NotNull EgaisOutgoingInvoice oldInvoice, @NotNull EgaisOutgoingInvoice newInvoice) {
        final EgaisOutgoingInvoiceStatus currentStatus = oldInvoice.getStatus();
        if (currentStatus.isEditable()) {
            newInvoice.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
            // The saved event fires before the merge, so listeners see the edited values that are
            // about to be written.
            EgaisDocumentsEvents.fireEgaisInvoiceSavedEvent(newInvoice);

            newInvoice.mergeSaveOrUpdate();
            newInvoice.reprocessLocal();
        } else {
            throw DisplayableException
                    .message(RestoServerErrors.EgaisDocumentIsNotEditable, LocalizationUtil.getEnumName(oldInvoice.getStatus()))
                    .format("Bad invoice status: %s. Must be one of: %s", oldInvoice.getStatus(), EgaisOutgoingInvoiceStatus.getEditableStatuses());
        }
    }

    private void validateOutgoingInvoiceToSend(@NotNull EgaisOutgoingInvoice invoice) {
        // At least one item with a non-null amount above zero is required; amounts 0, null and -1
        // fail, while 0 and 2 pass, and an invoice with no items always fails.
        if (invoice.getItems().stream().anyMatch(it -> it.getAmount() != null &&
                it.getAmount().compareTo(BigDecimal.ZERO) > 0)) return;

        throw DisplayableException.error(RestoServerErrors.Document_has_no_positive_items_unable_to_process);
    }

    private void sendEgaisOutgoingInvoiceInternal(@NotNull EgaisOutgoingInvoice invoice) {
        // Only editable statuses can be sent; any other status is reported as an already sent
        // document.
        if (invoice.getStatus().isEditable()) {
            // The existing identity is kept unless EGAIS rejected the previous submission or no
            // identity exists yet; in those cases a new one is generated before sending.
            if (invoice.getStatus() != EgaisOutgoingInvoiceStatus.REJECTED_BY_EGAIS && !StringUtils.isEmpty(invoice.getIdentityId())) {
                LOG.info(String.format("Invoice updated retaining it's identityId %s: %s", invoice.getIdentityId(), invoice));
            }
            else {
                final String newIdentityId = EgaisOutgoingInvoice.newIdentityId(invoice);
                invoice.setIdentityId(newIdentityId);
                LOG.info(String.format("Invoice updated with new identityId %s: %s", newIdentityId, invoice));
            }

            // The event fires before the status becomes TO_SEND, so listeners still see the
            // previous status.
            EgaisDocumentsEvents.fireEgaisInvoiceToSendEvent(invoice);

            invoice.setStatus(EgaisOutgoingInvoiceStatus.TO_SEND);
            invoice.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
        } else {
            throw DisplayableException
                    .message(RestoServerErrors.EgaisCannotSendAlreadySentDocument, LocalizationUtil.getEnumName(invoice.getStatus()))
                    .format("Bad invoice status: %s. Must be one of: %s", invoice.getStatus(), EgaisOutgoingInvoiceStatus.getEditableStatuses());
        }
    }

    /**
     * Ответ на акт согласования с изменениями.
     */
    private void answerRecipientActWithChangesInternal(@NotNull EgaisOutgoingInvoice invoice, boolean isRejected) {
        // The confirm status is checked before the main status, so a document not changed by the
        // recipient fails with this message whatever its status.
        if (invoice.getConfirmStatus() != EgaisOutgoingInvoiceConfirmStatus.CHANGED_BY_RECIPIENT) {
            throw RestoException.format("Confirming/rejecting recipient act with changes allows only for invoices with confirmStatus: %s. Invoice: %s",
                    EgaisOutgoingInvoiceConfirmStatus.CHANGED_BY_RECIPIENT, invoice);
        }

        // Only these two statuses pass the check; every other status throws before any field
        // changes.
        switch (invoice.getStatus()) {
            case CONFIRMED_WITH_CHANGES_BY_RECIPIENT:
            case ERROR_TO_SEND_ANSWER:
                break;

            default:
                throw RestoException.format("Confirming/rejecting recipient act with changes allows only for invoices in statuses: %s. Invoice: %s",
                        Lists.newArrayList(
                                EgaisOutgoingInvoiceStatus.CONFIRMED_WITH_CHANGES_BY_RECIPIENT,
                                EgaisOutgoingInvoiceStatus.ERROR_TO_SEND_ANSWER
                        ), invoice);
        }

        LOG.info(String.format("Invoice recipient act with changes is '%s': %s",
                (isRejected ? "rejected" : "confirmed"), invoice));

        // Both answers move the document to ANSWER_TO_SEND; only the confirm status and comment
        // tell a rejection from a confirmation.
        invoice.setStatus(EgaisOutgoingInvoiceStatus.ANSWER_TO_SEND);
        invoice.setConfirmStatus(isRejected
                ? EgaisOutgoingInvoiceConfirmStatus.DISCARDED_CHANGES_ACT
                : EgaisOutgoingInvoiceConfirmStatus.CONFIRMED_CHANGES_ACT
        );
        // A fixed Russian comment meaning cancelled or confirmed, matching the flag.
        invoice.setConfirmedComment(isRejected ? "Отменена" : "Подтверждена");
        // Unlike the send path, this event fires after the new statuses are set, so listeners see
        // ANSWER_TO_SEND and the chosen confirm status.
        EgaisDocumentsEvents.fireEgaisInvoiceChangesToSendEvent(invoice);
        invoice.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
    }

}
