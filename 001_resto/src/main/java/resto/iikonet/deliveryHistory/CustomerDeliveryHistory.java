/*
 * Pairs one customer with that customer's delivery orders. The order list starts empty and is
 * filled by callers through the collection the getter returns.
 */
package resto.iikonet.deliveryHistory;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import resto.customer.CustomerDto;

public class CustomerDeliveryHistory {
    @NotNull
    private final CustomerDto customer;

    @NotNull
    private final Collection<DeliveryHistoryOrderInfo> deliveryHistory;

    public CustomerDeliveryHistory(@NotNull CustomerDto sourceCustomer) {
        deliveryHistory = new ArrayList<>();
        customer = sourceCustomer;
    }

    @NotNull
    public CustomerDto getCustomer() {
        return customer;
    }

    @NotNull
    public Collection<DeliveryHistoryOrderInfo> getDeliveryHistory() {
        // The held list itself is returned, not a copy, so orders added through it stay in this
        // history.
        return deliveryHistory;
    }
}
