/*
 * Holds one combo of a delivery order as a database entity: its name, amount, price, the menu
 * combo it came from and the program it belongs to. Items of the order refer to the combo by its
 * id, which is why copying an order remaps the items' combo ids to the copied combos.
 */
package resto.delivery.order;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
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
 * A combo of a delivery order: the items with its id make it up.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@TableIndexes({@TableIndex(columnNames = "deliveryOrder_id")})
public class DeliveryOrderComboInfo extends CachedEntity {

    // Owning order. It may be null here, and the deliveryOrder_id column is indexed so an order's
    // combos can be found quickly.
    @DefaultNull
    @ManyToOne
    @Nullable
    private AbstractDeliveryOrder deliveryOrder;

    @DefaultNull
    @Nullable
    private String name;

    @DefaultNull
    @Nullable
    private BigDecimal amount;

    @DefaultNull
    @Nullable
    private BigDecimal price;

    /** The combo as the menu defines it. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid sourceId;

    /** The program (campaign) the combo comes from. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid programId;

    // Used by the persistence layer; leaves every field null.
    @ConstructorWithoutArgs
    protected DeliveryOrderComboInfo() {
    }

    public DeliveryOrderComboInfo(@org.jetbrains.annotations.NotNull Guid id) {
        super(id);
    }

    // Reports zero whatever the combo holds. The combo's items are linked from the item side by
    // combo id and are not counted here.
    @Override
    public int getItemsCount() {
        return 0;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public BigDecimal getAmount() {
        return amount;
    }

    @Nullable
    public BigDecimal getPrice() {
        return price;
    }

    @Nullable
    public Guid getSourceId() {
        return sourceId;
    }

    // No method of this class assigns programId; it has a getter only.
    @Nullable
    public Guid getProgramId() {
        return programId;
    }

    public void setDeliveryOrder(@Nullable AbstractDeliveryOrder deliveryOrder) {
        this.deliveryOrder = deliveryOrder;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    public void setAmount(@Nullable BigDecimal amount) {
        this.amount = amount;
    }

    public void setPrice(@Nullable BigDecimal price) {
        this.price = price;
    }

    public void setSourceId(@Nullable Guid sourceId) {
        this.sourceId = sourceId;
    }
}
