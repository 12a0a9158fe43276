/*
 * Draft form of a delivery order, stored with the AbstractDeliveryOrder hierarchy under the
 * discriminator DOD. Each draft is linked to its DeliveryOrder through the deliveryOrderId column.
 * The named index on that column serves lookups of all drafts belonging to one order.
 */
package resto.delivery.order;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.Property;
import resto.db.loaders.NonCachingHibernateEntityLoader;

@Entity
@AccessType("field")
@DiscriminatorValue("DOD")
@Inheritance
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@TableIndexes({
        /*
         * индекс для поиска черновиков по заказу на доставку
         */
        @TableIndex(columnNames = {"deliveryOrderId"}, name = "AbstractDeliveryOrder_draft_deliveryOrderId")
})
public class DeliveryOrderDraft extends AbstractDeliveryOrder {

    // The string names the Java field deliveryOrder, not the column deliveryOrderId, and must stay
    // in step with the field.
    public static final Property<DeliveryOrder> DELIVERY_ORDER = new Property<DeliveryOrder>("deliveryOrder");
    // A many-to-one link, so several drafts can point at the same order.
    @NotNull
    @ManyToOne
    @JoinColumn(name = "deliveryOrderId")
    @org.jetbrains.annotations.NotNull
    private DeliveryOrder deliveryOrder;

    @ConstructorWithoutArgs
    protected DeliveryOrderDraft() {
        super();
        // Null only until Hibernate fills the field.
        this.deliveryOrder = null;
    }

    public DeliveryOrderDraft(@org.jetbrains.annotations.NotNull DeliveryOrder deliveryOrder) {
        // Only the order link is set here. Inherited fields keep whatever the base no-argument
        // constructor gives them.
        super();
        this.deliveryOrder = deliveryOrder;
    }

    @org.jetbrains.annotations.NotNull
    public DeliveryOrder getDeliveryOrder() {
        return deliveryOrder;
    }

    public void setDeliveryOrder(@org.jetbrains.annotations.NotNull DeliveryOrder deliveryOrder) {
        this.deliveryOrder = deliveryOrder;
    }

}
