/*
 * Result holder for two lists: delivery orders and CustomerPreferredDishesItemResult entries. Both
 * lists are created empty in the constructor and are filled through the lists the getters return.
 */
package resto.delivery.services.history;

import com.google.common.collect.Lists;

import java.util.List;

import org.hibernate.validator.NotNull;

import resto.db.DataClass;
import resto.delivery.order.DeliveryOrder;

@DataClass
public class CustomerOrdersHistoryResult {

    @NotNull
    private final List<DeliveryOrder> deliveryOrders;

    @NotNull
    private final List<CustomerPreferredDishesItemResult> customerPreferredDishes;

    public CustomerOrdersHistoryResult() {
        this.deliveryOrders = Lists.newArrayList();
        this.customerPreferredDishes = Lists.newArrayList();
    }

    @NotNull
    public List<DeliveryOrder> getDeliveryOrders() {
        return deliveryOrders;
    }

    @NotNull
    public List<CustomerPreferredDishesItemResult> getCustomerPreferredDishes() {
        return customerPreferredDishes;
    }
}
