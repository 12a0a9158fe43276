/*
 * Looks up order payment events by order id or by session id through criteria queries. The two
 * collection methods hand PropertyUtil.split1 a query over one part of the ids at a time and
 * return its list. The single-order method matches by equality and returns the one result, or
 * null.
 */
package resto.back.sales.dao;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.sales.OrderPaymentEvent;
import resto.db.Guid;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.TypedCriteria;

/**
 * Чтение событий оплаты заказов из базы. Требует открытой сессии Hibernate.
 */
public class OrderPaymentEventsDao {

    @NotNull
    public List<OrderPaymentEvent> getByOrderIds(@NotNull Collection<Guid> orderIds) {
        return PropertyUtil.split1(orderIds, orderIdsPart ->
                TypedCriteria.forClass(OrderPaymentEvent.class)
                        .add(OrderPaymentEvent.ORDER_ID.isIn(orderIdsPart))
                        .list());
    }

    /** Событие оплаты заказа; null, если его нет. */
    @Nullable
    public OrderPaymentEvent getByOrderId(@NotNull Guid orderId) {
        // Unlike the list methods, this one does no splitting, since a single id goes straight
        // into an equality condition.
        return TypedCriteria.forClass(OrderPaymentEvent.class)
                .add(OrderPaymentEvent.ORDER_ID.isEqualTo(orderId))
                .uniqueResult();
    }

    @NotNull
    public List<OrderPaymentEvent> getBySessionIds(@NotNull Collection<Guid> sessionIds) {
        return PropertyUtil.split1(sessionIds, sessionIdsPart ->
                TypedCriteria.forClass(OrderPaymentEvent.class)
                        .add(OrderPaymentEvent.SESSION_ID.isIn(sessionIdsPart))
                        .list());
    }
}
