/*
 * Drives incoming EDI invoices through their processing states as EDI messages arrive and as users
 * save documents. A despatch advice finds its original EDI order, creates or reuses an invoice
 * keyed by the advice's own number and date, and rebuilds that invoice's items from the advice
 * lines. Saving the invoice as processed builds a receiving advice and hands it to the message
 * file service, which moves the status from PROCESSED to TO_SEND. A send confirmation then moves
 * it to SENT, and an incoming invoice message moves it to PAID. Each transition checks the current
 * status first and throws EdiDocumentException for any status it does not accept.
 */
package resto.edi.documents.processing;

import static java.lang.String.format;
import static resto.RestoException.wrap;
import static resto.back.documents.DocumentService.saveDocumentWithStatus;
import static resto.db.Guid.EMPTY;
import static resto.db.Guid.next;
import static resto.edi.documents.EdiDocumentEventsHelper.fireEdiOrderInvoiceCreated;
import static resto.localization.LocalizationUtil.getMessage;
import static resto.localization.generated.RestoServerErrors.ErrorDocumentCreating;
import static resto.localization.generated.RestoServerErrors.ErrorDocumentDespatch;
import static resto.localization.generated.RestoServerErrors.ErrorDocumentInvoice;
import static resto.localization.generated.RestoServerErrors.ErrorDocumentProcessing;
import static resto.localization.generated.RestoServerErrors.ErrorDocumentToSend;
import static resto.localization.generated.RestoServerErrors.ErrorToCreateInvoiceDuplicatedDesadv;
import static resto.localization.generated.RestoServerErrors.ErrorToFindInvoiceByKonturDocumentIdentifier;
import static resto.localization.generated.RestoServerErrors.ErrorToFindOrderByKonturDocumentIdentifier;
import static resto.localization.generated.RestoServerErrors.ErrorToSendEdiDocument;
import static resto.localization.generated.RestoServerErrors.FailedToDetermineBuyerGln;
import static resto.localization.generated.RestoServerErrors.NullDespatchIdInInvoice;
import static resto.localization.generated.RestoServerErrors.NullOrderIdInDespatch;
import static resto.localization.generated.RestoServerErrors.NullSupplierGln;
import static resto.localization.generated.RestoServerErrors.WarnDocumentSent;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import resto.back.documents.DocumentService;
import resto.back.documents.DocumentStatus;
import resto.back.documents.DocumentType;
import resto.back.employees.dao.UsersDao;
import resto.back.store.Container;
import resto.back.store.IncomingInvoiceItem;
import resto.back.store.MeasureUnit;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.back.store.StoreUtil;
import resto.back.store.dao.LoadedProductsDao;
import resto.caller.OperationInfo;
import resto.caller.TerminalSessionImpl;
import resto.core.RestoServiceLocator;
import resto.db.Guid;
import resto.edi.documents.EdiAdditionalItem;
import resto.edi.documents.EdiDocumentIdentifier;
import resto.edi.documents.EdiIncomingInvoice;
import resto.edi.documents.EdiInvoiceStatus;
import resto.edi.documents.EdiOrderDocument;
import resto.edi.documents.EdiOrderItem;
import resto.edi.documents.InvoiceDeliveryInfo;
import resto.edi.documents.dao.EdiDocumentsDao;
import resto.edi.systems.EdiSystem;
import resto.edi.transfer.KonturMessageFileService;
import resto.edi.transfer.parser.KonturHelper;
import resto.edi.transfer.parser.KonturMessageAssembler;
import resto.edi.transfer.parser.dto.ContractorDTO;
import resto.edi.transfer.parser.dto.DespatchAdviceDTO;
import resto.edi.transfer.parser.dto.DespatchAdviceItemDTO;
import resto.edi.transfer.parser.dto.DocumentIdentifierDTO;
import resto.edi.transfer.parser.dto.EDIMessage;
import resto.edi.transfer.parser.dto.InvoiceDTO;
import resto.edi.transfer.parser.dto.ReceivingAdviceDTO;
import resto.front.User;
import resto.localization.generated.RestoServerResources;
import resto.replication.ServerInstance;
import resto.utils.log4j.RestoLogger;

/**
 * Holds no state of its own apart from the logger. All state lives on the invoice and order
 * entities and is reached through DAOs from RestoServiceLocator, so the static entry points can be
 * called from anywhere.
 */
public class KonturInvoiceProcessing implements KonturInvoiceProcessor {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    // обработка изменения статуса накладной
    public void processDocumentSaving(@NotNull EdiIncomingInvoice invoice, @NotNull DocumentStatus newStatus) {
        // Reacts to a save of the invoice with the given document status. Only the PROCESSED
        // branch changes anything or sends. The NEW branch just logs, but throws for any other
        // status, including TO_SEND, so an invoice already queued for sending cannot be reverted
        // to new.
        switch (newStatus) {
            case NEW:
                switch (invoice.getProcessingStatus()) {
                    case CREATED:
                        LOG.info(format("Created new EDI invoice: %s", invoice));
                        break;
                    case PROCESSED:
                    case SENT:
                    case PAID:
                        LOG.info(format("The EDI invoice: %s is unprocessed from %s state", invoice, invoice.getProcessingStatus()));
                        break;
                    default:
                        throw new EdiDocumentException(invoice, getMessage(ErrorDocumentCreating, invoice.getProcessingStatus()));
                }
                break;
            case PROCESSED:
                switch (invoice.getProcessingStatus()) {
                    case CREATED:
                    case PROCESSED:
                        // Only invoices that carry an EDI id, on a server that is not replicating,
                        // are pushed out. Invoices without an EDI id are just marked PROCESSED.
                        // The status is set to PROCESSED before processInvoiceToSend because that
                        // method accepts no other status.
                        if (!ServerInstance.getCurrent().isReplicatingRMS() && invoice.getEdiId() != null) {
                            LOG.info(format("The EDI invoice: %s is processed and ready to send", invoice));
                            invoice.setProcessingStatus(EdiInvoiceStatus.PROCESSED);
                            processInvoiceToSend(invoice);
                        } else {
                            LOG.info(format("The EDI invoice: %s is processed", invoice));
                            invoice.setProcessingStatus(EdiInvoiceStatus.PROCESSED);
                        }
                        break;
                    // Saving as processed again after the invoice has left the PROCESSED state
                    // only logs, so the receiving advice is not sent a second time.
                    case SENT:
                    case PAID:
                    case TO_SEND:
                        LOG.info(format("The EDI invoice: %s is reprocessed from %s state", invoice, invoice.getProcessingStatus()));
                        break;
                    default:
                        throw new EdiDocumentException(invoice, getMessage(ErrorDocumentProcessing, invoice.getProcessingStatus()));
                }
                break;
            // Deletion leaves the EDI status unchanged. Document statuses not listed here fall
            // through silently, since the outer switch has no default.
            case DELETED:
                LOG.info(format("The EDI invoice: %s is deleted", invoice));
                break;
        }
    }

    // обработка накладной
    public static void processInvoiceToSend(@NotNull EdiIncomingInvoice invoice) {
        // Runs the replication guard before any state is read or written.
        EdiDocumentException.checkNotReplicatedRms("processInvoiceToSend", invoice);
        switch (invoice.getProcessingStatus()) {
            case PROCESSED:
                LOG.info(format("Preparing invoice %s to send to the EDI server", invoice));
                // The message is stored before the status changes. If sendInvoice throws, the
                // invoice stays PROCESSED and is not merged, so a later save as processed can
                // retry.
                sendInvoice(invoice);
                invoice.setProcessingStatus(EdiInvoiceStatus.TO_SEND);
                invoice.mergeSaveOrUpdate();
                break;
            default:
                throw new EdiDocumentException(invoice, getMessage(ErrorDocumentToSend, invoice.getProcessingStatus()));
        }
    }

    // обработка отправки накладной
    public static void processInvoiceSend(@NotNull EdiIncomingInvoice invoice) {
        EdiDocumentException.checkNotReplicatedRms("processInvoiceSent", invoice);
        switch (invoice.getProcessingStatus()) {
            // Only TO_SEND moves to SENT. A second call for the same invoice finds SENT and throws
            // with the WarnDocumentSent message.
            case TO_SEND:
                LOG.info(format("Send invoice %s to the EDI server", invoice));
                invoice.setProcessingStatus(EdiInvoiceStatus.SENT);
                invoice.mergeSaveOrUpdate();
                break;
            default:
                throw new EdiDocumentException(invoice, getMessage(WarnDocumentSent, invoice.getProcessingStatus()));
        }
    }


    // обработка DESADV
    public static void processDespatchAdvice(@NotNull DespatchAdviceDTO despatchDTO) {
        // получаем ориг. заказ по номеру
        EdiDocumentsDao ediDocumentsDao = RestoServiceLocator.get(EdiDocumentsDao.class);
        // Both the order and the invoice are looked up within this one EDI system.
        EdiSystem konturEdiSystem = ediDocumentsDao.getKonturEdiSystem();
        DocumentIdentifierDTO konturOrderId = despatchDTO.getOriginOrder();
        // An advice without an original order reference cannot be linked to anything, so it is
        // rejected with its own number and date in the message.
        if (konturOrderId == null) {
            throw new EdiDocumentException(getMessage(NullOrderIdInDespatch, despatchDTO.getNumber(), despatchDTO.getDate()));
        }
        EdiOrderDocument order = ediDocumentsDao.getEdiOrder(
                konturEdiSystem,
                KonturHelper.toDocumentIdentifier(konturOrderId)
        );
        if (order == null) {
            throw new EdiDocumentException(getMessage(ErrorToFindOrderByKonturDocumentIdentifier, konturOrderId.getNumber(), konturOrderId.getDate()));
        }

        // The invoice is keyed by the advice's number and date. A repeated advice with the same
        // pair reuses the invoice, and an unseen pair creates a new one bound to the order.
        EdiDocumentIdentifier id = new EdiDocumentIdentifier(despatchDTO.getNumber(), despatchDTO.getDate());
        EdiIncomingInvoice invoice = ediDocumentsDao.getEdiInvoice(konturEdiSystem, null, id);
        if (invoice == null) {
            invoice = createInvoice(id, order, konturEdiSystem);
        }
        // Guards against one advice number and date being reused for a different order. The
        // message shows the other order's number, or an empty string if the existing invoice has
        // no order.
        if (!Objects.equals(order, invoice.getEdiOrder())) {
            throw new EdiDocumentException(order, getMessage(ErrorToCreateInvoiceDuplicatedDesadv,
                    konturOrderId.getNumber(), id.getNumber(), id.getDate(),
                    invoice.getEdiOrder() == null ? "" : invoice.getEdiOrder().getDocumentNumber()));
        }

        // Advice lines are applied only while the invoice is still CREATED. Once it is processed
        // or sent, a further advice throws instead of overwriting items.
        switch (invoice.getProcessingStatus()) {
            case CREATED:
                updateInvoice(despatchDTO, invoice);
                invoice.mergeSaveOrUpdate();
                break;
            default:
                throw new EdiDocumentException(order, getMessage(ErrorDocumentDespatch, invoice.getProcessingStatus()));
        }
    }


    /**
     * Handles the invoice message that follows a despatch. It locates the local invoice through
     * the despatch identifier it quotes, which is the same number and date that createInvoice
     * stored as the EDI id.
     */
    public static void processInvoice(@NotNull InvoiceDTO invoiceDTO) {
        EdiDocumentsDao ediDocumentsDao = RestoServiceLocator.get(EdiDocumentsDao.class);
        EdiSystem konturEdiSystem = ediDocumentsDao.getKonturEdiSystem();

        DocumentIdentifierDTO despatchIdentifierDTO = invoiceDTO.getDespatchIdentificator();
        // Without a despatch reference there is no way to find the local invoice, so the message
        // is rejected.
        if (despatchIdentifierDTO == null) {
            throw new EdiDocumentException(getMessage(NullDespatchIdInInvoice,
                    invoiceDTO.getNumber(), invoiceDTO.getDate()));
        }

        EdiIncomingInvoice invoice = ediDocumentsDao.getEdiInvoice(konturEdiSystem, null,
                KonturHelper.toDocumentIdentifier(despatchIdentifierDTO));
        if (invoice == null) {
            throw new EdiDocumentException(getMessage(ErrorToFindInvoiceByKonturDocumentIdentifier,
                    despatchIdentifierDTO.getNumber(), despatchIdentifierDTO.getDate()));
        }

        // Both SENT and PAID lead to PAID. A repeated invoice message for an already paid invoice
        // is therefore accepted and only re-saved, while earlier states throw.
        switch (invoice.getProcessingStatus()) {
            case SENT:
            case PAID:
                LOG.info(format("EDI invoice %s is paid", invoice));
                invoice.setProcessingStatus(EdiInvoiceStatus.PAID);
                invoice.mergeSaveOrUpdate();
                break;
            default:
                throw new EdiDocumentException(invoice, getMessage(ErrorDocumentInvoice, invoice.getProcessingStatus()));
        }
    }

    /** Отправить документ на сервис Контура  */
    private static void sendInvoice(@NotNull EdiIncomingInvoice invoice) {
        // The receiving advice is built from the invoice. Its buyer is the sender and its seller
        // the recipient, because the message goes back from buyer to supplier.
        ReceivingAdviceDTO dto = KonturMessageAssembler.assembleReceivingAdvice(invoice);

        if (dto.getBuyer() == null || dto.getBuyer().getGln() == null) {
            throw new EdiDocumentException(invoice, getMessage(FailedToDetermineBuyerGln));
        }
        final String senderGln = dto.getBuyer().getGln();

        if (dto.getSeller() == null || dto.getSeller().getGln() == null) {
            // The seller object itself, possibly null, is put into the error message.
            throw new EdiDocumentException(invoice, getMessage(NullSupplierGln, dto.getSeller()));
        }
        final String recipientGln = dto.getSeller().getGln();

        EDIMessage message = KonturMessageAssembler.assembleEDIMessage(
                dto,
                senderGln,
                recipientGln,
                false
        );
        try {
            // An IOException while storing the message becomes an EdiDocumentException tied to the
            // invoice. The caller then never reaches its status change.
            RestoServiceLocator.get(KonturMessageFileService.class).saveMessage(null, message);
        } catch (IOException e) {
            throw new EdiDocumentException(invoice,
                    getMessage(ErrorToSendEdiDocument),
                    wrap(e).format("Failed to send %s", invoice));
        }
    }

    @NotNull
    private static EdiIncomingInvoice createInvoice(@NotNull EdiDocumentIdentifier id,
                                                    @NotNull EdiOrderDocument order,
                                                    @NotNull EdiSystem konturEdiSystem) {
        EdiIncomingInvoice invoice = new EdiIncomingInvoice();
        // A fresh Guid is assigned here so the entity has an identity before the document number
        // is generated and before it is saved.
        invoice.setId(next());
        invoice.setEdiId(id);
        invoice.setIncomingDate(id.getDate());

        // The document date is passed as both date arguments when the processing date for an
        // incoming invoice is computed.
        Date dateIncoming = DocumentService.getDocumentProcessingDate(DocumentType.INCOMING_INVOICE, id.getDate(), id.getDate());
        invoice.setDateIncoming(dateIncoming);

        // получить документ номер
        invoice.setDocumentNumber(DocumentService.getDocumentNumberManager().generateNew(invoice));

        OperationInfo operationInfo = TerminalSessionImpl.getOperationInfo();
        // Created and modified info come from the same operation, so both stamps match on a new
        // invoice.
        invoice.setCreatedInfo(operationInfo);
        invoice.setModifiedInfo(operationInfo);

        invoice.setEdiOrder(order);
        // Creating the invoice notifies listeners on the order. The order's revision is bumped
        // only while it is in an open period.
        fireEdiOrderInvoiceCreated(order);
        if (order.isInOpenPeriod()) {
            order.bumpRevision();
        }

        // The comment names the source order. With order number 15 and no order comment, the
        // one-argument message is used. With an order comment, that comment is added through the
        // second message.
        if (order.getComment() == null) {
            invoice.setComment(getMessage(RestoServerResources.DOCUMENT_CREATED_BASED_ON_ORDER,
                    order.getDocumentNumber()));
        } else {
            invoice.setComment(getMessage(RestoServerResources.DOCUMENT_CREATED_BASED_ON_ORDER_WITH_COMMENT,
                    order.getDocumentNumber(), order.getComment()));
        }
        invoice.setEdiSystem(konturEdiSystem);

        // The invoice is persisted as NEW right away, so later lookups by EDI id find it even if
        // applying the advice lines then fails.
        saveDocumentWithStatus(invoice, DocumentStatus.NEW);
        return invoice;
    }

    private static void updateInvoice(@NotNull DespatchAdviceDTO dto, @NotNull EdiIncomingInvoice invoice) {
        final EdiOrderDocument ediOrder = invoice.getEdiOrder();
        // Every advice-built invoice gets an order in createInvoice. A null order here means the
        // invoice did not come from that path.
        if (ediOrder == null) {
            throw new IllegalArgumentException(format("Failed processing DESADV: null order in invoice %s", invoice));
        }

        final ContractorDTO seller = dto.getSeller();
        // Missing seller data, or a GLN with no matching user, only logs a warning. The invoice
        // keeps whatever supplier it had.
        if (seller == null || seller.getGln() == null) {
            LOG.warn.format("No seller data in DESADV: %s", invoice);
        } else {
            UsersDao usersDao = RestoServiceLocator.get(UsersDao.class);
            final User supplier = usersDao.getUserByGln(seller.getGln());
            if (supplier != null) {
                invoice.setSupplier(supplier);
            } else {
                LOG.warn.format("No counteragent with such GLN: %s, invoice: %s", seller.getGln(), invoice);
            }
        }

        // The supplier's own document number is copied only when the advice has one, so a null
        // never clears an earlier value.
        if (dto.getNumber() != null) {
            invoice.setIncomingDocumentNumber(dto.getNumber());
        }

        // The default store must be set before the items are processed, because each new item
        // takes invoice.getDefaultStore() as its store.
        invoice.setDefaultStore(ediOrder.getStore());

        // Данные об отгрузке
        DespatchAdviceDTO.DeliveryInfo deliveryDTO = dto.getDeliveryInfo();
        // Delivery info is replaced only when the advice has some. Otherwise any earlier delivery
        // info stays.
        if (deliveryDTO != null) {
            InvoiceDeliveryInfo delivery = new InvoiceDeliveryInfo();
            delivery.setEstimatedDeliveryDate(deliveryDTO.getEstimatedDeliveryDateTime());
            delivery.setShippingDate(deliveryDTO.getShippingDateTime());
            delivery.setShipFrom(deliveryDTO.getShipFrom().getGln());
            delivery.setShipTo(deliveryDTO.getShipTo().getGln());
            invoice.setDeliveryInfo(delivery);
        }

        // Данный об отгруженных товарах

        if ((dto.getLineItems() == null) || (dto.getLineItems().getLineItem() == null)) {
            // An advice without lines returns before items are cleared, so the invoice keeps the
            // items it already had.
            return;
        }
        // Currency is overwritten only when the advice states one.
        if (dto.getLineItems().getCurrencyISOCode() != null) {
            invoice.setCurrency(dto.getLineItems().getCurrencyISOCode());
        }

        processDespatchAdviceItems(dto.getLineItems().getLineItem(), invoice, invoice.getEdiOrder());
    }

    private static void processDespatchAdviceItems(@NotNull List<DespatchAdviceItemDTO> lineItems,
                                                   @NotNull EdiIncomingInvoice invoice,
                                                   @NotNull EdiOrderDocument order) {
        // Items are cleared first so a repeated advice replaces the item list instead of adding to
        // it.
        invoice.getModifiableItems().clear();
        // i is the 1-based advice line number, used as the item number. The first line has i = 1
        // and is read from index 0.
        for (int i = 1; i < lineItems.size() + 1; i++) {
            final DespatchAdviceItemDTO itemDTO = lineItems.get(i - 1);

            // Two candidate sets are built from the order: lines matching the buyer code alone,
            // and lines matching both the buyer and the supplier code.
            final Collection<EdiOrderItem> matchedByNativeProductItems =
                    KonturProcessingHelper.getMatchedItemsByNativeProduct(itemDTO.getInternalBuyerCode(), order);

            final Collection<EdiOrderItem> matchedByNativeAndSupplierProductItems =
                    KonturProcessingHelper.getMatchedItemsByNativeAndSupplierProduct(itemDTO.getInternalBuyerCode(),
                            itemDTO.getInternalSupplierCode(), order);

            final LoadedProductsDao loadedProductsDao = RestoServiceLocator.get(LoadedProductsDao.class);
            // The buyer code is also looked up as an article number in the product catalog,
            // independent of the order.
            Product productByNum = loadedProductsDao.getProductByArticleNum(itemDTO.getInternalBuyerCode(), false);

            if (matchedByNativeProductItems.isEmpty() && productByNum == null) {
                final EdiAdditionalItem additionalItem = new EdiAdditionalItem();
                additionalItem.setGtin(itemDTO.getGtin());
                additionalItem.setNum(i);
                additionalItem.setInternalCode(itemDTO.getInternalBuyerCode());
                additionalItem.setSupplierCode(itemDTO.getInternalSupplierCode());
                if (itemDTO.getDespatchedQuantity() != null) {
                    additionalItem.setEdiAmountUnit(
                            KonturHelper.toMeasureUnit(order, itemDTO.getDespatchedQuantity().getUnitOfMeasure()));
                    additionalItem.setAmount(itemDTO.getDespatchedQuantity().getValue());
                }
                if (itemDTO.getOnePlaceQuantity() != null) {
                    additionalItem.setOnePlaceAmount(itemDTO.getOnePlaceQuantity().getValue());
                }
                additionalItem.setPrice(itemDTO.getNetPrice());
                additionalItem.setPriceVAT(itemDTO.getNetPriceWithVAT());
                additionalItem.setSum(itemDTO.getNetAmount());
                additionalItem.setSumWithVAT(itemDTO.getAmount());
                additionalItem.setComment(itemDTO.getComment());
                LOG.info(format("Unable to determine native product when processing DESADV item %d. " +
                        "Skipping DESADV item: %s for order: %s, invoice: %s.", i, additionalItem, order, invoice));
            } else {
                // Links the line to an order item. The narrower buyer-and-supplier match is
                // preferred, and the buyer-only matches are used when it is empty.
                final EdiOrderItem orderItem = KonturProcessingHelper.linkOrderItemForInvoice(
                        i,
                        itemDTO.getOrderLineNumber(),
                        itemDTO.getInternalBuyerCode(),
                        itemDTO.getInternalSupplierCode(),
                        order,
                        matchedByNativeAndSupplierProductItems.isEmpty() ? matchedByNativeProductItems : matchedByNativeAndSupplierProductItems
                );

                // A catalog hit on the article number takes precedence over a product derived from
                // the matched order lines.
                final Product product = productByNum == null
                                ? KonturProcessingHelper.getNativeProduct(itemDTO.getInternalBuyerCode(), order, matchedByNativeProductItems)
                                : productByNum;
                Product supplierProduct = KonturProcessingHelper.getSupplierProduct(
                        itemDTO.getInternalSupplierCode(), order, matchedByNativeAndSupplierProductItems);

                Guid containerId = orderItem == null ? null : orderItem.getContainerId();
                // An EMPTY container id is treated like null, so no container is looked up.
                if (Objects.equals(containerId, Guid.EMPTY)) {
                    containerId = null;
                }
                // The container is resolved on the linked order item's product, not on the line's
                // product.
                final Container container = orderItem != null && containerId != null
                        ? orderItem.getProduct().getContainerById(containerId)
                        : null;

                final Store store = invoice.getDefaultStore();
                // Without a despatched unit, the product's main unit is assumed. A missing
                // quantity value counts as zero.
                final MeasureUnit ediMeasureUnit = itemDTO.getDespatchedQuantity() != null
                        && itemDTO.getDespatchedQuantity().getUnitOfMeasure() != null
                        ? KonturHelper.toMeasureUnit(order, itemDTO.getDespatchedQuantity().getUnitOfMeasure())
                        : product.getMainUnit();
                final BigDecimal ediAmount = itemDTO.getDespatchedQuantity() != null
                        && itemDTO.getDespatchedQuantity().getValue() != null
                        ? itemDTO.getDespatchedQuantity().getValue()
                        : BigDecimal.ZERO;

                // Per-package unit and amount stay null when the advice has none. The helper calls
                // below then get null for them.
                final MeasureUnit onePlaceMeasureUnit = itemDTO.getOnePlaceQuantity() != null
                        && itemDTO.getOnePlaceQuantity().getUnitOfMeasure() != null
                        ? KonturHelper.toMeasureUnit(order, itemDTO.getOnePlaceQuantity().getUnitOfMeasure())
                        : null;
                final BigDecimal onePlaceAmount = itemDTO.getOnePlaceQuantity() != null
                        && itemDTO.getOnePlaceQuantity().getValue() != null
                        ? itemDTO.getOnePlaceQuantity().getValue()
                        : null;

                // A missing VAT-inclusive price gives zero. Otherwise the advice price is
                // converted to the invoice's unit, using the container, advice unit and
                // per-package amount.
                final BigDecimal priceWithVAT =
                        itemDTO.getNetPriceWithVAT() == null
                                ? BigDecimal.ZERO
                                : KonturHelper.calculateInvoicePriceByEdiPrice(
                                        product,
                                        container,
                                        ediMeasureUnit,
                                        itemDTO.getNetPriceWithVAT(),
                                        onePlaceAmount
                                );

                // Converts the despatched quantity in advice units into the amount stored on the
                // item.
                final BigDecimal amount =
                        KonturHelper.calculateInvoiceAmountByOrderAmount(
                                product,
                                ediMeasureUnit,
                                onePlaceMeasureUnit,
                                ediAmount,
                                onePlaceAmount
                        );

                // Sum with VAT falls back to zero. The net sum falls back to the sum with VAT,
                // which is undone further down.
                final BigDecimal sumWithVat = itemDTO.getAmount() == null ? BigDecimal.ZERO : itemDTO.getAmount();
                final BigDecimal sum = itemDTO.getNetAmount() == null ? sumWithVat : itemDTO.getNetAmount();
                final IncomingInvoiceItem item =
                        new IncomingInvoiceItem(
                                invoice,
                                i,
                                product,
                                store,
                                priceWithVAT,
                                amount,
                                sumWithVat,
                                product.getMainUnit(),
                                ediMeasureUnit
                        );

                if (supplierProduct != null) {
                    item.setSupplierProduct(supplierProduct);
                }
                if (itemDTO.getVATRate() != null) {
                    // The VAT percent is set before setSumWithoutNds below reads it back from the
                    // item.
                    item.setNdsPercent(KonturHelper.toVat(itemDTO.getVATRate()));
                }
                // Actual amount starts equal to the converted despatched amount.
                item.setActualAmount(amount);
                if (orderItem != null) {
                    item.setOrderNum(orderItem.getNum());
                    // A container id is copied from the order item only when it is neither null
                    // nor EMPTY.
                    if (orderItem.getContainerId() != null && !Objects.equals(orderItem.getContainerId(), EMPTY)) {
                        item.setContainerId(orderItem.getContainerId());
                    }
                }
                // When the advice gives a net amount, it is used directly. Otherwise sum equals
                // the sum with VAT, and the net value is derived from it with the item's VAT
                // percent.
                item.setSumWithoutNds(itemDTO.getNetAmount() == null ? StoreUtil.getSumWithoutNds(sum, item.getNdsPercent()) : sum);
                final String customsDeclarationNumber = itemDTO.getCustomsDeclarationNumber();
                item.setCustomsDeclarationNumber(customsDeclarationNumber);
                item.setComment(itemDTO.getComment());

                // Only lines that reached this branch become invoice items, in advice order.
                invoice.addItem(item);
            }
        }
    }
}
