/*
 * Records the payment or closing of one order as a persistent event holding its identity, sums,
 * guests, staff and devices, the linked group and source orders, and write-off details. The static
 * Property and ComparableProperty constants name mapped fields for building query criteria, and
 * two ready Criterion values keep only rows not storned and not deleted. Either public constructor
 * sets the id, order and close time, but the short one leaves number, session and sums to later
 * setters. setNumGuests keeps numGuestsDivided in step with orderPart, and isWriteoff resolves a
 * configurable payment type to its base type before testing it.
 */
package resto.back.sales;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.annotations.AccessType;
import org.hibernate.criterion.Criterion;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.config.RestaurantSection;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.Property;
import resto.db.loaders.NonCachingHibernateEntityLoader;
import resto.devices.CashRegister;
import resto.event.RestoEvent;
import resto.front.CafeSessionProperties;
import resto.front.User;
import resto.front.order.OrderSumCorrection;
import resto.front.payment.ConfigurablePaymentType;
import resto.front.payment.PaymentType;
import resto.front.payment.WriteoffPaymentType;
import resto.utils.DateUtils;

/**
 * Оплата (закрытие) заказа. Имена свойств поиска совпадают с именами столбцов, так как они
 * используются и в SQL-условиях.
 */
@Entity
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@AccessType("field")
@TableIndexes({
        // The third column must keep the name given in the groupOrder override below, since the
        // index refers to the column, not to the field path groupOrder.orderId.
        @TableIndex(columnNames = {"date"}),
        @TableIndex(columnNames = {"closeTime"}),
        @TableIndex(columnNames = {"groupOrder_orderId"})
})
@XmlRootElement
public class OrderPaymentEvent extends RestoEvent implements Serializable {

    // Each constant names a mapped field for query criteria; dotted names such as session.id and
    // groupOrder.orderId reach into an embedded component.
    public static final Property<Guid> ORDER_ID = new Property<Guid>("orderId");
    public static final Property<Guid> SESSION_ID = new Property<Guid>("session.id");
    public static final ComparableProperty<Integer> ORDER_NUMBER = new ComparableProperty<Integer>("orderNum");
    public static final Property<String> EXTERNAL_NUMBER = new Property<String>("externalNumber");
    public static final Property<String> FISCAL_CHEQUE_NUMBERS = new Property<String>("fiscalChequeNumbers");
    public static final ComparableProperty<BigDecimal> SUM_AFTER_DISCOUNT = new ComparableProperty<BigDecimal>("sumAfterDiscount");
    public static final ComparableProperty<Date> CLOSE_TIME = new ComparableProperty<Date>("closeTime");
    public static final Property<DepartmentEntity> DEPARTMENT = new Property<DepartmentEntity>("department");
    public static final Property<User> WAITER = new Property<User>("waiter");
    public static final Property<Boolean> STORNED = new Property<Boolean>("storned");
    // Built once from STORNED, so queries share one criterion that keeps only rows whose storned
    // flag is false.
    public static final Criterion CRITERION_ORDER_NOT_STORNED = STORNED.isEqualTo(false);
    // The deleted flag has no constant of its own; this criterion keeps only rows where
    // orderDeleted is false.
    public static final Criterion CRITERION_NOT_DELETED = new Property<Boolean>("orderDeleted").isEqualTo(false);
    /** Share of the order's cheque that the payment is (1 for a whole cheque). */
    public static final ComparableProperty<BigDecimal> ORDER_PART = new ComparableProperty<BigDecimal>("orderPart");
    public static final ComparableProperty<Integer> NUM_GUESTS = new ComparableProperty<Integer>("numGuests");
    /** Guests of the order times the order part. */
    public static final ComparableProperty<BigDecimal> NUM_GUESTS_DIVIDED = new ComparableProperty<BigDecimal>("numGuestsDivided");
    public static final Property<Boolean> IS_BANQUET = new Property<Boolean>("banquet");
    public static final ComparableProperty<BigDecimal> SUM_WITHOUT_DISCOUNT = new ComparableProperty<BigDecimal>("sumWithoutDiscount");
    // Names the field isWriteoff inspects; a query on it sees a configurable type itself, not its
    // base type.
    public static final Property<PaymentType> WRITEOFF_PAYMENT_TYPE = new Property<PaymentType>("writeoffPaymentType");
    public static final Property<User> WRITEOFF_USER = new Property<User>("writeoffUser");
    public static final Property<String> WRITEOFF_REASON = new Property<String>("writeoffReason");
    // Reaches the id inside the embedded groupOrder, stored in the indexed groupOrder_orderId
    // column.
    public static final Property<Guid> GROUP_ORDER_ID = new Property<Guid>("groupOrder.orderId");
    public static final Property<Boolean> IS_DELIVERY = new Property<Boolean>("delivery");

    // The backquotes make Hibernate quote the name, since ORDER is an SQL keyword and would break
    // generated statements unquoted.
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Column(name = "`order`")
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Guid orderId;

    // Primitive, so it reads 0 until the long constructor or setOrderNum sets it.
    private int orderNum;

    @DefaultNull
    @Nullable
    private String externalNumber;

    /** Номера фискальных чеков заказа. */
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @Parameter(name = "className", value = "OrderPaymentEvent"),
            @Parameter(name = "fieldName", value = "fiscalChequeNumbers")
    })
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<Integer> fiscalChequeNumbers = new ArrayList<>();

    // Starts at zero so the not-null rule holds for an event made by the short constructor before
    // any sum is set.
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal sumAfterDiscount = BigDecimal.ZERO;

    @DefaultNull
    @Nullable
    private Date openTime;

    // Both public constructors set it; only the no-argument one leaves it null.
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date closeTime;

    /** Общий заказ группы, в которую входит заказ. */
    @Embedded
    @AttributeOverrides({
            // Prefixed column names let groupOrder and sourceOrder both embed LinkedOrderInfo in
            // one table without their orderId and orderNum columns clashing; the prefixed id
            // column is also indexed above.
            @AttributeOverride(name = "orderId", column = @Column(name = "groupOrder_orderId")),
            @AttributeOverride(name = "orderNum", column = @Column(name = "groupOrder_orderNum"))
    })
    @DefaultNull
    @Nullable
    private LinkedOrderInfo groupOrder;

    /** Заказ, из которого создан этот заказ. */
    @Embedded
    @AttributeOverrides({
            // The sourceOrder_ prefix keeps these two columns apart from the groupOrder ones.
            @AttributeOverride(name = "orderId", column = @Column(name = "sourceOrder_orderId")),
            @AttributeOverride(name = "orderNum", column = @Column(name = "sourceOrder_orderNum"))
    })
    @DefaultNull
    @Nullable
    private LinkedOrderInfo sourceOrder;

    @Embedded
    @AttributeOverrides({
            // Maps the id, number and group of the embedded session to session_ columns;
            // SESSION_ID queries the id by the path session.id.
            @AttributeOverride(name = "id", column = @Column(name = "session_id")),
            @AttributeOverride(name = "number", column = @Column(name = "session_number")),
            @AttributeOverride(name = "group", column = @Column(name = "session_group"))
    })
    @NotNull
    @org.jetbrains.annotations.NotNull
    private CafeSessionProperties session;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private User cashier;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private User waiter;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private CashRegister cashRegister;

    @DefaultNull
    @Nullable
    private String tableNum;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private RestaurantSection restaurantSection;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private OrderType orderType;

    /** Счёт-фактура, выписанная на заказ. */
    @Type(type = "resto.db.hibernate.type.GuidType")
    @DefaultNull
    @Nullable
    private Guid vatInvoiceId;

    // Defaults to false and changes only through setStorned; CRITERION_ORDER_NOT_STORNED filters
    // on it.
    @DefaultBool(false)
    private boolean storned;

    // Defaults to one; setNumGuests reads whatever value is held when it runs.
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal orderPart = BigDecimal.ONE;

    // Primitive, 0 unless setNumGuests is called, which also updates numGuestsDivided.
    private int numGuests;

    // Written only by setNumGuests: with orderPart 0.5 and 4 guests it becomes 2.0, a fractional
    // count for a part payment.
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal numGuestsDivided = BigDecimal.ZERO;

    @DefaultBool(false)
    private boolean banquet;

    // Returned by getOrderSum; zero until setSumWithoutDiscount is called.
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal sumWithoutDiscount = BigDecimal.ZERO;

    /** Тип оплаты, которым заказ списан за счёт заведения. */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private PaymentType writeoffPaymentType;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private User writeoffUser;

    // Read by isOrderDeleted and by CRITERION_NOT_DELETED, which filters on this field's name.
    @DefaultBool(false)
    private boolean orderDeleted;

    /** Причина списания заказа за счёт заведения. */
    @DefaultNull
    @Nullable
    private String writeoffReason;

    // Initialised empty so it is never null on a new event; getPublicExternalData returns this
    // same map, so changes made through it alter the stored data.
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @Parameter(name = "className", value = "OrderPaymentEvent"),
            @Parameter(name = "fieldName", value = "publicExternalData")
    })
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Map<String, String> publicExternalData = new HashMap<>();

    /** Источник заказа (например, внешняя система, из которой он пришёл). */
    @DefaultNull
    @Nullable
    private String originName;

    /** Скидка заказа. */
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @Parameter(name = "className", value = "OrderPaymentEvent"),
            @Parameter(name = "fieldName", value = "discount")
    })
    @DefaultNull
    @Nullable
    private OrderSumCorrection discount;

    /** Надбавка заказа. */
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @Parameter(name = "className", value = "OrderPaymentEvent"),
            @Parameter(name = "fieldName", value = "increase")
    })
    @DefaultNull
    @Nullable
    private OrderSumCorrection increase;

    /** Сдача гостю. */
    @DefaultNull
    @Nullable
    private BigDecimal changeSum;

    /** Время печати пречека. */
    @DefaultNull
    @Nullable
    private Date prechequeTime;

    /** Заказ доставки. */
    private boolean delivery;

    /** Плановая сумма заказа (по плановым количествам позиций). */
    @DefaultNull
    @Nullable
    private BigDecimal sumPlanned;

    /** Заказ нельзя изменять (плановые количества пересчитаны и зафиксированы). */
    private boolean unmodifiable;

    /** Кто закрыл заказ. */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Column(name = "`user`")
    @DefaultNull
    @Nullable
    private User user;

    // Leaves the not-null fields orderId, closeTime and session null until the persistence layer
    // fills them by field access; other code uses the public constructors.
    @ConstructorWithoutArgs
    protected OrderPaymentEvent() {
        orderId = null;
        closeTime = null;
        session = null;
    }

    public OrderPaymentEvent(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull Guid orderId,
                             int orderNum, @org.jetbrains.annotations.NotNull Date closeTime,
                             @org.jetbrains.annotations.NotNull CafeSessionProperties session) {
        // The superclass receives the close time as the event's date, so both start equal.
        super(id, closeTime);
        this.orderId = orderId;
        this.orderNum = orderNum;
        // Stored through DateUtils.copyDate, as each Date setter here does.
        this.closeTime = DateUtils.copyDate(closeTime);
        // The session is stored as given, so getSessionId works right after this constructor.
        this.session = session;
    }

    /** Заказ, закрытый в дату; номер, смена и прочее задаются потом. */
    public OrderPaymentEvent(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull Guid orderId,
                             @org.jetbrains.annotations.NotNull Date date) {
        // Number, session and sums stay at their defaults here: orderNum 0, session null, sums
        // zero.
        super(id, date);
        this.orderId = orderId;
        // closeTime equals the event's date until setCloseTime changes it.
        this.closeTime = DateUtils.copyDate(date);
    }

    @org.jetbrains.annotations.NotNull
    public Guid getOrderId() {
        return orderId;
    }

    public int getOrderNum() {
        return orderNum;
    }

    @Nullable
    public String getExternalNumber() {
        return externalNumber;
    }

    @org.jetbrains.annotations.NotNull
    public List<Integer> getFiscalChequeNumbers() {
        // Returns the held list itself, so adding to it changes the numbers this event stores.
        return fiscalChequeNumbers;
    }

    @Nullable
    public Date getOpenTime() {
        return openTime;
    }

    @org.jetbrains.annotations.NotNull
    public Date getCloseTime() {
        return closeTime;
    }

    @Nullable
    public LinkedOrderInfo getGroupOrder() {
        return groupOrder;
    }

    @Nullable
    public LinkedOrderInfo getSourceOrder() {
        return sourceOrder;
    }

    @org.jetbrains.annotations.NotNull
    public CafeSessionProperties getSession() {
        return session;
    }

    // Dereferences session, so it throws NullPointerException on an event from the short
    // constructor until setSession has run.
    @org.jetbrains.annotations.NotNull
    public Guid getSessionId() {
        return session.getId();
    }

    @Nullable
    public User getCashier() {
        return cashier;
    }

    @Nullable
    public User getWaiter() {
        return waiter;
    }

    @Nullable
    public CashRegister getCashRegister() {
        return cashRegister;
    }

    @Nullable
    public String getTableNum() {
        return tableNum;
    }

    @Nullable
    public RestaurantSection getRestaurantSection() {
        return restaurantSection;
    }

    @Nullable
    public OrderType getOrderType() {
        return orderType;
    }

    @Nullable
    public Guid getVatInvoiceId() {
        return vatInvoiceId;
    }

    public boolean isStorned() {
        return storned;
    }

    public boolean isOrderDeleted() {
        return orderDeleted;
    }

    @Nullable
    public String getWriteoffReason() {
        return writeoffReason;
    }

    @org.jetbrains.annotations.NotNull
    public Map<String, String> getPublicExternalData() {
        return publicExternalData;
    }

    @Nullable
    public String getOriginName() {
        return originName;
    }

    @Override
    protected String toStringOverride() {
        // For order number 12 the tail reads num=12 after the order id; closeTime prints through
        // Date's own toString.
        return String.format("%s {order=%s, num=%d, closeTime=%s}", defaultToString(this), orderId, orderNum, closeTime);
    }

    // Sets the number an event from the short constructor lacks; ORDER_NUMBER queries this field.
    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    // A null open time is passed on to DateUtils.copyDate as well.
    public void setOpenTime(@Nullable Date openTime) {
        this.openTime = DateUtils.copyDate(openTime);
    }

    // Changes only closeTime, not the date given to the superclass constructor.
    public void setCloseTime(@org.jetbrains.annotations.NotNull Date closeTime) {
        this.closeTime = DateUtils.copyDate(closeTime);
    }

    public void setPrechequeTime(@Nullable Date prechequeTime) {
        this.prechequeTime = DateUtils.copyDate(prechequeTime);
    }

    // Accepts null, after which getSessionId throws NullPointerException.
    public void setSession(@Nullable CafeSessionProperties session) {
        this.session = session;
    }

    public void setCashier(@Nullable User cashier) {
        this.cashier = cashier;
    }

    public void setWaiter(@Nullable User waiter) {
        this.waiter = waiter;
    }

    public void setUser(@Nullable User user) {
        this.user = user;
    }

    public void setCashRegister(@Nullable CashRegister cashRegister) {
        this.cashRegister = cashRegister;
    }

    public void setTableNum(@Nullable String tableNum) {
        this.tableNum = tableNum;
    }

    public void setRestaurantSection(@Nullable RestaurantSection restaurantSection) {
        this.restaurantSection = restaurantSection;
    }

    // Flips the flag that CRITERION_ORDER_NOT_STORNED filters on.
    public void setStorned(boolean storned) {
        this.storned = storned;
    }

    public int getNumGuests() {
        return numGuests;
    }

    public void setNumGuests(int numGuests) {
        this.numGuests = numGuests;
        // Keeps numGuestsDivided in step: with the default orderPart 1 and 3 guests it becomes 3.
        this.numGuestsDivided = orderPart.multiply(BigDecimal.valueOf(numGuests));
    }

    public void setBanquet(boolean banquet) {
        this.banquet = banquet;
    }

    // Queried through IS_DELIVERY, which names this field.
    public boolean isDelivery() {
        return delivery;
    }

    public void setDelivery(boolean delivery) {
        this.delivery = delivery;
    }

    public void setChangeSum(@Nullable BigDecimal changeSum) {
        this.changeSum = changeSum;
    }

    /** Сумма заказа без скидок. */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getOrderSum() {
        // Returns the sum before discounts, the same field that SUM_WITHOUT_DISCOUNT queries.
        return sumWithoutDiscount;
    }

    /** Сумма заказа со скидками. */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getOrderSumAfterDiscount() {
        return sumAfterDiscount;
    }

    // Same field and value as getOrderSumAfterDiscount.
    @org.jetbrains.annotations.NotNull
    public BigDecimal getSumAfterDiscount() {
        return sumAfterDiscount;
    }

    // Both getOrderSumAfterDiscount and getSumAfterDiscount return what is set here.
    public void setSumAfterDiscount(@org.jetbrains.annotations.NotNull BigDecimal sumAfterDiscount) {
        this.sumAfterDiscount = sumAfterDiscount;
    }

    public void setSumWithoutDiscount(@org.jetbrains.annotations.NotNull BigDecimal sumWithoutDiscount) {
        this.sumWithoutDiscount = sumWithoutDiscount;
    }

    public void setSumPlanned(@Nullable BigDecimal sumPlanned) {
        this.sumPlanned = sumPlanned;
    }

    public void setUnmodifiable(boolean unmodifiable) {
        this.unmodifiable = unmodifiable;
    }

    @Nullable
    public OrderSumCorrection getDiscount() {
        return discount;
    }

    public void setDiscount(@Nullable OrderSumCorrection discount) {
        this.discount = discount;
    }

    @Nullable
    public OrderSumCorrection getIncrease() {
        return increase;
    }

    public void setIncrease(@Nullable OrderSumCorrection increase) {
        this.increase = increase;
    }

    /** Тип оплаты, которым заказ списан (или оплачен настраиваемым типом); null для обычной оплаты. */
    @Nullable
    public PaymentType getWriteoffPaymentType() {
        return writeoffPaymentType;
    }

    public void setWriteoffPaymentType(@Nullable PaymentType writeoffPaymentType) {
        this.writeoffPaymentType = writeoffPaymentType;
    }

    /** Заказ списан (а не продан): типом оплаты «списание» или настраиваемым типом на его основе. */
    public boolean isWriteoff() {
        // A configurable type is judged by its base type; any other value, including null, is
        // tested as it stands.
        PaymentType type = writeoffPaymentType instanceof ConfigurablePaymentType
                ? ((ConfigurablePaymentType) writeoffPaymentType).getBasePaymentType() : writeoffPaymentType;
        // instanceof is false for null, so an event with no write-off type gives false; a
        // configurable type whose base is the write-off type gives true.
        return type instanceof WriteoffPaymentType;
    }
}
