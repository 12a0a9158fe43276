/*
 * Carries one batch of delivery data: orders, the IDs of deliveries not updated, a stop list, and
 * an optional terminal workload and delivery duration. Each constructor starts every collection
 * empty and the stop list non-null, then fills in either the orders or the stop list. getStreets
 * and getCustomers build their sets anew on each call by walking the held orders, each order's
 * customer and its customers with organization details, so they reflect the orders present at call
 * time.
 */
package resto.frontDelivery.dto;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;
import resto.frontDelivery.dto.customer.AddressDto;
import resto.frontDelivery.dto.customer.CustomerDto;
import resto.frontDelivery.dto.order.DeliveryOrderDto;
import resto.frontDelivery.dto.stopList.StopListDto;
import resto.frontDelivery.dto.street.StreetDto;
import resto.frontDelivery.dto.terminalDeliveryDurationDto.TerminalDeliveryDurationDto;
import resto.frontDelivery.dto.terminalWorkload.DeliveryTerminalWorkloadDto;

/**
 * Обновление ФД
 */
@DataClass
public class FrontDeliveryUpdate {

    @Deprecated @NotNull @org.jetbrains.annotations.NotNull private final Collection<StreetDto> streets;

    @Deprecated @NotNull @org.jetbrains.annotations.NotNull private final Collection<CustomerDto> customers;

    @Deprecated @NotNull @org.jetbrains.annotations.NotNull private final Map<Guid, Date> cookingStartTimeDates;

    /**
     * Filled by copying in the constructor or by callers adding to the list that getDeliveryOrders
     * returns; getStreets and getCustomers both read it.
     */
    @NotNull @org.jetbrains.annotations.NotNull private final Collection<DeliveryOrderDto> deliveryOrders;
    /**
     * Starts empty in every constructor; no method here adds to it, so callers fill it through the
     * collection getNotUpdatedDeliveries returns.
     */
    @NotNull @org.jetbrains.annotations.NotNull private final Collection<Guid> notUpdatedDeliveries;

    /**
     * Not final because the stop-list constructor replaces the default instance; every constructor
     * leaves it non-null.
     */
    @NotNull @org.jetbrains.annotations.NotNull private StopListDto stopList;

    @Nullable
    private DeliveryTerminalWorkloadDto deliveryTerminalWorkload;

    @Nullable
    private TerminalDeliveryDurationDto terminalDeliveryDuration;

    @org.jetbrains.annotations.NotNull
    public Collection<Guid> getNotUpdatedDeliveries() {
        return notUpdatedDeliveries;
    }

    /** Collects the streets of order addresses and of all customers' addresses. */
    @org.jetbrains.annotations.NotNull
    public Set<StreetDto> getStreets() {
        // A HashSet, so a street reached through several orders or addresses appears once, as
        // decided by StreetDto's equals and hashCode.
        Set<StreetDto> result = Sets.newHashSet();
        for (DeliveryOrderDto deliveryOrderDto : deliveryOrders) {
            // Both the address and its street may be null; such an order adds no street here.
            if (deliveryOrderDto.getAddress() != null && deliveryOrderDto.getAddress().getStreet() != null)
                result.add(deliveryOrderDto.getAddress().getStreet());
            if (deliveryOrderDto.getCustomer() != null) {
                // getAddresses is non-null for any CustomerDto built by its constructors, so there
                // is no null check before looping.
                for (AddressDto addressDto : deliveryOrderDto.getCustomer().getAddresses()) {
                    if (addressDto.getStreet() != null)
                        result.add(addressDto.getStreet());
                }
            }
            // This list itself may be null, unlike each customer's address list.
            if (deliveryOrderDto.getCustomersWithOrganizationDetailsInfo() != null) {
                for (CustomerDto customer : deliveryOrderDto.getCustomersWithOrganizationDetailsInfo()) {
                    for (AddressDto addressDto : customer.getAddresses()) {
                        if (addressDto.getStreet() != null) {
                            result.add(addressDto.getStreet());
                        }
                    }
                }
            }
        }
        return result;
    }

    /** Collects the order customers and customers with organization details. */
    @org.jetbrains.annotations.NotNull
    public Set<CustomerDto> getCustomers() {
        // CustomerDto equality rests on customerId alone, so a customer that is both an order's
        // customer and in its organization-details list is held once; two orders for the same
        // customer ID likewise yield one element.
        Set<CustomerDto> result = Sets.newHashSet();
        for (DeliveryOrderDto deliveryOrderDto : deliveryOrders) {
            if (deliveryOrderDto.getCustomer() != null)
                result.add(deliveryOrderDto.getCustomer());
            if (deliveryOrderDto.getCustomersWithOrganizationDetailsInfo() != null) {
                for (CustomerDto customer : deliveryOrderDto.getCustomersWithOrganizationDetailsInfo()) {
                    result.add(customer);
                }
            }
        }
        return result;
    }

    /**
     * Returns the internal list itself; adding to it changes what getStreets and getCustomers see.
     */
    @org.jetbrains.annotations.NotNull
    public Collection<DeliveryOrderDto> getDeliveryOrders() {
        return deliveryOrders;
    }

    @org.jetbrains.annotations.NotNull
    public StopListDto getStopList() {
        return stopList;
    }

    @ConstructorWithoutArgs(publicInSharp = true)
    public FrontDeliveryUpdate() {
        this.streets = Lists.newArrayList();
        this.customers = Lists.newArrayList();
        this.cookingStartTimeDates = Maps.newHashMap();
        this.deliveryOrders = Lists.newArrayList();
        this.notUpdatedDeliveries = Lists.newArrayList();
        stopList = new StopListDto();
    }

    /**
     * Copies the given orders into a fresh list, so later changes to the caller's collection are
     * not reflected; the argument must be non-null because addAll iterates it.
     */
    public FrontDeliveryUpdate(@org.jetbrains.annotations.NotNull Collection<DeliveryOrderDto> deliveryOrders) {
        this.streets = Lists.newArrayList();
        this.customers = Lists.newArrayList();
        this.cookingStartTimeDates = Maps.newHashMap();
        this.deliveryOrders = Lists.newArrayList();
        this.notUpdatedDeliveries = Lists.newArrayList();
        this.stopList = new StopListDto();
        this.deliveryOrders.addAll(deliveryOrders);
    }

    /**
     * Keeps the given stop list instance itself; all other collections stay empty.
     */
    public FrontDeliveryUpdate(@org.jetbrains.annotations.NotNull StopListDto stopList) {
        this.streets = Lists.newArrayList();
        this.customers = Lists.newArrayList();
        this.cookingStartTimeDates = Maps.newHashMap();
        this.deliveryOrders = Lists.newArrayList();
        this.notUpdatedDeliveries = Lists.newArrayList();
        this.stopList = new StopListDto();
        this.stopList = stopList;
    }

    @Nullable
    public DeliveryTerminalWorkloadDto getDeliveryTerminalWorkload() {
        return deliveryTerminalWorkload;
    }

    @Nullable
    public TerminalDeliveryDurationDto getTerminalDeliveryDuration() {
        return terminalDeliveryDuration;
    }

    public void setDeliveryTerminalWorkload(@Nullable DeliveryTerminalWorkloadDto deliveryTerminalWorkload) {
        this.deliveryTerminalWorkload = deliveryTerminalWorkload;
    }
}
