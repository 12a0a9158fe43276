/*
 * Wraps a list of per-customer delivery histories that starts empty. Callers add entries through
 * the returned collection, which is the held list itself rather than a copy.
 */
package resto.iikonet.deliveryHistory;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CustomersDeliveryHistoryResponse {
    @NotNull
    private final List<CustomerDeliveryHistory> customersDeliveryHistory;

    public CustomersDeliveryHistoryResponse() {
        customersDeliveryHistory = Lists.newArrayList();
    }

    @NotNull
    public Collection<CustomerDeliveryHistory> getCustomersDeliveryHistory() {
        return customersDeliveryHistory;
    }
}
