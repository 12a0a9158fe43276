package resto.front;

/**
 * How a service fee changes the sum of an order.
 */
public enum ServiceFeeStrategy {
    /** Rounds the sum of the order down. */
    ROUNDING_DOWN,
    /** Rounds the price of a unit of each item. */
    ROUNDING_PRICE_PER_UNIT
}
