package resto.chain.menu;

import resto.db.DataClass;

/**
 * How a price is rounded to the precision of a round rule.
 */
@DataClass
public enum RoundMode {
    /** To the nearest, halves up. */
    MATH
}
