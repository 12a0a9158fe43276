package resto.back.sales;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.back.store.Product;
import resto.back.store.ProductSize;
import resto.back.store.Store;
import resto.chain.corporation.DepartmentEntity;
import resto.config.Conception;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.Property;
import resto.db.loaders.NonCachingHibernateEntityLoader;
import resto.event.RestoEvent;
import resto.front.CafeSessionProperties;
import resto.front.User;
import resto.front.payment.PaymentType;

/**
 * Продажа позиции заказа (блюда или модификатора) при его оплате.
 */
@Entity
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@AccessType("field")
@TableIndexes({
        @TableIndex(columnNames = {"date"}),
        @TableIndex(columnNames = {"orderId"}),
        @TableIndex(columnNames = {"sourceEventId"})
})
@XmlRootElement
public class ItemSaleEvent extends RestoEvent {

    public static final Property<Guid> SOURCE_EVENT_ID = new Property<Guid>("sourceEventId");
    public static final Property<Guid> ORDER_ID = new Property<Guid>("orderId");
    public static final Property<Guid> SESSION_ID = new Property<Guid>("session.id");
    public static final Property<Product> DISH_INFO = new Property<Product>("dishInfo");
    public static final ComparableProperty<BigDecimal> DISH_AMOUNT = new ComparableProperty<BigDecimal>("dishAmount");
    public static final ComparableProperty<BigDecimal> DISH_SUM = new ComparableProperty<BigDecimal>("dishSum");
    public static final ComparableProperty<BigDecimal> DISH_DISCOUNT_SUM = new ComparableProperty<BigDecimal>("dishDiscountSum");
    public static final ComparableProperty<BigDecimal> NDS_SUM = new ComparableProperty<BigDecimal>("ndsSum");
    public static final Property<Product> SOLD_WITH_DISH = new Property<Product>("soldWithDish");
    public static final Property<Store> STORE = new Property<Store>("store");
    public static final Property<DepartmentEntity> DEPARTMENT = new Property<DepartmentEntity>("department");
    public static final Property<Conception> CONCEPTION = new Property<Conception>("conception");
    public static final Property<User> WAITER = new Property<User>("waiter");
    /** The payment event of the order the item is sold in. */
    public static final Property<OrderPaymentEvent> ORDER = new Property<OrderPaymentEvent>("order");
    public static final ComparableProperty<Date> PRINT_TIME = new ComparableProperty<Date>("printTime");
    public static final ComparableProperty<Integer> SESSION_NUMBER = new ComparableProperty<Integer>("session.number");
    /** Payment type the item was written off by, at the restaurant's expense. */
    public static final Property<PaymentType> WRITOFF_PAYMENT_TYPE = new Property<PaymentType>("writeoffPaymentType");
    /** Items that were not deleted from the order. */
    public static final Criterion CRITERION_NOT_DELETED = Restrictions.isNull("deletedWithWriteoff");

    /** Идентификатор события на фронте, от которого пришла продажа. */
    @Type(type = "resto.db.hibernate.type.GuidType")
    @DefaultNull
    @Nullable
    private Guid sourceEventId;

    @Type(type = "resto.db.hibernate.type.GuidType")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Guid orderId;

    /** Кассовая смена, в которой продана позиция. */
    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "id", column = @Column(name = "session_id")),
            @AttributeOverride(name = "number", column = @Column(name = "session_number")),
            @AttributeOverride(name = "group", column = @Column(name = "session_group"))
    })
    @Nullable
    private CafeSessionProperties session;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Product dishInfo;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private ProductSize dishSize;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal dishAmount = BigDecimal.ZERO;

    /** Количество, за которое платит гость (без бесплатных модификаторов). */
    @DefaultNull
    @Nullable
    private BigDecimal payableAmount;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal dishPrice = BigDecimal.ZERO;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal dishSum = BigDecimal.ZERO;

    /** Сумма позиции со скидкой. */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal dishDiscountSum = BigDecimal.ZERO;

    @DefaultNull
    @Nullable
    private BigDecimal ndsPercent;

    @DefaultNull
    @Nullable
    private BigDecimal ndsSum;

    /** Блюдо, с которым продан модификатор; null у самих блюд. */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private Product soldWithDish;

    /** Позиция (событие продажи) блюда, с которым продан модификатор. */
    @Type(type = "resto.db.hibernate.type.GuidType")
    @DefaultNull
    @Nullable
    private Guid soldWithItem;

    /** null — не удалено, false — удалено без списания, true — удалено со списанием. */
    @DefaultNull
    @Nullable
    private Boolean deletedWithWriteoff;

    /** Счёт выручки платёжной системы, которой оплачена позиция. */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private Account paymentSystemAccount;

    /** Суммы скидок на позицию по типам скидок; null, если скидок не было. */
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @Parameter(name = "className", value = "ItemSaleEvent"),
            @Parameter(name = "fieldName", value = "discountSums")
    })
    @Column
    @DefaultNull
    @Nullable
    private Map<Guid, BigDecimal> discountSums;

    /** Store the item is written off from. */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private Store store;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private Conception conception;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private User waiter;

    /** Когда позиция напечатана (отправлена на кухню). */
    @DefaultNull
    @Nullable
    private Date printTime;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private PaymentType writeoffPaymentType;

    /** Оплата заказа, в котором продана позиция (по номеру заказа). */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "orderId", referencedColumnName = "`order`", insertable = false, updatable = false)
    @Nullable
    private OrderPaymentEvent order;

    @ConstructorWithoutArgs
    protected ItemSaleEvent() {
        orderId = null;
        dishInfo = null;
    }

    public ItemSaleEvent(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull Date date,
                         @org.jetbrains.annotations.NotNull Guid orderId, @org.jetbrains.annotations.NotNull Product dishInfo) {
        super(id, date);
        this.orderId = orderId;
        this.dishInfo = dishInfo;
    }

    @Nullable
    public User getWaiter() {
        return waiter;
    }

    @Nullable
    public Guid getSourceEventId() {
        return sourceEventId;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getOrderId() {
        return orderId;
    }

    @Nullable
    public Guid getSessionId() {
        return session == null ? null : session.getId();
    }

    @org.jetbrains.annotations.NotNull
    public Product getDishInfo() {
        return dishInfo;
    }

    @Nullable
    public ProductSize getDishSize() {
        return dishSize;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getDishAmount() {
        return dishAmount;
    }

    @Nullable
    public BigDecimal getPayableAmount() {
        return payableAmount;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getDishPrice() {
        return dishPrice;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getDishSum() {
        return dishSum;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getDishDiscountSum() {
        return dishDiscountSum;
    }

    public void setDishDiscountSum(@org.jetbrains.annotations.NotNull BigDecimal dishDiscountSum) {
        updating();
        this.dishDiscountSum = dishDiscountSum;
        update();
    }

    @Nullable
    public BigDecimal getNdsPercent() {
        return ndsPercent;
    }

    @Nullable
    public BigDecimal getNdsSum() {
        return ndsSum;
    }

    @Nullable
    public Product getSoldWithDish() {
        return soldWithDish;
    }

    @Nullable
    public Guid getSoldWithItem() {
        return soldWithItem;
    }

    @org.jetbrains.annotations.NotNull
    public DishDeletionStatus getDeletedWithWriteoff() {
        if (deletedWithWriteoff == null) {
            return DishDeletionStatus.NOT_DELETED;
        }
        return deletedWithWriteoff ? DishDeletionStatus.DELETED_WITH_WRITEOFF : DishDeletionStatus.DELETED_WITHOUT_WRITEOFF;
    }

    @Nullable
    public Account getPaymentSystemAccount() {
        return paymentSystemAccount;
    }

    public void setPaymentSystemAccount(@Nullable Account paymentSystemAccount) {
        updating();
        this.paymentSystemAccount = paymentSystemAccount;
        update();
    }

    @Override
    protected String toStringOverride() {
        return String.format("%s {order=%s, dish=%s, amount=%s, sum=%s}", defaultToString(this), orderId, dishInfo, dishAmount, dishSum);
    }
}
