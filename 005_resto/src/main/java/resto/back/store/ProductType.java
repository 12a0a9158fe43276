package resto.back.store;

import resto.db.DataClassEntityField;

/**
 * Kind of a product of the nomenclature.
 */
@DataClassEntityField
public enum ProductType {
    /** Goods bought and sold or used as they are. */
    GOODS,
    /** Dish, made by an assembly chart and sold. */
    DISH,
    /** Semi-finished product, made by an assembly chart and used in other charts. */
    PREPARED,
    /** Service. */
    SERVICE,
    /** Modifier of a dish. */
    MODIFIER,
    /** Product of a supplier (as the supplier names it), not part of our own nomenclature. */
    OUTER,
    /** Petrol. */
    PETROL,
    /** Rate (time-charged service); not counted in cost. */
    RATE;

    /** Products of the type are made by assembly charts (dishes, semi-finished products, modifiers). */
    public boolean mayHaveAssemblyCharts() {
        // Only these three types. GOODS, SERVICE, OUTER, PETROL and RATE always give false.
        return this == DISH || this == PREPARED || this == MODIFIER;
    }
}
