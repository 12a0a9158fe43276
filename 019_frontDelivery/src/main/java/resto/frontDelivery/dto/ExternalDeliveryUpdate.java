/*
 * Bundles an update for an external delivery: the required delivery order with an optional
 * customer, delivery terminal id and discount-or-increase sum, a flag that forbids confirmation,
 * and a list of customers with counteragent info. Every value is set once in the constructor, and
 * each getter returns the stored reference unchanged.
 */
package resto.frontDelivery.dto;

import java.math.BigDecimal;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;
import resto.frontDelivery.dto.customer.CustomerDto;
import resto.frontDelivery.dto.order.DeliveryOrderDto;

public class ExternalDeliveryUpdate {
    @Nullable
    private final CustomerDto customer;

    @NotNull
    private final DeliveryOrderDto deliveryOrder;

    @Nullable
    private final Guid deliveryTerminalId;

    private final boolean forbidConfirm;

    @NotNull
    private final List<CustomerDto> customersWithCounteragentInfoDto;

    /**
     * Unlike the other fields it is not final, but only the constructor assigns it.
     */
    @Nullable
    private BigDecimal discountOrIncreaseSum;

    /**
     * The customer list is stored without copying, so later changes made through the caller's
     * reference show up in this object.
     */
    public ExternalDeliveryUpdate(@Nullable CustomerDto customer, @NotNull DeliveryOrderDto deliveryOrder, @Nullable Guid deliveryTerminalId, boolean forbidConfirm, @Nullable BigDecimal discountOrIncreaseSum, @NotNull List<CustomerDto> customersWithCounteragentInfoDto) {
        this.customer = customer;
        this.deliveryOrder = deliveryOrder;
        this.deliveryTerminalId = deliveryTerminalId;
        this.forbidConfirm = forbidConfirm;
        this.discountOrIncreaseSum = discountOrIncreaseSum;
        this.customersWithCounteragentInfoDto = customersWithCounteragentInfoDto;
    }

    @Nullable
    public Guid getDeliveryTerminalId() {
        return this.deliveryTerminalId;
    }

    @Nullable
    public CustomerDto getCustomer() {
        return this.customer;
    }

    @NotNull
    public DeliveryOrderDto getDeliveryOrder() {
        return this.deliveryOrder;
    }

    public boolean isForbidConfirm() {
        return this.forbidConfirm;
    }

    @Nullable
    public BigDecimal getDiscountOrIncreaseSum() {
        return this.discountOrIncreaseSum;
    }

    @NotNull
    public List<CustomerDto> getCustomersWithCounteragentInfoDto() {
        // Returns the same list object passed to the constructor, not a copy.
        return this.customersWithCounteragentInfoDto;
    }
}
