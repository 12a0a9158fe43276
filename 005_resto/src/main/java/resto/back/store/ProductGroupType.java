package resto.back.store;

import resto.db.DataClass;

/**
 * What a product group holds: products or modifiers.
 */
@DataClass
public enum ProductGroupType {
    /**
     * New groups get this type by default.
     */
    PRODUCTS,
    MODIFIERS
}
