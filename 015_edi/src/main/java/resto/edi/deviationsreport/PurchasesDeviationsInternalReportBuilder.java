/*
 * Turns production orders into one row per order item, comparing ordered amounts with what came
 * through internal transfers or outgoing and incoming invoices. For each order, build first
 * collects items of processed linked transfers and outgoing invoices, plus items of each outgoing
 * invoice's processed incoming invoice, into maps keyed by product and container. It then walks
 * the order items, looks each key up in those maps, derives the amount deviation and its
 * percentage, checks the order header and creates the row. An optional filter decides which rows
 * are returned; nothing is kept between calls apart from the order list.
 */
package resto.edi.deviationsreport;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.documents.DocumentStatus;
import resto.back.store.AbstractInvoiceItem;
import resto.back.store.AbstractProductDocumentItem;
import resto.back.store.IncomingInvoice;
import resto.back.store.IncomingInvoiceItem;
import resto.back.store.InternalTransfer;
import resto.back.store.InternalTransferItem;
import resto.back.store.OutgoingInvoice;
import resto.back.store.OutgoingInvoiceItem;
import resto.chain.production.ProductContainerKey;
import resto.chain.production.ProductionOrderDocument;
import resto.chain.production.ProductionOrderItem;
import resto.chain.production.ProductionOrderLinkedDocument;
import resto.db.Guid;
import resto.utils.DecimalUtils;
import resto.utils.Functions;

public class PurchasesDeviationsInternalReportBuilder {

    /**
     * Stored as given, without a copy; build iterates it on every call.
     */
    @NotNull
    private List<ProductionOrderDocument> orders;

    public PurchasesDeviationsInternalReportBuilder(@NotNull List<ProductionOrderDocument> orders) {
        this.orders = orders;
    }

    /**
     * Rows come out in order-then-item sequence; an item is dropped when its ordered amount is
     * zero, when its order has no processed transfer or outgoing invoice, or when the filter
     * rejects it. A bad order header throws RestoException and discards the rows built so far.
     */
    @NotNull
    public List<PurchasesDeviationsReportInternalItem> build(@Nullable Set<OrderDeviationType> deviationFilter) {
        List <PurchasesDeviationsReportInternalItem> result = new ArrayList<>();

        for (ProductionOrderDocument orderDocument : orders) {

            // Reset per order; if several processed documents of one kind are linked, each
            // variable ends up holding the last one seen, while the maps below collect items from
            // all of them.
            InternalTransfer internalTransfer = null;
            OutgoingInvoice outgoingInvoice = null;
            IncomingInvoice incomingInvoice = null;

            // Keyed by product and container so each order item finds its matching lines; one key
            // may gather items from several documents.
            Map<ProductContainerKey, Collection<InternalTransferItem>> internalTransferItemsMap = new HashMap<>();
            Map<ProductContainerKey, Collection<OutgoingInvoiceItem>> outgoingInvoiceItemsMap = new HashMap<>();
            Map<ProductContainerKey, Collection<IncomingInvoiceItem>> incomingInvoiceItemsMap = new HashMap<>();

            // сгруппировать позиции проведённых связанных документов по товару и фасовке
            for (ProductionOrderLinkedDocument linkedDocument : orderDocument.getLinkedDocuments(false)) {
                // Documents in any other status contribute neither items nor the document
                // reference.
                if (linkedDocument.getStatus() != DocumentStatus.PROCESSED) {
                    continue;
                }
                if (linkedDocument instanceof InternalTransfer) {
                    internalTransfer = (InternalTransfer) linkedDocument;
                    for (InternalTransferItem internalTransferItem : internalTransfer.getItems()) {
                        ProductContainerKey productContainerKey = internalTransferItem.getProductContainerKey();
                        internalTransferItemsMap.computeIfAbsent(productContainerKey, v -> new ArrayList<>())
                                .add(internalTransferItem);
                    }
                } else if (linkedDocument instanceof OutgoingInvoice) {
                    outgoingInvoice = (OutgoingInvoice) linkedDocument;
                    for (OutgoingInvoiceItem outgoingInvoiceItem : outgoingInvoice.getItems()) {
                        ProductContainerKey productContainerKey = outgoingInvoiceItem.getProductContainerKey();
                        outgoingInvoiceItemsMap.computeIfAbsent(productContainerKey, v -> new ArrayList<>())
                                .add(outgoingInvoiceItem);
                    }
                    // The incoming invoice is reached through the outgoing invoice, not the linked
                    // list, and its items count only when it is processed itself.
                    incomingInvoice = outgoingInvoice.getLinkedIncomingInvoice();
                    if (incomingInvoice != null && incomingInvoice.getStatus() == DocumentStatus.PROCESSED) {
                        for (IncomingInvoiceItem incomingInvoiceItem : incomingInvoice.getItems()) {
                            ProductContainerKey productContainerKey = incomingInvoiceItem.getProductContainerKey();
                            incomingInvoiceItemsMap.computeIfAbsent(productContainerKey, v -> new ArrayList<>())
                                    .add(incomingInvoiceItem);
                        }
                    }
                }
            }

            // проинициализировать все отчетные строки для учета на случай, когда по позиции заказа не пришли документы
            for (ProductionOrderItem orderItem : orderDocument.getItems()) {
                // Skipping zero amounts also keeps the percentage division below from dividing by
                // zero.
                if (DecimalUtils.isZero(orderItem.getAmount())) {
                    continue;
                }
                ProductContainerKey productContainerKey = orderItem.getProductContainerKey();
                Collection<InternalTransferItem> internalTransferItems =
                        internalTransferItemsMap.get(productContainerKey);
                Collection<OutgoingInvoiceItem> outgoingInvoiceItems =
                        outgoingInvoiceItemsMap.get(productContainerKey);
                Collection<IncomingInvoiceItem> incomingInvoiceItems =
                        incomingInvoiceItemsMap.get(productContainerKey);

                // Checked per item but depends only on the order: with neither document processed,
                // no item of this order yields a row.
                if (internalTransfer == null && outgoingInvoice == null) {
                    // за заказом нет расходной накладной или внутреннего перемещения
                    continue;
                }
                BigDecimal incomingAmount = null;
                // A transfer takes precedence: when both maps hold the key, only transfer amounts
                // count, summed with getAmount, whereas incoming invoice items are summed with
                // getActualAmount.
                if (internalTransferItems != null) {
                    // по позиции было перемещение
                    incomingAmount = Functions.sum(internalTransferItems, AbstractProductDocumentItem::getAmount);
                } else if (incomingInvoiceItems != null) {
                    // по позиции пришла входящая накладная
                    incomingAmount = Functions.sum(incomingInvoiceItems, AbstractInvoiceItem::getActualAmount);
                }
                // Received minus ordered, or just minus ordered when nothing matched. Example:
                // ordered 10, transfer items 8 and 1 give 9 and a deviation of -1; with no
                // matching items the deviation is -10.
                final BigDecimal deviationAmount = incomingAmount == null
                        ? orderItem.getAmount().negate() : incomingAmount.subtract(orderItem.getAmount());

                // Deviation as a share of the ordered amount times 100: -1 over 10 gives -10, and
                // a fully missing delivery gives -100.
                BigDecimal deviationPercent = DecimalUtils.DEFAULT_DECIMAL_STRATEGY.multiply(
                        DecimalUtils.DEFAULT_DECIMAL_STRATEGY.divide(deviationAmount, orderItem.getAmount()), BigDecimal.valueOf(100));
                // Exactly one source must be set on the order; both null or both set aborts the
                // whole build.
                if ((orderItem.getDocument().getStoreFrom() == null && orderItem.getDocument().getSupplier() == null)
                    || (orderItem.getDocument().getStoreFrom() != null && orderItem.getDocument().getSupplier() != null)) {
                    throw RestoException.format("Only one StoreFrom or Supplier must be defined for ProductionOrderItem with id: %s", orderItem.getId());
                }
                if (orderItem.getDocument().getDepartment() == null) {
                    throw RestoException.format("Department is not defined for ProductionOrderItem with id: %s", orderItem.getId());
                }

                // Document fields stay null when that document or its items are absent, and a null
                // container becomes Guid.EMPTY; the per-document sums repeat the lookups above.
                PurchasesDeviationsReportInternalItem reportItem = new PurchasesDeviationsReportInternalItem(
                        orderItem.getDocument().getId(),
                        orderItem.getDocument().getDocumentNumber(),
                        orderItem.getDocument().getDateIncoming(),
                        orderItem.getDocument().getStoreFrom(),
                        orderItem.getDocument().getSupplier(),
                        orderItem.getDocument().getDepartment(),
                        orderItem.getProduct(),
                        orderItem.getAmount(),
                        orderItem.getContainerId() == null ? Guid.EMPTY : orderItem.getContainerId(),
                        internalTransfer == null ? null : internalTransfer.getId(),
                        internalTransfer == null ? null : internalTransfer.getDocumentNumber(),
                        internalTransferItems == null ? null : Functions.sum(internalTransferItems, AbstractProductDocumentItem::getAmount),
                        outgoingInvoice == null ? null : outgoingInvoice.getId(),
                        outgoingInvoice == null ? null : outgoingInvoice.getDocumentNumber(),
                        outgoingInvoiceItems == null ? null : Functions.sum(outgoingInvoiceItems, AbstractProductDocumentItem::getAmount),
                        incomingInvoice == null ? null : incomingInvoice.getId(),
                        incomingInvoice == null ? null : incomingInvoice.getDocumentNumber(),
                        incomingInvoiceItems == null ? null : Functions.sum(incomingInvoiceItems, AbstractInvoiceItem::getActualAmount),
                        deviationAmount,
                        deviationPercent
                );

                // A null filter keeps every row. Any other filter keeps a row only if it equals
                // exactly the set holding AMOUNT alone and the deviation is non-zero, so a filter
                // such as AMOUNT with PRICE, or DATE alone, returns no rows at all.
                if (deviationFilter != null) {
                    // при заданном фильтре в отчет попадают только ненулевые отклонения по количеству
                    if (!deviationFilter.equals(Collections.singleton(OrderDeviationType.AMOUNT)) ||
                            reportItem.getDeviationAmount() == null || DecimalUtils.isZero(reportItem.getDeviationAmount())) {
                        continue;
                    }
                }

                result.add(reportItem);
            }
        }
        return result;
    }
}
