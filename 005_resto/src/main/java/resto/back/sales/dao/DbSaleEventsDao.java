package resto.back.sales.dao;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.back.sales.ItemSaleEvent;
import resto.db.Guid;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.TypedCriteria;

/**
 * Чтение событий продаж из базы. Требует открытой сессии Hibernate.
 */
public class DbSaleEventsDao {

    /** Все позиции (блюда и модификаторы) заказов с заданными идентификаторами. */
    @NotNull
    public List<ItemSaleEvent> getByOrderIds(@NotNull Collection<Guid> orderIds) {
        // Queried in parts of the ids, so each IN list stays bounded; the parts' results are
        // joined into one list.
        return PropertyUtil.split1(orderIds, orderIdsPart ->
                TypedCriteria.forClass(ItemSaleEvent.class)
                        .add(ItemSaleEvent.ORDER_ID.isIn(orderIdsPart))
                        .list());
    }

    /** Все позиции заказов смен с заданными идентификаторами. */
    @NotNull
    public List<ItemSaleEvent> getBySessionIds(@NotNull Collection<Guid> sessionIds) {
        // By session rather than by order: every item sold in the sessions, whatever order it
        // belongs to.
        return PropertyUtil.split1(sessionIds, sessionIdsPart ->
                TypedCriteria.forClass(ItemSaleEvent.class)
                        .add(ItemSaleEvent.SESSION_ID.isIn(sessionIdsPart))
                        .list());
    }
}
