package resto.config;

/**
 * How the address of an order is compared with those of the customer's paid orders, when they
 * count towards the automatic confirmation: not at all, by street, house and building, or by
 * the flat too.
 */
public enum DeliveryConfirmationAddressComparsionMode {
    NO_COMPARSION,
    COMPARE_HOUSE,
    COMPARE_FLAT
}
