/*
 * Holds the data of one delivery order as a mutable bean: the constructor fixes only the order id
 * and creates empty item, guest, payment and discount lists, and every other field is filled
 * through setters afterwards. Fields marked @NotNull are still null after construction, so a
 * caller must set them before relying on the matching getters. Date setters pass values through
 * DateUtils.copyDate, the setters for items, guests and payments append, and setDiscounts swaps in
 * the caller's list.
 */
package resto.iikonet.orders;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.customer.CustomerDto;
import resto.front.delivery.DeliveryStatus;
import resto.iikonet.deliverySettings.deliveryTerminals.DeliveryTerminalInfo;
import resto.iikonet.orders.payments.DeliveryPaymentItem;
import resto.iikonet.rmsSettings.organizationUser.OrganizationUser;
import resto.iikonet.survey.DeliveryOpinion;
import resto.utils.DateUtils;

public class OrderInfo {
    @NotNull
    private final UUID orderId;
    @Nullable
    private UUID customerId;
    @Nullable
    private UUID movedDeliveryId;
    @Nullable
    private CustomerDto customer;
    @Nullable
    private String customerName;
    @NotNull
    private String customerPhone;
    @Nullable
    private Address address;
    @NotNull
    private String restaurantId;
    /**
     * Totals are kept as BigDecimal; nothing in this class checks that sum or discount agree with
     * the items or discounts lists.
     */
    @NotNull
    private BigDecimal sum;
    @NotNull
    private BigDecimal discount;
    @Nullable
    private String number;
    @NotNull
    private String status;
    /**
     * statusCode holds a DeliveryStatus while status holds a separate String; the two setters are
     * independent, so nothing keeps them consistent.
     */
    @NotNull
    private DeliveryStatus statusCode;
    @Nullable
    private DeliveryCancelCauseInfo deliveryCancelCause;
    @Nullable
    private String deliveryCancelComment;
    /**
     * Null when no courier is attached; an attached OrderCourierInfo may itself carry a null
     * location.
     */
    @Nullable
    private OrderCourierInfo courierInfo;
    @Nullable
    private CoordinatesInfo orderLocationInfo;
    @NotNull
    private Date deliveryDate;
    @Nullable
    private Date actualTime;
    @Nullable
    private Date billTime;
    @Nullable
    private Date cancelTime;
    @Nullable
    private Date closeTime;
    @Nullable
    private Date confirmTime;
    @NotNull
    private Date createdTime;
    @Nullable
    private Date printTime;
    @Nullable
    private Date sendTime;
    @Nullable
    private Date cookingFinishTime;
    @Nullable
    private String comment;
    @Nullable
    private DeliveryProblemInfo problem;
    @Nullable
    private OrganizationUser operator;
    @Nullable
    private ConceptionInfo conception;
    @Nullable
    private MarketingSourceInfo marketingSource;
    /**
     * A boxed Long, so null can mean no duration while 0 stays a real value of zero minutes.
     */
    @Nullable
    private Long durationInMinutes;
    /**
     * Primitive fields start at 0 and false, and their setters accept any value, negative counts
     * included.
     */
    private int personsCount;
    private boolean splitBetweenPersons;
    @NotNull
    private List<OrderItem> items;
    @NotNull
    private List<OrderGuest> guests;
    @NotNull
    private List<DeliveryPaymentItem> payments;
    @NotNull
    private List<DiscountInfo> discounts;
    @Nullable
    private OrderTypeInfo orderType;
    @Nullable
    private DeliveryTerminalInfo deliveryTerminal;
    @Nullable
    private String iikoCard5Coupon;
    @Nullable
    private UUID referrerId;
    @Nullable
    private String customData;
    @NotNull
    private DeliveryOpinion opinion;

    /**
     * Only orderId is required; the rest is built up by setters in any order, as long as the list
     * fields exist before the appending setters run, which this constructor ensures.
     */
    public OrderInfo(@NotNull UUID orderId) {
        // Lists are created here because setItems, setGuests and setPayments call addAll on them;
        // without these the first such call would throw NullPointerException.
        items = Lists.newArrayList();
        guests = Lists.newArrayList();
        payments = Lists.newArrayList();
        discounts = Lists.newArrayList();
        // orderId is the only final field, so the id cannot change after construction and has no
        // setter.
        this.orderId = orderId;
        // Fields annotated @NotNull are nulled explicitly; their getters return null until the
        // matching setters for customer phone, restaurant id, sum, discount, status, status code,
        // delivery date and created time have been called.
        customerId = null;
        customer = null;
        customerPhone = null;
        restaurantId = null;
        sum = null;
        discount = null;
        status = null;
        deliveryDate = null;
        createdTime = null;
        statusCode = null;
    }

    @NotNull
    public UUID getOrderId() {
        return this.orderId;
    }

    @Nullable
    public UUID getCustomerId() {
        return this.customerId;
    }

    @Nullable
    public UUID getMovedDeliveryId() {
        return this.movedDeliveryId;
    }

    @Nullable
    public String getCustomerName() {
        return this.customerName;
    }

    @NotNull
    public String getCustomerPhone() {
        return this.customerPhone;
    }

    @NotNull
    public String getRestaurantId() {
        return this.restaurantId;
    }

    @NotNull
    public BigDecimal getSum() {
        return this.sum;
    }

    @NotNull
    public BigDecimal getDiscount() {
        return this.discount;
    }

    @Nullable
    public String getNumber() {
        return this.number;
    }

    @NotNull
    public String getStatus() {
        return this.status;
    }

    @NotNull
    public DeliveryStatus getStatusCode() {
        return this.statusCode;
    }

    @Nullable
    public DeliveryCancelCauseInfo getDeliveryCancelCause() {
        return this.deliveryCancelCause;
    }

    /**
     * Package-private, unlike the other getters, so only classes in resto.iikonet.orders can read
     * the cancel comment.
     */
    @Nullable
    String getDeliveryCancelComment() {
        return this.deliveryCancelComment;
    }

    @Nullable
    public OrderCourierInfo getCourierInfo() {
        return this.courierInfo;
    }

    @Nullable
    public CoordinatesInfo getOrderLocationInfo() {
        return this.orderLocationInfo;
    }

    @Nullable
    public DeliveryProblemInfo getProblem() {
        return this.problem;
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this order's items
     * directly.
     */
    @NotNull
    public List<OrderItem> getItems() {
        return this.items;
    }

    @Nullable
    public OrderTypeInfo getOrderType() {
        return this.orderType;
    }

    @Nullable
    public DeliveryTerminalInfo getDeliveryTerminal() {
        return this.deliveryTerminal;
    }

    @Nullable
    public String getIikoCard5Coupon() {
        return this.iikoCard5Coupon;
    }

    @Nullable
    public UUID getReferrerId() {
        return this.referrerId;
    }

    @Nullable
    public String getCustomData() {
        return this.customData;
    }

    public void setCustomerId(@Nullable UUID customerId) {
        this.customerId = customerId;
    }

    public void setMovedDeliveryId(@Nullable UUID movedDeliveryId) {
        this.movedDeliveryId = movedDeliveryId;
    }

    public void setCustomer(@Nullable CustomerDto customer) {
        this.customer = customer;
    }

    public void setCustomerName(@Nullable String customerName) {
        this.customerName = customerName;
    }

    /**
     * The annotation states the requirement, but the body does no check, so a null passed here is
     * stored as is.
     */
    public void setCustomerPhone(@NotNull String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public void setAddress(@Nullable Address address) {
        this.address = address;
    }

    public void setRestaurantId(@NotNull String restaurantId) {
        this.restaurantId = restaurantId;
    }

    public void setSum(@NotNull BigDecimal sum) {
        this.sum = sum;
    }

    public void setDiscount(@NotNull BigDecimal discount) {
        this.discount = discount;
    }

    public void setNumber(@Nullable String number) {
        this.number = number;
    }

    public void setStatus(@NotNull String status) {
        this.status = status;
    }

    public void setStatusCode(@NotNull DeliveryStatus statusCode) {
        this.statusCode = statusCode;
    }

    public void setDeliveryCancelCause(@Nullable DeliveryCancelCauseInfo deliveryCancelCause) {
        this.deliveryCancelCause = deliveryCancelCause;
    }

    /**
     * The parameter is named comment, but it is stored in deliveryCancelComment; the order's
     * general comment is set through setComment.
     */
    public void setDeliveryCancelComment(@Nullable String comment) {
        this.deliveryCancelComment = comment;
    }

    public void setCourierInfo(@Nullable OrderCourierInfo courierInfo) {
        this.courierInfo = courierInfo;
    }

    public void setOrderLocationInfo(@Nullable CoordinatesInfo orderLocationInfo) {
        this.orderLocationInfo = orderLocationInfo;
    }

    /**
     * Each date setter, from deliveryDate through cookingFinishTime, stores the result of
     * DateUtils.copyDate rather than the argument itself; the nullable ones may hand null to
     * copyDate.
     */
    public void setDeliveryDate(@NotNull Date deliveryDate) {
        this.deliveryDate = DateUtils.copyDate(deliveryDate);
    }

    public void setActualTime(@Nullable Date actualTime) {
        this.actualTime = DateUtils.copyDate(actualTime);
    }

    public void setBillTime(@Nullable Date billTime) {
        this.billTime = DateUtils.copyDate(billTime);
    }

    public void setCancelTime(@Nullable Date cancelTime) {
        this.cancelTime = DateUtils.copyDate(cancelTime);
    }

    public void setCloseTime(@Nullable Date closeTime) {
        this.closeTime = DateUtils.copyDate(closeTime);
    }

    public void setConfirmTime(@Nullable Date confirmTime) {
        this.confirmTime = DateUtils.copyDate(confirmTime);
    }

    public void setCreatedTime(@NotNull Date createdTime) {
        this.createdTime = DateUtils.copyDate(createdTime);
    }

    public void setPrintTime(@Nullable Date printTime) {
        this.printTime = DateUtils.copyDate(printTime);
    }

    public void setSendTime(@Nullable Date sendTime) {
        this.sendTime = DateUtils.copyDate(sendTime);
    }

    public void setCookingFinishTime(@Nullable Date cookingFinishTime) {
        this.cookingFinishTime = DateUtils.copyDate(cookingFinishTime);
    }

    public void setComment(@Nullable String comment) {
        this.comment = comment;
    }

    public void setProblem(@Nullable DeliveryProblemInfo problem) {
        this.problem = problem;
    }

    public void setOperator(@Nullable OrganizationUser operator) {
        this.operator = operator;
    }

    public void setConception(@Nullable ConceptionInfo conception) {
        this.conception = conception;
    }

    public void setMarketingSource(@Nullable MarketingSourceInfo marketingSource) {
        this.marketingSource = marketingSource;
    }

    public void setDurationInMinutes(@Nullable Long durationInMinutes) {
        this.durationInMinutes = durationInMinutes;
    }

    public void setPersonsCount(int personsCount) {
        this.personsCount = personsCount;
    }

    public void setSplitBetweenPersons(boolean splitBetweenPersons) {
        this.splitBetweenPersons = splitBetweenPersons;
    }

    // Appends to the existing list rather than replacing it.
    public void setItems(@NotNull Collection<OrderItem> items) {
        // For example, setItems with two items and then with three leaves five in the list;
        // nothing clears earlier entries and duplicates are kept.
        this.items.addAll(items);
    }

    /**
     * Appends like setItems, so repeated calls accumulate guests.
     */
    public void setGuests(@NotNull Collection<OrderGuest> guests) {
        this.guests.addAll(guests);
    }

    /**
     * Also appends; payments from several calls add up in one list.
     */
    public void setPayments(@NotNull Collection<DeliveryPaymentItem> payments) {
        this.payments.addAll(payments);
    }

    @NotNull
    public List<DiscountInfo> getDiscounts() {
        // Returns the stored list object, which after setDiscounts is the very list the caller
        // passed in.
        return this.discounts;
    }

    public void setDiscounts(@NotNull List<DiscountInfo> discounts) {
        // Unlike the appending setters above, this replaces the list reference: earlier discounts
        // are dropped, and later changes to the caller's list show up in this order.
        this.discounts = discounts;
    }

    public void setOrderType(@Nullable OrderTypeInfo value) {
        this.orderType = value;
    }

    public void setDeliveryTerminal(@Nullable DeliveryTerminalInfo value) {
        this.deliveryTerminal = value;
    }

    public void setIikoCard5Coupon(@Nullable String iikoCard5Coupon) {
        this.iikoCard5Coupon = iikoCard5Coupon;
    }

    public void setReferrerId(@Nullable UUID referrerId) {
        this.referrerId = referrerId;
    }

    public void setCustomData(@Nullable String customData) {
        this.customData = customData;
    }

    @NotNull
    public DeliveryOpinion getOpinion() {
        return this.opinion;
    }

    public void setOpinion(@NotNull DeliveryOpinion opinion) {
        // The body does no null check; passing null here leaves getOpinion returning null despite
        // its annotation.
        this.opinion = opinion;
    }
}
