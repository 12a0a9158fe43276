package resto.franchise;

import resto.db.DataClass;

/**
 * Field blocks of a replicated product that the franchise master keeps to itself, so they are not
 * edited on the receiving server.
 */
@DataClass
public enum ProductDisabledField {
    ASSEMBLY_CHART,
    CATEGORY,
    CONTAINERS,
    ENERGY,
    MODIFIERS,
    VAT,
    SCALE_AND_SIZES
}
