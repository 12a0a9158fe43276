package resto.back.sales;

import resto.db.DataClass;

/**
 * How a delivery order reaches the guest: brought by a courier or picked up.
 */
@DataClass
public enum DeliveryType {
    COURIER,
    PICKUP
}
