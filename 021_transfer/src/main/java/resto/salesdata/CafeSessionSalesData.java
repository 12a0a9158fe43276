package resto.salesdata;

import resto.back.accounting.OrderPaymentTransaction;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.db.Guid;
import resto.RestoException;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.back.employees.PayInOutEvent;
import resto.back.sales.CloseSessionEvent;
import resto.db.ByValue;
import resto.db.DataClass;

/**
 * The sales of a closed cash session: its close event, its orders and its pay-ins and pay-outs,
 * carried by value as {@link OrderSalesData} is.
 */
@DataClass
public class CafeSessionSalesData {

    /**
     * Wrapped in ByValue so the event travels with its data, not as a reference.
     */
    private ByValue<CloseSessionEvent> sessionEvent;
    private List<OrderSalesData> orders = Lists.newArrayList();
    private List<ByValue<PayInOutEvent>> payInOutEvents = Lists.newArrayList();

    protected CafeSessionSalesData() {
    }

    public CafeSessionSalesData(@NotNull CloseSessionEvent sessionEvent, @NotNull Collection<OrderSalesData> orders) {
        this.sessionEvent = ByValue.wrap(sessionEvent);
        this.orders.addAll(orders);
    }

    @NotNull
    public CloseSessionEvent getSessionEvent() {
        return sessionEvent.value();
    }

    @NotNull
    public List<OrderSalesData> getOrders() {
        return orders;
    }

    @NotNull
    public List<PayInOutEvent> getPayInOutEvents() {
        // A Guava view that unwraps on each read. Adding to it throws.
        return Lists.transform(payInOutEvents, ByValue::value);
    }

    public void setPayInOutEventsn(@NotNull Collection<PayInOutEvent> payInOutEvents) {
        // Replaces the list, so events set before are dropped, not merged.
        this.payInOutEvents = Lists.newArrayList();
        payInOutEvents.forEach(event -> this.payInOutEvents.add(ByValue.wrap(event)));
    }

    /** Sets the sums of each order from its items. */
    public void recomputeAggregatedSums() {
        for (OrderSalesData order : orders) {
            order.recomputeAggregatedSums();
        }
    }

    /**
     * Checks that the data holds together before it is saved: the session is closed (has a session
     * id), and every order, item sale and payment belongs to that session and to its order.
     */
    public void validate() {
        CloseSessionEvent event = getSessionEvent();
        Guid sessionId = event.getSessionId();
        // Checked first, since every order is compared with this id.
        if (sessionId == null) {
            throw RestoException.format("Session %s has no session id", event);
        }
        for (OrderSalesData order : getOrders()) {
            OrderPaymentEvent payment = order.getPaymentEvent();
            // A payment with a null session id fails here too, because sessionId is non-null.
            if (!sessionId.equals(payment.getSessionId())) {
                throw RestoException.format("Order %s does not belong to session %s", payment, sessionId);
            }
            for (ItemSaleEvent item : order.getItems()) {
                // Items and payments must carry the order id of the order's payment event. With no
                // orders, only the session id is checked.
                if (!payment.getOrderId().equals(item.getOrderId())) {
                    throw RestoException.format("Item %s does not belong to order %s", item, payment.getOrderId());
                }
            }
            for (OrderPaymentTransaction transaction : order.getPayments()) {
                if (!payment.getOrderId().equals(transaction.getOrderId())) {
                    throw RestoException.format("Payment %s does not belong to order %s", transaction, payment.getOrderId());
                }
            }
        }
    }
}
