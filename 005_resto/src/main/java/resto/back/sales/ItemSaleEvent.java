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
import resto.config.CookingPlaceType;
import resto.config.RestaurantSection;
import resto.front.order.ChoiceOrderItem;
import resto.front.order.OrderEntry;
import resto.front.order.OrderItem;
import resto.front.order.RemovalType;
import resto.front.order.OrderSumCorrection;
import resto.front.processing.DocumentProcessor;
import resto.front.processing.PartiallyProcessableDocument;
import resto.front.processing.SessionWriteoffHelper;
import resto.utils.DecimalUtils;
import resto.utils.SalesUtil;

/**
 * Продажа позиции заказа (блюда или модификатора) при его оплате.
 */
@Entity
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@AccessType("field")
@TableIndexes({
        // Index column names must match the field names, so renaming a field needs them changed
        // too.
        @TableIndex(columnNames = {"date"}),
        @TableIndex(columnNames = {"orderId"}),
        @TableIndex(columnNames = {"sourceEventId"})
})
@XmlRootElement
public class ItemSaleEvent extends RestoEvent {

    // Each property name is a field name, and session.* reaches into the embedded session. Queries
    // break silently if a field is renamed without them.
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
    /** Items that were not deleted, or were deleted with a write-off of their products. */
    public static final Criterion CRITERION_NOT_DELETED_OR_DELETED_WITH_WRITEOFF =
            Restrictions.or(Restrictions.isNull("deletedWithWriteoff"), Restrictions.eq("deletedWithWriteoff", true));
    public static final ComparableProperty<BigDecimal> DISH_PRICE = new ComparableProperty<BigDecimal>("dishPrice");
    /** Planned amount of the item (set by hand after the sale); null when not planned. */
    public static final ComparableProperty<BigDecimal> DISH_PLAN_AMOUNT = new ComparableProperty<BigDecimal>("dishPlanAmount");
    /** VAT rate of the item, in percent. */
    public static final ComparableProperty<BigDecimal> NDS = new ComparableProperty<BigDecimal>("ndsPercent");
    public static final Property<Boolean> NDS_ENABLED = new Property<Boolean>("ndsEnabled");
    /** Removal type of a deleted item; null for items that were not deleted. */
    public static final Property<RemovalType> REMOVAL_TYPE = new Property<RemovalType>("removalType");

    /** Идентификатор события на фронте, от которого пришла продажа. */
    @Type(type = "resto.db.hibernate.type.GuidType")
    @DefaultNull
    @Nullable
    private Guid sourceEventId;

    // orderId is also the join column of order, which is read-only, so order always follows
    // whatever orderId holds.
    @Type(type = "resto.db.hibernate.type.GuidType")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Guid orderId;

    /** Кассовая смена, в которой продана позиция. */
    @Embedded
    @AttributeOverrides({
            // The embedded session's columns take a session_ prefix so that the session id does
            // not clash with this entity's own id column.
            @AttributeOverride(name = "id", column = @Column(name = "session_id")),
            @AttributeOverride(name = "number", column = @Column(name = "session_number")),
            @AttributeOverride(name = "group", column = @Column(name = "session_group"))
    })
    @Nullable
    private CafeSessionProperties session;

    // For a modifier this is the modifier's own product. The dish it was sold with is in
    // soldWithDish.
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Product dishInfo;

    // Null when the order item has no size. A modifier copies its dish's size instead of its own.
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private ProductSize dishSize;

    // Negative for a storno sale. The sums take their sign from this amount.
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal dishAmount = BigDecimal.ZERO;

    /** Количество, за которое платит гость (без бесплатных модификаторов). */
    @DefaultNull
    @Nullable
    private BigDecimal payableAmount;

    // Price per unit. It keeps its sign on storno, since only the amount is negated.
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal dishPrice = BigDecimal.ZERO;

    // Computed as price with amount through OrderItem.getSum, so it is negative on storno.
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal dishSum = BigDecimal.ZERO;

    /** Сумма позиции со скидкой. */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal dishDiscountSum = BigDecimal.ZERO;

    // The sale constructors leave it null; setNds sets it later.
    @DefaultNull
    @Nullable
    private BigDecimal ndsPercent;

    // The sale constructors leave it null; setNdsSum sets it later.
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

    // Not set by any constructor; setConception fills it.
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

    // When set, getNdsSumFiscal gives null, because the item was written off rather than paid.
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private PaymentType writeoffPaymentType;

    /** Оплата заказа, в котором продана позиция (по номеру заказа). */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "orderId", referencedColumnName = "`order`", insertable = false, updatable = false)
    @Nullable
    private OrderPaymentEvent order;

    /** How the item was deleted from the order; null for items that were not deleted. */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private RemovalType removalType;

    /** Cooking place type the item was cooked at, and the section that cooked it. */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private CookingPlaceType cookingPlaceType;

    // Set only when the payment has a section and the dish has a place type. The store is then
    // that place's default store.
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private RestaurantSection cookingPlace;

    /** VAT is kept for the item (the cafe has a VAT account). */
    private boolean ndsEnabled;

    /** Planned amount, changed by hand after the sale; null when not planned. */
    @DefaultNull
    @Nullable
    private BigDecimal dishPlanAmount;

    /** The planned amount was changed by hand (the plan sum is then counted without the increase). */
    private boolean planAmountModified;

    /** Order discount, in percent (0 without a discount). */
    @DefaultNull
    @Nullable
    private BigDecimal discount;

    /** Order increase, in percent, negative (Discount.apply raises the sum by it); 0 without one. */
    @DefaultNull
    @Nullable
    private BigDecimal increase;

    /** Write-off documents have been made from the item. */
    private boolean processed;

    /** Number of the order's table. */
    @DefaultNull
    @Nullable
    private String tableNum;

    // Leaves both required fields null against their @NotNull. Fill them before the getters are
    // relied on.
    @ConstructorWithoutArgs
    protected ItemSaleEvent() {
        orderId = null;
        dishInfo = null;
    }

    // Only id, date, order and dish are set here. Amount, price and sums stay zero, and the flags
    // stay false.
    public ItemSaleEvent(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull Date date,
                         @org.jetbrains.annotations.NotNull Guid orderId, @org.jetbrains.annotations.NotNull Product dishInfo) {
        super(id, date);
        this.orderId = orderId;
        this.dishInfo = dishInfo;
    }

    /**
     * Sale of a dish of the paid order. A storno sale has the negated amount and sums. The sum
     * after discount applies the order's discount and increase. The tax category flag tells
     * whether the department price lists may override the dish's tax category (the VAT rate is
     * then set by the importer).
     */
    public ItemSaleEvent(@org.jetbrains.annotations.NotNull OrderPaymentEvent paymentEvent, @org.jetbrains.annotations.NotNull OrderItem item,
                         boolean storno, boolean isTaxCategoryFromPriceListLicensed) {
        // The size comes from the order item itself. The modifier constructor takes the dish's
        // size instead.
        this(paymentEvent, item, storno);
        this.dishSize = item.getSize();
    }

    /** Sale of a modifier (choice) sold with the dish of mainSaleEvent. */
    public ItemSaleEvent(@org.jetbrains.annotations.NotNull OrderPaymentEvent paymentEvent, @org.jetbrains.annotations.NotNull ChoiceOrderItem item,
                         boolean storno, @org.jetbrains.annotations.NotNull ItemSaleEvent mainSaleEvent, boolean isTaxCategoryFromPriceListLicensed) {
        // mainSaleEvent must already be built, because its product, id and size are read here.
        this(paymentEvent, item, storno);
        this.soldWithDish = mainSaleEvent.getDishInfo();
        this.soldWithItem = mainSaleEvent.getId();
        // A modifier takes the size of its dish.
        this.dishSize = mainSaleEvent.getDishSize();
    }

    private ItemSaleEvent(@org.jetbrains.annotations.NotNull OrderPaymentEvent paymentEvent, @org.jetbrains.annotations.NotNull OrderEntry item, boolean storno) {
        // Each event gets a new Guid and takes the payment's date, not the time the item was
        // ordered.
        super(Guid.next(), paymentEvent.getDate());
        this.orderId = paymentEvent.getOrderId();
        this.session = paymentEvent.getSession();
        this.dishInfo = item.getDish();
        this.dishPrice = item.getPrice();
        // Storno negates only the amount. Example: price 150 and amount 2 under storno give amount
        // -2, with price still 150, and the sums take the negative sign.
        BigDecimal amount = storno ? item.getAmount().negate() : item.getAmount();
        this.dishAmount = amount;
        this.dishSum = OrderItem.getSum(dishPrice, amount);
        // A missing discount becomes 0 through percent().
        this.discount = percent(paymentEvent.getDiscount());
        // The increase is stored with its sign flipped, so a 10 percent increase is kept as -10
        // and no increase as 0. applyDiscountAndIncrease receives it in that sign.
        this.increase = paymentEvent.getIncrease() == null ? BigDecimal.ZERO : percent(paymentEvent.getIncrease()).negate();
        // One rounding is done after both the discount and the increase are applied, so the two
        // are not rounded separately.
        this.dishDiscountSum = DecimalUtils.MATH_MONEY_STRATEGY.round(SalesUtil.applyDiscountAndIncrease(dishSum, discount, increase));
        this.removalType = item.getRemovalType();
        // Without a deletion method the flag stays null, which reads as not deleted. The criteria
        // and getDeletedWithWriteoff rely on this three-way value.
        if (item.getDeletionMethod() != null) {
            this.deletedWithWriteoff = item.getDeletionMethod().isWriteoff();
        }
        // Must come after dishInfo is assigned above, because the place type is read from the
        // dish.
        this.cookingPlaceType = dishInfo.getPlaceType();
        RestaurantSection section = paymentEvent.getRestaurantSection();
        // Without a section or a place type, cookingPlace and store stay null. A place type the
        // section lacks also leaves store null.
        if (section != null && cookingPlaceType != null) {
            this.cookingPlace = section.getCookingPlaceByType(cookingPlaceType);
            this.store = cookingPlace == null ? null : cookingPlace.getDefaultStore();
        }
        this.waiter = paymentEvent.getWaiter();
        this.tableNum = paymentEvent.getTableNum();
        // The department goes through the inherited setter; no field of this class holds it.
        setDepartment(paymentEvent.getDepartment());
    }

    private static BigDecimal percent(@Nullable OrderSumCorrection correction) {
        // A null correction gives 0. A null percent goes through DecimalUtils.guardNulls, the same
        // as in getDiscount.
        return correction == null ? BigDecimal.ZERO : DecimalUtils.guardNulls(correction.getPercent());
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
        // Null when the event has no embedded session.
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
        // Every setter here writes the field between updating() and update(). A new setter should
        // keep that order.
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
        // Never returns null, unlike the field behind it.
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

    /** The sold product (same as {@link #getDishInfo()}). */
    @org.jetbrains.annotations.NotNull
    public Product getProduct() {
        return dishInfo;
    }

    /** The sold amount (same as {@link #getDishAmount()}). */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmount() {
        return dishAmount;
    }

    /** Sale event of the dish a modifier was sold with; null for dishes. */
    @Nullable
    public Guid getParentId() {
        return soldWithItem;
    }

    @Nullable
    public Store getStore() {
        return store;
    }

    public void setStore(@Nullable Store store) {
        updating();
        this.store = store;
        update();
    }

    @Nullable
    public Conception getConception() {
        return conception;
    }

    public void setConception(@Nullable Conception conception) {
        updating();
        this.conception = conception;
        update();
    }

    @Nullable
    public PaymentType getWriteoffPaymentType() {
        return writeoffPaymentType;
    }

    public void setWriteoffPaymentType(@Nullable PaymentType writeoffPaymentType) {
        updating();
        this.writeoffPaymentType = writeoffPaymentType;
        update();
    }

    @Nullable
    public RemovalType getRemovalType() {
        return removalType;
    }

    @Nullable
    public Guid getRemovalTypeId() {
        return removalType == null ? null : removalType.getId();
    }

    @Nullable
    public CookingPlaceType getCookingPlaceType() {
        return cookingPlaceType;
    }

    public void setCookingPlaceType(@Nullable CookingPlaceType cookingPlaceType) {
        updating();
        this.cookingPlaceType = cookingPlaceType;
        update();
    }

    @Nullable
    public RestaurantSection getCookingPlace() {
        return cookingPlace;
    }

    public void setCookingPlace(@Nullable RestaurantSection cookingPlace) {
        updating();
        this.cookingPlace = cookingPlace;
        update();
    }

    public boolean isNdsEnabled() {
        return ndsEnabled;
    }

    public void setNdsEnabled(boolean ndsEnabled) {
        updating();
        this.ndsEnabled = ndsEnabled;
        update();
    }

    /** Sets the VAT rate in percent. */
    public void setNds(@Nullable BigDecimal ndsPercent) {
        updating();
        this.ndsPercent = ndsPercent;
        update();
    }

    public void setNdsSum(@Nullable BigDecimal ndsSum) {
        updating();
        this.ndsSum = ndsSum;
        update();
    }

    /**
     * VAT printed in the fiscal cheque: the item's VAT when it was paid (not written off by a
     * payment type), else null.
     */
    @Nullable
    public BigDecimal getNdsSumFiscal() {
        // Example: an ndsSum of 18 is given only when VAT is enabled and no write-off payment type
        // is set. Otherwise the result is null, not 0.
        return writeoffPaymentType == null && ndsEnabled ? ndsSum : null;
    }

    @Nullable
    public BigDecimal getDishPlanAmount() {
        return dishPlanAmount;
    }

    public void setDishPlanAmount(@Nullable BigDecimal dishPlanAmount) {
        updating();
        this.dishPlanAmount = dishPlanAmount;
        // Any call marks the plan as changed by hand, even with null or the same value. Nothing in
        // this class clears the flag.
        this.planAmountModified = true;
        update();
    }

    public boolean isPlanAmountModified() {
        return planAmountModified;
    }

    /** Order discount in percent (0 without one). */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getDiscount() {
        return DecimalUtils.guardNulls(discount);
    }

    /** Order increase in percent, negative (0 without one). */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getIncrease() {
        return DecimalUtils.guardNulls(increase);
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        updating();
        this.processed = processed;
        update();
    }

    @Nullable
    public String getTableNum() {
        return tableNum;
    }

    /**
     * Processor that makes the store documents (sales or write-off) from this sale; null for an
     * item deleted without write-off.
     */
    @Nullable
    public DocumentProcessor<?, ItemSaleEvent, ?, ? extends PartiallyProcessableDocument<?, ?>> getDocumentProcessor() {
        return SessionWriteoffHelper.getProcessor(this);
    }

    @Override
    protected String toStringOverride() {
        return String.format("%s {order=%s, dish=%s, amount=%s, sum=%s}", defaultToString(this), orderId, dishInfo, dishAmount, dishSum);
    }
}
