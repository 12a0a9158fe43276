package resto.delivery.dao;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.TypedCriteria;
import resto.delivery.order.DeliveryOrder;
import resto.delivery.order.DeliveryOrderDraft;

/**
 * Drafts of delivery orders in the database, read and written in the Hibernate session of the
 * current thread.
 */
public class DeliveryOrdersDraftDao {

    /**
     * Every draft whose delivery order is the given one; an empty collection when there are none.
     */
    @NotNull
    public Collection<DeliveryOrderDraft> getAllDeliveryOrdersDrafts(@NotNull DeliveryOrder deliveryOrder) {
        return TypedCriteria.forClass(DeliveryOrderDraft.class)
                .add(DeliveryOrderDraft.DELIVERY_ORDER.isEqualTo(deliveryOrder))
                .list();
    }

    public void saveOrUpdateDeliveryOrderDraft(@NotNull DeliveryOrderDraft draft) {
        // Inserts a new draft or updates a known one in the current thread's session; the database
        // sees it on flush or commit.
        HibernateSession.get().saveOrUpdate(draft);
    }

    /** Deletes the draft with its items. */
    public void removeDeliveryOrderDraft(@NotNull DeliveryOrderDraft draft) {
        HibernateSession.get().delete(draft);
    }
}
