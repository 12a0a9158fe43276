/*
 * Builds a purchases deviations report for one EDI order by pairing its ordered lines with lines
 * from its incoming invoices. Order items are grouped by product and container, then by price
 * without VAT; invoice items by product and container, then by price with VAT and invoice date.
 * For every product key found on either side, build hands both groups to PurchasesMatcher and
 * finally returns all ordered-side report items flattened into one list.
 */
package resto.edi.deviationsreport;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import resto.back.store.Container;
import resto.back.store.IncomingInvoiceItem;
import resto.chain.production.ProductContainerKey;
import resto.edi.documents.EdiIncomingInvoice;
import resto.edi.documents.EdiOrderDocument;
import resto.edi.documents.EdiOrderItem;
import resto.utils.DecimalUtils;
import resto.utils.Pair;

public class PurchasesDeviationsReportBuilder {

    @NotNull
    private final EdiOrderDocument order;

    @NotNull
    private final Set<EdiIncomingInvoice> invoices;

    public PurchasesDeviationsReportBuilder(
            @NotNull EdiOrderDocument order,
            @NotNull Set<EdiIncomingInvoice> invoices
    ) {
        this.order = order;
        this.invoices = invoices;
    }

    /**
     * Result order follows hash map iteration and is not sorted by product or price.
     */
    public List<PurchasesDeviationsReportItem> build() {
        Map<ProductContainerKey, List<PurchasesDeviationsReportItem>> orderedPurchasesByProduct =
                getOrderedPurchases();
        Map<ProductContainerKey, List<PurchasesDeviationsReportReceivedItem>> receivedPurchasesByProduct =
                getReceivedPurchases();

        HashSet<ProductContainerKey> products = Sets.newHashSet(orderedPurchasesByProduct.keySet());
        products.addAll(receivedPurchasesByProduct.keySet());

        for (ProductContainerKey productContainerKey : products) {
            // computeIfAbsent stores an empty list for products received but never ordered, so any
            // items the matcher adds to it end up in the returned list.
            List<PurchasesDeviationsReportItem> productOrderedPurchases = orderedPurchasesByProduct
                    .computeIfAbsent(productContainerKey, k -> Lists.newArrayList());
            // Null for a product that was ordered but not received; the matcher gets that null as
            // is.
            List<PurchasesDeviationsReportReceivedItem> productReceivedPurchases =
                    receivedPurchasesByProduct.get(productContainerKey);

            new PurchasesMatcher(
                    this.order,
                    productContainerKey,
                    productOrderedPurchases,
                    productReceivedPurchases
            ).match();
        }

        return orderedPurchasesByProduct.values().stream()
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /** Строит список позиций заказа, сгруппированный по алгоритму
     * - Позиции, по которым указан один и тот же товар и цена без НДС, суммируются
     * - По заказу по одному и тому же товару могут быть позиции с разными ценами.
     */
    private Map<ProductContainerKey, List<PurchasesDeviationsReportItem>> getOrderedPurchases() {
        // The inner map is keyed by BigDecimal, whose equals compares scale, so prices 10.0 and
        // 10.00 form separate groups.
        Map<ProductContainerKey, Map<BigDecimal, PurchasesDeviationsReportItem>> orderedPurchasesMap =
                Maps.newHashMap();

        for (EdiOrderItem item : this.order.getItems()) {
            ProductContainerKey productContainerKey = new ProductContainerKey(item.getProduct(), item.getContainerId());

            BigDecimal priceWithoutVat = DecimalUtils.guardNulls(item.getPrice());
            BigDecimal priceWithVat = DecimalUtils.guardNulls(item.getPriceWithVAT());

            Map<BigDecimal, PurchasesDeviationsReportItem> productPurchases = orderedPurchasesMap
                    .computeIfAbsent(productContainerKey, k -> Maps.newHashMap());

            // Lines with the same price merge: lines of 5 and 3 at price 10 give one item ordered
            // 8, while a line at 12 gets its own item. The VAT price is kept from the first line
            // of each group.
            productPurchases
                    .computeIfAbsent(
                            priceWithoutVat,
                            k -> new PurchasesDeviationsReportItem(
                                    order, order.getDeliveryDate(), productContainerKey, priceWithoutVat, priceWithVat
                            )
                    )
                    .addOrderedAmount(item.getAmount());
        }

        return orderedPurchasesMap
                .entrySet()
                .stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> Lists.newArrayList(e.getValue().values())));
    }

    /** Строит список пришедших позиций поставок, сгруппированный по алгоритму
     * - Позиции с одним и тем же товаром, одной ценой с НДС и одной датой поставки суммируются
     * - По заказу по одному и тому же товару могут быть позиции поставок с разными ценами.
     */
    private Map<ProductContainerKey, List<PurchasesDeviationsReportReceivedItem>> getReceivedPurchases() {
        // Per product, the same price delivered on two dates gives two received items.
        Map<ProductContainerKey, Map<Pair<BigDecimal, Date>, PurchasesDeviationsReportReceivedItem>>
                receivedPurchasesMap = Maps.newHashMap();

        // Invoices come from a Set, so which item opens a group, and thus fixes its price without
        // VAT, follows the set's iteration order.
        for (EdiIncomingInvoice invoice : this.invoices) {
            Date date = invoice.getDateIncoming();

            for (IncomingInvoiceItem item : invoice.getItems()) {
                BigDecimal priceWithVat = item.getPrice();
                BigDecimal priceWithoutVat = item.getPriceWithoutNds();

                Map<Pair<BigDecimal, Date>, PurchasesDeviationsReportReceivedItem> productPurchases =
                        receivedPurchasesMap.computeIfAbsent(
                                new ProductContainerKey(item.getProduct(), item.getContainerId()),
                                k -> Maps.newHashMap()
                        );

                // With a container the amount is divided by its count, e.g. 12 with a count of 6
                // gives 2; without one the amount is taken unchanged. Ordered amounts are not
                // converted this way.
                Container container = item.getContainer();
                BigDecimal amount = container == null
                        ? item.getAmount()
                        : DecimalUtils.MATH_AMOUNT_STRATEGY.divide(item.getAmount(), container.getCount());

                // Each group starts at zero and accumulates through addAmount, which also receives
                // the invoice the amount came from.
                productPurchases
                        .computeIfAbsent(
                                new Pair<>(priceWithVat, date),
                                k -> new PurchasesDeviationsReportReceivedItem(
                                        BigDecimal.ZERO,
                                        priceWithoutVat,
                                        priceWithVat,
                                        date
                                )
                        )
                        .addAmount(amount, invoice);
            }
        }

        return receivedPurchasesMap
                .entrySet()
                .stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> Lists.newArrayList(e.getValue().values())));
    }
}
