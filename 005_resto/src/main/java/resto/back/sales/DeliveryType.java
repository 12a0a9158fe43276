package resto.back.sales;

/**
 * How a delivery order reaches the guest: brought by a courier or picked up.
 */
public enum DeliveryType {
    COURIER,
    PICKUP
}
