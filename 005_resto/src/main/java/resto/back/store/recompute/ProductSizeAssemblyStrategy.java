package resto.back.store.recompute;

import resto.db.DataClassEntityField;

/**
 * How an assembly chart treats product sizes.
 */
@DataClassEntityField
public enum ProductSizeAssemblyStrategy {
    /** One set of items for all sizes; the amounts are scaled by the size factors. */
    COMMON,
    /** Every size has its own items in the chart. */
    SPECIFIC
}
