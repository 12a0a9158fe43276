/*
 * Holds a list of delivery history orders that is empty at construction. Callers fill and read it
 * through the getter, which returns the same mutable list.
 */
package resto.iikonet.deliveryHistory;

import com.google.common.collect.Lists;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DeliveryHistoryResponse {
    @NotNull
    private final List<DeliveryHistoryOrderInfo> historyOrders;

    public DeliveryHistoryResponse() {
        this.historyOrders = Lists.newArrayList();
    }

    @NotNull
    public List<DeliveryHistoryOrderInfo> getHistoryOrders() {
        return historyOrders;
    }
}
