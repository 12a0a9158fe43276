package resto.front.card;

import resto.db.DataClass;

/**
 * How a discount card type gives its discount: a percent of the order or a fixed sum.
 */
@DataClass
public enum DiscountCardMode {
    /**
     * The discount is a percent of the order.
     */
    PERCENT,
    /**
     * The discount is the fixed sum held in DiscountCardType.sum.
     */
    SUM
}
