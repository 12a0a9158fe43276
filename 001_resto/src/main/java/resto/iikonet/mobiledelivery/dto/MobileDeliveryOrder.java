/*
 * Carries the full description of one delivery order: identity, status, revision, customer and
 * address data, line items, payments and discounts. Each field is read and written only through a
 * plain getter and setter pair, with no validation and no derived values. SyncResultDto returns
 * these objects as its full descriptions. UpdateDeliveryOrderDto repeats the subset of fields used
 * for partial updates: id, status, date, revision, problem and route index. Discount data exists
 * here in three parallel fields, and this class does nothing to keep them consistent, so that is
 * left to its callers.
 */
package resto.iikonet.mobiledelivery.dto;

import static com.google.common.collect.Lists.newArrayList;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

import resto.customer.CustomerDto;
import resto.frontDelivery.dto.order.DeliveryProblemDto;
import resto.frontDelivery.dto.order.DeliveryStatusDto;
import resto.iikonet.orders.Address;
import resto.iikonet.orders.CoordinatesInfo;
import resto.iikonet.orders.payments.DeliveryPaymentItem;

public class MobileDeliveryOrder {

    private UUID deliveryId;
    private DeliveryStatusDto deliveryStatus;
    private String phoneNumber;
    private String comment;
    private BigDecimal orderSum;
    private Address address;
    /**
     * Kept as a String, and no date format is parsed or checked here; the same holds for
     * cancelTime.
     */
    private String deliveryDate;
    private String deliveryNumber;
    /**
     * Has no initializer, so customer stays null until setCustomer is called, and the annotation
     * warns callers to check for null before use. customerName works the same way.
     */
    @Nullable
    private CustomerDto customer;
    @Nullable
    private String customerName;
    /**
     * Defaults to 0 until set. UpdateDeliveryOrderDto carries the same counter for partial
     * updates.
     */
    private int revision;
    private DeliveryProblemDto problem;
    private String cancelTime;
    private String deliveryOperator;
    /**
     * Null means no route position was set. A boxed Integer lets a missing position differ from
     * index 0.
     */
    @Nullable
    private Integer indexInCourierRoute;
    private DeliveryTerminalDto deliveryTerminal;
    /**
     * Starts as an empty mutable list from Guava's newArrayList, so getItems returns null only if
     * setItems was passed null. The same applies to paymentItems and deliveryDiscounts.
     */
    private List<MobileDeliveryOrderItem> items = newArrayList();
    private List<DeliveryPaymentItem> paymentItems = newArrayList();
    /**@deprecated (Use {@link #deliveryDiscounts})*/
    @Deprecated
    private BigDecimal discountOrIncreaseSum;
    /**@deprecated (Use {@link #deliveryDiscounts})*/
    @Deprecated
    private MobileDeliveryDiscount deliveryDiscount;
    /**
     * The list form of the discount. Setting it leaves discountOrIncreaseSum and deliveryDiscount
     * untouched, and their setters leave this list untouched in turn.
     */
    private List<MobileDeliveryDiscount> deliveryDiscounts = newArrayList();
    @Nullable
    private CoordinatesInfo orderLocationInfo;

    public UUID getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(UUID deliveryId) {
        this.deliveryId = deliveryId;
    }

    public DeliveryStatusDto getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(DeliveryStatusDto deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public BigDecimal getOrderSum() {
        return orderSum;
    }

    public void setOrderSum(BigDecimal orderSum) {
        this.orderSum = orderSum;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getDeliveryNumber() {
        return deliveryNumber;
    }

    public void setDeliveryNumber(String deliveryNumber) {
        this.deliveryNumber = deliveryNumber;
    }

    @Nullable
    public CustomerDto getCustomer() {
        return customer;
    }

    public void setCustomer(@Nullable CustomerDto customer) {
        this.customer = customer;
    }

    @Nullable
    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(@Nullable String customerName) {
        this.customerName = customerName;
    }

    public int getRevision() {
        return revision;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public DeliveryProblemDto getProblem() {
        return problem;
    }

    public void setProblem(DeliveryProblemDto problem) {
        this.problem = problem;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(String cancelTime) {
        this.cancelTime = cancelTime;
    }

    public String getDeliveryOperator() {
        return deliveryOperator;
    }

    public void setDeliveryOperator(String deliveryOperator) {
        this.deliveryOperator = deliveryOperator;
    }

    @Nullable
    public Integer getIndexInCourierRoute() {
        return indexInCourierRoute;
    }

    public void setIndexInCourierRoute(@Nullable Integer indexInCourierRoute) {
        this.indexInCourierRoute = indexInCourierRoute;
    }

    public DeliveryTerminalDto getDeliveryTerminal() {
        return deliveryTerminal;
    }

    public void setDeliveryTerminal(DeliveryTerminalDto deliveryTerminal) {
        this.deliveryTerminal = deliveryTerminal;
    }

    /**
     * Returns the stored list itself, so a caller that adds to it changes this order's items.
     */
    public List<MobileDeliveryOrderItem> getItems() {
        return items;
    }

    /**
     * Stores the given reference without copying it, so later changes to the caller's list show up
     * here.
     */
    public void setItems(List<MobileDeliveryOrderItem> items) {
        this.items = items;
    }

    public List<DeliveryPaymentItem> getPaymentItems() {
        return paymentItems;
    }

    public void setPaymentItems(List<DeliveryPaymentItem> paymentItems) {
        this.paymentItems = paymentItems;
    }

    public BigDecimal getDiscountOrIncreaseSum() {
        return discountOrIncreaseSum;
    }

    /**
     * Writes only the deprecated field; nothing here mirrors the value into deliveryDiscounts.
     */
    public void setDiscountOrIncreaseSum(BigDecimal discountOrIncreaseSum) {
        this.discountOrIncreaseSum = discountOrIncreaseSum;
    }

    public MobileDeliveryDiscount getDeliveryDiscount() {
        return deliveryDiscount;
    }

    public void setDeliveryDiscount(MobileDeliveryDiscount deliveryDiscount) {
        this.deliveryDiscount = deliveryDiscount;
    }

    public List<MobileDeliveryDiscount> getDeliveryDiscounts() {
        return deliveryDiscounts;
    }

    public void setDeliveryDiscounts(List<MobileDeliveryDiscount> deliveryDiscounts) {
        this.deliveryDiscounts = deliveryDiscounts;
    }

    @Nullable
    public CoordinatesInfo getOrderLocationInfo() {
        return orderLocationInfo;
    }

    /**
     * Accepts null, which clears the location.
     */
    public void setOrderLocationInfo(@Nullable CoordinatesInfo orderLocationInfo) {
        this.orderLocationInfo = orderLocationInfo;
    }
}
