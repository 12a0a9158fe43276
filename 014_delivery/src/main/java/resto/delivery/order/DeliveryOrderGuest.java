/*
 * Stores one named guest of a delivery order so that the order's items can be split among guests
 * by guest id.
 */
package resto.delivery.order;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.loaders.NonCachingHibernateEntityLoader;

/**
 * A guest of a delivery order that items can be ordered for.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@TableIndexes({@TableIndex(columnNames = "deliveryOrder_id")})
public class DeliveryOrderGuest extends CachedEntity {

    // Null only on an instance made by the no-argument constructor, before loading fills it. The
    // public constructor sets a real order, and so does setDeliveryOrder, which cloneWithNewId
    // calls for each copied guest.
    @NotNull
    @ManyToOne
    @org.jetbrains.annotations.NotNull
    private AbstractDeliveryOrder deliveryOrder;

    @DefaultNull
    @Nullable
    private String name;

    @ConstructorWithoutArgs
    protected DeliveryOrderGuest() {
        this.deliveryOrder = null;
    }

    // The name may be null; items point at this guest through its id, not its name.
    public DeliveryOrderGuest(@org.jetbrains.annotations.NotNull Guid id, @Nullable String name,
                              @org.jetbrains.annotations.NotNull AbstractDeliveryOrder deliveryOrder) {
        super(id);
        this.name = name;
        this.deliveryOrder = deliveryOrder;
    }

    // Always zero; the guest's items are found through their guest id, not counted here.
    @Override
    public int getItemsCount() {
        return 0;
    }

    @org.jetbrains.annotations.NotNull
    public AbstractDeliveryOrder getDeliveryOrder() {
        return deliveryOrder;
    }

    public void setDeliveryOrder(@org.jetbrains.annotations.NotNull AbstractDeliveryOrder deliveryOrder) {
        this.deliveryOrder = deliveryOrder;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }
}
