package resto.front.card;

/**
 * How a discount card type gives its discount: a percent of the order or a fixed sum.
 */
public enum DiscountCardMode {
    PERCENT,
    SUM
}
