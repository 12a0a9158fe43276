/*
 * Wraps a collection of OrderTypeInfo; the constructor and setItems store the given reference, and
 * getItems returns it unchanged.
 */
package resto.iikonet.orders;

import java.util.Collection;

public class OrderTypesResponse {
    private Collection<OrderTypeInfo> items;

    public OrderTypesResponse(Collection<OrderTypeInfo> items) {
        this.items = items;
    }

    public Collection<OrderTypeInfo> getItems() {
        return items;
    }

    public void setItems(Collection<OrderTypeInfo> items) {
        this.items = items;
    }
}
