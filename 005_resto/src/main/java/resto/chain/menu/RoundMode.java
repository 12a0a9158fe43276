package resto.chain.menu;

/**
 * How a price is rounded to the precision of a round rule.
 */
public enum RoundMode {
    /** To the nearest, halves up. */
    MATH
}
