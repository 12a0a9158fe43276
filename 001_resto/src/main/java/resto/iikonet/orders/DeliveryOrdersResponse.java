/*
 * Response holding a list of OrderInfo. The list starts empty and callers fill it through the
 * getter, which returns the live list.
 */
package resto.iikonet.orders;

import com.google.common.collect.Lists;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DeliveryOrdersResponse {
    @NotNull
    private final List<OrderInfo> deliveryOrders;

    public DeliveryOrdersResponse() {
        this.deliveryOrders = Lists.newArrayList();
    }


    @NotNull
    public List<OrderInfo> getDeliveryOrders() {
        return deliveryOrders;
    }
}
