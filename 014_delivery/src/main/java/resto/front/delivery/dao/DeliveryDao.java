package resto.front.delivery.dao;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import resto.db.hibernate.TypedCriteria;
import resto.front.customer.Customer;
import resto.front.delivery.Delivery;

/**
 * Deliveries of closed orders in the database, read in the Hibernate session of the current thread.
 */
public class DeliveryDao {

    /**
     * Every delivery whose customer is this one, with no other condition; an empty collection when
     * there are none.
     */
    @NotNull
    public Collection<Delivery> getAllCustomerDeliveries(@NotNull Customer customer) {
        return TypedCriteria.forClass(Delivery.class).add(Delivery.CUSTOMER.isEqualTo(customer)).list();
    }
}
