package resto.config;

import resto.db.DataClass;

/**
 * How the address of an order is compared with those of the customer's paid orders, when they
 * count towards the automatic confirmation: not at all, by street, house and building, or by
 * the flat too.
 */
@DataClass
public enum DeliveryConfirmationAddressComparsionMode {
    /**
     * Values run from no address comparison to the strictest one.
     */
    NO_COMPARSION,
    COMPARE_HOUSE,
    COMPARE_FLAT
}
