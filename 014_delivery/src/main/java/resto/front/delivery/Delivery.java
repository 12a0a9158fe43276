/*
 * Maps one delivery row of a closed order for reading by criteria. The Property constants name the
 * mapped fields so that queries can filter and sort by customer, customer phone or close time.
 * orderId is required, while the customer, phone, address and close time may be null. The indexes
 * on orderId and customerId serve lookups by order and by customer. The class has no setters and
 * no public constructor, so Hibernate fills the fields directly through field access.
 */
package resto.front.delivery;

import java.util.Date;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.Property;
import resto.db.loaders.NonCachingHibernateEntityLoader;
import resto.front.address.DeliveryAddress;
import resto.front.customer.Customer;

/**
 * The delivery of a closed order as sales keep it (table Delivery): whose order it was, where it
 * went and when it was closed. Reports join it to the order's sales by orderId.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@TableIndexes({@TableIndex(columnNames = "orderId"), @TableIndex(columnNames = "customerId")})
public class Delivery extends CachedEntity {

    // Each string must match its field name exactly, because queries built on these properties
    // refer to the field by it.
    public static final Property<Customer> CUSTOMER = new Property<>("customer");
    public static final ComparableProperty<Date> CLOSE_TIME = new ComparableProperty<>("closeTime");
    public static final Property<String> CUSTOMER_PHONE_NUMBER = new Property<>("customerPhoneNumber");

    @NotNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @org.jetbrains.annotations.NotNull
    private Guid orderId;

    @DefaultNull
    @ManyToOne
    @JoinColumn(name = "customerId")
    @Nullable
    private Customer customer;

    @DefaultNull
    @Nullable
    private String customerPhoneNumber;

    @Embedded
    @DefaultNull
    @Nullable
    private DeliveryAddress address;

    @DefaultNull
    @Nullable
    private Date closeTime;

    @ConstructorWithoutArgs
    protected Delivery() {
        // orderId is null here only until Hibernate fills it from the row.
        this.orderId = null;
    }

    @Override
    public int getItemsCount() {
        return 0;
    }

    @Nullable
    public Date getCloseTime() {
        return closeTime;
    }
}
