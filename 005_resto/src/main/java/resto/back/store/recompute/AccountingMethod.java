package resto.back.store.recompute;

import resto.db.DataClass;

/**
 * How the cost of products written off a store is found.
 */
@DataClass
public enum AccountingMethod {
    /** The average cost of the product on the store. */
    AVERAGE,
    /** The costs of the earliest incomes still on the store, first in first out. */
    FIFO
}
