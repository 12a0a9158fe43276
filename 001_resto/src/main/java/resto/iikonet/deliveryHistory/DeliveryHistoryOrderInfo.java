/*
 * Holds one past delivery order's details for history responses: ids, sum and discount, contact
 * phone, optional number, address and texts, the ordered items, the date, a status and a delivery
 * opinion. The constructor copies the given items into its own list and clones the date, so later
 * changes to the caller's collection or Date object do not reach this object. The getters hand
 * back the held objects directly, so the item list and the Date can still be changed through them.
 */
package resto.iikonet.deliveryHistory;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.iikonet.orders.Address;
import resto.iikonet.orders.OrderItem;
import resto.iikonet.survey.DeliveryOpinion;

public class DeliveryHistoryOrderInfo {
    @NotNull private final UUID orderId;
    @NotNull private final UUID customerId;
    @NotNull private final String organizationId;
    @NotNull private final BigDecimal sum;
    @NotNull private final BigDecimal discount;
    @Nullable private final String number;
    @NotNull private final String phone;
    private final boolean isSelfService;
    @Nullable private final Address address;
    @Nullable private final String conception;
    @Nullable private final String comment;
    @NotNull private final List<OrderItem> items;
    @NotNull private final Date date;
    @Nullable private String status;
    @NotNull private DeliveryOpinion opinion;

    public DeliveryHistoryOrderInfo(@NotNull UUID orderId,
                                    @NotNull UUID customerId,
                                    @NotNull String organizationId,
                                    @NotNull BigDecimal sum,
                                    @NotNull BigDecimal discount,
                                    @Nullable String number,
                                    @NotNull String phone,
                                    boolean isSelfService,
                                    @Nullable Address address,
                                    @NotNull Date date,
                                    @Nullable String conception,
                                    @Nullable String comment,
                                    @Nullable String status,
                                    @NotNull Collection<OrderItem> items,
                                    DeliveryOpinion opinion) {
        // The list is created before the other fields so that addAll below has a target. Passing a
        // null items collection makes addAll throw a NullPointerException, so items is a
        // precondition.
        this.items = Lists.newArrayList();
        this.orderId = orderId;
        this.customerId = customerId;
        this.organizationId = organizationId;
        this.sum = sum;
        this.discount = discount;
        this.number = number;
        this.phone = phone;
        this.isSelfService = isSelfService;
        this.address = address;
        // Cloning keeps a private copy, so a caller that later changes its own Date does not move
        // this order's date. A null date throws a NullPointerException here.
        this.date = (Date)date.clone();
        this.conception = conception;
        this.comment = comment;
        this.status = status;
        // Only the list is new: the OrderItem references are shared with the source collection,
        // and they are appended in that collection's iteration order.
        this.items.addAll(items);
        this.opinion = opinion;
    }

    @NotNull
    public UUID getOrderId() {
        return orderId;
    }

    @NotNull
    public UUID getCustomerId() {
        return customerId;
    }

    @NotNull
    public String getOrganizationId() {
        return organizationId;
    }

    @NotNull
    public BigDecimal getSum() {
        return sum;
    }

    @NotNull
    public BigDecimal getDiscount() {
        return discount;
    }

    @Nullable
    public String getNumber() {
        return number;
    }

    @NotNull
    public String getPhone() {
        return phone;
    }

    public boolean isSelfService() {
        return isSelfService;
    }

    @Nullable
    public Address getAddress() {
        return address;
    }

    @NotNull
    public Date getDate() {
        // Returns the held Date, not a copy, so a caller that modifies it changes this order's
        // date despite the clone made in the constructor.
        return date;
    }

    @Nullable
    public String getConception() {
        return conception;
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    @NotNull
    public List<OrderItem> getItems() {
        // Returns the internal list, so adding or removing items through it changes this order's
        // items.
        return items;
    }

    @Nullable
    public String getStatus() {
        return status;
    }

    @NotNull
    public DeliveryOpinion getOpinion() {
        return opinion;
    }
}
