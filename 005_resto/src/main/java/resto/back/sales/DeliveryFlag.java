package resto.back.sales;

import resto.back.reports.MappedBoolean;
import resto.back.sales.dao.OlapNullToDefault;

/**
 * Whether an order is a delivery, as shown in reports in place of the order's delivery flag.
 */
@OlapNullToDefault("ORDER_WITHOUT_DELIVERY")
public enum DeliveryFlag implements MappedBoolean {
    DELIVERY_ORDER(true),
    ORDER_WITHOUT_DELIVERY(false);

    private final boolean delivery;

    DeliveryFlag(boolean delivery) {
        this.delivery = delivery;
    }

    @Override
    public boolean getBooleanValue() {
        return delivery;
    }
}
