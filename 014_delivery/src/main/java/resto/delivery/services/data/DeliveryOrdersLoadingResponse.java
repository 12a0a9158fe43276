/*
 * Holds two lists of delivery orders, ordinary and conflicted, both created empty. With no setters
 * or adders, callers fill them through the collections the getters return.
 */
package resto.delivery.services.data;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClass;
import resto.delivery.order.DeliveryOrder;
import resto.utils.collect.CollectionsUtil;

@DataClass
public class DeliveryOrdersLoadingResponse {

    @NotNull
    private final Collection<DeliveryOrder> deliveryOrders;
    @NotNull
    private final Collection<DeliveryOrder> conflictedOrders;

    public DeliveryOrdersLoadingResponse() {
        this.deliveryOrders = Lists.newArrayList();
        this.conflictedOrders = Lists.newArrayList();
    }

    @NotNull
    public Collection<DeliveryOrder> getDeliveryOrders() {
        // Returns the stored list itself, so adding to it is how the response gets populated.
        return deliveryOrders;
    }

    @NotNull
    public Collection<DeliveryOrder> getConflictedOrders() {
        return conflictedOrders;
    }

    @Override
    public String toString() {
        // Reports only the sizes of the two lists through CollectionsUtil.tryGetSize, not the
        // orders themselves.
        return MoreObjects.toStringHelper(this)
                .add("deliveryOrders", CollectionsUtil.tryGetSize(deliveryOrders))
                .add("conflictedOrders", CollectionsUtil.tryGetSize(conflictedOrders))
                .toString();
    }
}
