/*
 * Moves supplier orders through their EDI status lifecycle and writes outgoing order messages to
 * the EDI channel. Saving a document as NEW, PROCESSED or DELETED shifts the EDI status among
 * CREATED, PROCESSED and CANCELED. Sending and cancelling shift it through TO_SEND, SENT and
 * CANCELED, or on a replicating server only to the request states TO_SEND_REQ and CANCELED_REQ. A
 * chain server later turns those request states into real sends through processRequestStatuses.
 * Inbound order responses, despatch advices and receiving advices find the stored order by number
 * and date and set CONFIRMED, CONFIRMED_WITH_CHANGES, DISCARDED, DESPATCHED or EXECUTED. A
 * transition the current status does not allow throws EdiDocumentException.
 */
package resto.edi.documents.processing;

import static java.math.BigDecimal.ZERO;
import static resto.edi.documents.EdiDocumentEventsHelper.fireEdiDocumentError;
import static resto.localization.LocalizationUtil.getMessage;
import static resto.utils.DecimalUtils.areEqual;
import static resto.utils.DecimalUtils.guardNulls;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.back.documents.DocumentStatus;
import resto.back.store.Product;
import resto.brand.out.BrandInfo;
import resto.caller.TerminalSessionImpl;
import resto.core.RestoServiceLocator;
import resto.db.Transactional;
import resto.edi.documents.EdiAdditionalItem;
import resto.edi.documents.EdiDocumentIdentifier;
import resto.edi.documents.EdiOrderDocument;
import resto.edi.documents.EdiOrderItem;
import resto.edi.documents.EdiOrderItemStatus;
import resto.edi.documents.EdiOrderStatus;
import resto.edi.documents.dao.EdiDocumentsDao;
import resto.edi.transfer.KonturMessageFileService;
import resto.edi.transfer.parser.KonturHelper;
import resto.edi.transfer.parser.KonturMessageAssembler;
import resto.edi.transfer.parser.dto.DespatchAdviceDTO;
import resto.edi.transfer.parser.dto.EDIMessage;
import resto.edi.transfer.parser.dto.OrderDTO;
import resto.edi.transfer.parser.dto.OrderResponseDTO;
import resto.edi.transfer.parser.dto.OrderResponseItemDTO;
import resto.edi.transfer.parser.dto.OrderResponseItemStatusDTO;
import resto.edi.transfer.parser.dto.OrderResponseStatusDTO;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.replication.ServerInstance;
import resto.utils.DecimalUtils;
import resto.utils.log4j.RestoLogger;

/**
 * Holds no state of its own apart from the logger: every method reads and writes the status fields
 * of the order it is given, so the transition rules live entirely in the switch statements below.
 */
public class KonturOrderProcessing implements KonturOrderProcessor {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Only changes the EDI status in memory and never saves the order. For example, re-saving a
     * document as NEW while its EDI status is PROCESSED reverts it to CREATED. The nested switch
     * acts only on NEW, PROCESSED and DELETED.
     */
    public void processDocumentSaving(@NotNull EdiOrderDocument order, @NotNull DocumentStatus newStatus) {
        switch (newStatus) {
            case NEW:
                switch (order.getEdiStatus()) {
                    case CREATED:
                        LOG.info(String.format("Created new EDI order: %s", order));
                        order.setEdiStatus(EdiOrderStatus.CREATED);
                        break;
                    case PROCESSED:
                        LOG.info(String.format("EDI order %s is unprocessed", order));
                        order.setEdiStatus(EdiOrderStatus.CREATED);
                        break;
                    case CANCELED:
                        LOG.info(String.format("CANCELED order %s is set to CREATED state", order));
                        order.setEdiStatus(EdiOrderStatus.CREATED);
                        break;
                    default:
                        // Statuses reached after sending, such as SENT or CONFIRMED, cannot return
                        // to an editable NEW document, so the save is refused.
                        throw new EdiDocumentException(order, LocalizationUtil.getMessage(RestoServerErrors.ErrorDocumentCreating,
                                order.getEdiStatus()));
                }
                break;
            case PROCESSED:
                switch (order.getEdiStatus()) {
                    case CREATED:
                        LOG.info(String.format("The EDI order: %s is ready to send", order));
                        order.setEdiStatus(EdiOrderStatus.PROCESSED);
                        break;
                    // Re-saving an already processed document is a no-op, with no log entry.
                    case PROCESSED:
                        break;
                    case CONFIRMED:
                    case CONFIRMED_WITH_CHANGES:
                    case DISCARDED:
                        // Once an order response has confirmed or discarded the order, processing
                        // it again puts it back to PROCESSED so it can go through the send path
                        // again.
                        LOG.info(String.format("Reprocessing EDI order %s after it confirming/discarding by ORDERSP", order));
                        order.setEdiStatus(EdiOrderStatus.PROCESSED);
                        break;
                    default:
                        throw new EdiDocumentException(order, LocalizationUtil.getMessage(RestoServerErrors.ErrorDocumentProcessing,
                                order.getEdiStatus()));
                }
                break;
            // Deletion maps to CANCELED from any EDI status without a check and without sending a
            // cancellation message.
            case DELETED:
                LOG.info(String.format("The EDI order: %s is deleted", order));
                order.setEdiStatus(EdiOrderStatus.CANCELED);
                break;
        }
    }

    /**
     * Acts only on a chain server and only for the request statuses that a replica records. The
     * send or cancel is carried out here on the replica's behalf.
     */
    @Override
    public void processRequestStatuses(EdiOrderDocument order) {
        if (!ServerInstance.isChain()) {
            return;
        }
        // next statuses can be only on replica RMS
        if (!((order.getEdiStatus() == EdiOrderStatus.TO_SEND_REQ) || (order.getEdiStatus() == EdiOrderStatus.CANCELED_REQ)))
        {
            return;
        }

        // The buyer GLN may come from the store itself or, failing that, from the first non-null
        // GLN of its department. The order is skipped only when both are missing.
        if (order.getStore().getGln() == null && order.getStore().getDepartment().getFirstNotNullGln() == null) {
            LOG.warn.format("Skipping to send order %s. Failed to determine buyer GLN.", order);
            // On a missing GLN the error event is fired and the modification info and revision are
            // updated. The request status stays as it was, so the order can be picked up again
            // once the GLN is filled in.
            fireEdiDocumentError(order, getMessage(RestoServerErrors.FailedToDetermineBuyerGln));
            order.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
            order.bumpRevision();
            return;
        }

        if (order.getSeller().getGln() == null) {
            LOG.warn.format("Skipping to send order %s. Null supplier(%s) GLN.", order, order.getSeller());
            fireEdiDocumentError(order, getMessage(RestoServerErrors.NullSupplierGln, order.getSeller().getName()));
            order.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
            order.bumpRevision();
            return;
        }

        // The request is honoured only when the document itself is PROCESSED. Requests for NEW or
        // DELETED documents are only logged.
        switch (order.getStatus()) {
            case NEW:
                LOG.warn.format("Request (%s) is received from RMS for non-processed EDI order %s. Ignore this request.",
                        order.getEdiStatus(), order);
                break;
            case PROCESSED:
                LOG.info(String.format("Request (%s) is received from RMS for EDI order %s. Process this order to send.",
                        order.getEdiStatus(), order));
                // TO_SEND_REQ is first reset to PROCESSED because processOrderToSend accepts only
                // PROCESSED. On the sending path it then leaves TO_SEND, so the following
                // CANCELED_REQ check does not fire for the same call.
                if (order.getEdiStatus() == EdiOrderStatus.TO_SEND_REQ){
                    order.setEdiStatus(EdiOrderStatus.PROCESSED);
                    processOrderToSend(order);
                }
                // CANCELED_REQ reaches the branch of processOrderCancel that sends a cancellation
                // message when the server is not replicating.
                if (order.getEdiStatus() == EdiOrderStatus.CANCELED_REQ)
                    processOrderCancel(order);
                break;
            case DELETED:
                LOG.warn.format("Request (%s) is received from RMS for deleted EDI order %s. Ignore this request.",
                        order.getEdiStatus(), order);
                break;
        }
    }

    /**
     * Переход в состояние <code>TO_SEND</code>.
     *
     * @param order
     * @throws EdiDocumentException если текущее состояние заказа не позволяет произвести данный переход
     */
    public static void processOrderToSend(EdiOrderDocument order) {
        // The only allowed source status is PROCESSED. Any other status, including TO_SEND,
        // throws, so an order cannot be queued for sending twice.
        switch (order.getEdiStatus()) {
            case PROCESSED:
                // The message is written before the status becomes TO_SEND. If sendOrder throws,
                // the order stays PROCESSED and nothing is saved.
                if (!ServerInstance.getCurrent().isReplicatingRMS()) {
                    LOG.info(String.format("Preparing EDI order %s to send to the EDI server", order));
                    sendOrder(order);
                    order.setEdiStatus(EdiOrderStatus.TO_SEND);
                    order.setIsEdiDocument(true);
                    order.mergeSaveOrUpdate();
                } else {
                    // A replicating server does not write the message. It records TO_SEND_REQ and
                    // saves, and the chain server completes the send in processRequestStatuses.
                    LOG.info(String.format("TO_SEND request set to the EDI order %s for send this order from the Chain", order));
                    order.setEdiStatus(EdiOrderStatus.TO_SEND_REQ);
                    order.setIsEdiDocument(true);
                    order.mergeSaveOrUpdate();
                }
                break;
            default:
                throw new EdiDocumentException(order, LocalizationUtil.getMessage(RestoServerErrors.ErrorDocumentToSend,
                        order.getEdiStatus()));
        }
    }

    /**
     * Переход в состояние <code>SENT</code>.
     *
     * @param order
     * @throws EdiDocumentException если текущее состояние заказа не позволяет произвести данный переход
     */
    public static void processOrderSent(EdiOrderDocument order) {
        // The guard runs before the status switch, so it applies to both accepted branches.
        EdiDocumentException.checkNotReplicatedRms("processOrderSent", order);
        switch (order.getEdiStatus()) {
            // Confirms that a cancellation message went out. The status is already CANCELED, so
            // the order is only saved.
            case CANCELED:
                LOG.info(String.format("Canceled order %s sent.", order));
                order.mergeSaveOrUpdate();
                break;
            case TO_SEND:
                LOG.info(String.format("Document %s sent.", order));
                order.setEdiStatus(EdiOrderStatus.SENT);
                order.mergeSaveOrUpdate();
                break;
            default:
                throw new EdiDocumentException(order, LocalizationUtil.getMessage(RestoServerErrors.WarnDocumentSent, order.getEdiStatus()));
        }
    }

    /**
     * Переход в состояние <code>CANCELED</code>.
     *
     * @param order
     * @throws EdiDocumentException если текущее состояние заказа не позволяет произвести данный переход
     */
    public static void processOrderCancel(EdiOrderDocument order) {
        // The outcome depends on whether the counterpart has already received the order.
        switch (order.getEdiStatus()) {
            // Nothing has been sent yet, so the order is cancelled locally with no outgoing
            // message.
            case CREATED:
            case PROCESSED:
                LOG.info(String.format("The EDI order %s canceled.", order));
                order.setEdiStatus(EdiOrderStatus.CANCELED);
                order.mergeSaveOrUpdate();
                break;
            // Orders that are already cancelled or discarded are left untouched, so repeated
            // cancel calls do nothing.
            case CANCELED:
            case DISCARDED:
                break;
            // These statuses mean the order was sent or queued, or a replica has requested
            // cancellation, so the counterpart must receive a cancellation message.
            case CONFIRMED:
            case CONFIRMED_WITH_CHANGES:
            case TO_SEND:
            case SENT:
            case CANCELED_REQ:
                LOG.info(String.format("The EDI order %s canceled.", order));
                // A replica records only the request, and the chain server sends the cancellation
                // later.
                if (ServerInstance.getCurrent().isReplicatingRMS()) {
                    order.setEdiStatus(EdiOrderStatus.CANCELED_REQ);
                    order.mergeSaveOrUpdate();
                } else {
                    // The status is switched to CANCELED before sending, so the message is
                    // assembled from the cancelled order. If sending throws, the previous status
                    // is restored so the in-memory order does not stay CANCELED, and the save is
                    // skipped.
                    EdiOrderStatus oldStatus = order.getEdiStatus();
                    order.setEdiStatus(EdiOrderStatus.CANCELED);
                    try {
                        sendOrder(order);
                    } catch (RuntimeException e) {
                        order.setEdiStatus(oldStatus);
                        throw e;
                    }
                    order.mergeSaveOrUpdate();
                }
                break;
            default:
                throw new EdiDocumentException(order, LocalizationUtil.getMessage(RestoServerErrors.ErrorDocumentCancel, order.getEdiStatus()));
        }
    }

    /**
     * Обработка ответа на заказ (ORDERSP).
     *
     * @param dto
     * @throws EdiDocumentException если текущее состояние заказа не позволяет произвести данный переход
     */
    @Transactional
    public static void processOrderResponse(@NotNull OrderResponseDTO dto) {
        // An order response is tied to a stored order only through its origin-order reference.
        // Without that reference there is nothing to update, so processing stops.
        if (dto.getOriginOrder() == null){
            throw new EdiDocumentException(LocalizationUtil.getMessage(RestoServerErrors.ErrorToProcessOrderResponseNoOriginOrder, BrandInfo.BRAND));
        }

        // The lookup throws when no order matches the number and date, so the switch below always
        // has an order.
        EdiOrderDocument order = getKonturOrderStrict(dto.getOriginOrder().getNumber(), dto.getOriginOrder().getDate());
        switch (order.getEdiStatus()) {
            // A response can arrive before the send is confirmed. The confirmed line data is
            // applied, but the status is put back. For example, a TO_SEND order stays TO_SEND, so
            // a later processOrderSent can still move it to SENT.
            case PROCESSED:
            case TO_SEND:
                EdiOrderStatus oldStatus = order.getEdiStatus();
                LOG.warn.format("EDI order %s was responded by the ORDERSP from PROCESSED/TO_SEND status", order);
                updateOrder(dto, order);
                // restore the previous status
                order.setEdiStatus(oldStatus);
                order.mergeSaveOrUpdate();
                break;
            // Responses for cancelled or discarded orders are dropped, and the order is neither
            // changed nor saved.
            case CANCELED:
            case DISCARDED:
                LOG.warn.format("DISCARDED/CANCELED EDI order %s was responded by the ORDERSP. Ignoring this response.", order);
                break;
            // A repeated response overwrites the confirmed data from the previous one, because
            // updateOrder clears the confirmed item values before applying the new lines.
            case CONFIRMED:
            case CONFIRMED_WITH_CHANGES:
            case SENT:
                LOG.info(String.format("EDI order %s was responded by the ORDERSP", order));
                updateOrder(dto, order);
                order.mergeSaveOrUpdate();
                break;
            default:
                throw new EdiDocumentException(order, LocalizationUtil.getMessage(RestoServerErrors.ErrorDocumentResponse, order.getEdiStatus()));
        }
    }

    /**
     * Переход в состояние <code>Despatched</code>.
     *
     * @param dto
     * @throws EdiDocumentException если текущее состояние заказа не позволяет произвести данный переход
     */
    @Transactional
    public static void processDespatchAdvice(@NotNull DespatchAdviceDTO dto) {
        // Advances the order to DESPATCHED on the order loaded inside this transactional method.
        // An EXECUTED order keeps its status because updateOrder never moves it back.
        if (dto.getOriginOrder() == null){
            throw new EdiDocumentException(LocalizationUtil.getMessage(RestoServerErrors.ErrorToProcessDespatchAdviceNoOriginOrder, BrandInfo.BRAND));
        }
        EdiOrderDocument order = getKonturOrderStrict(dto.getOriginOrder().getNumber(), dto.getOriginOrder().getDate());
        switch (order.getEdiStatus()) {
            case PROCESSED:
            case TO_SEND:
                LOG.warn.format("PROCESSED/TO_SEND EDI order %s was despatched", order);
                updateOrder(order);
                break;
            case CANCELED:
            case DISCARDED:
                LOG.warn.format("DISCARDED/CANCELED EDI order %s was despatched. Ignoring this DESADV.", order);
                break;
            case CONFIRMED:
            case CONFIRMED_WITH_CHANGES:
            case SENT:
            // Repeated despatch advices for an already despatched order are accepted and leave the
            // status at DESPATCHED.
            case DESPATCHED:
                LOG.info(String.format("EDI order %s was despatched", order));
                updateOrder(order);
                break;
            case EXECUTED:
                LOG.warn.format("Executed EDI order %s was despatched", order);
                updateOrder(order);
                break;
            default:
                throw new EdiDocumentException(order, LocalizationUtil.getMessage(RestoServerErrors.ErrorDocumentDespatch, order.getEdiStatus()));
        }
    }

    /**
     * Переход в состояние <code>Executed</code>.
     *
     * @param order
     * @throws EdiDocumentException если текущее состояние заказа не позволяет произвести данный переход
     */
    @Transactional
    public static void processReceivingAdvice(@NotNull EdiOrderDocument order) {
        // A receiving advice is accepted only after despatch. EXECUTED is allowed too, so a
        // repeated advice does not throw.
        switch (order.getEdiStatus()) {
            case DESPATCHED:
            case EXECUTED:
                LOG.info(String.format("RECADV sent for EDI order %s", order));
                processOrderExecuted(order);
                break;
            default:
                throw new EdiDocumentException(order, LocalizationUtil.getMessage(RestoServerErrors.WarnDocumentRecadv, order.getEdiStatus()));
        }

    }

    /**
     * Idempotent: the order is saved only when its status actually changes to EXECUTED.
     */
    public static void processOrderExecuted(@NotNull EdiOrderDocument order){
        if (order.getEdiStatus() != EdiOrderStatus.EXECUTED){
            LOG.info(String.format("Order %s is executed", order));
            order.setEdiStatus(EdiOrderStatus.EXECUTED);
            order.mergeSaveOrUpdate();
        }
    }

    /**
     * Отправка заказа.
     *
     * @param order
     * @throws EdiDocumentException если не удалось определить GLN покупателя или поставщика либо отправить документ
     */
    private static void sendOrder(@NotNull EdiOrderDocument order) {
        // safety net
        if (ServerInstance.getCurrent().isReplicatingRMS()) {
            return;
        }

        // The GLNs are checked on the assembled message rather than on the order. The buyer GLN
        // becomes the sender and the seller GLN the recipient.
        OrderDTO orderDTO = KonturMessageAssembler.assembleOrder(order);
        if (orderDTO.getBuyer() == null || orderDTO.getBuyer().getGln() == null) {
            throw new EdiDocumentException(order, LocalizationUtil.getMessage(RestoServerErrors.FailedToDetermineBuyerGln));
        }
        String senderGln = orderDTO.getBuyer().getGln();

        if (orderDTO.getSeller() == null || orderDTO.getSeller().getGln() == null) {
            throw new EdiDocumentException(order, LocalizationUtil.getMessage(RestoServerErrors.NullSupplierGln, orderDTO.getSeller()));
        }

        String recipientGln = orderDTO.getSeller().getGln();

        EDIMessage message = KonturMessageAssembler.assembleEDIMessage(orderDTO, senderGln, recipientGln, false);
        try {
            // The file service is looked up on each call. An IOException from writing the message
            // is wrapped in EdiDocumentException, which carries a localized text and the original
            // cause.
            KonturMessageFileService fileService = RestoServiceLocator.get(KonturMessageFileService.class);
            fileService.saveMessage(null, message);
        } catch (IOException e) {
            throw new EdiDocumentException(order, LocalizationUtil.getMessage(RestoServerErrors.ErrorToSendEdiDocument),
                    RestoException.wrap(e).format("Failed to send %s", order));
        }
    }


    /**
     * Reconciles an order response with the stored order. Afterwards the EDI status is DISCARDED,
     * CONFIRMED or CONFIRMED_WITH_CHANGES, and the caller is responsible for saving.
     */
    private static void updateOrder(@NotNull OrderResponseDTO dto, @NotNull EdiOrderDocument order) {
        OrderResponseStatusDTO dtoStatus = dto.getStatus();
        switch (dtoStatus) {
            // A rejection of the whole order only discards it. Items and confirmed values are not
            // touched.
            case REJECTED:
                order.setEdiStatus(EdiOrderStatus.DISCARDED);
                break;
            default:
                boolean changed = false;
                // The confirmed delivery date is replaced only when the response carries one.
                // Otherwise the previously stored confirmed date stays.
                if ((dto.getDeliveryInfo() != null) && (dto.getDeliveryInfo().getEstimatedDeliveryDateTime() != null)) {
                    order.setConfirmedDeliveryDate(dto.getDeliveryInfo().getEstimatedDeliveryDateTime()); // подтаскиваем дату из ORDERSP
                }
                // A requested delivery date that differs from the confirmed one counts as a
                // change. For example, a requested date with no confirmed date ever received
                // compares against null and sets changed.
                if ((order.getDeliveryDate() != null) && (!order.getDeliveryDate().equals(order.getConfirmedDeliveryDate()))) {
                    changed = true;
                }
                // A non-rejecting response must contain at least one line. Otherwise processing
                // stops with an exception.
                if ((dto.getLineItems() == null) || (dto.getLineItems().getLineItem() == null) || dto.getLineItems().getLineItem().isEmpty()) {
                    throw new EdiDocumentException(order, LocalizationUtil.getMessage(RestoServerErrors.ErrorToProcessOrderResponseNoLineItems));
                }

                // Clearing first means that values from an earlier response cannot survive on
                // lines this response leaves out.
                order.getItems().forEach(EdiOrderItem::clearConfirmed);  // сбрасываем подтверждённые данные перед обработкой ответа

                // The counter i is 1-based. It is stored as the number of an additional item and
                // logged, while the list is read at i - 1.
                for (int i = 1; i < dto.getLineItems().getLineItem().size() + 1; i++) {
                    OrderResponseItemDTO itemDTO = dto.getLineItems().getLineItem().get(i - 1);
                    // Two candidate sets are built: items matched by buyer code alone, and items
                    // matched by buyer and supplier code. The stricter set is preferred below
                    // whenever it is non-empty.
                    Collection<EdiOrderItem> matchedByNativeProduct = KonturProcessingHelper.getMatchedItemsByNativeProduct(itemDTO.getInternalBuyerCode(), order);
                    Collection<EdiOrderItem> matchedBySupplierProduct = KonturProcessingHelper.getMatchedItemsByNativeAndSupplierProduct(itemDTO.getInternalBuyerCode(), itemDTO.getInternalSupplierCode(), order);
                    // A line whose buyer code matches no item becomes an additional item holding
                    // the response values as they stand, and it always marks the order as changed.
                    if (matchedByNativeProduct.isEmpty()) {
                        //Не смогли сопоставить - добавляем к заказу как доп. позицию.
                        EdiAdditionalItem additionalItem = new EdiAdditionalItem();
                        additionalItem.setGtin(itemDTO.getGtin());
                        additionalItem.setNum(i);
                        additionalItem.setInternalCode(itemDTO.getInternalBuyerCode());
                        additionalItem.setSupplierCode(itemDTO.getInternalSupplierCode());
                        additionalItem.setDescription(itemDTO.getDescription());
                        if (itemDTO.getConfirmedQuantity() != null) {
                            additionalItem.setEdiAmountUnit(KonturHelper.toMeasureUnit(order, itemDTO.getConfirmedQuantity().getUnitOfMeasure()));
                            additionalItem.setAmount(itemDTO.getConfirmedQuantity().getValue());
                        }
                        if (itemDTO.getOnePlaceQuantity() != null) {
                            additionalItem.setOnePlaceAmount(itemDTO.getOnePlaceQuantity().getValue());
                        }
                        additionalItem.setPrice(itemDTO.getNetPrice());
                        additionalItem.setPriceVAT(itemDTO.getNetPriceWithVAT());
                        additionalItem.setSum(itemDTO.getNetAmount());
                        additionalItem.setSumWithVAT(itemDTO.getAmount());
                        additionalItem.setComment(itemDTO.getComment());

                        LOG.info(String.format("Unable to determine native product when processing ORDERSP item %d. Creating additional item: %s for order %s.", i, additionalItem, order));
                        order.addAdditionalItem(additionalItem);
                        changed = true;
                    } else {
                        // The pack-size comparison runs only while no change has been found yet.
                        // It compares against the first item of the chosen match set.
                        if(!changed) changed = isOnePlaceAmountChanged(matchedBySupplierProduct.isEmpty() ? matchedByNativeProduct : matchedBySupplierProduct, itemDTO);
                        // Linking may return null when no suitable item is found. In that case a
                        // new item is created further down.
                        EdiOrderItem orderItem = KonturProcessingHelper.linkOrderItem(i, itemDTO.getOrderLineNumber(), itemDTO.getInternalBuyerCode(), itemDTO.getInternalSupplierCode(), order, matchedBySupplierProduct.isEmpty() ? matchedByNativeProduct : matchedBySupplierProduct);
                        Product product = KonturProcessingHelper.getNativeProduct(itemDTO.getInternalBuyerCode(), order, matchedByNativeProduct);
                        // The supplier product is resolved only when the response carries a
                        // supplier code. Otherwise it stays null and the existing supplier product
                        // is kept.
                        Product supplierProduct = itemDTO.getInternalSupplierCode() == null ? null : KonturProcessingHelper.getSupplierProduct(itemDTO.getInternalSupplierCode(), order, matchedBySupplierProduct);
                        if (orderItem != null) {
                            // A differing resolved product means the supplier substituted the
                            // goods, so the item's product is replaced and the order is marked
                            // changed.
                            if (!Objects.equals(orderItem.getProduct(), product)) {
                                LOG.info(String.format("Product was changed on item %s, order %s. Ordered product: %s, response product: %s", orderItem, order, orderItem.getProduct(), product));
                                orderItem.setProduct(product);
                                changed = true;
                            }
                            if (supplierProduct != null && !Objects.equals(orderItem.getSupplierProduct(), supplierProduct)) {
                                LOG.info(String.format("Supplier product was changed on item %s, order %s. Ordered product: %s, response product: %s", orderItem, order, orderItem.getSupplierProduct(), supplierProduct));
                                orderItem.setSupplierProduct(supplierProduct);
                                changed = true;
                            }
                        }

                        // The new item is numbered after the existing ones and has an ordered
                        // amount of zero. For example, an order with 3 items gets item number 4
                        // with amount 0.
                        if (orderItem == null) {
                            // если строка ответа не связалась с позицией заказа, то добавляем ее как новую позицию
                            orderItem = new EdiOrderItem(order, EdiOrderItemStatus.CHANGED, order.getItems().size() + 1, product,
                                    BigDecimal.ZERO);
                            orderItem.setSupplierProduct(supplierProduct);
                            orderItem.setSavedInternalProductCode(itemDTO.getInternalBuyerCode());
                            orderItem.setSavedExternalProductCode(itemDTO.getInternalSupplierCode());
                            order.addItem(orderItem);
                        }

                        if (itemDTO.getConfirmedQuantity() != null) {
                            orderItem.setConfirmedEdiAmountUnit(KonturHelper.toMeasureUnit(order, itemDTO.getConfirmedQuantity().getUnitOfMeasure()));
                            orderItem.setConfirmedAmount(itemDTO.getConfirmedQuantity().getValue());
                        }

                        // The one-place quantity is stored both as the confirmed one-place amount
                        // and as the confirmed amount in primary units.
                        if (itemDTO.getOnePlaceQuantity() != null) {
                            orderItem.setConfirmedOnePlaceAmount(itemDTO.getOnePlaceQuantity().getValue());
                            orderItem.setConfirmedAmountInPrimaryUnits(itemDTO.getOnePlaceQuantity().getValue());
                        }

                        orderItem.setConfirmedPrice(itemDTO.getNetPrice());
                        // Missing VAT-inclusive values fall back to the net values. For example, a
                        // net price of 100 with no VAT price gives a confirmed VAT price of 100,
                        // and likewise for the sum.
                        orderItem.setConfirmedPriceVAT(itemDTO.getNetPriceWithVAT() == null ? orderItem.getConfirmedPrice() : itemDTO.getNetPriceWithVAT());
                        orderItem.setConfirmedSum(itemDTO.getNetAmount());
                        orderItem.setConfirmedSumVAT(itemDTO.getAmount() == null ? orderItem.getConfirmedSum() : itemDTO.getAmount());

                        orderItem.setConfirmedComment(itemDTO.getComment());
                        OrderResponseItemStatusDTO status = itemDTO.getStatus();
                        // A line without a status is treated as CHANGED, so it can never produce a
                        // plain CONFIRMED order.
                        if (status == null) {
                            LOG.warn.format("Null status in ORDERSP item [idx=%d]. Set it as Changed.", i);
                            status = OrderResponseItemStatusDTO.CHANGED;
                        }
                        switch (status) {
                            case ACCEPTED:
                                // A line reported as accepted is still marked CHANGED when its
                                // VAT-inclusive sum or its ordered amount differs from the
                                // confirmed value, with nulls passed through guardNulls. For
                                // example, 10 ordered and 8 confirmed becomes CHANGED.
                                if (!areEqual(guardNulls(orderItem.getSumWithVAT()), guardNulls(orderItem.getConfirmedSumVAT()))
                                        || !areEqual(orderItem.getAmount(), guardNulls(orderItem.getConfirmedAmount()))) {
                                    orderItem.setStatus(EdiOrderItemStatus.CHANGED);
                                } else {
                                    orderItem.setStatus(EdiOrderItemStatus.ACCEPTED);
                                }
                                break;
                            case CHANGED:
                                orderItem.setStatus(EdiOrderItemStatus.CHANGED);
                                break;
                            // Rejected lines get zero confirmed amount and sums, so totals built
                            // from confirmed values leave them out.
                            case REJECTED:
                                orderItem.setStatus(EdiOrderItemStatus.REJECTED);
                                orderItem.setConfirmedAmount(ZERO);
                                orderItem.setConfirmedSumVAT(ZERO);
                                orderItem.setConfirmedSum(ZERO);
                                break;
                        }
                    }
                }
                // Items still NOT_CONFIRMED after every response line has been applied were not
                // answered, so they are treated as rejected, with zero confirmed values.
                order.getItems().stream().forEach(item ->
                {
                    if (item.getStatus() == EdiOrderItemStatus.NOT_CONFIRMED) {
                        item.setStatus(EdiOrderItemStatus.REJECTED);
                        item.setConfirmedAmount(ZERO);
                        item.setConfirmedSumVAT(ZERO);
                        item.setConfirmedSum(ZERO);
                    }
                });
                // Without an explicit change, any item that is not ACCEPTED still makes the result
                // CONFIRMED_WITH_CHANGES. Only when every item is ACCEPTED and nothing else
                // changed is the order CONFIRMED.
                if (!changed) {
                    changed = order.getItems().stream().anyMatch(item -> item.getStatus() != EdiOrderItemStatus.ACCEPTED);
                }
                if (changed) {
                    order.setEdiStatus(EdiOrderStatus.CONFIRMED_WITH_CHANGES);
                } else {
                    order.setEdiStatus(EdiOrderStatus.CONFIRMED);
                }
                break;
        }
    }

    /**
     * A response with no one-place quantity never counts as a change. Otherwise its value is
     * compared with the first matched item's one-place amount. The caller passes only a non-empty
     * set, so iterator().next() has an element.
     */
    private static boolean isOnePlaceAmountChanged(@NotNull Iterable<EdiOrderItem> matchedByProduct, @NotNull OrderResponseItemDTO responseItemDTO){
        if (responseItemDTO.getOnePlaceQuantity() == null) {
            return false;
        }
        BigDecimal confirmedOnePlaceAmount = responseItemDTO.getOnePlaceQuantity().getValue();
        BigDecimal orderedOnePlaceAmount = matchedByProduct.iterator().next().getOnePlaceAmount();

        return !DecimalUtils.areEqual(confirmedOnePlaceAmount, orderedOnePlaceAmount);
    }

    /**
     * Never moves an order back from EXECUTED. Every other status becomes DESPATCHED.
     */
    private static void updateOrder(@NotNull EdiOrderDocument order) {
        if (order.getEdiStatus() != EdiOrderStatus.EXECUTED) {
            order.setEdiStatus(EdiOrderStatus.DESPATCHED);
        }
    }

    /**
     * Looks up the order within the EDI system returned by the DAO, by document number and date,
     * and throws a localized exception instead of returning null.
     */
    @NotNull
    public static EdiOrderDocument getKonturOrderStrict(@NotNull String number, @NotNull Date date) {
        EdiDocumentsDao dao = RestoServiceLocator.get(EdiDocumentsDao.class);
        EdiOrderDocument order = dao.getEdiOrder(dao.getKonturEdiSystem(), new EdiDocumentIdentifier(number, date));
        if (order == null) {
            throw new EdiDocumentException(LocalizationUtil.getMessage(RestoServerErrors.ErrorToFindOrderByKonturDocumentIdentifier, number, date));
        }
        return order;
    }
}
