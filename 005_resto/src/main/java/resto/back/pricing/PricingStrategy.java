package resto.back.pricing;

import resto.db.DataClass;

/**
 * How the prices of a client price category are made from the usual prices.
 */
@DataClass
public abstract class PricingStrategy {
}
