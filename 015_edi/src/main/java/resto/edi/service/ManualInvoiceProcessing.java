/*
 * Builds an unsaved incoming invoice from an EDI order, and refuses orders whose EDI status is
 * still CREATED. createInvoice fills the header: new id, supplier, store, operation info, number,
 * comment, and a date from resolveIncomingInvoiceDate. It then picks where the lines come from:
 * confirmed lines when the status is confirmed by the EDI server, otherwise the ordered lines.
 * Both line builders convert EDI amounts and prices into the product's main unit through
 * calculatePrice and KonturHelper, then share fillInvoiceItem for common fields. The due date is
 * set last, from the resolved date and the seller.
 */
package resto.edi.service;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.back.documents.DocumentService;
import resto.back.documents.DocumentType;
import resto.back.store.Container;
import resto.back.store.DocumentHelper;
import resto.back.store.IncomingInvoiceItem;
import resto.back.store.MeasureUnit;
import resto.back.store.Product;
import resto.caller.TerminalSessionImpl;
import resto.db.Guid;
import resto.edi.documents.EdiIncomingInvoice;
import resto.edi.documents.EdiInvoiceStatus;
import resto.edi.documents.EdiOrderDocument;
import resto.edi.documents.EdiOrderItem;
import resto.edi.documents.EdiOrderItemStatus;
import resto.edi.documents.EdiOrderStatus;
import resto.edi.systems.EdiSystemType;
import resto.edi.transfer.parser.KonturHelper;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.localization.generated.RestoServerResources;
import resto.utils.DecimalUtils;
import resto.utils.collect.CollectionsUtil;
import resto.utils.log4j.RestoLogger;

public class ManualInvoiceProcessing {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * @param invoiceDate — дата накладной (поставки)
     */
    @NotNull
    public static EdiIncomingInvoice createInvoice(@NotNull EdiOrderDocument order, @Nullable String number, @Nullable Date invoiceDate) {
        if (order.getEdiStatus() == EdiOrderStatus.CREATED) {
            // нельзя создать накладную из необработанного заказа
            throw DisplayableException.error(RestoServerErrors.ErrorToCreateInvoiceFromUnprocessedOrder, order.getDocumentNumber());
        }

        // Read once from the status; it decides whether lines come from the confirmed fields or
        // the ordered fields of each order line.
        boolean isConfirmedByEdiServer = order.getEdiStatus().isConfirmedByEdiServer();

        EdiIncomingInvoice result = new EdiIncomingInvoice();
        result.setEdiSystem(order.getEdiSystem());

        // A fresh id on each call, so calling twice for one order gives two distinct invoices.
        result.setId(Guid.next());
        result.setProcessingStatus(EdiInvoiceStatus.CREATED);
        result.setEdiOrder(order);
        // The resolved date may differ from the chosen delivery date when that date falls in a
        // closed period.
        result.setDateIncoming(resolveIncomingInvoiceDate(order, invoiceDate));
        result.setSupplier(order.getSeller());
        result.setDefaultStore(order.getStore());
        result.setCreatedInfo(TerminalSessionImpl.getOperationInfo());
        // Modified info is the same object as created info, since the invoice is new in this
        // operation.
        result.setModifiedInfo(result.getCreatedInfo());
        // A caller-supplied number is used as given; only a null number makes the number manager
        // generate one for this invoice.
        result.setDocumentNumber(number == null ? DocumentService.getDocumentNumberManager().generateNew(result) : number);
        // The comment always names the order number, and also includes the order's own comment
        // when it has one.
        if (order.getComment() == null)
            result.setComment(LocalizationUtil.getMessage(RestoServerResources.DOCUMENT_CREATED_BASED_ON_ORDER, order.getDocumentNumber()));
        else
            result.setComment(LocalizationUtil.getMessage(RestoServerResources.DOCUMENT_CREATED_BASED_ON_ORDER_WITH_COMMENT, order.getDocumentNumber(), order.getComment()));

        // позиции накладной
        if (isConfirmedByEdiServer) {
            // This can leave the invoice with no lines when every confirmed line was rejected or
            // had a zero amount.
            createConfirmedInvoiceItems(order, result);

            // если подтвержденных позиций нет, а заказ уже отгружен,
            // накладная создается по строкам заказа без учета поправок
            if (result.getItems().isEmpty() && order.getEdiStatus() == EdiOrderStatus.DESPATCHED) {
                // In this branch, for any status other than DESPATCHED, an invoice with no
                // confirmed lines is returned with no lines.
                createOrderedInvoiceItems(order, result);
            }
        } else {
            createOrderedInvoiceItems(order, result);
        }

        // Computed after the lines and from the already resolved date, so a date moved out of a
        // closed period also shifts the due date.
        result.setDueDate(DocumentHelper.getPaymentDate(result.getDateIncoming(), order.getSeller()));

        return result;
    }

    /**
     * Определяем дату накладной и распределяем дату проведения (если дата накладной в закрытом периоде)
     */
    @NotNull
    private static Date resolveIncomingInvoiceDate(@NotNull EdiOrderDocument order, @Nullable Date invoiceDate) {
        final Date date;

        // Priority is the explicit date, then the confirmed delivery date, then the delivery date,
        // then the operation date. For example, with no invoice date, no confirmed date and a
        // delivery date present, the delivery date is used.
        if (invoiceDate != null) {
            date = invoiceDate;
        } else {
            if (order.getConfirmedDeliveryDate() != null) {
                date = order.getConfirmedDeliveryDate();
            } else if (order.getDeliveryDate() != null) {
                date = order.getDeliveryDate();
            } else {
                date = TerminalSessionImpl.getOpDate();
            }
        }

        // проверить период и распределить дату проводки, если в другом периоде
        return DocumentService.getDocumentProcessingDate(DocumentType.INCOMING_INVOICE, date, date);
    }

    private static void createConfirmedInvoiceItems(@NotNull EdiOrderDocument order, @NotNull EdiIncomingInvoice result) {
        int ordNum = 1;

        // Only ACCEPTED and CHANGED lines are used; lines with any other status never reach the
        // invoice.
        List<EdiOrderItem> orderItems = order.getItems().stream()
                .filter(ediOrderItem -> ediOrderItem.getStatus() == EdiOrderItemStatus.ACCEPTED || ediOrderItem.getStatus() == EdiOrderItemStatus.CHANGED)
                .collect(Collectors.toList());

        for (EdiOrderItem ediOrderItem : orderItems) {
            // The price is taken from the confirmed price fields and the confirmed one-place
            // amount.
            BigDecimal invoicePrice = calculatePrice(order.getEdiSystem().getSystemType(), ediOrderItem, true);

            // A kept line missing any confirmed unit, amount or one-place amount stops invoice
            // creation with a NullPointerException naming the order and line.
            MeasureUnit ediAmountUnit = Objects.requireNonNull(ediOrderItem.getConfirmedEdiAmountUnit(),
                    String.format("Field confirmedEdiAmountUnit must be not null: %s/%s", order, ediOrderItem));
            BigDecimal confirmedAmount = Objects.requireNonNull(ediOrderItem.getConfirmedAmount(),
                    String.format("Field confirmedAmount must be not null: %s/%s", order, ediOrderItem));
            BigDecimal onePlaceAmount = Objects.requireNonNull(ediOrderItem.getConfirmedOnePlaceAmount(),
                    String.format("Field confirmedOnePlaceAmount must be not null: %s/%s", order, ediOrderItem));

            // After the non-null checks this in effect skips zero confirmed amounts, and ordNum is
            // not advanced for them.
            if (DecimalUtils.isNullOrZero(confirmedAmount)) {
                LOG.info(String.format("Ignoring rejected order item: %s/%s", order, ediOrderItem));
                continue;
            }

            // количество накладной рассчитывается по подтвержденному количеству заказа
            final BigDecimal amount = KonturHelper.calculateInvoiceAmountByOrderAmount(
                    ediOrderItem.getProduct(),
                    ediAmountUnit,
                    ediOrderItem.getProduct().getMainUnit(),
                    confirmedAmount,
                    onePlaceAmount);

            // The line is priced and measured in the main unit for both unit arguments, and its
            // VAT-inclusive sum is the confirmed sum with VAT.
            final IncomingInvoiceItem item = new IncomingInvoiceItem(result, ordNum++,
                    ediOrderItem.getProduct(),
                    order.getStore(),
                    invoicePrice,
                    amount, // amount
                    ediOrderItem.getConfirmedSumVAT(),
                    ediOrderItem.getProduct().getMainUnit(),
                    ediOrderItem.getProduct().getMainUnit()
            );
            fillInvoiceItem(item, ediOrderItem, amount);
            // Only the confirmed sum without VAT is copied from the order line here; the price
            // without VAT is left as the item constructor sets it.
            item.setSumWithoutNds(ediOrderItem.getConfirmedSum());
            result.addItem(item);
        }
    }

    /**
     * Takes every order line regardless of status, and keeps the order's own line number as the
     * invoice line number.
     */
    private static void createOrderedInvoiceItems(@NotNull EdiOrderDocument order, @NotNull EdiIncomingInvoice result) {
        for (EdiOrderItem ediOrderItem : order.getItems()) {
            BigDecimal invoicePrice = calculatePrice(order.getEdiSystem().getSystemType(), ediOrderItem, false);

            // Only the EDI unit is null-checked here; the ordered amount and one-place amount are
            // passed to the conversion as they are.
            MeasureUnit ediAmountUnit = Objects.requireNonNull(ediOrderItem.getEdiAmountUnit(),
                    String.format("Field ediAmountUnit of %s (document %s) must be not null",
                            ediOrderItem, order));

            final BigDecimal amount = KonturHelper.calculateInvoiceAmountByOrderAmount(
                    ediOrderItem.getProduct(),
                    ediAmountUnit,
                    ediOrderItem.getProduct().getMainUnit(),
                    ediOrderItem.getAmount(),
                    ediOrderItem.getOnePlaceAmount());

            final IncomingInvoiceItem item = new IncomingInvoiceItem(result, ediOrderItem.getNum(),
                    ediOrderItem.getProduct(),
                    order.getStore(),
                    invoicePrice,
                    amount, // amount
                    ediOrderItem.getSumWithVAT(),
                    ediOrderItem.getProduct().getMainUnit(),
                    ediOrderItem.getProduct().getMainUnit()
            );
            fillInvoiceItem(item, ediOrderItem, amount);
            // Here both price and sum without VAT are copied from the order line, overriding what
            // the constructor set.
            item.setPriceWithoutNds(ediOrderItem.getPrice());
            item.setSumWithoutNds(ediOrderItem.getSum());
            result.addItem(item);
        }
    }

    @NotNull
    private static BigDecimal calculatePrice(@NotNull EdiSystemType type, @NotNull EdiOrderItem ediOrderItem, boolean isConfirmedOrder) {
        Product product = ediOrderItem.getProduct();

        final BigDecimal invoicePrice;

        Container container = ediOrderItem.getContainer();
        MeasureUnit primaryUnit = ediOrderItem.getProduct().getMainUnit();
        // The VAT-inclusive price is preferred, and the price without VAT is the fallback; a null
        // result goes through DecimalUtils.guardNulls.
        BigDecimal price = isConfirmedOrder
                ? DecimalUtils.guardNulls(CollectionsUtil.firstNotNull(ediOrderItem.getConfirmedPriceVAT(), ediOrderItem.getConfirmedPrice()))
                : DecimalUtils.guardNulls(CollectionsUtil.firstNotNull(ediOrderItem.getPriceWithVAT(), ediOrderItem.getPrice()));
        BigDecimal ediPrice = price;
        // The confirmed one-place amount is used on the confirmed path, the ordered one otherwise.
        BigDecimal onePlaceAmount = isConfirmedOrder
                ? ediOrderItem.getConfirmedOnePlaceAmount()
                : ediOrderItem.getOnePlaceAmount();
        // Kontur systems convert the price through KonturHelper, and every other system type goes
        // through EdiHelper.
        if (type == EdiSystemType.KONTUR_EDI_SYSTEM) {
            invoicePrice = KonturHelper.calculateInvoicePriceByEdiPrice(product, container, primaryUnit, ediPrice, onePlaceAmount);
        } else {
            invoicePrice = EdiHelper.calculateInvoicePrice(product, container, primaryUnit, ediPrice, onePlaceAmount);
        }
        return invoicePrice;
    }

    private static void fillInvoiceItem(IncomingInvoiceItem item, EdiOrderItem ediOrderItem, BigDecimal amount) {
        item.setOrderNum(ediOrderItem.getNum());
        // The VAT percent is set only when the product has a tax category; otherwise the
        // constructor's value stays.
        if (ediOrderItem.getProduct().getTaxCategory() != null) {
            item.setNdsPercent(ediOrderItem.getProduct().getTaxCategory().getVatPercent());
        }
        item.setComment(ediOrderItem.getComment());
        item.setSupplierProduct(ediOrderItem.getSupplierProduct());
        // The actual amount equals the converted invoice amount, so a new line starts with no
        // discrepancy against it.
        item.setActualAmount(amount);
        item.setContainerId(ediOrderItem.getContainerId());
    }

}
