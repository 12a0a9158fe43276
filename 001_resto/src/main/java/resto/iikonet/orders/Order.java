/*
 * Mutable description of a delivery order being placed. It covers contact, address, date, items,
 * payments, combos, comment, conception, order type, persons count, marketing source and discount
 * data. An order is built either from its id alone or with the main fields at once, and the rest
 * is set through setters. The three lists are final, start empty and are filled by callers through
 * getters that return the live lists. Dates pass through DateUtils.copyDate on the way in.
 */
package resto.iikonet.orders;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.iikonet.orders.payments.DeliveryPaymentItem;
import resto.utils.DateUtils;

public class Order {
    @Nullable
    private UUID id;
    private String phone;
    @Nullable
    private String customerName;
    private Address address;
    private boolean isSelfService;
    private Date date;
    /**
     * Never reassigned, so getItems always returns this same list.
     */
    @NotNull
    private final List<OrderItem> items = new LinkedList<>();
    /**
     * Marked Nullable, but it is final and starts as an empty list, so within this class it is
     * never null. The same holds for orderCombos.
     */
    @Nullable
    private final List<DeliveryPaymentItem> paymentItems = new LinkedList<>();
    @Nullable
    private final List<OrderCombo> orderCombos = new LinkedList<>();
    private String comment;
    private String conception;
    private UUID orderTypeId;
    private int personsCount;
    /**
     * marketingSource and marketingSourceId have getters but no setters, and neither constructor
     * sets them, so within this class they stay null.
     */
    private String marketingSource;
    private UUID marketingSourceId;
    private UUID discountCardTypeId;
    private String discountCardSlip;
    @Nullable
    private BigDecimal discountOrIncreaseSum;
    /**
     * Ids are added by callers through getApplicableManualConditions. The list starts empty.
     */
    private final List<UUID> applicableManualConditions = new LinkedList<>();

    /**
     * Sets only the id. The lists start empty and every other field keeps its default (null, false
     * or 0).
     */
    public Order(@Nullable UUID id) {
        this.id = id;
    }

    public Order(@Nullable UUID id,
                 String phone,
                 Address address,
                 boolean isSelfService,
                 Date date,
                 String comment,
                 String conception,
                 UUID orderTypeId,
                 int personsCount,
                 Collection<OrderItem> items) {
        this.id = id;
        this.phone = phone;
        this.address = address;
        this.isSelfService = isSelfService;
        // Goes through DateUtils.copyDate, as setDate does, rather than storing the caller's
        // reference directly.
        this.date = DateUtils.copyDate(date);
        this.comment = comment;
        this.conception = conception;
        this.orderTypeId = orderTypeId;
        this.personsCount = personsCount;
        // The given items are added to the existing list instead of replacing it. A null
        // collection would throw here.
        this.items.addAll(items);
    }

    @Nullable
    public UUID getId() {
        return id;
    }

    public void setId(@Nullable UUID value) {
        this.id = value;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Nullable
    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(@Nullable String customerName) {
        this.customerName = customerName;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public boolean isSelfService() {
        return isSelfService;
    }

    public void setSelfService(boolean selfService) {
        isSelfService = selfService;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it also changes this order.
     */
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = DateUtils.copyDate(date);
    }

    /**
     * Returns the live list, so adding or removing items here changes the order.
     */
    @NotNull
    public List<OrderItem> getItems() {
        return items;
    }

    @Nullable
    public List<DeliveryPaymentItem> getPaymentItems() {
        return paymentItems;
    }

    @Nullable
    public List<OrderCombo> getOrderCombos() {
        return orderCombos;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getConception() {
        return conception;
    }

    public void setConception(String conception) {
        this.conception = conception;
    }

    public UUID getOrderTypeId() {
        return orderTypeId;
    }

    public void setOrderTypeId(UUID orderType) {
        this.orderTypeId = orderType;
    }

    public int getPersonsCount() {
        return personsCount;
    }

    public void setPersonsCount(int personsCount) {
        this.personsCount = personsCount;
    }

    public String getMarketingSource() {
        return marketingSource;
    }

    public UUID getMarketingSourceId() {
        return marketingSourceId;
    }

    public UUID getDiscountCardTypeId() {
        return discountCardTypeId;
    }

    public void setDiscountCardTypeId(UUID discountCardTypeId) {
        this.discountCardTypeId = discountCardTypeId;
    }

    public String getDiscountCardSlip() {
        return discountCardSlip;
    }

    public void setDiscountCardSlip(String discountCardSlip) {
        this.discountCardSlip = discountCardSlip;
    }

    /**
     * May be null when no discount or increase sum has been set.
     */
    @Nullable
    public BigDecimal getDiscountOrIncreaseSum() {
        return discountOrIncreaseSum;
    }

    public void setDiscountOrIncreaseSum(@Nullable BigDecimal discountOrIncreaseSum) {
        this.discountOrIncreaseSum = discountOrIncreaseSum;
    }

    public List<UUID> getApplicableManualConditions() {
        return applicableManualConditions;
    }
}
