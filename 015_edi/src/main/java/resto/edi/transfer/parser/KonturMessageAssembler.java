package resto.edi.transfer.parser;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Objects;

import org.javatuples.Triplet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.store.AbstractProductWithUnitDocumentItem;
import resto.back.store.Container;
import resto.back.store.IncomingInvoiceItem;
import resto.back.store.MeasureUnit;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.brand.out.BrandInfo;
import resto.chain.corporation.CorporatedEntity;
import resto.chain.corporation.CorporationService;
import resto.chain.corporation.JurPerson;
import resto.core.RestoServiceLocator;
import resto.db.Guid;
import resto.edi.documents.EdiDocumentIdentifier;
import resto.edi.documents.EdiIncomingInvoice;
import resto.edi.documents.EdiOrderDocument;
import resto.edi.documents.EdiOrderItem;
import resto.edi.documents.EdiOrderStatus;
import resto.edi.documents.InvoiceDeliveryInfo;
import resto.edi.documents.dao.EdiDocumentsDao;
import resto.edi.documents.processing.EdiDocumentException;
import resto.edi.systems.EdiSystem;
import resto.edi.transfer.parser.dto.ContractorDTO;
import resto.edi.transfer.parser.dto.DespatchAdviceDTO;
import resto.edi.transfer.parser.dto.DespatchAdviceItemDTO;
import resto.edi.transfer.parser.dto.DocumentIdentifierDTO;
import resto.edi.transfer.parser.dto.DocumentTypeDTO;
import resto.edi.transfer.parser.dto.EDIMessage;
import resto.edi.transfer.parser.dto.InvoiceDTO;
import resto.edi.transfer.parser.dto.MeasureUnitDTO;
import resto.edi.transfer.parser.dto.ObjectFactory;
import resto.edi.transfer.parser.dto.OrderDTO;
import resto.edi.transfer.parser.dto.OrderItemDTO;
import resto.edi.transfer.parser.dto.OrderResponseDTO;
import resto.edi.transfer.parser.dto.OrderResponseItemDTO;
import resto.edi.transfer.parser.dto.OrderResponseItemStatusDTO;
import resto.edi.transfer.parser.dto.OrderResponseStatusDTO;
import resto.edi.transfer.parser.dto.OrderStatusDTO;
import resto.edi.transfer.parser.dto.QuantityDTO;
import resto.edi.transfer.parser.dto.ReceivingAdviceDTO;
import resto.edi.transfer.parser.dto.ReceivingAdviceItemDTO;
import resto.front.User;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.utils.DecimalUtils;
import resto.utils.log4j.RestoLogger;

/**
 * Вспомогательный класс для сборки сообщений Контура
 */
public class KonturMessageAssembler {
    /**
     * Shared logger: the party helpers log at debug level which source supplied a GLN, and the
     * receiving advice path logs warnings for unmatched lines instead of failing.
     */
    private static final RestoLogger LOG = RestoLogger.getLogger();

    // Создает сообщение Контура, оборачивая указанный документ в заголовок обмена
    public static EDIMessage assembleEDIMessage(@NotNull Object document, @NotNull String senderGln,
                                                @NotNull String recipientGln, boolean isTest) throws EdiDocumentException {
        ObjectFactory dtoFactory = new ObjectFactory();

        EDIMessage message = dtoFactory.createEDIMessage();

        // Each call gets a fresh id from Guid.next() and the current time, so wrapping the same
        // document twice yields two distinct messages; the sender and recipient GLNs go into the
        // header exactly as passed.
        message.setId(Guid.next().toString());
        message.setCreationDateTime(new Date());
        final EDIMessage.InterchangeHeader header = dtoFactory.createEDIMessageInterchangeHeader();
        header.setSender(senderGln);
        header.setRecipient(recipientGln);

        // Only true touches the flag, setting it to the string "1"; false leaves the header's test
        // field unset rather than writing a zero.
        if (isTest) {
            header.setIsTest("1");
        }

        // The runtime class of the document picks both the header document type and the one
        // message slot that gets filled: OrderDTO gives ORDERS, ReceivingAdviceDTO RECADV,
        // OrderResponseDTO ORDRSP, DespatchAdviceDTO DESADV and InvoiceDTO INVOIC.
        if (document instanceof OrderDTO) {
            header.setDocumentType(DocumentTypeDTO.ORDERS);
            message.setOrder((OrderDTO) document);
        } else if (document instanceof ReceivingAdviceDTO) {
            header.setDocumentType(DocumentTypeDTO.RECADV);
            message.setReceivingAdvice((ReceivingAdviceDTO) document);
        } else if (document instanceof OrderResponseDTO) {
            header.setDocumentType(DocumentTypeDTO.ORDRSP);
            message.setOrderResponse((OrderResponseDTO) document);
        } else if (document instanceof DespatchAdviceDTO) {
            header.setDocumentType(DocumentTypeDTO.DESADV);
            message.setDespatchAdvice((DespatchAdviceDTO) document);
        } else if (document instanceof InvoiceDTO) {
            header.setDocumentType(DocumentTypeDTO.INVOIC);
            message.setInvoice((InvoiceDTO) document);
        } else {
            // Any other class ends here, before the header is attached. The exception carries a
            // localized message with the simple class name and brand, plus a technical message
            // with the full class.
            throw new EdiDocumentException(
                    LocalizationUtil.getMessage(
                            RestoServerErrors.BadMessageType,
                            new Object[]{document.getClass().getSimpleName(), BrandInfo.BRAND}
                    ),
                    RestoException.format("Unsupported type of document: %s", document.getClass())
            );
        }

        // The header is attached only after a supported type has been matched, so a returned
        // message always has a document type.
        message.setInterchangeHeader(header);

        return message;
    }

    /**
     * Converts an internal order into an ORDERS DTO. It first settles the order's EDI identifier,
     * then fills the parties, status, delivery data and line items, summing totals along the way.
     * It writes back into the passed order: the EDI id, the EDI flag, and each item's saved buyer
     * and supplier codes.
     */
    @NotNull
    public static OrderDTO assembleOrder(@NotNull EdiOrderDocument order) throws EdiDocumentException {
        final EdiDocumentsDao ediDocumentsDao = RestoServiceLocator.get(EdiDocumentsDao.class);
        // Existing orders are looked up within the Kontur EDI system only, so the uniqueness check
        // below considers identifiers held there and nowhere else.
        final EdiSystem konturEdiSystem = ediDocumentsDao.getKonturEdiSystem();

        ObjectFactory dtoFactory = new ObjectFactory();

        final OrderDTO dto = dtoFactory.createOrderDTO();
        // Runs only for orders without an EDI id, so calling this again for the same order reuses
        // the identifier chosen the first time.
        if (order.getEdiId() == null) {
            // Подбираем идентификатор для заказа
            for (int i = 0; i < 100; i++) {
                // Tries the bare document number first, then the suffixes _1 to _99, each paired
                // with the business-day date; the first pair not taken by an existing Kontur order
                // wins. Example: if "42" and "42_1" already exist for that day, the order gets
                // "42_2".
                final String sfx = i == 0 ? "" : "_" + i;
                final EdiOrderDocument existingOrder = ediDocumentsDao.getEdiOrder(konturEdiSystem,
                        new EdiDocumentIdentifier(order.getDocumentNumber() + sfx, order.getBizDay().toDate()));
                if (existingOrder != null) {
                    continue;
                }
                order.setEdiId(new EdiDocumentIdentifier(order.getDocumentNumber() + sfx, order.getBizDay().toDate()));
                order.setIsEdiDocument(true);
                break;
            }
        }
        // A null id at this point means all 100 candidates were taken, so sending fails with a
        // number-conflict error naming the document number and incoming date.
        if (order.getEdiId() == null) {
            throw new EdiDocumentException(order, LocalizationUtil.getMessage(
                    RestoServerErrors.ErrorToSendEdiOrderDocumentNumberConflict, order.getDocumentNumber(), order.getDateIncoming()));
        }

        // Transaction level
        dto.setNumber(order.getEdiId().getNumber());
        // Number and date come from the EDI identifier, so the recipient sees the suffix and
        // business-day date chosen above rather than the plain document number.
        dto.setDate(order.getEdiId().getDate());
        dto.setSeller(KonturHelper.toContractorDTO(order.getSeller()));

        // Заказчик
        final ContractorDTO buyerDto = getBuyerDTO(order);
        // Always set, because getBuyerDTO either finds a GLN source or throws.
        dto.setBuyer(buyerDto);

        // Плательщик - устанавливаем, если у плательщика задан GLN
        final ContractorDTO invoiceeDTO = getInvoiceeDTO(order);
        if (invoiceeDTO != null) {
            dto.setInvoicee(invoiceeDTO);
        }

        // A cancelled order returns here with number, date, seller, buyer and optional invoicee
        // only; it carries no delivery info, promotion, comment or line items.
        if (order.getEdiStatus() == EdiOrderStatus.CANCELED) {
            dto.setStatus(OrderStatusDTO.CANCELED);
            return dto;
        }

        dto.setStatus(OrderStatusDTO.ORIGINAL);

        if (order.getPromoAction() != null) {
            dto.setPromotionDealNumber(order.getPromoAction());
        }

        // Delivery info is attached even when ship-from, ship-to and the delivery date are all
        // unknown, in which case it is empty.
        final OrderDTO.DeliveryInfo delivery = dtoFactory.createOrderDTODeliveryInfo();
        final ContractorDTO shipFromDTO = getShipFromDTO(order);
        if (shipFromDTO != null) {
            delivery.setShipFrom(shipFromDTO);
        }

        final ContractorDTO shipToDTO = getShipToDTO(order);
        if (shipToDTO != null) {
            delivery.setShipTo(shipToDTO);
        }

        if (order.getDeliveryDate() != null) {
            delivery.setRequestedDeliveryDateTime(order.getDeliveryDate());
        }
        dto.setDeliveryInfo(delivery);

        if (order.getComment() != null) {
            dto.setComment(order.getComment());
        }

        final OrderDTO.LineItems itemsDTO = dtoFactory.createOrderDTOLineItems();
        // The currency comes from the corporation and is the same for every line of the order.
        itemsDTO.setCurrencyISOCode(CorporationService.getCorporation().getCurrency().getIsoName());

        // Running totals over all lines: totalSum gathers only amounts with VAT, while
        // totalSumWithoutNds gathers each line's net amount as resolved below.
        BigDecimal totalSumWithoutNds = BigDecimal.ZERO;
        BigDecimal totalSum = BigDecimal.ZERO;

        for (EdiOrderItem item : order.getItems()) {
            final OrderItemDTO itemDTO = dtoFactory.createOrderItemDTO();

            // The linked supplier product, when present, supplies the GTIN; otherwise the
            // restaurant's own product does. The one-place unit further down uses
            // item.getProduct() in either case.
            Product product = item.getSupplierProduct() == null ? item.getProduct() : item.getSupplierProduct();
            if (product.getGtin() != null) {
                itemDTO.setGtin(product.getGtin());
            }

            // Код покупателя, код поставщика и описание товара
            final Triplet<String, String, String> productDescription = getBuyerCodeSupplierCodeAndDescription(order, item, item.getSupplierProduct());
            // Value0 is the buyer code and Value1 the supplier code, which is null when no
            // distinct supplier product is linked; both are stored on the item as well as sent.
            item.setSavedInternalProductCode(productDescription.getValue0());
            itemDTO.setInternalBuyerCode(productDescription.getValue0());
            item.setSavedExternalProductCode(productDescription.getValue1());
            itemDTO.setInternalSupplierCode(productDescription.getValue1());

            itemDTO.setDescription(productDescription.getValue2());
            itemDTO.setLineNumber(BigInteger.valueOf(item.getNum()));
            if (item.getComment() != null) {
                itemDTO.setComment(item.getComment());
            }

            // Количество
            final MeasureUnit amountUnit = item.getEdiAmountUnit();
            // An item without an EDI unit stops the whole order with an error naming the item
            // number; no partial DTO is returned.
            if (amountUnit == null) {
                throw new EdiDocumentException(
                        LocalizationUtil.getMessage(RestoServerErrors.FailedToDetermineAmountUnit,
                                item.getNum()));
            }
            final MeasureUnitDTO amountUnitDTO = KonturHelper.toMeasureUnitDTO(amountUnit);
            final QuantityDTO requestedQuantity = dtoFactory.createQuantityDTO();
            requestedQuantity.setUnitOfMeasure(amountUnitDTO);
            requestedQuantity.setValue(item.getAmount());
            itemDTO.setRequestedQuantity(requestedQuantity);

            if (item.getOnePlaceAmount() != null) {
                // The one-place quantity is always expressed in the main unit of the restaurant's
                // product, not of the supplier product.
                final MeasureUnit onePlaceAmountUnit = item.getProduct().getMainUnit();
                final MeasureUnitDTO onePlaceAmountUnitDTO = KonturHelper.toMeasureUnitDTO(onePlaceAmountUnit);
                final QuantityDTO onePlaceQuantity = dtoFactory.createQuantityDTO();
                onePlaceQuantity.setUnitOfMeasure(onePlaceAmountUnitDTO);
                onePlaceQuantity.setValue(item.getOnePlaceAmount());
                itemDTO.setOnePlaceQuantity(onePlaceQuantity);
            }

            // Sum
            if (item.getSumWithVAT() != null) {
                // The amount with VAT feeds both the line amount and the overall total; a line
                // without it adds nothing to totalSum.
                itemDTO.setAmount(item.getSumWithVAT());
                totalSum = totalSum.add(item.getSumWithVAT());
            }
            // The net amount falls back to the amount with VAT when no net sum is stored, which
            // counts that line as having no VAT. Example: lines (net 100, gross 120) and (net
            // absent, gross 50) give net total 150, total 170 and VAT 20.
            if (item.getSum() != null) {
                itemDTO.setNetAmount(item.getSum());
            } else if (item.getSumWithVAT() != null) {
                itemDTO.setNetAmount(item.getSumWithVAT());
            }
            if (itemDTO.getNetAmount() != null) {
                totalSumWithoutNds = totalSumWithoutNds.add(itemDTO.getNetAmount());
            }

            // Price
            if (item.getPriceWithVAT() != null) {
                // A stored price with VAT is sent as-is, and the net price falls back to it when
                // no net price is stored.
                itemDTO.setNetPriceWithVAT(item.getPriceWithVAT());
                if (item.getPrice() != null) {
                    itemDTO.setNetPrice(item.getPrice());
                } else {
                    itemDTO.setNetPrice(item.getPriceWithVAT());
                }
            } else if (!DecimalUtils.isNullOrZero(requestedQuantity.getValue())) {
                // Without a stored price, both prices are derived by dividing the line amounts by
                // the requested quantity with the money rounding strategy; a null or zero quantity
                // skips this branch, which avoids a division by zero. Example: net amount 120 over
                // quantity 3 gives net price 40.
                if (itemDTO.getNetAmount() != null) {
                    itemDTO.setNetPrice(DecimalUtils.MATH_MONEY_STRATEGY.divide(itemDTO.getNetAmount(), requestedQuantity.getValue()));
                }
                if (itemDTO.getAmount() != null) {
                    itemDTO.setNetPriceWithVAT(DecimalUtils.MATH_MONEY_STRATEGY.divide(itemDTO.getAmount(), requestedQuantity.getValue()));
                }
            }

            itemsDTO.getLineItem().add(itemDTO);
        }

        // The VAT total is not summed per line but derived as the total minus the net total.
        itemsDTO.setTotalSumExcludingTaxes(totalSumWithoutNds);
        itemsDTO.setTotalVATAmount(totalSum.subtract(totalSumWithoutNds));
        itemsDTO.setTotalAmount(totalSum);

        dto.setLineItems(itemsDTO);
        return dto;
    }

    // get buyer company helper
    @NotNull
    private static ContractorDTO getBuyerDTO(@NotNull EdiOrderDocument order) {
        // The store and its department are dereferenced unconditionally, so every order passed
        // here must have both.
        final JurPerson jurPerson = order.getStore().getDepartment().getJurPerson();
        final JurPerson payerPerson = order.getPayer(); // плательщик

        final CorporatedEntity glnCorporatedEntity = order.getStore().getDepartment().getFirstNotNullGlnEntity();

        final ContractorDTO dto;
        // The buyer is the first match in this order: the department's legal entity with a GLN,
        // the order's payer with a GLN, the department's first corporated entity with a GLN, then
        // the store with a GLN.
        if (jurPerson != null && jurPerson.getGln() != null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Set buyer by department JurPerson %s", jurPerson));
            }
            dto = KonturHelper.toContractorDTOForJurPerson(jurPerson);
        } else if (payerPerson != null && payerPerson.getGln() != null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Set buyer by payer JurPerson %s", payerPerson));
            }
            dto = KonturHelper.toContractorDTOForJurPerson(payerPerson);
        } else if (glnCorporatedEntity != null && glnCorporatedEntity.getGln() != null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Set buyer by CorporatedEntity %s", glnCorporatedEntity));
            }
            dto = KonturHelper.toContractorDTO(glnCorporatedEntity);
        } else if (order.getStore().getGln() != null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Set buyer by Store %s", order.getStore()));
            }
            dto = KonturHelper.toContractorDTO(order.getStore());
        } else {
            // No source has a GLN, so the order cannot be addressed and a localized error is
            // thrown.
            throw new EdiDocumentException(LocalizationUtil.getMessage(RestoServerErrors.FailedToDetermineBuyerGln));
        }

        return dto;
    }

    // get payer company helper
    @Nullable
    private static ContractorDTO getInvoiceeDTO(@NotNull EdiOrderDocument order) {
        // Only a payer with a GLN becomes the invoicee; a null result makes callers leave the
        // invoicee out. The same payer can also be the buyer when the department's legal entity
        // lacks a GLN.
        final JurPerson payerPerson = order.getPayer(); // плательщик

        final ContractorDTO dto;
        if (payerPerson != null && payerPerson.getGln() != null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Set invoicee by payer JurPerson %s", payerPerson));
            }
            dto = KonturHelper.toContractorDTOForJurPerson(payerPerson);
        } else {
            dto = null;
        }

        return dto;
    }

    // get sender helper
    @Nullable
    private static ContractorDTO getShipFromDTO(@NotNull EdiOrderDocument order) {
        final ContractorDTO shipFromDTO;
        final User seller = order.getSeller();
        // The seller is dereferenced, so it must be non-null; ship-from is filled only when the
        // seller has a GLN.
        if (seller.getGln() != null) {
            shipFromDTO = KonturHelper.toContractorDTO(seller);
        } else {
            shipFromDTO = null;
        }
        return shipFromDTO;
    }

    // get recipient helper
    @Nullable
    private static ContractorDTO getShipToDTO(@NotNull EdiOrderDocument order) {
        final Store store = order.getStore();

        final CorporatedEntity glnCorporatedEntity = store.getDepartment().getFirstNotNullGlnEntity();

        // Ship-to prefers the store's GLN and only then the department entity, the reverse of the
        // buyer rule where the store comes last; null leaves ship-to unset.
        if (store.getGln() != null) {
            return KonturHelper.toContractorDTO(store);
        } else if (glnCorporatedEntity != null) {
            return KonturHelper.toContractorDTO(glnCorporatedEntity);
        } else{
            return null;
        }
    }

    /**
     * Собирает сообщение-ответ на заказ. Ожидаемая дата поставки - дата заказа плюс сутки.
     * Все строки принимаются (ACCEPTED). При статусе CHANGED у 1-ой строки (если задана сумма) сумма увеличивается
     * до 110 %, а подтвержденное количество уменьшается до 90 %, 2-ая строка отклоняется (REJECTED).
     * При статусе REJECTED строки не заполняются.
     *
     * @param order          заказ, на который мы отвечаем
     * @param responseStatus статус принятия заказа
     * @return ответ на заказ
     */
    public static OrderResponseDTO assembleOrderResponse(OrderDTO order, OrderResponseStatusDTO responseStatus) {
        final ObjectFactory dtoFactory = new ObjectFactory();

        final OrderResponseDTO dto = dtoFactory.createOrderResponseDTO();
        // The response number is the order number with a response_ prefix, and its date is the
        // moment of assembly; seller and buyer are taken from the order DTO.
        dto.setNumber("response_" + order.getNumber());
        dto.setDate(new Date());
        dto.setStatus(responseStatus);
        final DocumentIdentifierDTO orderIdentifier = dtoFactory.createDocumentIdentifierDTO();
        orderIdentifier.setNumber(order.getNumber());
        orderIdentifier.setDate(order.getDate());
        dto.setOriginOrder(orderIdentifier);
        dto.setSeller(order.getSeller());
        dto.setBuyer(order.getBuyer());

        final OrderResponseDTO.DeliveryInfo deliveryInfo = dtoFactory.createOrderResponseDTODeliveryInfo();
        // 1000 * 60 * 60 * 24 is 86,400,000 ms, one day, which fits in int arithmetic; the order
        // date must be non-null.
        deliveryInfo.setEstimatedDeliveryDateTime(new Date(order.getDate().getTime() + (1000 * 60 * 60 * 24)));
        dto.setDeliveryInfo(deliveryInfo);

        // A rejected response returns before any line items are built, so it carries no LineItems
        // at all.
        if (responseStatus == OrderResponseStatusDTO.REJECTED) {
            return dto;
        }

        final OrderResponseDTO.LineItems itemsDto = dtoFactory.createOrderResponseDTOLineItems();
        final OrderDTO.LineItems orderItemsDto = order.getLineItems();
        itemsDto.setCurrencyISOCode(orderItemsDto.getCurrencyISOCode());

        for (OrderItemDTO orderItemDto : orderItemsDto.getLineItem()) {
            final OrderResponseItemDTO itemDTO = dtoFactory.createOrderResponseItemDTO();
            itemDTO.setStatus(OrderResponseItemStatusDTO.ACCEPTED);
            itemDTO.setGtin(orderItemDto.getGtin());
            itemDTO.setInternalBuyerCode(orderItemDto.getInternalBuyerCode());
            itemDTO.setInternalSupplierCode(orderItemDto.getInternalSupplierCode());
            itemDTO.setOrderLineNumber(orderItemDto.getLineNumber());
            itemDTO.setDescription(orderItemDto.getDescription());
            itemDTO.setComment(orderItemDto.getComment());
            // A new quantity object holds the confirmed quantity, so the 90 % scaling below
            // changes only the response and not the order's requested quantity.
            final QuantityDTO confirmedQuantityDTO = dtoFactory.createQuantityDTO();
            confirmedQuantityDTO.setUnitOfMeasure(orderItemDto.getRequestedQuantity().getUnitOfMeasure());
            confirmedQuantityDTO.setValue(orderItemDto.getRequestedQuantity().getValue());
            itemDTO.setConfirmedQuantity(confirmedQuantityDTO);
            itemDTO.setOnePlaceQuantity(orderItemDto.getOnePlaceQuantity());
            itemDTO.setNetPrice(orderItemDto.getNetPrice());
            itemDTO.setNetPriceWithVAT(orderItemDto.getNetPriceWithVAT());
            itemDTO.setNetAmount(orderItemDto.getNetAmount());
            itemDTO.setExciseDuty(orderItemDto.getExciseDuty());
            itemDTO.setVATRate(orderItemDto.getVATRate());
            itemDTO.setAmount(orderItemDto.getAmount());

            if (responseStatus == OrderResponseStatusDTO.CHANGED && itemDTO.getOrderLineNumber().intValue() == 1) {
                if (itemDTO.getAmount() != null) {
                    itemDTO.setAmount(itemDTO.getAmount().multiply(BigDecimal.valueOf(1.1)));
                    itemDTO.getConfirmedQuantity().setValue(itemDTO.getConfirmedQuantity().getValue().multiply(BigDecimal.valueOf(0.9)));
                }
            }

            if (responseStatus == OrderResponseStatusDTO.CHANGED && itemDTO.getOrderLineNumber().intValue() == 2) {
                itemDTO.setStatus(OrderResponseItemStatusDTO.REJECTED);
            }

            itemsDto.getLineItem().add(itemDTO);
        }

        dto.setLineItems(itemsDto);
        return dto;
    }

    /**
     * Собирает сообщение об отгрузке на основе заказа.
     * У 1-ой строки (если задана сумма) сумма увеличивается до 110 %, а отгруженное количество уменьшается до 90 %.
     * @param order исходный заказ
     * @return новое сообщение об отгрузке
     */
    public static DespatchAdviceDTO assembleDespatchAdvice(@NotNull OrderDTO order) {
        final ObjectFactory dtoFactory = new ObjectFactory();

        final DespatchAdviceDTO dto = dtoFactory.createDespatchAdviceDTO();
        // The despatch number is the order number with a despatch_ prefix; contract and blanket
        // order identifiers are carried over from the order.
        dto.setNumber("despatch_" + order.getNumber());
        dto.setDate(new Date());

        final DocumentIdentifierDTO orderId = dtoFactory.createDocumentIdentifierDTO();
        orderId.setNumber(order.getNumber());
        orderId.setDate(order.getDate());
        dto.setOriginOrder(orderId);
        dto.setContractIdentificator(order.getContractIdentificator());
        dto.setBlanketOrderIdentificator(order.getBlanketOrderIdentificator());

        dto.setSeller(order.getSeller());
        dto.setBuyer(order.getBuyer());

        final DespatchAdviceDTO.DeliveryInfo deliveryInfo = dtoFactory.createDespatchAdviceDTODeliveryInfo();
        // 1000 * 60 * 60 * 24 * 2 is 172,800,000 ms, two days after the order date, still within
        // int range.
        deliveryInfo.setEstimatedDeliveryDateTime(new Date(order.getDate().getTime() + (1000 * 60 * 60 * 24 * 2)));
        dto.setDeliveryInfo(deliveryInfo);

        final DespatchAdviceDTO.LineItems itemsDto = dtoFactory.createDespatchAdviceDTOLineItems();
        final OrderDTO.LineItems orderItemsDto = order.getLineItems();
        itemsDto.setCurrencyISOCode(orderItemsDto.getCurrencyISOCode());

        for (OrderItemDTO orderItemDto : orderItemsDto.getLineItem()) {
            final DespatchAdviceItemDTO itemDTO = dtoFactory.createDespatchAdviceItemDTO();
            itemDTO.setGtin(orderItemDto.getGtin());
            itemDTO.setInternalBuyerCode(orderItemDto.getInternalBuyerCode());
            itemDTO.setInternalSupplierCode(orderItemDto.getInternalSupplierCode());
            itemDTO.setOrderLineNumber(orderItemDto.getLineNumber());
            itemDTO.setDescription(orderItemDto.getDescription());
            itemDTO.setComment(orderItemDto.getComment());
            // As in the order response, a new quantity object keeps the scaling below from
            // touching the order's requested quantity.
            final QuantityDTO despatchedQuantityDTO = dtoFactory.createQuantityDTO();
            despatchedQuantityDTO.setUnitOfMeasure(orderItemDto.getRequestedQuantity().getUnitOfMeasure());
            despatchedQuantityDTO.setValue(orderItemDto.getRequestedQuantity().getValue());
            itemDTO.setDespatchedQuantity(despatchedQuantityDTO);
            itemDTO.setOnePlaceQuantity(orderItemDto.getOnePlaceQuantity());
            itemDTO.setNetPrice(orderItemDto.getNetPrice());
            itemDTO.setNetPriceWithVAT(orderItemDto.getNetPriceWithVAT());
            itemDTO.setNetAmount(orderItemDto.getNetAmount());
            itemDTO.setExciseDuty(orderItemDto.getExciseDuty());
            itemDTO.setVATRate(orderItemDto.getVATRate());
            itemDTO.setAmount(orderItemDto.getAmount());

            if (itemDTO.getOrderLineNumber().intValue() == 1) {
                if (itemDTO.getAmount() != null) {
                    itemDTO.setAmount(itemDTO.getAmount().multiply(BigDecimal.valueOf(1.1)));
                    itemDTO.getDespatchedQuantity().setValue(itemDTO.getDespatchedQuantity().getValue().multiply(BigDecimal.valueOf(0.9)));
                }
            }

            itemsDto.getLineItem().add(itemDTO);
        }

        dto.setLineItems(itemsDto);
        return dto;
    }

    /**
     * Собирает уведомление о приемке (RECADV) по входящей накладной и связанному с ней заказу.
     *
     * @param invoice входящая накладная
     * @return уведомление о приемке
     */
    @NotNull
    public static ReceivingAdviceDTO assembleReceivingAdvice(@NotNull EdiIncomingInvoice invoice) {
        final ObjectFactory dtoFactory = new ObjectFactory();

        final ReceivingAdviceDTO dto = dtoFactory.createReceivingAdviceDTO();
        // The invoice must have an EDI id, or a NullPointerException with this message is thrown;
        // that id becomes the despatch identificator below.
        final EdiDocumentIdentifier konturId = Objects.requireNonNull(invoice.getEdiId(),
                String.format("Failed to assemble RECADV for invoice %s: null konturId", invoice));

        // Number and date are the invoice's own, not derived from the order.
        dto.setNumber(invoice.getDocumentNumber());
        dto.setDate(invoice.getDateIncoming());

        final EdiOrderDocument ediOrder = invoice.getEdiOrder();
        // The invoice must be linked to an EDI order, since parties and line matching all come
        // from it.
        if (ediOrder == null) {
            throw RestoException.format("Failed to assemble RECADV document for EdiInvoice %s. Null invoice order", invoice);
        }

        // The origin order reference is sent only when the linked order already has an EDI id.
        if (ediOrder.getEdiId() != null) {
            dto.setOriginOrder(KonturHelper.toDocumentIdentifierDTO(ediOrder.getEdiId()));
        }

        dto.setDespatchIdentificator(KonturHelper.toDocumentIdentifierDTO(konturId));

        if (invoice.getSupplier() != null) {
            dto.setSeller(KonturHelper.toContractorDTO(invoice.getSupplier()));
        }

        // Заказчик
        final ContractorDTO buyerDTO = getBuyerDTO(ediOrder);
        // Buyer, invoicee, ship-from and ship-to are resolved from the linked order with the same
        // helpers as assembleOrder, not from the invoice.
        dto.setBuyer(buyerDTO);

        // Плательщик - устанавливаем, если у плательщика задан GLN
        final ContractorDTO invoiceeDTO = getInvoiceeDTO(ediOrder);
        if (invoiceeDTO != null) {
            dto.setInvoicee(invoiceeDTO);
        }

        // The whole delivery block, ship-from and ship-to included, is sent only when the invoice
        // has delivery info.
        if (invoice.getDeliveryInfo() != null) {
            final InvoiceDeliveryInfo deliveryInfo = invoice.getDeliveryInfo();
            final ReceivingAdviceDTO.DeliveryInfo deliveryInfoDTO = dtoFactory.createReceivingAdviceDTODeliveryInfo();
            final ContractorDTO shipFromDTO = getShipFromDTO(ediOrder);
            if (shipFromDTO != null) {
                deliveryInfoDTO.setShipFrom(shipFromDTO);
            }

            final ContractorDTO shipToDTO = getShipToDTO(ediOrder);
            if (shipToDTO != null) {
                deliveryInfoDTO.setShipTo(shipToDTO);
            }

            // Reception time prefers the shipping date, then the estimated delivery date; with
            // neither, it stays unset.
            if (deliveryInfo.getShippingDate() != null) {
                deliveryInfoDTO.setReceptionDateTime(deliveryInfo.getShippingDate());
            } else if (deliveryInfo.getEstimatedDeliveryDate() != null) {
                deliveryInfoDTO.setReceptionDateTime(deliveryInfo.getEstimatedDeliveryDate());
            }
            dto.setDeliveryInfo(deliveryInfoDTO);
        }

        // The line items container exists before the loop, so an invoice without items yields an
        // empty list with zero totals.
        dto.setLineItems(dtoFactory.createReceivingAdviceDTOLineItems());

        BigDecimal totalSumWithoutNds = BigDecimal.ZERO;
        BigDecimal totalSum = BigDecimal.ZERO;

        for (IncomingInvoiceItem item : invoice.getItems()) {
            final ReceivingAdviceItemDTO itemDTO = dtoFactory.createReceivingAdviceItemDTO();

            // orderNum links the invoice line to an order line; a missing number is only logged
            // and the line is still sent.
            final Integer orderNum = item.getOrderNum();
            if (orderNum == null) {
                LOG.warn.format("Null orderNum in invoiceItem %s, invoice %s", item, invoice);
            }
            // A null order item leaves out the order line number, the one-place and ordered
            // quantities and the price, and quantities fall back to the main unit.
            final EdiOrderItem orderItem = orderNum == null ? null : ediOrder.getItemByNum(orderNum);

            // Код покупателя, код поставщика и описание товара
            final Triplet<String, String, String> productDescription = getBuyerCodeSupplierCodeAndDescription(ediOrder, item, item.getSupplierProduct());
            // The codes are computed from the invoice item but, unlike in assembleOrder, are not
            // saved back onto it.
            itemDTO.setInternalBuyerCode(productDescription.getValue0());
            itemDTO.setInternalSupplierCode(productDescription.getValue1());
            itemDTO.setDescription(productDescription.getValue2());

            if (orderItem == null) {
                LOG.warn.format("Failed to determine orderItem for invoiceItem %s, invoice %s", item, invoice);
            }
            if (orderItem != null) {
                itemDTO.setOrderLineNumber(BigInteger.valueOf(orderItem.getNum()));
            }

            if (item.getComment() != null) {
                itemDTO.setComment(item.getComment());
            }

            BigDecimal onePlaceAmount = null;
            // The confirmed one-place amount is preferred over the originally ordered one, and it
            // is expressed in the product's main unit.
            if (orderItem != null && orderItem.getOnePlaceAmount() != null) {
                final MeasureUnit onePlaceAmountUnit = item.getProduct().getMainUnit();
                final MeasureUnitDTO onePlaceAmountUnitDTO = KonturHelper.toMeasureUnitDTO(onePlaceAmountUnit);
                final QuantityDTO onePlaceQuantity = dtoFactory.createQuantityDTO();
                onePlaceQuantity.setUnitOfMeasure(onePlaceAmountUnitDTO);
                onePlaceAmount = orderItem.getConfirmedOnePlaceAmount() == null ? orderItem.getOnePlaceAmount() : orderItem.getConfirmedOnePlaceAmount();
                onePlaceQuantity.setValue(onePlaceAmount);
                itemDTO.setOnePlaceQuantity(onePlaceQuantity);
            }

            // In the EDI-unit branch, the ordered quantity is the order amount as-is, while
            // despatched, delivered and accepted quantities are converted from invoice amounts
            // into the EDI unit using the order's original one-place amount.
            if (orderItem != null && orderItem.getEdiAmountUnit() != null) {
                final MeasureUnit ediUnit = orderItem.getEdiAmountUnit();
                final MeasureUnit mainUnit = item.getProduct().getMainUnit();
                Guid containerId = orderItem.getContainerId();
                // Guid.EMPTY counts as no container; the container is resolved on the order item's
                // product and is used only for the price.
                if (Objects.equals(containerId, Guid.EMPTY)) {
                    containerId = null;
                }
                Container container = containerId == null ? null : orderItem.getProduct().getContainerById(containerId);

                itemDTO.setOrderedQuantity(KonturHelper.toQuantityDTO(ediUnit, orderItem.getAmount()));
                itemDTO.setDespatchedQuantity(KonturHelper.toQuantityDTO(ediUnit,
                        KonturHelper.calculateOrderAmountByInvoiceAmount(item.getProduct(), ediUnit, mainUnit, item.getAmount(), orderItem.getOnePlaceAmount())));
                // Delivered and accepted quantities both come from the actual amount, so they are
                // equal; without an actual amount, both stay unset.
                if (item.getActualAmount() != null) {
                    itemDTO.setDeliveredQuantity(KonturHelper.toQuantityDTO(ediUnit,
                            KonturHelper.calculateOrderAmountByInvoiceAmount(item.getProduct(), ediUnit, mainUnit, item.getActualAmount(), orderItem.getOnePlaceAmount())));
                    itemDTO.setAcceptedQuantity(KonturHelper.toQuantityDTO(ediUnit,
                            KonturHelper.calculateOrderAmountByInvoiceAmount(item.getProduct(), ediUnit, mainUnit, item.getActualAmount(), orderItem.getOnePlaceAmount())));
                }
                // The price with VAT is sent only when a one-place amount is known, and it is
                // converted from the invoice price with the confirmed one-place amount.
                if (onePlaceAmount != null) {
                    itemDTO.setNetPriceWithVAT(
                            KonturHelper.calculateEdiPriceByInvoicePrice(item.getProduct(), container, ediUnit, item.getPrice(), onePlaceAmount)
                    );
                }
            } else {
                // Without an EDI unit, quantities are sent in the product's main unit with no
                // conversion, and neither the ordered quantity nor the price is set.
                final MeasureUnit productMainUnit = item.getProduct().getMainUnit();
                itemDTO.setDespatchedQuantity(KonturHelper.toQuantityDTO(productMainUnit, item.getAmount()));
                if (item.getActualAmount() != null) {
                    itemDTO.setDeliveredQuantity(KonturHelper.toQuantityDTO(productMainUnit, item.getActualAmount()));
                }
                if (item.getActualAmount() != null) {
                    itemDTO.setAcceptedQuantity(KonturHelper.toQuantityDTO(productMainUnit, item.getActualAmount()));
                }
            }

            if (item.getExpireDate() != null) {
                // The expiry date is sent as the text of its toString().
                itemDTO.setExpireDate(item.getExpireDate().toString());
            }

            // The net sum, the sum and the VAT percent are dereferenced or passed to
            // BigDecimal.add, which throws on null, so each must be non-null for every invoice
            // item.
            itemDTO.setNetAmount(item.getSumWithoutNds());
            totalSumWithoutNds = totalSumWithoutNds.add(item.getSumWithoutNds());

            itemDTO.setVATRate(item.getNdsPercent().toString());
            itemDTO.setAmount(item.getSum());
            totalSum = totalSum.add(item.getSum());

            if (item.getCustomsDeclarationNumber() != null) {
                itemDTO.setCustomsDeclarationNumber(item.getCustomsDeclarationNumber());
            }

            dto.getLineItems().getLineItem().add(itemDTO);
        }

        dto.getLineItems().setTotalSumExcludingTaxes(totalSumWithoutNds);
        // As in assembleOrder, the VAT total is the difference between the total and the net
        // total.
        dto.getLineItems().setTotalVATAmount(totalSum.subtract(totalSumWithoutNds));
        dto.getLineItems().setTotalAmount(totalSum);

        return dto;
    }

    /**
     * Returns the buyer code, supplier code and description for an order or invoice line. A
     * container adds its number to the buyer code; a distinct supplier product supplies the
     * supplier code and description, otherwise the supplier code is null and the container name is
     * appended. Example: product 1001 "Milk" with container 3 "box" and no supplier product gives
     * ("1001_3", null, "Milk (box)").
     */
    @NotNull
    private static Triplet<String, String, String> getBuyerCodeSupplierCodeAndDescription(@NotNull EdiOrderDocument order,
                                                                                          @NotNull AbstractProductWithUnitDocumentItem item,
                                                                                          @Nullable Product itemSupplierProduct) {
        String containerNum = null;
        String containerName = null;
        Guid containerGuid = item.getContainerId();
        // A null or EMPTY id means no container; a container id that cannot be found is only
        // logged, and the line continues without container parts.
        if (containerGuid != null && !Objects.equals(Guid.EMPTY, containerGuid)) {
            Container container = item.getProduct().getContainerById(containerGuid);
            if (container != null) {
                containerNum = container.getNum();
                containerName = container.getName();
            } else {
                LOG.warn.format("Failed to find container with guid=%s for document %s, item num %d", containerGuid, order, item.getNum());
            }
        }

        String buyerCode = item.getProduct().getNum();
        // A supplier product equal to the item's own product is treated as if none were linked.
        if (itemSupplierProduct != null && !Objects.equals(item.getProduct(), itemSupplierProduct)) {
            // The suffix is added only when both numbers are present; a product without a number
            // keeps a null buyer code.
            if (containerNum != null && buyerCode != null) {
                buyerCode = String.format("%s_%s", buyerCode, containerNum);
            }

            String supplierCode = itemSupplierProduct.getNum();

            // The supplier product's name is used without the container name, unlike the branch
            // below.
            String productDescription = itemSupplierProduct.getName();

            return Triplet.with(buyerCode, supplierCode, productDescription);

        } else {
            if (containerNum != null && buyerCode != null) {
                buyerCode = String.format("%s_%s", buyerCode, containerNum);
            }

            String productDescription = item.getProduct().getName();
            if (containerName != null) {
                productDescription = String.format("%s (%s)", productDescription, containerName);
            }

            return Triplet.with(buyerCode, null, productDescription);
        }
    }
}
