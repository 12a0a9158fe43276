/*
 * Persistent row for one discount or surcharge on a delivery order. It references its order, names
 * the discount type, can carry a card number and a card id, and holds the amount. A single field
 * holds both discounts and surcharges, and this class does not check the sign or scale of that
 * amount. Rows are indexed by deliveryOrder_id for lookups per order. Only the order link can
 * change after construction.
 */
package resto.delivery.order;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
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
import resto.db.hibernate.Property;
import resto.db.loaders.NonCachingHibernateEntityLoader;
import resto.front.order.discount.DiscountType;

@Entity
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@AccessType("field")
@TableIndexes({
        @TableIndex(columnNames = "deliveryOrder_id")
})
public class DeliveryDiscount extends CachedEntity {

    // Typed as AbstractDeliveryOrder, so a DeliveryOrderDraft, which extends that class, can also
    // own a discount.
    @ManyToOne
    @NotNull
    @org.jetbrains.annotations.NotNull
    private AbstractDeliveryOrder deliveryOrder;
    // The string must match the field name deliveryOrder for criteria queries.
    public static final Property<DeliveryOrder> DELIVERY_ORDER = new Property<DeliveryOrder>("deliveryOrder");

    // Required. Once the full constructor has run, the getter returns whatever non-null type was
    // passed in.
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private DiscountType discountCardType;


    // Both card fields are nullable with DefaultNull, so a discount without a card stores null in
    // both columns.
    @Column
    @DefaultNull
    @Nullable
    private String cardNumber;

    @Type(type = "resto.db.hibernate.type.GuidType")
    @DefaultNull
    @Nullable
    private Guid discountCardId;

    /**
     * сумма скидки или надбавки
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    protected BigDecimal discountOrIncreaseSum;

    @ConstructorWithoutArgs
    protected DeliveryDiscount() {
        // The required fields are null only until Hibernate fills them. Application code builds
        // instances with the full constructor.
        super();
        this.deliveryOrder = null;
        this.discountCardType = null;
        this.discountOrIncreaseSum = null;
    }

    public DeliveryDiscount(
            @org.jetbrains.annotations.NotNull Guid id,
            @org.jetbrains.annotations.NotNull AbstractDeliveryOrder deliveryOrder,
            @org.jetbrains.annotations.NotNull DiscountType discountCardType,
            @Nullable String cardNumber,
            @Nullable Guid discountCardId,
            @org.jetbrains.annotations.NotNull BigDecimal discountOrIncreaseSum) {
        // The id comes from the caller rather than from Guid.next(), so the caller decides this
        // row's identity.
        super(id);
        this.deliveryOrder = deliveryOrder;
        this.discountCardType = discountCardType;
        this.cardNumber = cardNumber;
        this.discountCardId = discountCardId;
        this.discountOrIncreaseSum = discountOrIncreaseSum;
    }

    @Override
    public int getItemsCount() {
        // Reports zero items, since this entity holds no child items.
        return 0;
    }

    @org.jetbrains.annotations.NotNull
    public AbstractDeliveryOrder getDeliveryOrder() {
        return deliveryOrder;
    }

    // The only mutator. The annotation expects a non-null order.
    public void setDeliveryOrder(@org.jetbrains.annotations.NotNull AbstractDeliveryOrder deliveryOrder) {
        this.deliveryOrder = deliveryOrder;
    }

    @org.jetbrains.annotations.NotNull
    public DiscountType getDiscountCardType() {
        return discountCardType;
    }

    /**
     * @return номер карты
     */
    @Nullable
    public String getCardNumber() {
        return this.cardNumber;
    }

    /**
     * @return идентификатор дисконтной карты, может быть null
     */
    @Nullable
    public Guid getDiscountCardId() {
        return this.discountCardId;
    }

    /**
     * @return величина скидки или надбавки
     */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getDiscountOrIncreaseSum() {
        return discountOrIncreaseSum;
    }
}
