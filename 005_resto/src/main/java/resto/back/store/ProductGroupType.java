package resto.back.store;

/**
 * What a product group holds: products or modifiers.
 */
public enum ProductGroupType {
    PRODUCTS,
    MODIFIERS
}
