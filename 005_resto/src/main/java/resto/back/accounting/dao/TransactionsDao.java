package resto.back.accounting.dao;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.back.accounting.OrderPaymentTransaction;
import resto.db.Guid;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.TypedCriteria;

/**
 * Чтение бухгалтерских транзакций из базы. Требует открытой сессии Hibernate.
 */
public class TransactionsDao {

    /** Транзакции оплат заказов с заданными идентификаторами. */
    @NotNull
    public List<OrderPaymentTransaction> getByOrderIds(@NotNull Collection<Guid> orderIds) {
        return PropertyUtil.split1(orderIds, orderIdsPart ->
                TypedCriteria.forClass(OrderPaymentTransaction.class)
                        .add(OrderPaymentTransaction.ORDER_ID.isIn(orderIdsPart))
                        .list());
    }
}
