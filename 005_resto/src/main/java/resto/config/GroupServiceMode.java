package resto.config;

import resto.db.DataClass;

/**
 * How a group of restaurant sections serves guests.
 */
@DataClass
public enum GroupServiceMode {
    /** Orders are paid at the counter when made. */
    FAST_FOOD,
    /** Waiters serve tables. */
    TABLE_SERVICE
}
