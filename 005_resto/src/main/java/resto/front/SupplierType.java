package resto.front;

import resto.db.DataClass;

/**
 * Kind of a supplier.
 */
@DataClass
public enum SupplierType {
    /**
     * This is the only kind. A supplier's type may also be null.
     */
    SUPPLIER
}
