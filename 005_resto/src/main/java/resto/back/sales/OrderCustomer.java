/*
 * Maps a persistent row that ties an order to a customer with a date, identified by both ids
 * together through the nested Key class. The fields are final and the only shown constructor sets
 * them to null, leaving them to be filled by field access when rows are loaded.
 */
package resto.back.sales;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.IdClass;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;

/**
 * Гость заказа: связь заказа с гостем (клиентом доставки) на дату заказа.
 */
@javax.persistence.Entity
@IdClass(OrderCustomer.Key.class)
@AccessType("field")
public class OrderCustomer {

    @NotNull
    @Id
    @Column(name = "orderId")
    @Type(type = "resto.db.hibernate.type.GuidType")
    @org.jetbrains.annotations.NotNull
    private final Guid orderId;

    /**
     * Second half of the composite key; Key declares fields with the same names, as an IdClass
     * mapping requires.
     */
    @NotNull
    @Id
    @Column(name = "customerId")
    @Type(type = "resto.db.hibernate.type.GuidType")
    @org.jetbrains.annotations.NotNull
    private final Guid customerId;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Date date;

    /**
     * Final fields must be assigned in every constructor, hence the explicit nulls.
     */
    @ConstructorWithoutArgs
    protected OrderCustomer() {
        orderId = null;
        customerId = null;
        date = null;
    }

    /** The key of a row: the order and the customer. */
    public static class Key implements Serializable {
        private Guid orderId;
        private Guid customerId;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // instanceof here, unlike a getClass comparison, also accepts subclasses of Key.
            if (!(o instanceof Key)) {
                return false;
            }
            Key that = (Key) o;
            return Objects.equals(orderId, that.orderId) && Objects.equals(customerId, that.customerId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(orderId, customerId);
        }
    }
}
