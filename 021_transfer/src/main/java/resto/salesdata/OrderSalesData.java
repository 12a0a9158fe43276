package resto.salesdata;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.back.accounting.AggregatorCommissionTransaction;
import resto.back.accounting.OrderPaymentTransaction;
import resto.back.sales.DishDeletionStatus;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.db.ByValue;
import resto.db.DataClass;
import resto.front.order.discount.ItemSaleEventDiscount;

/**
 * The sales of an order: its payment event, the items sold, their discounts, the payments and the
 * commissions of the aggregators. The events are carried by value, as for a server that does not
 * hold them yet.
 */
@DataClass
public class OrderSalesData {

    private ByValue<OrderPaymentEvent> paymentEvent;
    private List<ByValue<ItemSaleEvent>> items = Lists.newArrayList();
    private List<ByValue<ItemSaleEventDiscount>> discounts = Lists.newArrayList();
    private List<ByValue<OrderPaymentTransaction>> payments = Lists.newArrayList();
    private List<ByValue<AggregatorCommissionTransaction>> commissions = Lists.newArrayList();

    /**
     * Leaves the lists empty and the payment event null, so getPaymentEvent fails until the fields
     * are filled in.
     */
    protected OrderSalesData() {
    }

    public OrderSalesData(@NotNull OrderPaymentEvent paymentEvent, @NotNull Collection<ItemSaleEvent> items,
                          @NotNull Collection<ItemSaleEventDiscount> discounts, @NotNull Collection<OrderPaymentTransaction> payments,
                          @NotNull Collection<AggregatorCommissionTransaction> commissions) {
        this.paymentEvent = ByValue.wrap(paymentEvent);
        // Each element is wrapped into this object's own list, so later changes to the argument
        // collections do not reach it.
        items.forEach(item -> this.items.add(ByValue.wrap(item)));
        discounts.forEach(discount -> this.discounts.add(ByValue.wrap(discount)));
        payments.forEach(payment -> this.payments.add(ByValue.wrap(payment)));
        commissions.forEach(commission -> this.commissions.add(ByValue.wrap(commission)));
    }

    @NotNull
    public OrderPaymentEvent getPaymentEvent() {
        return paymentEvent.value();
    }

    @NotNull
    public List<ItemSaleEvent> getItems() {
        // A live view: it unwraps on each access and shows later changes of the list, and it
        // cannot be added to.
        return Lists.transform(items, ByValue::value);
    }

    @NotNull
    public List<OrderPaymentTransaction> getPayments() {
        return Lists.transform(payments, ByValue::value);
    }

    /** Whether the order was written off (paid by a write-off payment type) rather than sold. */
    public boolean isWriteoffOrder() {
        return getPaymentEvent().isWriteoff();
    }

    /**
     * Sets the sums of the order from its items that are not deleted: the sum before and after the
     * discounts.
     */
    public void recomputeAggregatedSums() {
        // Both sums start at zero, so an order with no items, or with only deleted ones, gets zero
        // for both.
        BigDecimal sumWithoutDiscount = BigDecimal.ZERO;
        BigDecimal sumAfterDiscount = BigDecimal.ZERO;
        for (ItemSaleEvent item : getItems()) {
            // An item with any other deletion status is left out of both sums.
            if (item.getDeletedWithWriteoff() == DishDeletionStatus.NOT_DELETED) {
                sumWithoutDiscount = sumWithoutDiscount.add(item.getDishSum());
                sumAfterDiscount = sumAfterDiscount.add(item.getDishDiscountSum());
            }
        }
        // The sums are written into the payment event itself and replace what it held.
        getPaymentEvent().setSumWithoutDiscount(sumWithoutDiscount);
        getPaymentEvent().setSumAfterDiscount(sumAfterDiscount);
    }
}
