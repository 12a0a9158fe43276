package resto.iikonet.orders;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.customer.CustomerDto;

/**
 * An order sent by the cloud service (or the JSON API): the organization (CRM id) it is for, the
 * order, its customer, the delivery terminal it goes to (none: chosen by the server), and what
 * the sender adds (source key, coupon, its own data, the referrer).
 */
public class OrderRequest {

    @Nullable
    private String organization;
    /**
     * Null means the request names no delivery terminal.
     */
    @Nullable
    private UUID deliveryTerminalId;
    private Order order;
    @Nullable
    private CustomerDto customer;
    /**
     * The flags and sender fields have no setters. They keep false or null unless filled from the
     * request data.
     */
    private boolean isForbidConfirmation;
    private boolean isAggregator;
    @Nullable
    private String sourceKey;
    @Nullable
    private String coupon;
    @Nullable
    private String customData;
    @Nullable
    private UUID referrerId;

    public OrderRequest(@Nullable String organization, @NotNull Order order, @Nullable CustomerDto customer,
                        @Nullable UUID deliveryTerminalId) {
        this.organization = organization;
        this.order = order;
        this.customer = customer;
        this.deliveryTerminalId = deliveryTerminalId;
    }

    /**
     * Delegates to the first constructor; only the order of the arguments differs.
     */
    public OrderRequest(@Nullable String organization, @Nullable UUID deliveryTerminalId, @NotNull Order order,
                        @Nullable CustomerDto customer) {
        this(organization, order, customer, deliveryTerminalId);
    }

    public Order getOrder() {
        return order;
    }

    @Nullable
    public CustomerDto getCustomer() {
        return customer;
    }

    /**
     * The customer can be replaced after construction; the order cannot.
     */
    public void setCustomer(@Nullable CustomerDto customer) {
        this.customer = customer;
    }

    @Nullable
    public UUID getDeliveryTerminalId() {
        return deliveryTerminalId;
    }

    public boolean isForbidConfirmation() {
        return isForbidConfirmation;
    }

    public boolean isAggregator() {
        return isAggregator;
    }

    @Nullable
    public String getSourceKey() {
        return sourceKey;
    }

    @Nullable
    public String getCoupon() {
        return coupon;
    }

    @Nullable
    public String getCustomData() {
        return customData;
    }

    @Nullable
    public UUID getReferrerId() {
        return referrerId;
    }
}
