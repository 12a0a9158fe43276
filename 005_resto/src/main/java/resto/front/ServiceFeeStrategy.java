package resto.front;

import resto.db.DataClass;

/**
 * How a service fee changes the sum of an order.
 */
@DataClass
public enum ServiceFeeStrategy {
    /** Rounds the sum of the order down. */
    ROUNDING_DOWN,
    /** Rounds the price of a unit of each item. */
    ROUNDING_PRICE_PER_UNIT;

    /** Code of the strategy for the outside systems: its number, from 1. */
    public int getExportCode() {
        // The code follows the order of the constants: ROUNDING_DOWN exports 1 and
        // ROUNDING_PRICE_PER_UNIT exports 2. Reordering or inserting constants changes the codes
        // the outside systems get.
        return ordinal() + 1;
    }
}
