/*
 * A persisted record of the discount or increase that one sale received. It holds the sale's id,
 * the DiscountType, the discount and increase sums, the dish amount they cover, and combo details
 * when the discount came from a combo. Hibernate reads the fields directly. The class declares no
 * setters, so the values are only ever read through getters.
 */
package resto.front.order.discount;

import java.math.BigDecimal;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.ProductSize;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.Property;
import resto.db.loaders.NonCachingHibernateEntityLoader;
import resto.event.RestoEvent;

/**
 * Скидка (или надбавка) на позицию заказа: какой тип скидки и на какую сумму дал продаже
 * ({@link resto.back.sales.ItemSaleEvent}); для скидок комбо — и само комбо.
 */
@Entity
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@AccessType("field")
@TableIndexes({
        // Indexes the sale id column, the same column the ISE property names, so records can be
        // looked up by sale.
        @TableIndex(columnNames = {"itemSaleEventId"})
})
public class ItemSaleEventDiscount extends RestoEvent {

    /** Продажа, на которую дана скидка. */
    public static final Property<Guid> ISE = new Property<Guid>("itemSaleEventId");

    // Stored through GuidType. Both the Hibernate validator and the JetBrains annotation require a
    // value in a saved record.
    @Type(type = "resto.db.hibernate.type.GuidType")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Guid itemSaleEventId;

    /** Событие на фронте, которым скидка была дана. */
    @Type(type = "resto.db.hibernate.type.GuidType")
    @DefaultNull
    @Nullable
    private Guid discountEventId;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private DiscountType discountType;

    // Starts at zero, not null, like the other two amounts, so sums and signum checks never meet a
    // null.
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal discountSum = BigDecimal.ZERO;

    // isDiscount reads only this sum, never discountSum.
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal increaseSum = BigDecimal.ZERO;

    /** Количество блюда, на которое дана скидка. */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal dishAmount = BigDecimal.ZERO;

    // Each combo field defaults to null, and comboAmount to 0. Together they name the combo, its
    // group and its size.
    @Type(type = "resto.db.hibernate.type.GuidType")
    @DefaultNull
    @Nullable
    private Guid comboId;

    @DefaultNull
    @Nullable
    private String comboName;

    @Type(type = "resto.db.hibernate.type.GuidType")
    @DefaultNull
    @Nullable
    private Guid comboGroupId;

    @DefaultNull
    @Nullable
    private String comboGroupName;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private ProductSize comboSize;

    /** Количество комбо. */
    private int comboAmount;

    @ConstructorWithoutArgs
    protected ItemSaleEventDiscount() {
        itemSaleEventId = null;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getItemSaleEventId() {
        return itemSaleEventId;
    }

    @Nullable
    public Guid getDiscountEventId() {
        return discountEventId;
    }

    @Nullable
    public DiscountType getDiscountType() {
        return discountType;
    }

    /** Скидка, а не надбавка: суммы надбавки нет. */
    public boolean isDiscount() {
        // signum ignores scale, so 0.00 counts as zero. An increaseSum of 0.00 with a discountSum
        // of 50 is a discount, while an increaseSum of 20 makes it an increase whatever
        // discountSum holds.
        return increaseSum.signum() == 0;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getDiscountSum() {
        return discountSum;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getIncreaseSum() {
        return increaseSum;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getDishAmount() {
        return dishAmount;
    }

    @Nullable
    public Guid getComboId() {
        return comboId;
    }

    @Nullable
    public String getComboName() {
        return comboName;
    }

    @Nullable
    public Guid getComboGroupId() {
        return comboGroupId;
    }

    @Nullable
    public String getComboGroupName() {
        return comboGroupName;
    }

    @Nullable
    public ProductSize getComboSize() {
        return comboSize;
    }

    public int getComboAmount() {
        return comboAmount;
    }
}
