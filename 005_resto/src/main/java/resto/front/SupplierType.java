package resto.front;

/**
 * Kind of a supplier.
 */
public enum SupplierType {
    SUPPLIER
}
