/*
 * Defines the persistent base record for a delivery order: its status, contact data, address,
 * timing milestones, courier and feedback data, plus eagerly loaded child collections for items,
 * payments, guests, combos, survey responses, discounts and applied manual conditions. Subclasses
 * share one table through a short string discriminator. The two constructors split creation: the
 * full one sets the required fields, and the no-argument one serves Hibernate, which then fills
 * fields directly under field access. The typed Property constants name mapped fields by string so
 * other code can query them. Most of the remaining methods are plain accessors;
 * setDeliveryTerminal also keeps the terminal object and its id column in step.
 */
package resto.delivery.order;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.CollectionOfElements;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.sales.OrderType;
import resto.config.Conception;
import resto.db.CachedEntity;
import resto.db.CachedEntityWithItems;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.Guid;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.EnumProperty;
import resto.db.hibernate.Property;
import resto.db.upgrade.FillFactorGroup;
import resto.delivery.paymentitem.DeliveryPaymentItem;
import resto.delivery.terminal.DeliveryTerminal;
import resto.front.User;
import resto.front.address.DeliveryAddress;
import resto.front.customer.Customer;
import resto.front.delivery.DeliveryCancelCause;
import resto.front.delivery.DeliveryExternalCourierServiceData;
import resto.front.delivery.DeliveryProblem;
import resto.front.delivery.DeliveryStatus;
import resto.front.marketing.MarketingSource;
import resto.front.survey.SurveyItemResponse;
import resto.utils.DateUtils;
import resto.utils.collect.CollectionsUtil;

/**
 * Базовый класс заказов доставки.
 */
@Entity
@AccessType("field")
@Inheritance
@DiscriminatorColumn(name = "dtype", discriminatorType = DiscriminatorType.STRING, length = 5)
@TableIndexes(fillFactor = FillFactorGroup.SPARSE, value = {
        @TableIndex(columnNames = "deliveryDate", clustered = true),

        @TableIndex(columnNames = {"customerId"}),

        @TableIndex(columnNames = {"dtype"}),

        @TableIndex(columnNames = {"courier", "deliveryStatus", "dtype"}),

        @TableIndex(columnNames = {"deliveryStatus", "dtype", "problem_hasProblem", "forceClosed"}),

        @TableIndex(columnNames = {"terminalId", "dtype", "forceClosed", "revision"}),

        @TableIndex(columnNames = {"terminalId", "deliveryStatus", "dtype"})
})
public abstract class AbstractDeliveryOrder extends CachedEntity implements CachedEntityWithItems {

    /** Максимальная длина отзыва. */
    public static final int MAX_OPINION_LENGTH = 1000;

    // Each constant wraps a mapped field name as a string, so renaming a field here means updating
    // the matching string too. Otherwise queries built from the constant would point at a field
    // that no longer exists.
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static final Property<Customer> CUSTOMER = new Property("customer");
    public static final Property<Guid> DELIVERY_TERMINAL_ID = new Property("terminalId");
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static final Property<Guid> SOURCE_ID = new Property("sourceId");
    public static final EnumProperty<DeliveryStatus> DELIVERY_STATUS = new EnumProperty("deliveryStatus");
    public static final Property<String> DELIVERY_PHONE_NUMBER = new Property("phoneNumber");
    public static final ComparableProperty<Date> DELIVERY_DATE = new ComparableProperty("deliveryDate");
    // The dotted path reaches into the embedded DeliveryProblem; in the table the same value is
    // the column problem_hasProblem, which the index list above uses.
    public static final ComparableProperty<Boolean> DELIVERY_HAS_PROBLEM = new ComparableProperty("problem.hasProblem");
    /** Узел доставки, последним изменивший заказ. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static final Property<Guid> LAST_MODIFY_TERMINAL_NODE = new Property("lastModifyDeliveryNode");
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static final Property<User> COURIER = new Property("courier");
    public static final ComparableProperty<Date> CANCEL_TIME = new ComparableProperty("cancelTime");
    public static final ComparableProperty<Boolean> FORCE_CLOSED = new ComparableProperty("forceClosed");

    // A many-to-one link stored in the customerId column. It may be null, and the constructor
    // accepts a null customer.
    @ManyToOne
    @JoinColumn(name = "customerId")
    @Nullable
    protected Customer customer;

    // This field is the writable side of the terminalId column; the deliveryTerminal association
    // below maps the same column read-only.
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid terminalId;

    // Marked insertable and updatable false, so Hibernate never writes the column from this
    // association; setDeliveryTerminal mirrors the id into terminalId so the change is persisted.
    @DefaultNull
    @ManyToOne
    @JoinColumn(name = "terminalId", insertable = false, updatable = false, referencedColumnName = "id")
    @Nullable
    protected DeliveryTerminal deliveryTerminal;

    /** Идентификатор источника заказа. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid sourceId;

    /** Id доставки, куда перемещён заказ. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid movedToDeliveryId;

    /** Id доставки, откуда перемещён заказ. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid movedFromDeliveryId;

    /** Группа, куда переложен заказ. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid movedToTerminalGroupId;

    /** Группа, откуда переложен заказ. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid movedFromTerminalGroupId;

    /** Id заказа. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid orderId;

    /** Статус доставки. */
    @NotNull
    @org.jetbrains.annotations.NotNull
    protected DeliveryStatus deliveryStatus;

    // Required by the validator annotation and by the full constructor; DELIVERY_PHONE_NUMBER
    // names this field for queries.
    @NotNull
    @org.jetbrains.annotations.NotNull
    protected String phoneNumber;

    /** Добавочный номер телефона. */
    @DefaultNull
    @Nullable
    protected String phoneExtension;

    /** Имя клиента. */
    @DefaultNull
    @Nullable
    private String customerName;

    /** Email адрес заказа. */
    @DefaultNull
    @Nullable
    protected String emailAddress;

    /** Комментарий к заказу. */
    @DefaultNull
    @Column(length = 500)
    @Nullable
    protected String comment;

    // The sum is stored as supplied; nothing in this class recomputes it from items or discounts.
    @NotNull
    @org.jetbrains.annotations.NotNull
    protected BigDecimal orderSum;

    // Embedded, so the address parts live as columns of this same table; a null address is
    // allowed.
    @Embedded
    @Nullable
    protected DeliveryAddress address;

    // The first index declared on the class is clustered on this column.
    @NotNull
    @org.jetbrains.annotations.NotNull
    protected Date deliveryDate;

    // A nullable Boolean with three states (null, true, false); callers must check for null before
    // unboxing.
    @DefaultNull
    @Nullable
    private Boolean isDeliveryDateSelectedManuallyForExternalOrder;

    // Initialised to an empty DeliveryProblem, so a newly built order already has a non-null
    // problem object for getProblem to return.
    @Embedded
    @NotNull
    @org.jetbrains.annotations.NotNull
    private DeliveryProblem problem = new DeliveryProblem();

    // Stored through ReferenceEntityType. Nothing here ties the cause, the cancel comment or
    // cancelTime to the delivery status.
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private DeliveryCancelCause deliveryCancelCause;

    @DefaultNull
    @Nullable
    private String deliveryCancelComment;

    /** Номер доставки. */
    @Nullable
    protected String deliveryNumber;

    // LAST_MODIFY_TERMINAL_NODE names this field for queries.
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    protected Guid lastModifyDeliveryNode;

    // Required; set by the full constructor and stored through ReferenceEntityType.
    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private OrderType orderType;

    // Marked @Deprecated but still mapped, and still readable and writable through isSelfService
    // and setSelfService.
    @DefaultBool(false)
    @Deprecated
    private boolean isSelfService;

    // Stored through ReferenceEntityType; one index covers courier with deliveryStatus and dtype.
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    private User courier;

    // Embedded and nullable; a null value means no external courier service data is held.
    @Embedded
    @DefaultNull
    @Nullable
    private DeliveryExternalCourierServiceData ecsData;

    /** Флаг указывающий был ли курьер назначен вручную. */
    @DefaultBool(false)
    private boolean isCourierSelectedManually = false;

    /** Оператор доставки. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private User deliveryOperator;

    // Stored through ReferenceEntityType; the setter accepts null.
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    private Conception conception;

    /** Маркетинговый источник заказа. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private MarketingSource marketingSource;

    // Required creation moment, set in the full constructor through DateUtils.copyDateNotNull.
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date createdTime;

    // The milestone timestamps from here on are nullable and set independently by their own
    // setters; this class does not order them or derive one from another.
    @DefaultNull
    @Nullable
    private Date confirmTime;

    @DefaultNull
    @Nullable
    private Date printTime;
    
    @DefaultNull
    @Nullable
    private Date packedTime;

    @DefaultNull
    @Nullable
    private Date cookingFinishTime;

    @DefaultNull
    @Nullable
    private Date billTime;

    @DefaultNull
    @Nullable
    private Date sendTime;

    /** Время фактической доставки. */
    @DefaultNull
    @Nullable
    private Date actualTime;

    /** Время закрытия заказа. */
    @DefaultNull
    @Nullable
    private Date closeTime;

    @DefaultNull
    @Nullable
    private Date cancelTime;

    // Recorded separately from the forceClosed flag; setting one does not change the other.
    @DefaultNull
    @Nullable
    private Date forceCloseTime;

    @DefaultNull
    @Nullable
    private Date lastModifyDate;

    @DefaultNull
    @Nullable
    private Date predictedCookingCompleteTime;

    @DefaultNull
    @Nullable
    private Date predictedDeliveryTime;

    // A whole number of minutes, or null when unset.
    @DefaultNull
    @Nullable
    private Long deliveryDurationInMinutes;

    /** Ключ источника заказа. */
    @DefaultNull
    @Column
    @Nullable
    protected String sourceKey;

    // The full constructor does not set this field, so a freshly constructed Java object holds 0
    // until setPersonsCount is called.
    @DefaultNumber(1)
    protected int personsCount;

    // A primitive with no default annotation, so it reads false unless set.
    protected boolean splitBetweenPersons;

    // Coordinates are held apart from the embedded address; either may be null, and no check links
    // them to it.
    @DefaultNull
    @Nullable
    protected Double latitude;

    @DefaultNull
    @Nullable
    protected Double longitude;

    /** Зона доставки. */
    @DefaultNull
    @Nullable
    private String zone;

    /** Порядковый номер заказа в курьерской ходке. */
    @DefaultNull
    @Nullable
    private Integer indexInCourierRoute;

    @DefaultBool(false)
    private boolean isCustomerAuthorizedInIikoBiz = false;

    // The column length comes from MAX_OPINION_LENGTH; the setter does not trim longer text.
    @DefaultNull
    @Column(length = MAX_OPINION_LENGTH)
    @Nullable
    private String opinionComment;

    // Average marks are stored values; nothing here derives them from opinionMarks.
    @DefaultNull
    @Nullable
    private Double avgMark;

    @DefaultNull
    @Nullable
    private Double avgCourierMark;

    @DefaultNull
    @Nullable
    private Double avgOperatorMark;

    @DefaultNull
    @Nullable
    private Double avgFoodMark;

    // Part of two of the declared indexes; isClosed does not read this flag.
    @DefaultBool(false)
    private boolean forceClosed = false;

    // Owned by DeliveryOrderItem's deliveryOrder side through mappedBy, so an element added here
    // is linked in the database only if that element also points back to this order. Cascade ALL
    // carries saves and deletes down to the items.
    @Fetch(FetchMode.SUBSELECT)
    @OneToMany(mappedBy = "deliveryOrder", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @NotNull
    @org.jetbrains.annotations.NotNull
    protected List<DeliveryOrderItem> items = Lists.newArrayList();

    // Same mapping as items: eager, loaded by subselect, cascaded, owned by the payment item's
    // deliveryOrder reference.
    @Fetch(FetchMode.SUBSELECT)
    @OneToMany(mappedBy = "deliveryOrder", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @NotNull
    @org.jetbrains.annotations.NotNull
    protected List<DeliveryPaymentItem> paymentItems = Lists.newArrayList();

    // Same mapped-by, cascaded, eager pattern as items, for guests.
    @Fetch(FetchMode.SUBSELECT)
    @OneToMany(mappedBy = "deliveryOrder", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @NotNull
    @org.jetbrains.annotations.NotNull
    protected List<DeliveryOrderGuest> guests = Lists.newArrayList();

    // Same mapped-by, cascaded, eager pattern as items, for combo records.
    @Fetch(FetchMode.SUBSELECT)
    @OneToMany(mappedBy = "deliveryOrder", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @NotNull
    @org.jetbrains.annotations.NotNull
    protected List<DeliveryOrderComboInfo> combos = Lists.newArrayList();

    // Unidirectional one-to-many: this side owns the deliveryOrderId join column, so adding to the
    // list alone is enough to link a response. Declared final, so there is no setter and the list
    // instance never changes.
    @Fetch(FetchMode.SUBSELECT)
    @OneToMany(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @JoinColumn(name = "deliveryOrderId")
    @NotNull
    @org.jetbrains.annotations.NotNull
    protected final List<SurveyItemResponse> opinionMarks = Lists.newArrayList();

    // Mapped by DeliveryDiscount's deliveryOrder field; setDiscounts can replace the whole list.
    @Fetch(FetchMode.SUBSELECT)
    @OneToMany(mappedBy = "deliveryOrder", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    @NotNull
    @org.jetbrains.annotations.NotNull
    protected List<DeliveryDiscount> discounts = Lists.newArrayList();

    // An element collection held in its own DeliveryAppliedManualCondition table keyed by
    // deliveryOrderId; the list is final and changed only in place.
    @CollectionOfElements(fetch = FetchType.EAGER)
    @JoinTable(name = "DeliveryAppliedManualCondition", joinColumns = @JoinColumn(name = "deliveryOrderId"))
    @Fetch(FetchMode.SUBSELECT)
    @NotNull
    @org.jetbrains.annotations.NotNull
    protected final List<AppliedManualCondition> appliedManualConditions = Lists.newArrayList();

    // Stored as an opaque string; this class only saves and returns it.
    @DefaultNull
    @Nullable
    private String lastVerifiedDeliveryRestrictionsHash;

    // A nullable minute count, kept apart from deliveryDurationInMinutes and set through its own
    // setter.
    @DefaultNull
    @Nullable
    private Long lastDefaultTerminalDeliveryDurationInMinutes;

    // Nullable Boolean, so isAsap() can return null as well as true or false.
    @DefaultNull
    @Nullable
    private Boolean isAsap;

    @DefaultNull
    @Nullable
    private String iikoCard5Coupon;

    // Set through the full constructor or setReferrerId; separate from sourceId and sourceKey.
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid referrerId;

    // A raw string kept as given; this class does not parse it.
    @DefaultNull
    @Nullable
    private String customApiData;

    // All required fields are passed in here, and the nullable ones may be null. Fields not listed
    // here, such as terminal, courier and the timestamps after creation, start null, false or zero
    // and are filled by setters.
    protected AbstractDeliveryOrder(
            @org.jetbrains.annotations.NotNull Guid id,
            @Nullable Customer customer,
            @org.jetbrains.annotations.NotNull OrderType orderType,
            @org.jetbrains.annotations.NotNull DeliveryStatus deliveryStatus,
            @org.jetbrains.annotations.NotNull String phoneNumber,
            @org.jetbrains.annotations.NotNull BigDecimal orderSum,
            @Nullable DeliveryAddress address,
            @org.jetbrains.annotations.NotNull Date deliveryDate,
            @org.jetbrains.annotations.NotNull Date createdTime,
            @Nullable String deliveryNumber,
            @Nullable String iikoCard5Coupon,
            @Nullable String customApiData,
            @Nullable Guid referrerId
    ) {
        // The id goes to CachedEntity; this class never assigns an identity of its own.
        super(id);

        this.customer = customer;
        this.orderType = orderType;
        this.deliveryStatus = deliveryStatus;
        this.phoneNumber = phoneNumber;
        this.orderSum = orderSum;
        this.address = address;
        // Both dates go through DateUtils.copyDateNotNull, the same helper setDeliveryDate and
        // setCreatedTime use, so construction and later updates store dates the same way.
        this.deliveryDate = DateUtils.copyDateNotNull(deliveryDate);
        this.createdTime = DateUtils.copyDateNotNull(createdTime);
        this.deliveryNumber = deliveryNumber;
        this.iikoCard5Coupon = iikoCard5Coupon;
        this.customApiData = customApiData;
        this.referrerId = referrerId;
    }

    @ConstructorWithoutArgs
    protected AbstractDeliveryOrder() {
        // Hibernate instantiates entities through a no-argument constructor and, with field
        // access, then writes the columns straight into the fields. Until then the required fields
        // are null, so this object must not be used before loading completes.
        this.customer = null;
        this.orderType = null;
        this.deliveryStatus = null;
        this.phoneNumber = null;
        this.orderSum = null;
        this.deliveryDate = null;
        this.createdTime = null;
        this.referrerId = null;
    }

    /** Возвращает количество подобъектов. */
    public int getItemsCount() {
        // Only items, paymentItems, guests and opinionMarks are passed in; combos, discounts and
        // appliedManualConditions are not part of this count.
        return CollectionsUtil.tryGetSize(
                items,
                paymentItems,
                guests,
                opinionMarks
        );
    }

    public boolean isClosed() {
        // True only when the status is in DeliveryStatus.CLOSED_STATUSES; a force-closed order
        // with another status returns false.
        return DeliveryStatus.CLOSED_STATUSES.contains(deliveryStatus);
    }

    @org.jetbrains.annotations.NotNull
    public List<DeliveryPaymentItem> getPaymentItems() {
        // Returns the mapped list itself, so changes made by callers go straight into persistent
        // state.
        return paymentItems;
    }

    /** Возвращает узел доставки, последним изменивший заказ. */
    @Nullable
    public Guid getLastModifyDeliveryNode() {
        return lastModifyDeliveryNode;
    }

    public void setLastModifyDeliveryNode(@Nullable Guid lastModifyDeliveryNode) {
        this.lastModifyDeliveryNode = lastModifyDeliveryNode;
    }

    @org.jetbrains.annotations.NotNull
    public List<DeliveryOrderItem> getItems() {
        return items;
    }

    @org.jetbrains.annotations.NotNull
    public List<DeliveryOrderGuest> getGuests() {
        return guests;
    }

    @org.jetbrains.annotations.NotNull
    public List<DeliveryOrderComboInfo> getCombos() {
        return combos;
    }

    @Nullable
    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(@Nullable Customer customer) {
        // Replaces the association only; no other customer data such as customerName or
        // phoneNumber changes here.
        this.customer = customer;
    }

    /** Возвращает статус доставки. */
    @org.jetbrains.annotations.NotNull
    public DeliveryStatus getDeliveryStatus() {
        return deliveryStatus;
    }

    /** Устанавливает статус доставки. */
    public void setDeliveryStatus(@org.jetbrains.annotations.NotNull DeliveryStatus deliveryStatus) {
        // Assigns the status with no transition checks, and sets none of the milestone timestamps
        // or cancel data.
        this.deliveryStatus = deliveryStatus;
    }

    /** Возвращает телефон, указанный в доставке. */
    @org.jetbrains.annotations.NotNull
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /** Устанавливает телефон, указанный в доставке. */
    public void setPhoneNumber(@org.jetbrains.annotations.NotNull String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Nullable
    public String getPhoneExtension() {
        return phoneExtension;
    }

    public void setPhoneExtension(@Nullable String phoneExtension) {
        this.phoneExtension = phoneExtension;
    }

    @Nullable
    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(@Nullable String customerName) {
        this.customerName = customerName;
    }

    /** Возвращает e-mail клиента */
    @Nullable
    public String getEmailAddress() {
        return emailAddress;
    }

    /** Устанавливает e-mail клиента */
    public void setEmailAddress(@Nullable String emailAddress) {
        this.emailAddress = emailAddress;
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    public void setComment(@Nullable String comment) {
        this.comment = comment;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getOrderSum() {
        return orderSum;
    }

    public void setOrderSum(@org.jetbrains.annotations.NotNull BigDecimal orderSum) {
        // Stores the value as given, whatever the items and discounts hold.
        this.orderSum = orderSum;
    }

    @Nullable
    public DeliveryAddress getAddress() {
        return address;
    }

    public void setAddress(@Nullable DeliveryAddress address) {
        this.address = address;
    }

    @org.jetbrains.annotations.NotNull
    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(@org.jetbrains.annotations.NotNull Date deliveryDate) {
        // Passes through DateUtils.copyDateNotNull, like the constructor; under field access
        // Hibernate bypasses this setter when loading.
        this.deliveryDate = DateUtils.copyDateNotNull(deliveryDate);
    }

    @Nullable
    public Boolean isDeliveryDateSelectedManuallyForExternalOrder() {
        return this.isDeliveryDateSelectedManuallyForExternalOrder;
    }

    public void setDeliveryDateSelectedManuallyForExternalOrder(
            @Nullable Boolean deliveryDateSelectedManuallyForExternalOrder) {
        isDeliveryDateSelectedManuallyForExternalOrder = deliveryDateSelectedManuallyForExternalOrder;
    }

    @Nullable
    public String getDeliveryNumber() {
        return deliveryNumber;
    }

    public void setDeliveryNumber(@Nullable String deliveryNumber) {
        this.deliveryNumber = deliveryNumber;
    }

    @org.jetbrains.annotations.NotNull
    public DeliveryProblem getProblem() {
        return problem;
    }

    public void setProblem(@org.jetbrains.annotations.NotNull DeliveryProblem problem) {
        // Swaps the whole embedded object; the caller must pass non-null, since getProblem
        // promises non-null.
        this.problem = problem;
    }

    @Nullable
    public DeliveryCancelCause getDeliveryCancelCause() {
        return deliveryCancelCause;
    }

    public void setDeliveryCancelCause(@Nullable DeliveryCancelCause deliveryCancelCause) {
        this.deliveryCancelCause = deliveryCancelCause;
    }

    @Nullable
    public String getDeliveryCancelComment() {
        return deliveryCancelComment;
    }

    public void setDeliveryCancelComment(@Nullable String deliveryCancelComment) {
        this.deliveryCancelComment = deliveryCancelComment;
    }

    @org.jetbrains.annotations.NotNull
    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(@org.jetbrains.annotations.NotNull OrderType orderType) {
        this.orderType = orderType;
    }

    public boolean isSelfService() {
        return isSelfService;
    }

    public void setSelfService(boolean selfService) {
        isSelfService = selfService;
    }

    @Nullable
    public User getCourier() {
        return courier;
    }

    public void setCourier(@Nullable User courier) {
        // Changes only the courier; isCourierSelectedManually and indexInCourierRoute keep their
        // previous values.
        this.courier = courier;
    }

    /**
     * Данные внешней курьерской службы
     * */
    @Nullable
    public DeliveryExternalCourierServiceData getEcsData() {
        return ecsData;
    }

    public void setEcsData(@Nullable DeliveryExternalCourierServiceData ecsData) {
        this.ecsData = ecsData;
    }

    public boolean isCourierSelectedManually() {
        return isCourierSelectedManually;
    }

    public void setCourierSelectedManually(boolean courierSelectedManually) {
        isCourierSelectedManually = courierSelectedManually;
    }

    @Nullable
    public User getDeliveryOperator() {
        return deliveryOperator;
    }

    public void setDeliveryOperator(@Nullable User deliveryOperator) {
        this.deliveryOperator = deliveryOperator;
    }
    
    @Nullable
    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(@Nullable final Date sendTime) {
        // Like the other nullable time setters, routes the value through DateUtils.copyDate.
        this.sendTime = DateUtils.copyDate(sendTime);
    }

    @org.jetbrains.annotations.NotNull
    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(@org.jetbrains.annotations.NotNull Date createdTime) {
        // Uses the not-null variant because createdTime is a required column.
        this.createdTime = DateUtils.copyDateNotNull(createdTime);
    }

    @Nullable
    public Date getConfirmTime() {
        return confirmTime;
    }

    public void setConfirmTime(@Nullable Date confirmTime) {
        this.confirmTime = DateUtils.copyDate(confirmTime);
    }

    @Nullable
    public Date getPrintTime() {
        return printTime;
    }

    public void setPrintTime(@Nullable Date printTime) {
        this.printTime = DateUtils.copyDate(printTime);
    }

    @Nullable
    public Date getPackedTime() {
        return packedTime;
    }

    public void setPackedTime(@Nullable Date packedTime) {
        this.packedTime = DateUtils.copyDate(packedTime);
    }

    @Nullable
    public Date getCookingFinishTime() {
        return cookingFinishTime;
    }

    public void setCookingFinishTime(@Nullable Date cookingFinishTime) {
        this.cookingFinishTime = DateUtils.copyDate(cookingFinishTime);
    }

    @Nullable
    public Date getBillTime() {
        return billTime;
    }

    public void setBillTime(@Nullable Date billTime) {
        this.billTime = DateUtils.copyDate(billTime);
    }

    @Nullable
    public Date getActualTime() {
        return actualTime;
    }

    public void setActualTime(@Nullable Date actualTime) {
        this.actualTime = DateUtils.copyDate(actualTime);
    }

    @Nullable
    public Date getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(@Nullable Date closeTime) {
        this.closeTime = DateUtils.copyDate(closeTime);
    }

    @Nullable
    public Date getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(@Nullable Date cancelTime) {
        this.cancelTime = DateUtils.copyDate(cancelTime);
    }

    @Nullable
    public Date getLastModifyDate() {
        return lastModifyDate;
    }

    public void setLastModifyDate(@Nullable Date lastModifyDate) {
        this.lastModifyDate = DateUtils.copyDate(lastModifyDate);
    }

    public Conception getConception() {
        return conception;
    }

    public void setConception(@Nullable Conception conception) {
        // Accepts null even though the getter carries no nullability annotation.
        this.conception = conception;
    }

    @Nullable
    public String getSourceKey() {
        return sourceKey;
    }

    public void setSourceKey(@Nullable String sourceKey) {
        this.sourceKey = sourceKey;
    }

    public int getPersonsCount() {
        return personsCount;
    }

    public void setPersonsCount(int personsCount) {
        // No range check; zero or negative counts are stored as given.
        this.personsCount = personsCount;
    }

    public boolean isSplitBetweenPersons() {
        return splitBetweenPersons;
    }

    public void setSplitBetweenPersons(boolean splitBetweenPersons) {
        this.splitBetweenPersons = splitBetweenPersons;
    }

    @Nullable
    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(@Nullable Double latitude) {
        this.latitude = latitude;
    }

    @Nullable
    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(@Nullable Double longitude) {
        this.longitude = longitude;
    }

    /** Возвращает зону доставки. */
    @Nullable
    public String getZone() {
        return zone;
    }

    /** Устанавливает зону доставки. */
    public void setZone(@Nullable String zone) {
        this.zone = zone;
    }

    /** Возвращает порядковый номер заказа в курьерской ходке. */
    @Nullable
    public Integer getIndexInCourierRoute() {
        return indexInCourierRoute;
    }

    /** Устанавливает порядковый номер заказа в курьерской ходке. */
    public void setIndexInCourierRoute(@Nullable Integer indexInCourierRoute) {
        this.indexInCourierRoute = indexInCourierRoute;
    }

    @Nullable
    public DeliveryTerminal getDeliveryTerminal() {
        return deliveryTerminal;
    }

    /**
     * Устанавливает терминал доставки и его идентификатор.
     *
     * @param deliveryTerminal терминал
     */
    public void setDeliveryTerminal(@Nullable DeliveryTerminal deliveryTerminal) {
        // Keeps the read-only association and the writable terminalId column in step; a null
        // terminal also clears terminalId, so the saved row loses its terminal. Setting terminalId
        // any other way would leave the two out of step.
        this.deliveryTerminal = deliveryTerminal;
        if (deliveryTerminal != null) {
            this.terminalId = deliveryTerminal.getId();
        } else {
            this.terminalId = null;
        }
    }

    public boolean isExternalNotAssigned() {
        // Checks only the association object, not terminalId.
        return this.deliveryTerminal == null;
    }

    @Nullable
    public Long getDeliveryDurationInMinutes() {
        return deliveryDurationInMinutes;
    }

    public void setDeliveryDurationInMinutes(@Nullable final Long deliveryDurationInMinutes) {
        this.deliveryDurationInMinutes = deliveryDurationInMinutes;
    }

    @Nullable
    public MarketingSource getMarketingSource() {
        return marketingSource;
    }

    public void setMarketingSource(@Nullable MarketingSource marketingSource) {
        this.marketingSource = marketingSource;
    }

    @Nullable
    public Guid getSourceId() {
        return sourceId;
    }

    public void setSourceId(@Nullable Guid sourceId) {
        this.sourceId = sourceId;
    }

    @Nullable
    public Guid getMovedToDeliveryId() {
        return movedToDeliveryId;
    }

    public void setMovedToDeliveryId(@Nullable Guid movedToDeliveryId) {
        // The moved-to and moved-from delivery ids are independent fields; setting one does not
        // set the other or any order on the other side.
        this.movedToDeliveryId = movedToDeliveryId;
    }

    @Nullable
    public Guid getMovedFromDeliveryId() {
        return movedFromDeliveryId;
    }

    public void setMovedFromDeliveryId(@Nullable Guid movedFromDeliveryId) {
        this.movedFromDeliveryId = movedFromDeliveryId;
    }

    @Nullable
    public Guid getMovedToTerminalGroupId() {
        return movedToTerminalGroupId;
    }

    public void setMovedToTerminalGroupId(@Nullable final Guid movedToTerminalGroupId) {
        // Terminal group ids move the same way as the delivery ids: each is set on its own.
        this.movedToTerminalGroupId = movedToTerminalGroupId;
    }

    @Nullable
    public Guid getMovedFromTerminalGroupId() {
        return movedFromTerminalGroupId;
    }

    public void setMovedFromTerminalGroupId(@Nullable final Guid movedFromTerminalGroupId) {
        this.movedFromTerminalGroupId = movedFromTerminalGroupId;
    }

    /** Признак доставки как можно скорее. */
    @Nullable
    public Boolean isAsap() {
        return isAsap;
    }

    /** Устанавливает признак доставки как можно скорее. */
    public void setAsap(@Nullable Boolean asap) {
        // Stores null, true or false as given.
        isAsap = asap;
    }

    /**
     * Идентификатор заказа.
     */
    @Nullable
    public Guid getOrderId() {
        return orderId;
    }

    public void setOrderId(@Nullable Guid orderId) {
        this.orderId = orderId;
    }

    public boolean isCustomerAuthorizedInIikoBiz() {
        return isCustomerAuthorizedInIikoBiz;
    }

    public void setCustomerAuthorizedInIikoBiz(boolean customerAuthorizedInIikoBiz) {
        isCustomerAuthorizedInIikoBiz = customerAuthorizedInIikoBiz;
    }

    /**
     * предсказанное время доставки до клиента
     */
    @Nullable
    public Date getPredictedDeliveryTime() {
        return predictedDeliveryTime;
    }

    public void setPredictedDeliveryTime(@Nullable Date predictedDeliveryTime) {
        this.predictedDeliveryTime = DateUtils.copyDate(predictedDeliveryTime);
    }

    /**
     * предсказанное время завершения приготовления
     */
    @Nullable
    public Date getPredictedCookingCompleteTime() {
        return predictedCookingCompleteTime;
    }

    /**
     * предсказанное время завершения приготовления
     */
    public void setPredictedCookingCompleteTime(@Nullable Date predictedCookingCompleteTime) {
        // Routes the value through DateUtils.copyDate like the other nullable time setters.
        this.predictedCookingCompleteTime = DateUtils.copyDate(predictedCookingCompleteTime);
    }

    /**
     * оценка
     */
    @Nullable
    public Double getAvgMark() {
        return avgMark;
    }

    public void setAvgMark(@Nullable Double avgMark) {
        // Each average mark setter stores its value without range checks or recomputation.
        this.avgMark = avgMark;
    }

    /**
     * оценка курьера
     */
    @Nullable
    public Double getAvgCourierMark() {
        return avgCourierMark;
    }

    public void setAvgCourierMark(@Nullable Double avgCourierMark) {
        this.avgCourierMark = avgCourierMark;
    }

    /**
     * оценка оператора
     */
    @Nullable
    public Double getAvgOperatorMark() {
        return avgOperatorMark;
    }

    public void setAvgOperatorMark(@Nullable Double avgOperatorMark) {
        this.avgOperatorMark = avgOperatorMark;
    }

    /**
     * оценка блюда
     */
    @Nullable
    public Double getAvgFoodMark() {
        return avgFoodMark;
    }

    public void setAvgFoodMark(@Nullable Double avgFoodMark) {
        this.avgFoodMark = avgFoodMark;
    }

    /**
     * оценки из отзыва
     */
    @org.jetbrains.annotations.NotNull
    public List<SurveyItemResponse> getOpinionMarks() {
        // Returns the final live list; changes made to it are written through the deliveryOrderId
        // join column.
        return opinionMarks;
    }

    @org.jetbrains.annotations.NotNull
    public List<DeliveryDiscount> getDiscounts() {
        return discounts;
    }

    public void setDiscounts(@org.jetbrains.annotations.NotNull List<DeliveryDiscount> discounts) {
        // Replaces the list reference; each DeliveryDiscount's own deliveryOrder reference still
        // decides which order it belongs to in the database.
        this.discounts = discounts;
    }

    @Nullable
    public String getOpinionComment() {
        return opinionComment;
    }

    public void setOpinionComment(@Nullable String opinionComment) {
        // No length check here even though the column is limited to MAX_OPINION_LENGTH.
        this.opinionComment = opinionComment;
    }

    public boolean isForceClosed() {
        return forceClosed;
    }

    public void setForceClosed(boolean forceClosed) {
        // Changes only the flag; forceCloseTime and deliveryStatus are left alone.
        this.forceClosed = forceClosed;
    }

    @Nullable
    public String getLastVerifiedDeliveryRestrictionsHash() {
        return lastVerifiedDeliveryRestrictionsHash;
    }

    public void setLastVerifiedDeliveryRestrictionsHash(@Nullable String lastVerifiedDeliveryRestrictionsHash) {
        // Stores the hash string as given.
        this.lastVerifiedDeliveryRestrictionsHash = lastVerifiedDeliveryRestrictionsHash;
    }

    public void setLastDefaultTerminalDeliveryDurationInMinutes(@Nullable final Long lastDeliveryDurationInMinutes) {
        this.lastDefaultTerminalDeliveryDurationInMinutes = lastDeliveryDurationInMinutes;
    }

    @Nullable
    public Long getLastDefaultTerminalDeliveryDurationInMinutes() {
        return lastDefaultTerminalDeliveryDurationInMinutes;
    }

    @Nullable
    public Date getForceCloseTime() {
        return forceCloseTime;
    }

    public void setForceCloseTime(@Nullable final Date forceCloseTime) {
        // Unlike the other time setters, stores the given Date directly without going through
        // DateUtils.
        this.forceCloseTime = forceCloseTime;
    }

    public BigDecimal getTotalDiscountOrIncreaseSum() {
        // Starts at BigDecimal.ZERO, so an empty discount list gives 0; for example amounts 10.00
        // and 5.50 add up to 15.50. Each element's getDiscountOrIncreaseSum is added as returned,
        // with no rounding or sign handling here.
        BigDecimal discountOrIncreaseSum = BigDecimal.ZERO;
        for (DeliveryDiscount discount : getDiscounts()) {
            discountOrIncreaseSum = discountOrIncreaseSum.add(discount.getDiscountOrIncreaseSum());
        }

        return discountOrIncreaseSum;
    }

    public List<AppliedManualCondition> getAppliedManualConditions() {
        // Returns the final mapped list directly; there is no setter, so callers change it in
        // place.
        return appliedManualConditions;
    }

    /**
     * купон iikoCard 5
     */
    @Nullable
    public String getIikoCard5Coupon() {
        return iikoCard5Coupon;
    }

    public void setIikoCard5Coupon(@Nullable String iikoCard5Code) {
        this.iikoCard5Coupon = iikoCard5Code;
    }

    /**
     * Идентификатор источника, направившего заказ
     */
    @Nullable
    public Guid getReferrerId() {
        return referrerId;
    }

    /**
     * Устанавливает идентификатор источника заказа
     */
    public void setReferrerId(@Nullable Guid referrerId) {
        // Writes only referrerId; sourceId and sourceKey stay as they are.
        this.referrerId = referrerId;
    }

    /**
     * Отдаёт сырую строку с данными заказа по технологии CustomAPI
     * @return сырая строка с данными или {@code null}
     */
    @Nullable
    public String getCustomApiData()
    {
        // Returns the stored string unchanged; it may be null when none was supplied.
        return this.customApiData;
    }

    /**
     * Устанавливает сырую строку с данными заказа по технологии CustomAPI
     */
    public void setCustomApiData(@Nullable final String data)
    {
        // Replaces the stored raw string with no parsing or validation.
        this.customApiData = data;
    }
}
