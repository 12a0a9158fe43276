package resto.config;

/**
 * How a group of restaurant sections serves guests.
 */
public enum GroupServiceMode {
    /** Orders are paid at the counter when made. */
    FAST_FOOD,
    /** Waiters serve tables. */
    TABLE_SERVICE
}
