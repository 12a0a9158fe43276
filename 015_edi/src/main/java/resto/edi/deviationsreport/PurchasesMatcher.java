/*
 * Matches the received quantities of one product against its ordered quantities within one order,
 * and changes both given lists as it goes. match sorts the received items by priority, then runs
 * up to three greedy passes: equal price, equal remaining amount, then filling each short order
 * item in priority order, splitting a received item when it exceeds the need. When a pass leaves
 * no order item short, or after the last pass, leftover received items are gathered into one extra
 * zero-ordered item. Only after the last pass do order items with nothing received get a fake
 * empty receipt.
 */
package resto.edi.deviationsreport;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.production.ProductContainerKey;
import resto.edi.documents.EdiOrderDocument;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;

class PurchasesMatcher {
    /**
     * Supplies the delivery date that orders the received items, and is passed to the extra
     * unordered item.
     */
    @NotNull
    private EdiOrderDocument order;

    /**
     * Used only to build the extra unordered item.
     */
    @NotNull
    private ProductContainerKey productContainerKey;

    /**
     * The caller's list; the extra unordered item is appended to it.
     */
    @NotNull
    private List<PurchasesDeviationsReportItem> orderedPurchases;

    /**
     * Sorted in place and shrunk as items are matched; whatever remains at the end is treated as
     * unordered.
     */
    @NotNull
    private List<PurchasesDeviationsReportReceivedItem> receivedPurchases;

    public PurchasesMatcher(
            @NotNull EdiOrderDocument order,
            @NotNull ProductContainerKey productContainerKey,
            @NotNull List<PurchasesDeviationsReportItem> orderedPurchases,
            @Nullable List<PurchasesDeviationsReportReceivedItem> receivedPurchases
    ) {
        this.order = order;
        this.productContainerKey = productContainerKey;
        this.orderedPurchases = orderedPurchases;
        // A null list becomes an empty one, so every pass and addUnorderedRecords run without null
        // checks.
        this.receivedPurchases = receivedPurchases == null ? Lists.newArrayList() : receivedPurchases;
    }

    /**
     * Сопоставление сделано простое - из нескольких позиций выбирается каким-то образом лучшая по соотношению
     * 2-х его параметров, но сам алгоритм жадный - не учитывает возможные другие оптимальные в рамках остальных
     * пар варианты и не ставит цель в ходе алгоритма оптимально подобрать во всех парах поставок сразу
     */
    public void match() {
        // получаем поставки в порядке приоритета для прихода
        // новый список делать не нужно - исходный она сама в порядке приоритета отсортирует
        Collections.sort(receivedPurchases, new ReceivedPurchaseComparator(order.getDeliveryDate()));

        // When no order item is short from the start, for example with an empty order list, every
        // received item goes straight to the unordered record.
        if (getUnmatchedPurchases().isEmpty()) {
            addUnorderedRecords();
            return;
        }

        // проверка 1: совпадение по цене
        for (PurchasesDeviationsReportItem orderedPurchase : orderedPurchases) {
            // Matches are collected first because removing from receivedPurchases while streaming
            // it would break the traversal. Every item with the order's price is taken, whatever
            // its amount.
            List<PurchasesDeviationsReportReceivedItem> receivedPurchasesWithSamePrice = receivedPurchases.stream()
                    .filter(rp -> DecimalUtils.areEqual(rp.getPrice(), orderedPurchase.getOrderPrice()))
                    .collect(Collectors.toList());
            for (PurchasesDeviationsReportReceivedItem receivedPurchaseWithSamePrice : receivedPurchasesWithSamePrice) {
                orderedPurchase.receive(receivedPurchaseWithSamePrice);
                receivedPurchases.remove(receivedPurchaseWithSamePrice);
            }
        }

        if (getUnmatchedPurchases().isEmpty()) {
            addUnorderedRecords();
            return;
        }

        // проверка 2: совпадение по остатку неполученных позиций, различие только в цене
        for (PurchasesDeviationsReportItem orderedPurchase : getUnmatchedPurchases()) {
            // findFirst takes the highest-priority item because the list is already sorted.
            // getUnmatchedPurchases returns a new list, so receiving here does not disturb the
            // loop.
            PurchasesDeviationsReportReceivedItem receivedPurchaseWithSameAmount = receivedPurchases.stream()
                    .filter(rp -> DecimalUtils.areEqual(rp.getAmount(), orderedPurchase.getUnreceivedAmount()))
                    .findFirst()
                    .orElse(null);
            if (receivedPurchaseWithSameAmount != null) {
                orderedPurchase.receive(receivedPurchaseWithSameAmount);
                receivedPurchases.remove(receivedPurchaseWithSameAmount);
            }
        }

        if (getUnmatchedPurchases().isEmpty()) {
            addUnorderedRecords();
            return;
        }

        // проверка 3: перебираем все поставки
        for (PurchasesDeviationsReportItem orderedPurchase : getUnmatchedPurchases()) {
            // A fresh iterator for each order item lets a partly consumed received item serve the
            // next order item.
            Iterator<PurchasesDeviationsReportReceivedItem> receivedPurchaseIterator = receivedPurchases.iterator();
            while (!orderedPurchase.isOrderedAmountReceived() && receivedPurchaseIterator.hasNext()) {
                PurchasesDeviationsReportReceivedItem receivedPurchase = receivedPurchaseIterator.next();
                BigDecimal unreceivedAmount = orderedPurchase.getUnreceivedAmount();
                // Example: with 5 still needed and an item of 8, the else branch hands over a new
                // item of 5 carrying the same invoices, and the original keeps 3; an item of 4 is
                // taken whole and removed.
                if (unreceivedAmount.compareTo(receivedPurchase.getAmount()) >= 0) {
                    orderedPurchase.receive(receivedPurchase);
                    receivedPurchaseIterator.remove();
                } else {
                    orderedPurchase.receive(receivedPurchase.subtractAmount(unreceivedAmount));
                }
            }
        }

        // Unordered records go first, so the extra item already holds receipts and gets no fake
        // receipt in addUnreceivedRecords.
        addUnorderedRecords();
        addUnreceivedRecords();
    }

    /**
     * Возвращает заказанные позиции, количество по которым получено не полностью
     */
    private Collection<PurchasesDeviationsReportItem> getUnmatchedPurchases() {
        return orderedPurchases.stream()
                .filter(orderedPurchase -> !orderedPurchase.isOrderedAmountReceived())
                .collect(Collectors.toList());
    }

    /**
     * Добавляет позицию с полученными позициями, но с нулевым заказом (дополнительные приходы)
     */
    private void addUnorderedRecords() {
        if (receivedPurchases.isEmpty()) {
            return;
        }

        // Zero ordered amounts make all remaining receipts show up as extra deliveries.
        PurchasesDeviationsReportItem unorderedPurchase = new PurchasesDeviationsReportItem(
                order, null, productContainerKey,
                BigDecimal.ZERO, BigDecimal.ZERO
        );
        receivedPurchases.forEach(unorderedPurchase::receive);
        orderedPurchases.add(unorderedPurchase);
    }

    /**
     * Добавляет фейковое получение в заказанные позиции, по которым ничего не получено
     */
    private void addUnreceivedRecords() {
        // The fake receipt has zero amount, zero prices and no date, which is exactly what isFake
        // detects.
        orderedPurchases.stream()
                .filter(orderedPurchase -> orderedPurchase.getReceivedPurchases().isEmpty())
                .forEach(orderedPurchase -> orderedPurchase.receive(
                        new PurchasesDeviationsReportReceivedItem(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, null)));
    }

    private static class ReceivedPurchaseComparator implements Comparator<PurchasesDeviationsReportReceivedItem> {
        @Nullable
        private LocalDate orderDate;

        public ReceivedPurchaseComparator(@Nullable Date orderDate) {
            // A missing delivery date switches the comparator to amount-only ordering.
            this.orderDate = orderDate == null ?
                    null :
                    resto.utils.DateUtils.toLocalDate(orderDate);
        }

        private static int compareAmounts(PurchasesDeviationsReportReceivedItem record1, PurchasesDeviationsReportReceivedItem record2) {
            // The arguments are swapped so that larger amounts sort first.
            return record2.getAmount().compareTo(record1.getAmount()); // по убыванию
        }

        /**
         * Приоритеты при наличии даты заказа:
         * 1. поставки с датой, совпадающей с датой заказа, по убыванию количества
         * 2. прочие поставки по убыванию количества
         *
         * Без даты заказа - только по убыванию количества
         */
        @Override
        public int compare(@NotNull PurchasesDeviationsReportReceivedItem record1, @NotNull PurchasesDeviationsReportReceivedItem record2) {
            if (orderDate == null) {
                return compareAmounts(record1, record2);
            }

            // With an order date set, every received item must carry a date, or requireNonNull
            // throws NullPointerException. Example with order date D: (D,2), (other,10), (D,5)
            // sort to (D,5), (D,2), (other,10).
            LocalDate date1 = DateUtils.toLocalDate(Objects.requireNonNull(record1.getDate()));
            LocalDate date2 = DateUtils.toLocalDate(Objects.requireNonNull(record2.getDate()));
            int c1 = date1.compareTo(orderDate);
            int c2 = date2.compareTo(orderDate);
            if (c1 == 0) {
                return c2 == 0 ? compareAmounts(record1, record2) : -1;
            }
            if (c2 == 0) {
                return 1;
            }
            return compareAmounts(record1, record2);
        }
    }
}
