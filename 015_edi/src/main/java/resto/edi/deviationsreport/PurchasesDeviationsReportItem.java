/*
 * Accumulates one order line for a product-container key: the ordered amount grows through
 * addOrderedAmount and receipts are attached through receive. The deviation checks compare the
 * ordered date, amount and price against those receipts. Items count as fake when they carry no
 * real order data, and receipts can be fake too. The date and price checks skip fake items and
 * fake receipts, while the amount check only requires at least one non-fake receipt.
 */
package resto.edi.deviationsreport;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.production.ProductContainerKey;
import resto.db.DataClass;
import resto.edi.documents.EdiOrderDocument;

import static java.math.BigDecimal.ZERO;
import static resto.utils.DateUtils.copyDate;
import static resto.utils.DateUtils.truncateToDay;
import static resto.utils.DecimalUtils.areEqual;

@DataClass
public class PurchasesDeviationsReportItem {

    @NotNull
    private EdiOrderDocument order;
    /**
     * Null is allowed here and is one of the three conditions that mark the item as fake.
     */
    @Nullable
    private Date orderDate;
    @NotNull
    private ProductContainerKey productContainerKey;
    @org.hibernate.validator.NotNull
    @NotNull
    private BigDecimal orderPrice;
    @org.hibernate.validator.NotNull
    @NotNull
    private BigDecimal orderPriceWithVat;
    /**
     * Starts at zero so that addOrderedAmount can sum into it without a null check.
     */
    @org.hibernate.validator.NotNull
    @NotNull
    private BigDecimal orderAmount = BigDecimal.ZERO;
    @NotNull
    private final List<PurchasesDeviationsReportReceivedItem> receivedPurchases = Lists.newArrayList();

    /**
     * Leaves order, key, prices and date null; only orderAmount and the receipt list are
     * initialised.
     */
    protected PurchasesDeviationsReportItem() {
    }

    public PurchasesDeviationsReportItem(@NotNull EdiOrderDocument order,
                                         @Nullable Date orderDate,
                                         @NotNull ProductContainerKey productContainerKey,
                                         @NotNull BigDecimal orderPrice,
                                         @NotNull BigDecimal orderPriceWithVat) {
        this.order = order;
        this.orderDate = copyDate(orderDate);
        // Truncation is applied to the copy and only when a date was given, so a null order date
        // stays null.
        if (this.orderDate != null)
            this.orderDate = truncateToDay(this.orderDate);
        this.productContainerKey = productContainerKey;
        this.orderPrice = orderPrice;
        this.orderPriceWithVat = orderPriceWithVat;
    }

    public void addOrderedAmount(@NotNull BigDecimal amount) {
        // Ordered amounts add up, for example 4 then 6 gives 10. A negative argument lowers the
        // total.
        this.orderAmount = this.orderAmount.add(amount);
    }

    public void receive(@NotNull PurchasesDeviationsReportReceivedItem receivedPurchase) {
        this.receivedPurchases.add(receivedPurchase);
    }

    @NotNull
    private BigDecimal getReceivedAmount() {
        return this.receivedPurchases.stream()
                .map(PurchasesDeviationsReportReceivedItem::getAmount)
                .reduce(ZERO, BigDecimal::add);
    }

    @NotNull
    public BigDecimal getUnreceivedAmount() {
        return this.orderAmount.subtract(getReceivedAmount());
    }

    public boolean isOrderedAmountReceived() {
        // Also true when nothing was ordered and nothing received, since 0 compared with 0 is not
        // below zero.
        return this.getReceivedAmount().compareTo(this.orderAmount) >= 0;
    }

    public boolean hasNoReceives() {
        // allMatch on an empty list is true, so an item with no receipts at all also reports no
        // receives.
        return this.receivedPurchases.stream()
                .allMatch(PurchasesDeviationsReportReceivedItem::isFake);
    }

    public boolean hasDeviationsOf(OrderDeviationType deviationType) {
        // A null deviation type makes the switch throw NullPointerException before any case is
        // checked.
        switch (deviationType) {
            case DATE:
                // Compares by Date.equals, which is exact to the millisecond, so a receipt date
                // only matches if it carries the same time of day as the truncated order date.
                return !this.isFake()
                        && this.orderDate != null
                        && this.receivedPurchases.stream().anyMatch(
                                receivedPurchase ->
                                        !receivedPurchase.isFake()
                                                && !this.orderDate.equals(receivedPurchase.getDate()));
            case AMOUNT:
                // The item's own fakeness is not checked here. With 10 ordered and 7 received
                // there is a deviation; with 10 and 10 there is none.
                return !this.hasNoReceives()
                        && !areEqual(this.orderAmount, this.getReceivedAmount());
            case PRICE:
                // Each non-fake receipt's price is compared against the price without VAT, not
                // against orderPriceWithVat.
                return !this.isFake()
                        && this.receivedPurchases.stream().anyMatch(
                                receivedPurchase ->
                                        !receivedPurchase.isFake()
                                                && !areEqual(this.orderPrice, receivedPurchase.getPrice()));
            default:
                throw new IllegalStateException("Unsupported deviation type: " + deviationType);
        }
    }

    // An item with zero price, zero amount and no order date is a placeholder without a real order line
    private boolean isFake() {
        // Fakeness is evaluated on each call, so an item stops being fake once addOrderedAmount
        // makes the ordered amount non-zero.
        return areEqual(this.orderPrice, ZERO)
                && areEqual(this.orderAmount, ZERO)
                && this.orderDate == null;
    }

    @NotNull
    public EdiOrderDocument getOrder() {
        return order;
    }

    @NotNull
    public ProductContainerKey getProductContainerKey() {
        return productContainerKey;
    }

    @NotNull
    public BigDecimal getOrderPrice() {
        return orderPrice;
    }

    @NotNull
    public BigDecimal getOrderPriceWithVat() {
        return orderPriceWithVat;
    }

    @Nullable
    public Date getOrderDate() {
        return orderDate;
    }

    @NotNull
    public BigDecimal getOrderAmount() {
        return orderAmount;
    }

    @NotNull
    public List<PurchasesDeviationsReportReceivedItem> getReceivedPurchases() {
        // Returns the internal list itself, so a caller that adds or removes entries changes the
        // received sums and all the deviation checks above.
        return receivedPurchases;
    }

}
